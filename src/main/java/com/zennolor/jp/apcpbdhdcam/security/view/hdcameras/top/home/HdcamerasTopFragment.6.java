package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.SocketErrorInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.ui.dialogs.pet.PetDialogId;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RatingTracker;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasTopFragment extends HdcamerasBaseFragment {

    private RatingTracker audioState = new RatingTracker();
    private boolean isRecording = false;
    private boolean isLiveEnabled = true;

    public boolean isPlaying = false;

    // Retry count for the stop-call request
    private int counter = 0;

    // Handler for delayed retries
    private Handler handler = new Handler();

    /* retries the stop-call request */
    private Runnable hideBarTask = new Runnable() {
        @Override
        public void run() {
            // Posted from removeDialogForRequest on a result of 1, at most 5 times as counted by
            // counter.
            handleRequestResult(30307);
        }
    };

    /**
     * Cleared when a 30306 result arrives, in both camera views.
     */
    private boolean isRecordStopPending = false;
    private boolean explanationPending = false;
    private ViewMode viewMode = ViewMode.REC_LIST;
    private HdcamerasTopCameraView cameraView = null;
    private PETCameraView petCameraView = null;
    private HashSet<String> keptCameraKeys = new HashSet<>();
    /**
     * Request id of the last lock sent; set to 0 when a matching result of 100 clears it.
     */
    private int pendingState;
    private SubRequest subRequest;

    private TopToolbarFragment mTopDelegate = null;

    private HomeViewState viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY)
            .build();

    public int cameraIndex;

    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION;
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

    private long lastActionTime;

    private int deviceInUseCount = 0;

    public void sendPositionMove(int reqCode, int movekind, int positionNo) {
        JSONObject body = new JSONObject();

        try {
            // Only 30326 fills the body. Any other reqCode is sent with an empty object.
            switch (reqCode) {
                case 30326:
                    body.put("moveKind", movekind);// control of Move
                    body.put("positionNo", positionNo);
                    break;
            }
            viewManager.createRequest2(reqCode, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void sendPointMove(int reqCode, int movekind, int x, int y) {
        JSONObject body = new JSONObject();

        try {
            // A point move always sends positionNo 0 along with the point.
            switch (reqCode) {

                case 30326:

                    JSONObject point = new JSONObject();

                    point.put("X", x);
                    point.put("Y", y);

                    body.put("moveKind", movekind);// control of Move

                    body.put("point", point);
                    body.put("positionNo", 0);
                    break;
            }
            viewManager.createRequest2(reqCode, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles 30205 (positionNo only) and 30327 (a positionArray). The please-wait dialog is shown
     * for any reqCode, even one that sends nothing. It is not shown when a JSONException ends the
     * method first.
     */
    public void sendPositionRegist(int reqCode, int registKind, int positionNo, String name, int positionKind, JSONArray arr) {
        try {
            JSONObject body = null;
            switch (reqCode) {
                case 30205:
                    body = new JSONObject();
                    body.put("positionNo", positionNo);
                    viewManager.createRequest(reqCode, body);
                    break;
                case 30327:
                    JSONArray positionArray = null;
                    body = new JSONObject();
                    // Set for every 30327 request before the body is built, even if building then
                    // fails.
                    isPlaying = true;
                    positionArray = new JSONArray();
                    // registKind 1 or 2 builds one entry from the arguments. Any other kind sends
                    // existing positions: the first stored detection area for positionNo 0,
                    // otherwise the pet view's preset list.
                    if (registKind != 1 && registKind != 2) {
                        if (positionNo == 0) {
                            // positionNo is 0 in this branch, so this always reads the first
                            // entry. It is sent with positionKind 2 and registKind 0.
                            DetectionArea detectionArea = settings.getTopCameraList(settings.getBaseViannaId())[positionNo];
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("positionKind", 2);
                                jsonObject.put("registKind", 0);
                                jsonObject.put("positionNo", detectionArea.readPositionNo());
                                jsonObject.put("name", detectionArea.readName());
                                positionArray.put(jsonObject);
                            } catch (JSONException e) {
                                CameraLogger.logErrorTrace(e.getMessage());
                            }
                        } else {
                            positionArray = petCameraView.buildPresetJsonArray(petCameraView.presetList);
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        // A positionKind other than 1 or 2 leaves jsonObject empty, and the empty
                        // object is still added to the array.
                        switch (positionKind) {
                            case 1:
                                jsonObject.put("positionKind", positionKind);
                                jsonObject.put("registKind", registKind);
                                jsonObject.put("positionNo", positionNo);
                                jsonObject.put("name", name);
                                break;
                            case 2:
                                jsonObject.put("positionKind", positionKind);
                                jsonObject.put("registKind", registKind);

                                jsonObject.put("positionNo", positionNo);

                                jsonObject.put("name", name);

                                jsonObject.put("ActionLogDetectArea", arr);
                                // Only positionKind 2 carries the detect area array and marks an
                                // explanation as pending.
                                explanationPending = true;
                                break;
                        }

                        positionArray.put(jsonObject);
                    }
                    body.put("positionArray", positionArray);
                    viewManager.createRequest(reqCode, body);
                    break;
                default:
                    break;
            }
            viewManager.showPleaseWait(PleaseWaitDialog.DialogId.COM008_PLEASE_WAIT);

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());

            ViewManager.getInstance().showCommonErrorDialog(
                    1,
                    "Web Socket Request error");
            return;
        }
    }

    /**
     * @param code Socket code
     */
    public void requestLock(int code, SubRequest subReq) {
        // The base handling for the code runs before the lock body is built, for every code.
        super.handleRequestResult(code);
        JSONObject object = new JSONObject();

        try {
            // Only 30406 gets a body. Any other code, or a null subReq, sends an empty object. The
            // please-wait dialog appears only for the PIR lock.
            switch (code) {
                case 30406:
                    if (subReq == SubRequest.SUB_REQ_LOCK_PLAY_BACK) {
                        object = new JSONObject().put("kind", 0);
                    } else if (subReq == SubRequest.SUB_REQ_LOCK_PIR_DETECTION) {
                        viewManager.showPleaseWait(PleaseWaitDialog.DialogId.COM008_PLEASE_WAIT);
                        object = new JSONObject().put("kind", 3);
                    }
                    break;
                default:
                    break;
            }
            CameraLogger.logTrace("requestCode:" + code + " data:" + object);
            subRequest = subReq;
            // The request id is kept together with subRequest so that a result of 100 in
            // removeDialogForRequest can tell whether it answers this PIR lock.
            pendingState = viewManager.createRequest(code, object).getRequestId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the PET018 guidance dialog is showing and the positive button was pressed.
     * The home refresh is posted 50 ms later, so it runs after this click handler returns.
     */
    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        DialogFragment fragmentByTag = (DialogFragment) getFragmentManager().findFragmentByTag(PetDialogId.DialogId.PET018_ACTION_LOG_GUIDANCE_FOCUS.name());
        CameraLogger.logTrace("PET017");
        if ((fragmentByTag != null) && fragmentByTag.getShowsDialog()) {
            CameraLogger.logTrace("PET017");
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (!petCameraView.isShowActionLogDetectArea2()) {
                    CameraLogger.logTrace("PET017");
                    petCameraView.showActionLogDetectArea();
                }
                CameraLogger.logTrace("PET017");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((HdcamerasHomeActivity) getActivity()).refreshHomeScreen();
                    }
                }, 50);
            }
        }
    }

    /**
     * Every failure path reports -1 through notifyRecordListResult, and camera_no defaults to 0
     * when absent. Success always ends in notifyRecordList, with an empty array when no
     * record_file_list is present.
     */
    public void onWebApiCallback(HttpRequest request) {
        List<RecordItem> list = new ArrayList<>();

        if (request.getResponseCode() != 200) {
            CameraLogger.logWarn("notifyWebAPICallback getResponseCode() = " + request.getResponseCode());
            int cameraNo = request.getParams().optInt("camera_no", 0);
            String viannaId = settings.getBaseViannaId();
            viewManager.notifyRecordListResult(viannaId, cameraNo, -1);
            return;
        }

        JSONObject responseJson = request.parseResponseJson();

        if (responseJson == null) {
            CameraLogger.logErrorTrace("notifyWebAPICallback objResponse is null");
            int cameraNo = request.getParams().optInt("camera_no", 0);
            String viannaId = settings.getBaseViannaId();
            viewManager.notifyRecordListResult(viannaId, cameraNo, -1);
            return;
        }

        int statusCode = responseJson.optInt("status_code", -1);
        if (statusCode != 0) {
            CameraLogger.logWarn("notifyWebAPICallback status code = " + statusCode);
            int cameraNo = request.getParams().optInt("camera_no", 0);
            String viannaId = settings.getBaseViannaId();
            viewManager.notifyRecordListResult(viannaId, cameraNo, -1);
            return;
        }

        JSONObject params = request.parseRequestJson();
        String cameraEquipmentId = "";
        String requestRecordDate = "";
        String viannaId = null;

        if (params != null && params.has("body")) {
            cameraEquipmentId = params.optJSONObject("body").optString("camera_equipment_id");
            viannaId = CloudManager.getInstance().convertEquipmentToViana(cameraEquipmentId);
            requestRecordDate = params.optJSONObject("body").optString("request_record_date", "");
        }

        // Failures before this point report against the base id. From here on, the id converted
        // from camera_equipment_id is used when it is non-empty.
        if (viannaId == null || viannaId.isEmpty()) {
            viannaId = settings.getBaseViannaId();
        }

        JSONObject body = responseJson.optJSONObject("body");

        if (body == null) {
            CameraLogger.logErrorTrace("notifyWebAPICallback json body is null");
            int cameraNo = request.getParams().optInt("camera_no", 0);
            viewManager.notifyRecordListResult(viannaId, cameraNo, -1);
            return;
        }

        int cameraNo = request.getParams().optInt("camera_no", 0);

        if (body.has("record_file_list")) {
            JSONArray lists = body.optJSONArray("record_file_list");
            for (int i = 0; i < lists.length(); i++) {
                JSONObject object = lists.optJSONObject(i);
                RecordItem item = null;
                try {
                    // An entry that throws is skipped and the rest are kept. If cookie_info is
                    // missing, every entry throws and an empty list is sent.
                    item = RecordItem.fromMovieInfo(viannaId, cameraNo, requestRecordDate, object, body.getJSONObject("cookie_info"), cameraEquipmentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (item != null) {
                    list.add(item);
                }
            }
        }

        viewManager.notifyRecordList(viannaId, cameraNo, list.toArray(new RecordItem[]{}));
    }

    public void onCameraNotify(WebSocketMessage socketMessage) {
        JSONObject data = socketMessage.getRequestJson();
        if (data == null) {
            CameraLogger.logWarn("json no data");
            return;
        }
        int requestCode = socketMessage.getRequestCode();
        CameraLogger.logInfo("notifyCode=" + requestCode);
        CameraLogger.logTrace("JSON_DATA = " + data);
        // 31207 passes on only the inner "data" object; if that object is absent, the notice is
        // logged and dropped. 31211 is accepted and ignored.
        switch (requestCode) {
            case 31207:
                try {
                    handleNotification(data.getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 31211:
                break;
            case 31213:
                settings.parseMotorErrorCode(data);
                ((HdcamerasHomeActivity) getActivity())
                        .showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA138_CAMERA_PROBLEM_MOTOR));
                break;
            default:
                break;
        }
    }

    @Override
    public void removeDialogForRequest(HdcamerasHomeActivity activity, int requestCode, int errorCode,
                                       WebSocketMessage socketMessage) {
        super.removeDialogForRequest(activity, requestCode, errorCode, socketMessage);

        CameraLogger.logWarn("requestCode=" + requestCode + " result=" + errorCode);

        // This runs before the camera filter below, so 30315 and 30301 reactivate stream video
        // even when the response is for another camera.
        if (requestCode == 30315 || requestCode == 30301) {
            audioState.setActiveStreamVideo(activity.getApplicationContext(), true);
        }

        // Ignore a response that belongs to a camera other than the selected one
        if (socketMessage.getResponseData() != null) {
            // Only responses that carry "cameraNo" are filtered. Responses without it are handled
            // as belonging to the selected camera.
            if (socketMessage.getResponseData().has("cameraNo")) {
                if (socketMessage.getResponseData().optInt("cameraNo") != settings.getSelectedCameraNumber()) {
                    CameraLogger.logTrace("responseFailed not UserSelectedCameraNo.");
                    return;
                }
            }
        }


        // Without the pet view, cameraView must be set here. With it, the pet view is forced
        // visible and cameraView hidden before the overlays are cleared.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (requestCode == 30306) {
                isRecordStopPending = false;
                setRecButtonsVisible(false);
            }

            cameraView.setVideoTextVisibility(View.GONE);

        } else if (petCameraView != null) {
            if (petCameraView.getVisibility() == View.GONE) {
                petCameraView.setVisibility(View.VISIBLE);
            }
            if (cameraView != null) {
                cameraView.setVisibility(View.GONE);
            }
            if (requestCode == 30306) {
                isRecordStopPending = false;
            }
            petCameraView.setVideoTextVisibility(View.GONE);
        }

        // Every response for the selected camera that reaches this point clears overlays, updates
        // the top bar and closes the progress dialog, whatever the result.
        activity.clearOverlays();
        activity.updateTopBar();
        activity.dismissProgressDialog();

        // Returns before resetViewState and the error switch, so a 30902 answered with 300 only
        // shows the toast.
        if (requestCode == 30902 && errorCode == 300) {
            petCameraView.showContentToast();
            return;
        }

        viewManager.resetViewState();

        // The result of 30103 is handed to the activity, and the audio reset and error dialogs
        // below are skipped.
        if (requestCode == 30103) {
            activity.handleResultCode(errorCode);
            return;
        }
        activity.refreshAll(); // restore UI status
        // While live, the sound state is set again (3 when muted, 2 otherwise) and any talk in
        // progress is ended, so the talk UI matches.
        if (viewState.isLiveState(HomeViewState.LiveState.LIVE)) {
            if (!settings.isBsCameraWithoutUserSelected()) {
                if (cameraView.getAudioStreamMuted()) {
                    talkSound.setSoundState(3);
                } else {
                    talkSound.setSoundState(2);
                }
                if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_NON) {
                    cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_NON);
                    cameraView.updateMuteIcon();
                    updateTalkUi(activity);
                }
            } else if (petCameraView != null) {
                updateCameraView();
                if (petCameraView.getAudioStreamMuted()) {
                    talkSound.setSoundState(3);
                } else {
                    talkSound.setSoundState(2);
                }
                if (petCameraView.getTalkState() != PETCameraView.CallType.CALL_NON) {
                    petCameraView.setTalkState(PETCameraView.CallType.CALL_NON);
                    petCameraView.updateMuteIcon();
                    updateTalkUi(activity);
                }
            }
        }

        // In the pet view with REC_LIST, the same audio and talk reset runs even when not live.
        // When both apply it runs twice, and the second pass finds CALL_NON and skips the talk
        // reset.
        if (viewMode == ViewMode.REC_LIST) {
            if (settings.isBsCameraWithoutUserSelected()) {
                updateCameraView();
                if (petCameraView.getAudioStreamMuted()) {
                    talkSound.setSoundState(3);
                } else {
                    talkSound.setSoundState(2);
                }
                if (petCameraView.getTalkState() != PETCameraView.CallType.CALL_NON) {
                    // Call Off
                    petCameraView.setTalkState(PETCameraView.CallType.CALL_NON);
                    petCameraView.updateMuteIcon();
                    updateTalkUi(activity);
                }
            }
        }

        // Cases that return skip the generic error dialog and resetCallState at the end. Cases
        // that break end in that dialog, including 1 once its retries run out.
        switch (errorCode) {
            case 1:
                if (!settings.isBsCameraWithoutUserSelected()) {
                    if (requestCode == 30307 && cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_NON) {
                        // Retries only while the talk state is already CALL_NON. Each retry sends
                        // 30307 again through hideBarTask 500 ms later and returns before the
                        // generic error dialog. Once counter reaches 5, the case falls through to
                        // that dialog.
                        if (counter < 5) {
                            CameraLogger.logTrace("retry STOP CALL.");
                            handler.postDelayed(hideBarTask, 500);
                            counter++;
                            return;
                        }
                        CameraLogger.logTrace("fail STOP CALL.");
                    }
                } else if (requestCode == 30307 && petCameraView.getTalkState() == PETCameraView.CallType.CALL_NON) {
                    if (counter < 5) {
                        CameraLogger.logTrace("retry STOP CALL.");
                        handler.postDelayed(hideBarTask, 500);
                        counter++;
                        return;
                    }
                    CameraLogger.logTrace("fail STOP CALL.");
                }
                break;
            case 100:
                activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // The lock bookkeeping from requestLock is cleared only when this response's
                // request id matches the stored one. A reply to a different request leaves the
                // pending PIR lock in place.
                if (subRequest == SubRequest.SUB_REQ_LOCK_PIR_DETECTION && pendingState == socketMessage.getRequestId()) {
                    subRequest = null;
                    pendingState = 0;
                }
                return;
            case 300:
                // Only 30331 shows a dialog for 300. Any other request returns with no message.
                if (requestCode == 30331) {
                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA268_OTHER_IN_USE_PRESET));
                }
                return;
            case 722:
            case 725:
                activity.showDialog(!settings.isBsCameraWithoutUserSelected()
                        ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA059_SD_CARD_STATUS_FAILED)
                        : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED));
                return;
            case 1251:
                // Only 30327 is handled; other requests answered with 1251 return with no message.
                // If a preset reset was pending, the flag is cleared and the view reset. Otherwise
                // the toolbar's preset info is restored, and the detect area and edit mode are
                // closed. The shutter notice shows either way.
                if (requestCode == 30327) {
                    petCameraView.endPresetRegistration();
                    if (settings.isPresetResetPending()) {
                        settings.setPresetResetPending(false);
                        activity.dismissProgressDialog();
                        resetPresetView();
                    } else {
                        petCameraView.setPresetInfo(getTopDelegate().getPresetInfo(), false);
                        if (petCameraView.isShowActionLogDetectArea2()) {
                            petCameraView.setActionLogDetectAreaShown(false);
                        }
                        petCameraView.setEditMode(false);
                    }
                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA273_NOTICE_SHUTTER_CLOSE));
                }
                return;
            case 700:
                activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                resetCallState();
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            case 701:
                // A 701 on the stop-call request is treated as the device being in use. The count
                // resets, the message shows and only the talk is cancelled, without
                // resetCallState.
                if (requestCode == 30307) {
                    deviceInUseCount = 0;
                    showMessage(activity, com.zennolor.jp.apcpbdhdcam.R.string.hdcameras_device_use_message,
                            true, true);
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.cancelTalk();
                        return;
                    }
                    petCameraView.cancelTalk();
                    return;
                }
                // For requests other than 30307, a 701 stores the device id and shows error 44
                // instead of the in-use message.
                SocketErrorInfo.lastDeviceId = socketMessage.getDeviceId();

                activity.showErrorDialog(
                        44,
                        "Camera not respnse.");

                resetCallState();
                return;
            case 720:
                // 720 is ignored without a dialog.
                return;
            case 721:
                // Both arms of the viewMode test give the same choice: DIA126 in the pet view,
                // DIA058 otherwise.
                activity.showDialog(viewMode == ViewMode.REC_LIST
                        ? settings.isBsCameraWithoutUserSelected()
                        ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA126_HDCAM_NO_SDCARD)
                        : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA058_NO_SD_CARD)
                        : !settings.isBsCameraWithoutUserSelected()
                        ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA058_NO_SD_CARD)
                        : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA126_HDCAM_NO_SDCARD));
                return;
            case 723:
                // In CAMERA mode a 723 result is dropped without a dialog.
                if (viewMode == ViewMode.REC_LIST) {
                    activity.showDialog(!settings.isBsCameraWithoutUserSelected()
                            ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA059_SD_CARD_STATUS_FAILED)
                            : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED));
                }
                return;
            case 1221:
                activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                resetCallState();
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            case 1222:
                // 30407 is issued with the in-use dialog only when live is stopped. Otherwise the
                // failure goes to handleResponseFailed.
                if (viewState.isLiveState(HomeViewState.LiveState.STOP)) {
                    handleRequestResult(30407);
                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }
                handleResponseFailed(activity, requestCode, socketMessage);
                return;
            default:
                break;
        }

        // Stream video is reactivated before the generic dialog only when the activity requires a
        // restart.
        if (activity.isRestartRequired()) {
            audioState.setActiveStreamVideo(activity.getApplicationContext(), true);
        }
        activity.showErrorDialog(1, "Other Response Failed Code\n requestCode:" + requestCode + "\n result:" + errorCode);
        resetCallState();
    }
}
