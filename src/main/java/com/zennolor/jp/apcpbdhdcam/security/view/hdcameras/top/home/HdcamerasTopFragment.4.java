package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.cache.CloudRecordCache;
import com.zennolor.jp.apcpbdhdcam.cloud.cache.entity.CloudRecordFile;
import com.zennolor.jp.apcpbdhdcam.cloud.request.CloudRequest;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.util.Pair2;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive.AutoLiveChecker;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home top screen that switches between a recording list and a camera view, using the pet camera
 * view instead of the camera view whenever isBsCameraWithoutUserSelected is true.
 */
public class HdcamerasTopFragment extends HdcamerasBaseFragment {
    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION
    }

    /** カメラ画像を横幅いっぱいに配置する比率. */
    private static final float CAMERA_IMAGE_ASPECT_RATIO = 0.5625F;
    /** PET画像を横幅いっぱいに配置する比率. */
    private static final float PET_IMAGE_ASPECT_RATIO = 0.7792F;

    private View overlayView;

    private JSONArray jsonArray;

    private AppBarLayout appBarLayout;

    private CoordinatorLayout coordinatorLayout;

    private LinearLayout bottomBarLayout;

    public int cameraIndex;

    private long lastUpdateTime;

    private long lastEventTime;

    private boolean isSplitView = false;

    private boolean isRecording = false;

    /** 遷移時に起動パーミッションが有効だったか. */
    private boolean autoStartLivePermission = false;

    private boolean isBarVisible = false;

    private boolean isAutoTrack = false;

    public int retryCount = 0;
    /** 録画リストの先頭表示を反映. */
    private boolean isRecordStopPending = false;

    public boolean hasAutoOpenedCamera = false;

    private UiEvent reservedAction = UiEvent.START_HOMESECURITY_TOP;

    /** 画面タイプ. */
    private ViewMode viewMode = ViewMode.REC_LIST;

    private HdcamerasTopCameraView cameraView = null;

    private PETCameraView petCameraView = null;

    private HdcamerasTopRecordingListView recordingListView = null;

    /** "基本ユニットID_カメラ番号" の形式で保持. */
    private HashSet<String> keptCameraKeys = new HashSet<>();

    /** トップツールバーコントローラ. */
    private TopToolbarFragment mTopDelegate = null;
    /** スクリーンショットボタンを格納したレイアウト. */
    private LinearLayout bottomButtonBar = null;
    /** カメラ表示/イベント一覧表示切り替えボタン. */
    private ImageView changeViewButton = null;

    private ImageView bottomImage = null;

    private LinearLayout loadingLayout = null;
    /** カメラツールバーコントローラ. */
    private CameraToolbarFragment cameraToolbar = null;

    /**
     * Receives each connection status in updateCameraStatus; starts as two nulls.
     */
    private Pair2<Integer> currentCameraNo = new Pair2<>(null,
            null);

    private AutoLiveChecker blackScreenChecker = new AutoLiveChecker();

    /** 現在の画面表示状態. */
    private HomeViewState viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY)
            .build();

    private enum TimerType {
        /** ショートトースト. */
        TIMER_SHORT_TOAST,
        /** ロングトースト. */
        TIMER_LONG_TOAST,
        /** toolbar削除. */
        TIMER_ERASE_BAR
    }

    private enum ViewMode {
        /** 録画リスト画面. */
        REC_LIST,
        /** カメラ画面. */
        CAMERA
    }

    private void updateCameraStatus(CameraInfo camera) {
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (camera == null || cameraView == null) {
                return;
            }
        } else {
            if (camera == null) {
                return;
            }
            if (petCameraView == null) {
                return;
            }
        }

        if (FirmwareUpdateManager.getInstance().getStatus(camera.getBaseVianaId()) != null) {
            return;
        }

        int status = camera.getConnectionStatus();
        // The status is pushed before branching so that isPrevious below tests the status from the
        // prior call.
        currentCameraNo = currentCameraNo.push(status);
        // Status 3 skips the switch and falls through to the out-of-range notice, like status 1;
        // any status other than 0, 1 or 3 leaves the views unchanged.
        if (status != 3) {
            switch (status) {
                case 0:
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.hideNotice();
                        // The live start button is shown only when a prior status exists and was
                        // not 0, so the first report or a repeated 0 leaves the button unchanged.
                        if (!currentCameraNo.isPrevious(null) && !currentCameraNo.isPrevious(0)) {
                            cameraView.setLiveStartBtnVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    petCameraView.hideNotice();
                    if (!currentCameraNo.isPrevious(null) && !currentCameraNo.isPrevious(0)) {
                        petCameraView.setLiveStartBtnVisibility(View.VISIBLE);
                    }
                    return;
                case 1:
                    break;
                default:
                    return;
            }
        }

        // 状態 1, 3 は圏外通知を表示する
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.showNotice(R.string.hdcameras_camera_out_of_range_notice, Integer.valueOf(3), true);
            return;
        }
        petCameraView.showNotice(R.string.hdcameras_camera_no_bs_out_of_range_notice, Integer.valueOf(3), true);
    }

    /**
     * Does nothing while the selected base has a firmware status, or while the selected camera on
     * that base has one.
     */
    private void connectCurrentCamera(HdcamerasHomeActivity activity, boolean isForceLive) {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        String baseViannaId = cameraSettings.getBaseViannaId();
        int cameraNo = cameraSettings.getSelectedCameraNumber();
        FirmwareUpdateManager firmwareManager = FirmwareUpdateManager.getInstance();
        if (firmwareManager.getBaseStatus(baseViannaId) == null) {
            if (firmwareManager.getCameraStatus(baseViannaId, cameraNo) != null) {
                return;
            }

            // A pending stop takes priority over starting live and the flag is cleared, so a later
            // call can connect.
            if (activity.isPendingStop()) {
                stopStreams();
                if (petCameraView != null) {
                    petCameraView.resetView();
                }
                activity.setPendingStop(false);
                return;
            }

            // isForceLive bypasses both the auto-live availability check and the user's paused
            // setting, but an open error dialog still blocks the start.
            if ((isForceLive || blackScreenChecker.isAvailable(viewState))
                    && !ViewManager.getInstance().hasErrorDialog()
                    && (isForceLive || !settings.isLivePaused())) {
                // Starting live clears the paused setting, so a forced start also ends a user
                // pause.
                settings.setLivePaused(false);
                if (!settings.isBsCameraWithoutUserSelected()) {
                    cameraView.startLive();
                    CameraLogger.logTrace("mLoadingBlackScreenCheckHandler start.");
                    cameraView.setVideoTextVisibility(View.GONE);
                    // && binds tighter than ||, so the video text shows when live has started, or
                    // when live was requested and a connection is in progress.
                    if (networkManager.isLiveStarted() || presenter.isLiveRequested() && networkManager.isLiveConnecting()) {
                        cameraView.setVideoTextVisibility(View.VISIBLE);
                    }
                    if (NetworkController.getInstance().isManualLiveMode()) {
                        cameraView.setLiveStartBtnVisibility(View.VISIBLE);
                    }
                } else if (petCameraView != null) {
                    petCameraView.startLive();
                    CameraLogger.logTrace("pet camera mLoadingBlackScreenCheckHandler start.");
                    petCameraView.setVideoTextVisibility(View.GONE);
                    if (networkManager.isLiveStarted() || presenter.isLiveRequested() && networkManager.isLiveConnecting()) {
                        petCameraView.setVideoTextVisibility(View.VISIBLE);
                    }
                }

                // The state is set to LOADING before either exit below, so both paths leave it
                // marked as loading.
                viewState = viewState.withLiveState(HomeViewState.LiveState.LOADING);

                // A live request from the camera list goes back to the activity as an event
                // instead of command 30315; the flag is cleared so it is handled once.
                if (activity.isCameraListLiveRequested()) {
                    activity.setCameraListLiveRequested(false);
                    activity.sendUiEvent(UiEvent.CAMERA_LIST_START_LIVE);
                    return;
                }
                sendCommand(30315);
                return;
            }

            CameraLogger.logTrace("currentConnectHdcameras isForceLive = " + isForceLive
                    + ", mCurrentViewMode = " + viewMode + ", StopState = "
                    + viewState.isLiveState(HomeViewState.LiveState.STOP)
                    + ", error dialog stack : " + ViewManager.getInstance().hasErrorDialog() + ", isKeepStream = "
                    + isSplitView);

            // Streams are stopped only outside camera mode, when live is in STOP or an error
            // dialog is open, and split view is off; otherwise a forced start is tried.
            if (viewMode != ViewMode.CAMERA && (viewState.isLiveState(HomeViewState.LiveState.STOP)
                    || ViewManager.getInstance().hasErrorDialog()) && !isSplitView) {
                stopStreams();
                return;
            }
            // Calls itself again with isForceLive true, which skips the auto-live availability and
            // paused checks on the second pass.
            connectCurrentCamera(activity, true);
        }
    }

    /**
     * Prefers the stored base information name, then the base unit looked up by number; the title
     * is empty if neither is found.
     */
    private void updateBaseTitle(String baseViannaId) {
        String baseName = "";
        BaseInformation baseInformation = settings.getBaseInformation(baseViannaId);
        if (baseInformation != null) {
            baseName = baseInformation.getBaseName();
        } else {
            int baseNumber = settings.getBaseVianaId(baseViannaId);
            BaseUnitData baseUnit = modelInterface.getBaseUnit(baseNumber);
            if (baseUnit != null) {
                baseName = baseUnit.getName();
            }
        }
        setToolbarMainTitle(baseName);
    }

    /**
     * A null object is ignored; when the lullaby key is present, optInt gives 0 if lullabyNo is
     * absent.
     */
    private void applyLullaby(JSONObject object) {
        if (object == null) {
            return;
        }
        if (object.has("lullaby")) {
            int lullabyNo = object.optJSONObject("lullaby").optInt("lullabyNo");
            petCameraView.setLullabyNo(lullabyNo);
        }
    }

    /**
     * The key must match the keptCameraKeys format: base ID, underscore, camera number.
     */
    private boolean isKeptCamera(String baseViannaId, int cameraNo) {
        String key = baseViannaId + "_" + cameraNo;
        return keptCameraKeys.contains(key);
    }

    /**
     * The title is applied only for a non-pet camera with the current mode's toolbar present; the
     * pet view is hidden only when it exists and CR is not active.
     */
    private void setToolbarMainTitle(String title) {
        switch (viewMode) {
            case REC_LIST:
                if (mTopDelegate != null && !settings.isBsCameraWithoutUserSelected()) {
                    mTopDelegate.setMainTitle(title);
                    cameraView.setToolBarTitle(mTopDelegate.getToolbarTitle());
                    if (petCameraView != null && !settings.isCrActive()) {
                        break;
                    }
                }
                return;
            case CAMERA:
                if (cameraToolbar != null && !settings.isBsCameraWithoutUserSelected()) {
                    cameraToolbar.setMainTitle(title);
                    cameraView.setToolBarTitle(cameraToolbar.getToolbarTitle());
                    if (petCameraView != null && !settings.isCrActive()) {
                        break;
                    }
                }
                return;
            default:
                return;
        }
        // Reached only through the break statements above.
        petCameraView.setVisibility(View.GONE);
    }

    /**
     * Uses cached files for the current date when any exist and returns without a network request;
     * otherwise it marks the request in the cache and sends request code 50002.
     */
    private void loadCloudRecordList(String baseViannaId, int cameraNo) {
        CameraLogger.logTrace("baseVianaId:" + baseViannaId + " cameraNo:" + cameraNo);
        String recordDate = getCurrentDateString();
        // The equipment ID joins base ID and camera number with no separator, e.g. base "B1" and
        // camera 3 give "B13", unlike the underscore form used for kept-camera keys.
        String cameraEquipmentId = baseViannaId.concat(String.valueOf(cameraNo));
        List cachedFiles = CloudRecordCache.getInstance().getRecordFiles(cameraEquipmentId, recordDate);

        // キャッシュがあればそれを使用する
        if (cachedFiles.size() > 0) {
            List<RecordItem> recordItems = new ArrayList<>();
            CameraLogger.logTrace("CacheCloudRecordFileList size = " + cachedFiles.size());
            // Files that fail to convert are dropped, so the list passed on can be shorter than
            // the cache or even empty.
            for (CloudRecordFile recordFile : (List<CloudRecordFile>) cachedFiles) {
                RecordItem recordItem;
                try {
                    recordItem = RecordItem.fromCloudFile(baseViannaId, cameraNo, recordFile);
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordItem = null;
                }
                if (recordItem != null) {
                    recordItems.add(recordItem);
                }
            }
            presenter.onRecordListLoaded(baseViannaId, cameraNo, recordItems.toArray(new RecordItem[0]));
            return;
        }

        // The pending scroll-to-top is applied only on the network path; a cache hit returns
        // earlier and leaves the flag set for a later call.
        if (isRecordStopPending) {
            isRecordStopPending = false;
            recordingListView.scrollToTop();
        }

        // The loading state is shown only when the request is for the currently selected base and
        // camera.
        if (TextUtils.equals(baseViannaId, settings.getBaseViannaId())
                && cameraNo == settings.getSelectedCameraNumber() && recordingListView != null) {
            recordingListView.showLoadingState();
        }
        setVideoListLoading(baseViannaId, cameraNo, true);

        CloudRequest request = new CloudRequest();
        request.setCategory(2);
        request.setRequestCode(50002);
        JSONObject object = new JSONObject();
        JSONObject body = new JSONObject();
        String accessToken = CloudRecordCache.getInstance().getAccessToken();
        String accountId = CloudRecordCache.getInstance().getAccountId();
        // A JSON failure is only logged; the request is still sent with whatever fields were set
        // before the failure.
        try {
            body.put("access_token", accessToken);
            body.put("account_id", accountId);
            body.put("camera_equipment_id", cameraEquipmentId);
            body.put("request_record_date", recordDate);
            object.put("request_code", request.getRequestCode());
            object.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setJson(object);
        try {
            request.getParams().put("camera_no", cameraNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudRecordCache.getInstance().markRequested(cameraEquipmentId, recordDate);
        presenter.sendCloudRequest(request);
    }

    private void setToolbarSubTitle(String subTitle) {
        switch (viewMode) {
            case REC_LIST:
                if (mTopDelegate != null) {
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        mTopDelegate.setSubTitle(subTitle);
                        if (petCameraView != null && !settings.isCrActive()) {
                            petCameraView.setVisibility(View.GONE);
                        }
                        cameraView.setToolBarTitle(mTopDelegate.getToolbarTitle());
                        return;
                    }
                    CameraLogger.logTrace("REC_LIST mPetCameraView= " + petCameraView + ",, mTopToolbar = "
                            + mTopDelegate + ", getvisibility = "
                            + (petCameraView != null ? petCameraView.getVisibility() : null));
                    if (petCameraView != null) {
                        // In pet mode the subtitle is used as the main title as well.
                        mTopDelegate.setMainTitle(subTitle);
                        mTopDelegate.setSubTitle(subTitle);
                        updateCameraView();
                        petCameraView.setToolBarTitle(mTopDelegate.getPetTitle());
                    }
                }
                break;
            case CAMERA:
                if (cameraToolbar != null) {
                    cameraToolbar.setSubTitle(subTitle);
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.setToolBarTitle(cameraToolbar.getToolbarTitle());
                        if (petCameraView != null && !settings.isCrActive()) {
                            petCameraView.setVisibility(View.GONE);
                            return;
                        }
                        break;
                    }
                    CameraLogger.logTrace("CAMERA mPetCameraView= " + petCameraView + ",, mCameraToolbar = "
                            + cameraToolbar);
                    // The pet title is applied only while the pet view is visible.
                    if (petCameraView != null && petCameraView.getVisibility() == View.VISIBLE && cameraToolbar != null) {
                        updateCameraView();
                        petCameraView.setToolBarTitle(cameraToolbar.getPetTitle());
                        displayRecordingIconInTop();
                        return;
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * Hiding disables every bottom-bar button and, for a non-pet camera, shows loading; showing
     * hides loading. The snapshot image uses INVISIBLE so it keeps its layout space.
     */
    private void setToolbarVisible(boolean visible) {
        cameraView.setBarVisibility(visible ? View.VISIBLE : View.GONE);
        bottomImage.setVisibility(visible && isSnapshotAvailable() ? View.VISIBLE : View.INVISIBLE);
        for (int i = 0; i < bottomButtonBar.getChildCount(); i++) {
            if (bottomButtonBar.getChildAt(i) != null) {
                bottomButtonBar.getChildAt(i).setEnabled(visible);
            }
        }
        if (!visible && !settings.isBsCameraWithoutUserSelected()) {
            showLoading();
            return;
        }
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Photo is hidden with INVISIBLE to keep its space, while the start and stop buttons swap with
     * GONE so only one takes the slot.
     */
    private void setRecButtonsVisible(boolean recording) {
        View photoButton = bottomButtonBar.findViewById(R.id.hdcameras_photo_in_top);
        View recStartButton = bottomButtonBar.findViewById(R.id.hdcameras_rec_start_in_top);
        View recStopButton = bottomButtonBar.findViewById(R.id.hdcameras_rec_stop_in_top);
        if (recording) {
            photoButton.setVisibility(View.INVISIBLE);
            recStartButton.setVisibility(View.GONE);
            recStopButton.setVisibility(View.VISIBLE);
            return;
        }
        photoButton.setVisibility(View.VISIBLE);
        recStartButton.setVisibility(View.VISIBLE);
        recStopButton.setVisibility(View.GONE);
    }

    private void setTalkMessageVisible(boolean visible) {
        View view = overlayView.findViewById(R.id.hdcameras_talk_message_txt_in_top);
        if (view != null) {
            // The toast frame background is set only on API level 27 and above; earlier levels
            // keep the layout's background.
            if (Build.VERSION.SDK_INT >= 27) {
                view.setBackgroundResource(R.drawable.hdcameras_toast_frame);
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setSaveMessageVisible(boolean visible) {
        View view = overlayView.findViewById(R.id.hdcameras_save_message_txt_in_top);
        if (view != null) {
            if (Build.VERSION.SDK_INT >= 27) {
                view.setBackgroundResource(R.drawable.hdcameras_toast_frame);
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Outside camera mode this uses the top toolbar, recording list and change-view button, so
     * they must already exist.
     */
    private void setViewEnabled(boolean enabled) {
        if (viewMode != ViewMode.CAMERA) {
            mTopDelegate.setMenuEnabled(enabled);
            recordingListView.setItemsEnabled(enabled);
            changeViewButton.setEnabled(enabled);
            return;
        }
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.setBtmChangeViewEnable(enabled);
        }
        setSettingsEnabled(enabled);
    }

    /**
     * The camera toolbar menu is always toggled; the pet menu and pet settings only when the pet
     * view is in use.
     */
    private void setSettingsEnabled(boolean enabled) {
        cameraToolbar.setMenuEnabled(enabled);
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.setSettingsEnable(enabled);
            return;
        }
        cameraToolbar.setPetMenuEnabled(enabled);
        petCameraView.setSettingsEnable(enabled);
    }

    /**
     * Order matters: view visibility first, then the camera is opened and counted, then firmware,
     * count, online and GD checks each can end the update early.
     */
    private void updateView(HdcamerasHomeActivity activity) {

        CameraLogger.logTrace("updateView");

        if (!settings.isBsCameraWithoutUserSelected()) {
            if (petCameraView != null && !settings.isCrActive()) {
                petCameraView.setVisibility(View.GONE);
            }
            if (cameraView != null) {
                cameraView.setVisibility(View.VISIBLE);
            }
            cameraView.restartVideos();
        } else {
            if (petCameraView != null) {
                updateCameraView();
                petCameraView.notifyUpdateView();
            }
        }

        final String baseViannaId = settings.getBaseViannaId();

        openCamera(activity, baseViannaId);

        int cameraCount = getCameraIndex(activity, baseViannaId);
        CameraLogger.logTrace("baseVianaId:" + baseViannaId + " cameraCount:" + cameraCount);

        // A firmware update on the selected base ends the update here with the list left in its
        // loading state, before the camera count or online checks run.
        if (FirmwareUpdateManager.getInstance()
                .getStatus(CameraSettings.getInstance().getBaseViannaId()) != null) {

            recordingListView.showLoadingState();
            CameraLogger.logTrace("selected BS/Camera Firmware Updateing.updateView return.");
            return;
        }

        // カメラがない場合には画面遷移しない
        if (cameraCount == 0) {
            reservedAction = UiEvent.START_HOMESECURITY_TOP;
            return;
        }

        // 基本ユニットがオフラインの場合はグラントップへ遷移する
        if (!networkManager.isCameraOnline(baseViannaId)) {
            // With the base offline, views are reset in place if a top camera is available;
            // otherwise the activity switches to the GRAN_TOP container.
            if (isTopCameraAvailable(activity)) {
                resetViewsOnDisconnect();
                return;
            }
            applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
            return;
        }

        // GD active forces camera mode and a forced live start, skipping the reserved-action
        // handling and the record list request below.
        if (settings.isGdActive()) {
            viewMode = ViewMode.CAMERA;
            connectCurrentCamera(activity, true);
            return;
        }

        // A reserved common-settings action is handled once, then reset to START_HOMESECURITY_TOP.
        if (reservedAction == UiEvent.CAMERA_COMMON_SETTING_DISP) {
            showTutorial(activity);
            if (viewMode == ViewMode.CAMERA) {
                connectCurrentCamera(activity, true);
            } else {
                refreshView(activity);
            }

            reservedAction = UiEvent.START_HOMESECURITY_TOP;
        } else {
            if (viewMode == ViewMode.CAMERA && !hasAutoOpenedCamera) {
                showRecordingList(activity);
            }
            // Streams stop only if auto-live is unavailable and no camera permission was granted
            // on the way in; when that flag is used it is cleared.
            if (!blackScreenChecker.isAvailable(viewState)
                    && !autoStartLivePermission) {
                stopStreams();
            } else {

                if (autoStartLivePermission) {
                    viewState = viewState.isTransitionalFrom(HomeViewState.TransitionalState.CAM_PERMISSION);
                    autoStartLivePermission = false;
                }

                onCameraConnected(activity);
            }
        }

        // Camera number 0 skips the record list request. This is reached only when no earlier
        // branch returned.
        int cameraNo = settings.getSelectedCameraNumber();
        if (cameraNo != 0) {
            requestRecordList(baseViannaId, cameraNo);
        }

    }

    /**
     * Returns at once when already in REC_LIST. The transitional state records whether the switch
     * follows a camera permission grant or comes from the camera screen.
     */
    private void showRecordingList(HdcamerasHomeActivity activity) {
        CameraLogger.logTrace("currentViewMode:" + viewMode);
        if (viewMode == ViewMode.REC_LIST) {
            return;
        }

        // アプリバーを展開する
        appBarLayout.setExpanded(true, false);

        if (autoStartLivePermission) {
            viewState = viewState.isTransitionalFrom(HomeViewState.TransitionalState.CAM_PERMISSION);
            autoStartLivePermission = false;
            CameraLogger.logTrace("viewREC mAutoStartLivePermission = " + viewState.toString());
        } else {
            viewState = viewState.isTransitionalFrom(HomeViewState.TransitionalState.CAM);
        }

        viewMode = ViewMode.REC_LIST;

        // A new top toolbar is created on each switch; titles are copied from the camera toolbar
        // only when it exists.
        mTopDelegate = new TopToolbarFragment();
        if (cameraToolbar != null) {
            mTopDelegate.setTitles(cameraToolbar.getMainTitle(), cameraToolbar.getPetTitle());
        }

        activity.setBackVisible(!isTopCameraAvailable(activity));

        updateRecordCountVisibility();

        activity.setToolbarFragment(mTopDelegate);

        if (!settings.isBsCameraWithoutUserSelected()) {
            // 0.5625 is 9/16; at 1080 px width this ratio gives about 608 px height. The pet ratio
            // 0.7792 gives about 842 px at the same width.
            cameraView.setAspectRatio(CAMERA_IMAGE_ASPECT_RATIO);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
            layoutParams.height = 0;
            cameraView.setLayoutParams(layoutParams);
        } else {
            petCameraView.setAspectRatio(PET_IMAGE_ASPECT_RATIO);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) petCameraView.getLayoutParams();
            layoutParams.height = 0;
            petCameraView.setLayoutParams(layoutParams);
            petCameraView.refreshZoomRatio();
        }

        RelativeLayout.LayoutParams p =
                (RelativeLayout.LayoutParams) recordingListView.getLayoutParams();
        recordingListView.setLayoutParams(p);
        recordingListView.scrollFilterToSelected();

        coordinatorLayout.setVisibility(View.VISIBLE);
        bottomBarLayout.setVisibility(View.VISIBLE);

        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.endTalk();
        } else {
            petCameraView.startLiveStream();
        }

        // Returning to the list forces portrait when the activity is in landscape.
        if (activity.isLandscape()) {
            CameraLogger.logTrace("viewRecodingListScreen landscape is true. " +
                    "setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT)");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.setOrientationLock(0);
        }
        requestRecordList(settings.getBaseViannaId(), settings.getSelectedCameraNumber());

        // Audio mode follows the mute state of the active view: 3 when muted, 2 when not. The pet
        // view is unmuted only after the mode is chosen, so the mode reflects the state before
        // unmuting.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView.getAudioStreamMuted()) {
                networkManager.setAudioMode(3);
            } else {
                networkManager.setAudioMode(2);
            }
        } else {
            if (petCameraView.getAudioStreamMuted()) {
                networkManager.setAudioMode(3);
            } else {
                networkManager.setAudioMode(2);
            }

            petCameraView.unmuteAudio();
        }

        activity.setVolumeControlStream(AudioManager.STREAM_RING);

        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.dismissTutorial();
        } else {
            petCameraView.clearVoiceTutorial();
        }

        // Keep-screen-on is cleared only when there is not exactly one camera and auto-live is
        // unavailable.
        if (activity.getCameraInfos().length != 1
                && !blackScreenChecker.isAvailable(viewState)) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // カメラ未接続時、手動ライブ開始を可能とする
        if (!blackScreenChecker.isAvailable(viewState)) {

            openSettings(activity);

            if (!settings.isBsCameraWithoutUserSelected()) {
                cameraView.setLiveStartBtnVisibility(View.VISIBLE);
            } else {
                CameraLogger.logTrace("LiveStream change view camera screen -> TOP013 check process start live = "
                        + networkStatusManager.getStreamStatus()
                        + ", isVideoStart() = " + isVideoReady());
                // In pet mode the video text is shown while video is not ready; the live start
                // button only once it is.
                if (!isVideoReady()) {
                    petCameraView.setVideoTextVisibility(View.VISIBLE);
                } else {
                    petCameraView.setLiveStartBtnVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 録画アイコンと動画表示設定の更新.
     */
    private void updateRecIcon(HdcamerasHomeActivity activity) {
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                cameraView.setBtmRecIcon(cameraView.isRecIconVisible());
                // A split display flag of 0 turns split display on.
                boolean splitDisplay = (settings.getSplitDisplayFlag() == 0);
                cameraView.setVideoViewSetting(splitDisplay, activity.isLandscape(), false);
            }
        } else {
            petCameraView.setBtmRecIcon(petCameraView.getBtmRecIcon());
            petCameraView.setVideoViewSetting(false, activity.isLandscape(), false);
        }
    }

    /**
     * 先頭のカメラを選択する.
     *
     * @return カメラ選択を行ったかどうか
     */
    private boolean selectFirstCamera(HdcamerasHomeActivity activity) {
        // Returns false for a null or empty camera list. When the first camera belongs to another
        // base, that base is selected before changeCamera runs.
        CameraInfo[] cameras = activity.getCameraInfos();

        if (cameras == null || cameras.length < 1) {
            return false;
        }

        String baseViannaId = settings.getBaseViannaId();
        CameraInfo firstCamera = cameras[0];

        if (!TextUtils.equals(baseViannaId, firstCamera.getBaseVianaId())) {
            String targetBaseViannaId = firstCamera.getBaseVianaId();
            int selectNumber = settings.getBaseVianaId(targetBaseViannaId);
            settings.setBaseNumber(selectNumber);
        }

        changeCamera(activity, firstCamera);
        return true;
    }
}
