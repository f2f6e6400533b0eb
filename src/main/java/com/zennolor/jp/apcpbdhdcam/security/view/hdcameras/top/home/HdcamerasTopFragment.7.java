package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top screen of the HD cameras home. It dispatches WebSocket responses by request code to either
 * the regular camera view or the pet camera view.
 */
public class HdcamerasTopFragment extends HdcamerasBaseFragment {
    private TopToolbarFragment mTopDelegate = null;
    private HomeViewState viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY).build();
    // to set that Camera view should be split.
    private boolean isSplitView = false;
    private HdcamerasTopCameraView cameraView = null;
    private PETCameraView petCameraView = null;
    private long lastActionTime;
    private HdcamerasTopRecordingListView recordingListView = null;
    private boolean isPhotoPending = false;
    /**
     * START_HOMESECURITY_TOP is the value restored after a reserved action is consumed.
     */
    private UiEvent reservedAction = UiEvent.START_HOMESECURITY_TOP;
    private boolean isCameraReady = false;
    /**
     * Set before an unlock request and reset to 0 when its response is handled.
     */
    private int cameraMode = 0;
    RecordingListAdapter2 petRecordAdapter;
    private enum ViewMode {
        REC_LIST,
        CAMERA
    }
    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION
    }
    private boolean isAutoTrack = false;

    private ViewMode viewMode = ViewMode.REC_LIST;
    ThumbnailManager appState = ThumbnailManager.getInstance();
    private boolean streamStopPending = false;
    private boolean isRecordStopPending = false;

    /**
     * check if need to show the action log explanation dialog after the security setting stops.
     */
    private boolean explanationPending = false;

    private Handler handler2 = new Handler();

    private RecordingListAdapter animationHelper;
    private int pendingState; // sequence number of the PIR detection warning lock request
    /**
     * the sub request flag.
     */
    private SubRequest subRequest;
    public int retryCount = 0;
    public int cameraIndex;
    private long lastEventTime;

    /**
     * TimerType type.
     */
    private enum TimerType{
        TIMER_SHORT_TOAST,
        TIMER_LONG_TOAST,
        TIMER_ERASE_BAR,
    }

    /**
     * @see HdcamerasBaseFragment#dismissWaitDialog(HdcamerasHomeActivity, int, WebSocketMessage)
     */
    @Override
    public void dismissWaitDialog(HdcamerasHomeActivity activity, int requestCode, WebSocketMessage response){
        // The request JSON is read before the base handler runs, and the base handler runs for
        // every code, including those that return early below.
        JSONObject objData = response.getRequestJson();
        super.dismissWaitDialog(activity, requestCode, response);
        // For both of these codes, a response whose cameraNo differs from the selected camera is
        // not applied. The settings are reopened and 30315 is handled again, and the return skips
        // the switch below. optInt yields 0 when cameraNo is absent, so a missing number counts as
        // a mismatch unless camera 0 is selected.
        if (requestCode == 30315 || requestCode == 30301){
            if (settings.isDeviceKindTwo() || settings.isDeviceKindSix() || settings.isDeviceKindSeven()){
                if (petCameraView != null) {
                    petCameraView.applyCameraSettings(settings.getBaseViannaId());
                }
            }
            int cameraNo = response.getResponseData().optInt("cameraNo");
            if (cameraNo != settings.getSelectedCameraNumber()) {
                CameraLogger.logTrace("ID_REQ_START_LIVE_STREAM not UserSelectedCameraNo.");
                openSettings(activity);
                handleRequestResult(30315);
                return;
            }
        }

        CameraLogger.logTrace("requestCode = " + requestCode);
        try {
            switch (requestCode) {
                // This case acts only when login is complete and the top screen is shown. A
                // reserved record-play action is sent once and then replaced by
                // START_HOMESECURITY_TOP, the value used here for "nothing reserved".
                case 30103:
                    if (settings.isLoginCompleted(false) && viewManager.isTopShown()) {
                        if (reservedAction == UiEvent.HDCAMERAS_REC_PLAY) {
                            activity.hideProgress();
                            activity.closeWaitDialog();
                            viewManager.sendUiEvent(reservedAction);
                            reservedAction = UiEvent.START_HOMESECURITY_TOP;
                            break;
                        }
                        viewManager.sendUiEvent(UiEvent.CAMERA_LIST_START_LIVE);
                        break;
                    }
                    activity.hideProgress();
                    activity.closeWaitDialog();
                    CameraLogger.logTrace("wait background [to login]");
                    break;
                case 30301:
                    {
                        CameraLogger.logTrace("LiveStream response start live stream");
                        activity.hideProgress();
                        if (!networkManager.isVideoHidden()) {
                            if (!settings.isBsCameraWithoutUserSelected()) {
                                cameraView.setVideoTextVisibility(View.VISIBLE);
                            } else {
                                petCameraView.setVideoTextVisibility(View.VISIBLE);
                            }
                        }

                        // getJSONObject throws JSONException when "data" is missing. The catch
                        // below only prints it, and the remaining steps of this case are skipped.
                        JSONObject data = objData.getJSONObject("data");
                        if (data == null) {
                            CameraLogger.logWarn("response no data");
                            activity.showError(1, "Response No Data");
                            return;
                        }

                        activity.setCameraRotate(networkManager.getCameraRotate(settings.getBaseViannaId()));
                        applyCameraMode(settings.getCameraSetting(settings.getSelectedBaseNumber(), settings.getSelectedCameraNumber()));
                        // Record status from the stream response is ignored while GD is active.
                        if(!settings.isGdActive()){
                            updateRecordStatus(data);
                        }
                        handleNotification(data);

                        if (reservedAction == UiEvent.CAMERA_COMMON_SETTING_DISP && viewMode == ViewMode.CAMERA) {
                            updateRecIcon(activity);
                        }

                        // Audio state 3 is set when the active view's stream is muted, and 2
                        // otherwise. The regular or pet view is chosen by the same check used
                        // throughout this class.
                        if (!settings.isBsCameraWithoutUserSelected())
                        {
                            if (cameraView.getAudioStreamMuted()) {
                                networkManager.setAudioState(3);
                            } else if (!cameraView.getAudioStreamMuted()) {
                                networkManager.setAudioState(2);
                            }

                            cameraView.updateMuteIcon();
                        }
                        else
                        {
                            updateCameraView();
                            if(petCameraView.getAudioStreamMuted()){
                                networkManager.setAudioState(3);
                            } else if(!petCameraView.getAudioStreamMuted()){
                                networkManager.setAudioState(2);
                            }
                            petCameraView.updateMuteIcon();
                        }
                        // The reservation is cleared only while the stream is still starting. If a
                        // stop request arrived in the meantime, the reserved action is kept for
                        // later.
                        if (networkStatusManager.isStreamStarting()) {
                            reservedAction = UiEvent.START_HOMESECURITY_TOP;
                        } else {
                            CameraLogger.logTrace("start request interrupted by stop request.");
                        }

                        // The state moves to LIVE and the camera change is cleared last, so the
                        // steps above still see the previous state.
                        viewState = viewState.withLiveState(HomeViewState.LiveState.LIVE);
                        viewState = viewState.withCameraChange(HomeViewState.CameraChange.NO_CHANGE);
                    }
                    break;
                case 30302:
                    // Stop responses are ignored while a camera change is in progress. The
                    // pending-stop flag is then consumed once and cleared whether or not it was
                    // set.
                    if (viewState.isChangeCamera(HomeViewState.CameraChange.NO_CHANGE)) {
                        if (streamStopPending) {
                            handlePendingStreamStop();
                        }
                        streamStopPending = false;
                        // If the native stream is still running, the stop sequence is driven again
                        // through openSettings. Only when everything has stopped is the stop
                        // completed, and the stream is restarted through 30315 if the camera is
                        // ready.
                        if (networkStatusManager.isNativeStreamRunning()) {
                            CameraLogger.logTrace("LiveStream stop response: native stream is running. call stopStream.");
                            openSettings(activity);
                        } else {
                            CameraLogger.logTrace("LiveStream stop response: stream all stopped. call completeStopStream.");
                            onStreamStopped(activity);
                            if (isCameraReady) {
                                handleRequestResult(30315);
                            }
                        }
                    }

                    break;
                case 30305:
                    boolean isShowingRec = false;
                    if (getActivity() instanceof HdcamerasHomeActivity) {
                        isShowingRec = ((HdcamerasHomeActivity) getActivity()).isShowingRec();
                    }

                    CameraInfo cameraInfo = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.setRecIconState(0, isShowingRec);
                        // When the camera is not found, status 3 is shown.
                        cameraView.onRecordingStateChanged(cameraInfo != null ? cameraInfo.getRecordStatus() : 3);
                        cameraView.startRecordingTimer(0L);
                        cameraView.setBtmRecIcon(true);
                        setRecButtonsVisible(true);
                    }
                    else
                    {
                        petCameraView.setRecIconVisibility2(0, isShowingRec);
                        int rec_status = cameraInfo != null ? cameraInfo.getRecordStatus() : 3;
                        petCameraView.showRecView(rec_status);

                        CameraLogger.logTrace("recording: response start new recording");
                        petCameraView.setBtmRecIcon(true);
                    }
                    break;

                case 30306:
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.setRecIconVisibility(View.GONE);
                        cameraView.onRecordingStateChanged(0);
                        cameraView.setBtmRecIcon(false);
                        cameraView.setRecFactorIcon(0);
                        setRecButtonsVisible(false);
                        // The record list is re-requested only if a record stop was pending and
                        // playback is running.
                        if (isRecordStopPending && isPlaying()) {
                            requestRecordList(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                        }
                    }
                    else
                    {
                        petCameraView.setRecIconVisibility(View.GONE);
                        CameraInfo cameraInfo_2 = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                        if (cameraInfo_2 != null && cameraInfo_2.getRecordStatus() == 4) {
                            updateRecordStatus((JSONObject)cameraInfo_2);
                        } else {
                            petCameraView.showRecView(0);
                            petCameraView.setBtmRecIcon(false);
                            petCameraView.setRecFactorIcon(0);
                        }
                        if (!hasPendingRequest()) {
                            recordingListView.addLayoutListener();
                        }
                        //udpate the top list.
                        petRecordAdapter.notifyDataSetChanged();
                    }
                    break;
                case 30202:
                    CameraLogger.logTrace("receive ID_REQ_GET_CAMERA_THUMBNAIL_IMAGE."
                            + "liveState is stop = " + viewState.isLiveState(HomeViewState.LiveState.STOP)
                            + ". ReservedAction = " + reservedAction );
                    // The thumbnail redraws the view only while live view is stopped and no other
                    // action is reserved.
                    if (viewState.isLiveState(HomeViewState.LiveState.STOP) && reservedAction == UiEvent.START_HOMESECURITY_TOP) {
                        CameraLogger.logTrace("receive ID_REQ_GET_CAMERA_THUMBNAIL_IMAGE. call updateView.");
                        updateView(activity);
                    }
                    break;
                case 30203:
                    // While requests are pending, the list refresh is skipped entirely.
                    if (hasPendingRequest()) {
                        return;
                    }

                    if (!settings.isBsCameraWithoutUserSelected()) {
                        //update the animation list
                        if (animationHelper != null) {
                            animationHelper.notifyDataSetChanged();
                        }
                    } else {
                        appState.decodeThumbnailAsync(response);
                        //update the animation list
                        if (petRecordAdapter != null) {
                            petRecordAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 30205:
                    if (null != petCameraView) {
                        petCameraView.notifyPresetListChanged();
                    }
                    break;
                case 30307:
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_NON) {
                            cameraView.enableTalk();
                        }
                    }
                    else
                    {
                        petCameraView.updatePushTalkEnabled();
                    }
                    break;
                case 30315:
                    CameraLogger.logTrace("checkCameraWithoutBSUserSelected = " + settings.isBsCameraWithoutUserSelected());
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        // The pet view stays visible while CR is active.
                        if (null != petCameraView && !settings.isCrActive()) {
                            petCameraView.setVisibility(View.GONE);
                        }
                        cameraView.setVisibility(View.VISIBLE);
                        cameraView.resumeVideo();
                    }
                    else
                    {
                        if (null != petCameraView)
                        {
                            updateCameraView();
                            petCameraView.resumeStreams();
                        }
                    }

                    // Both branches end by starting live view.
                    activity.onUiEvent(UiEvent.CAMERA_LIST_START_LIVE);

                    break;
                case 30316:
                    // Split view is turned on only while live is not stopped. It is not turned off
                    // here.
                    if (!viewState.isLiveState(HomeViewState.LiveState.STOP))
                    {
                        isSplitView = true;
                    }

                    setTopMode(activity, UiEvent.HDCAMERAS_REC_PLAY);
                    break;

                case 30325:
                    handler2.removeCallbacks(talkTask);
                    break;

                case 30406:
                    // optInt returns 0 when "kind" is missing, so such a response takes the play
                    // branch.
                    if (response.getResponseData().optInt("kind") == 0) {
                        // Action for Play
                        if (recordingListView.isPlayBackMode()) {
                            requestFilteredRecordList(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                        }
                        else  {
                            activity.prepareRecordPlay();
                            handleRequestResult(30316);
                        }
                    } else if (3 == response.getResponseData().optInt("kind")) {
                        // Action for Detect
                        CameraLogger.logTrace("mRequestSubCode : " + subRequest);
                        CameraLogger.logTrace("mPirDetectionWarningReqLockSeqNo : " + pendingState);
                        // The lock response is accepted only when it carries the sequence number
                        // saved for the PIR detection lock. Both fields are then cleared so a
                        // later response cannot match again. Any other kind-3 response is answered
                        // with a 30407 request of the same kind.
                        if (subRequest == SubRequest.SUB_REQ_LOCK_PIR_DETECTION
                                && pendingState == response.getSequenceNo()) {
                            setTopMode((HdcamerasHomeActivity) getActivity(), UiEvent.HDCAMERAS_COMMON_SETTING_DETECTION_DISP);
                            subRequest = null;
                            pendingState = 0;
                        } else {
                            JSONObject sendData = new JSONObject();
                            sendData.put("kind", 3);
                            viewManager.sendRequest(30407, sendData);
                        }
                    }

                    break;

                case 30332:
                    activity.setDrawerLockState(HdcamerasHomeActivity.DrawerLockState.LOCK);
                    break;

                case 30331:
                    activity.closeWaitDialog();
                    activity.setDrawerLockState(HdcamerasHomeActivity.DrawerLockState.UNLOCK);
                    // cameraMode selects the follow-up once the drawer is unlocked. It is reset to
                    // 0 afterwards, so the next unlock falls to the default preset list.
                    switch (cameraMode)
                    {
                        case 1:
                            CameraInfo cmrInfo = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                            sendPositionMove(30326, 3, 1);
                            // Only the first preset position is checked here.
                            petCameraView.checkPositionPreset(cmrInfo.getPresetPositions()[0], true);
                            break;

                        case 4:
                        case 5:
                            petCameraView.handleUnlockResponse(requestCode);
                            break;

                        default:
                            petCameraView.showPresetList(PETCameraView.ViewMode.VIEW);
                            break;
                    }
                    cameraMode = 0;
                    break;

                case 30329:
                    CameraLogger.logTrace("response success request rectangle control");
                    break;
                case 30327:
                    // This case does nothing unless GD is active. The action-log explanation is
                    // shown at most once per pending flag.
                    if (settings.isGdActive()) {
                        settings.setFlagDN(false);
                        activity.closeWaitDialog();
                        refreshTopView();
                        if (explanationPending) {
                            activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.PET016_EXPLANATION_ACTION_LOG));
                            explanationPending = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the regular view during playback, the saved message goes to a snack bar instead of the
     * toast. The message is set visible even when show is false; in that case only the timer of
     * the chosen type is cancelled.
     */
    public void showToast(final HdcamerasHomeActivity activity, int message, boolean show, boolean longMes) {
        if (!settings.isBsCameraWithoutUserSelected()) {
            //if player is running, shows toast by snack bar
            if (isPlaying() && message == R.string.hdcameras_saved) {
                showSnackBar(true);
            } else {
                cameraView.setToastMes(message);
                cameraView.setToastMesVisibility(View.VISIBLE);
            }
        } else {
            petCameraView.setToastMes(message);
            petCameraView.setToastMesVisibility(View.VISIBLE);
        }
        TimerType type = TimerType.TIMER_SHORT_TOAST;
        if (longMes) {
            type = TimerType.TIMER_LONG_TOAST;
        }
        if (show) {
            startTimer(activity, type);
        } else {
            cancelTimer(type);
        }
    }

    public void handleOneWeekDigest(HdcamerasHomeActivity activity, WebSocketMessage response) {
        CameraLogger.logTrace("notifyOneWeekDigestRecording");
        String notifyDeviceId = response.getDeviceId();
        // Notifications for any base other than the selected one are dropped.
        if (TextUtils.equals(notifyDeviceId, settings.getBaseViannaId()) == false) {
            // notification is for different base.
            return;
        }
        JSONObject objData = response.getRequestJson();
        int cameraNo = -1;
        try {
            // A NullPointerException here is only logged and leaves cameraNo at -1. On success it
            // is replaced below by the cameraNo in the data.
            cameraNo = response.getResponseData().optInt("cameraNo", -1);
            CameraLogger.logTrace("get cameraNo from sentData. cameraNo:" + cameraNo);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            CameraLogger.logTrace("request:30330, WebSocketData.getSentData() error.");
        }
        List<RecordItem> listRecord = new ArrayList<RecordItem>();
        int result = -1;
        // parse data
        if (objData != null) {
            try {
                CameraLogger.logTrace("notifyOneWeekDigestRecording objData =" + objData.toString());
                result = objData.getInt("result");
                if (result == 0) {
                    // For the pet view with a binary attachment, the inflated payload's "data"
                    // replaces the JSON "data" before it is read.
                    if(settings.isBsCameraWithoutUserSelected() && response.isBinaryAttached()){
                        byte[] imageData = response.getBinaryPayloadCopy();
                        JSONObject data = new JSONObject(settings.inflateData(imageData));
                        data = data.getJSONObject("data");
                        objData.put("data", data);
                    }

                    JSONObject data = objData.getJSONObject("data");
                    cameraNo = data.getInt("cameraNo");
                    CameraLogger.logTrace("get data from response. baseVianaId:" + notifyDeviceId + " cameraNo:" + cameraNo);
                    if (data.has("recordList")) {
                        JSONArray recordArray = data.getJSONArray("recordList");
                        CameraLogger.logTrace("requestCode = 30330 get data from response. baseVianaId:" + notifyDeviceId + " cameraNo:" + cameraNo
                        + " Record Data = " + recordArray);
                        final int numOfRecord = recordArray.length();
                        // If parsing fails partway, the records read so far are kept. Result is
                        // already 0 at that point, so they can still be played.
                        for (int i = 0; i < numOfRecord; i++) {
                            JSONObject recordData = recordArray.getJSONObject(i);
                            RecordItem record = RecordItem.fromJson(notifyDeviceId, cameraNo, recordData);
                            listRecord.add(record);
                        }
                    }
                } else {
                    CameraLogger.logTrace("request:30330, error result:" + result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logTrace("request:30330, response parse error.");
            }
        }
        // The list is always replaced, even with an empty one, so earlier digests are cleared.
        recordingListView.setListRecordDigest(listRecord);
        // The latest digest plays only for result 0 with at least one record. Otherwise 30407 is
        // handled and the no-file message is shown.
        if (result == 0 && listRecord.size() > 0) {
            //Play latest recorded digest.
            recordingListView.playLatestDigest();
            handleRequestResult(30316);
        } else {
            handleRequestResult(30407);
            setVisibilityState(R.string.hdcameras_no_file_play_degist);
            dismissProgressDialog();
        }
    }

}
