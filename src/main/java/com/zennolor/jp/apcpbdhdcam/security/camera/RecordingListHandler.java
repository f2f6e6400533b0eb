/*
 * Runs the recording-list screens by sending numbered commands through networkController and
 * reacting to their responses in onResponse, where handleError gets the first look at every
 * response. Two stored lists, dataStore.dateListData and dataStore.atDateListData, are built page
 * by page by mergeRecordList and emptied before each reload. A download goes chunk by chunk:
 * onUiEvent sets the first byte range in settings.downloadRequest, each response to 315 is stored
 * in fileChunks and asks for the next range, and the final 339 response writes the chunks to a
 * file. Delete commands are followed by 336 and then 337, which reload whichever list was shown.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import android.os.Environment;

import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recording list handler
 */
@Deprecated
public class RecordingListHandler extends BaseApiHandler {
    /**
     * List of file fragments
     */
    private List<byte[]> fileChunks;

    /**
     * Holds CameraSettings information.
     */
    public CameraSettings2 settings = CameraSettings2.getInstance();
    /**
     * Holds Current settings information.
     */
    public SystemSettings dataStore = SystemSettings.getInstance();

    /** The screen handleError chose for the response it took. */
    private ScreenResult nextResult = ScreenResult.NOT_CHANGE;

    /**
     * A plain forward to sendCommand, so each outgoing request is logged as "SEND" before it goes
     * out.
     */
    private void dispatchRequest(int command, JSONObject data) {
        sendCommand(command, data);
    }

    /**
     * Returns type of this screen.
     *
     * @return Type of current screen
     */
    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.REC_LIST;
    }

    /**
     * Works based on the response result
     * With Error as priority (returns the result set by handleError)
     *
     * @param status    Http status code
     * @param errorCode Error code
     * @param requestId Request Id
     * @param json      JSON response
     * @return Type of current screen
     */
    @Override
    public ScreenResult onResponse(int status, int errorCode, int requestId, JSONObject json, UiEvent uievent) {
        // Any JSONException raised by a case, for example a missing "isGetFirst" flag or a missing
        // "data" object, is printed, and the screen stays as it is.
        try {
            logPacket("RECV", requestId, json);
            // handleError resets nextResult on every call, so only a response it has just taken
            // can return something other than NOT_CHANGE.
            if (handleError(requestId, json)) {
                return nextResult;
            }
            switch (requestId) {
                case 315: // Download recorded file
                    onDownloadChunk(json);
                    break;
                // A response to either delete command is followed by request 336; onDeleteResult
                // then handles that result.
                case 316: // fall through
                case 317:
                    dispatchRequest(336, null);
                    break;
                case 331:
                    // The 331 response clears the stored list data and returns to the camera list.
                    // onStart and RECORDING_LIST_FINISH both send 331, so both paths end here.
                    dataStore.recordListInfo.remove("data");
                    viewManager.backToView(ScreenId.CAMERA_LIST);
                    return ScreenResult.CAMERA_LIST;
                case 332:
                    // On the first page the stored array is replaced with an empty one so that the
                    // merge below starts fresh, and later pages append to it. For example, a
                    // stored [a] merged with a first page [b] gives [b], but merged with a later
                    // page [b] gives [a, b].
                    if(settings.dateListRequest.getBoolean("isGetFirst")) {
                        JSONObject resJson = dataStore.dateListData;
                        JSONArray jsonArray = new JSONArray();
                        resJson.getJSONObject("data").put("recordList", jsonArray);
                    }
                    mergeRecordList(json, dataStore.dateListData);
                    viewManager.hideOnMainThread();
                    break;
                case 333:
                    // Both progress-bar timers are stopped before the dialog check, so they stop
                    // even when the result is thrown away.
                    callManager.stopTimer(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_IN);
                    callManager.stopTimer(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_OUT);
                    // When dialog 28 is no longer shown, the page is not merged and the view is
                    // only refreshed.
                    if(findDialog(28) == null) {
                        viewManager.refreshCurrentView(); // Reload dialog is gone
                    } else {
                        if(settings.atDateRequest.getBoolean("isGetFirst")) {
                            JSONObject resJson = dataStore.atDateListData;
                            JSONArray jsonArray = new JSONArray();
                            resJson.getJSONObject("data").put("recordList", jsonArray);
                        }
                        mergeRecordList(json, dataStore.atDateListData);
                        // The list screen is opened only for a fresh RECORDING_LIST_AT_DATE_GET;
                        // other requests for the same list, such as the KEEP variant or a reload
                        // after a delete, only hide the progress.
                        if (ConnectionEventHandler.getInstance().screen == UiEvent.RECORDING_LIST_AT_DATE_GET) {
                            viewManager.setView(ScreenId.RECORDING_LIST);
                        } else {
                            viewManager.hideOnMainThread();
                        }
                    }
                    break;
                case 334: // fall through
                case 335:
                    dispatchRequest(336, null);
                    break;
                case 336:
                    onDeleteResult(json);
                    break;
                case 337:
                    // Reload the list after deletion
                    switch (ConnectionEventHandler.getInstance().screen) {
                        // Each branch empties the list that will be fetched again before sending
                        // the request, so the new pages are merged into an empty array and are not
                        // appended to the deleted entries.
                        case RECORDING_LIST_DELETE:
                        case RECORDING_LIST_DELETE_ALL:
                            viewManager.showDialogCameraActivity(28);
                            dataStore.atDateListData.getJSONObject("data").put("recordList", new JSONArray());
                            dispatchRequest(333, settings.atDateRequest);
                            break;
                        case RECORDING_LIST_DELETE_ONE:
                            viewManager.finishActivity();
                            dataStore.atDateListData.getJSONObject("data").put("recordList", new JSONArray());
                            dispatchRequest(333, settings.atDateRequest);
                            break;
                        case RECORDING_DATE_LIST_DELETE:
                        case RECORDING_DATE_LIST_DELETE_ALL:
                            viewManager.showDialogCameraActivity(28);
                            dataStore.dateListData.getJSONObject("data").put("recordList", new JSONArray());
                            dispatchRequest(332, settings.dateListRequest);
                            break;
                        default:
                            break;
                    }
                    break;
                case 338:
                    viewManager.hideOnMainThread();
                    break;
                case 339:
                    // Both the cancel path and the completion path of onDownloadChunk send 339.
                    // The dialog tells them apart here: a completed download is saved, and a
                    // canceled one only refreshes the view.
                    if(findDialog(16) == null ) { // Download was canceled
                        viewManager.refreshCurrentView();
                    } else {
                        saveRecordingFile();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Appends each element of src.data.recordList to dist.data.recordList in order. If src has no
     * data or no list, nothing changes. If dist has no data.recordList, the exception is printed
     * and nothing is appended.
     */
    public void mergeRecordList(JSONObject src, JSONObject dist) {
        try {
            if(!src.isNull("data") && !src.getJSONObject("data").isNull("recordList")) {
                JSONArray srcArr = src.getJSONObject("data").getJSONArray("recordList");
                JSONArray distArr = dist.getJSONObject("data").getJSONArray("recordList");
                for (int i = 0; i < srcArr.length(); i++) {
                    distArr.put(srcArr.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opening the screen sends 331 at once, and its response returns to the camera list (see
        // onResponse).
        dispatchRequest(331, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public ScreenResult onUiEvent(UiEvent event) {
        switch (event) {
            case RECORDING_DATE_LIST_GET:
                dispatchRequest(332, settings.dateListRequest);
                break;
            case RECORDING_LIST_FINISH:
                // Leaving the list also goes through 331, so the stored list data is cleared on
                // every way out of this screen.
                dispatchRequest(331, null);
                break;
            case RECORDING_LIST_DELETE:
            case RECORDING_LIST_DELETE_ONE:
                // Both single-delete events send the same request; the events themselves are told
                // apart later, in onDeleteResult and in the 337 reload.
                dispatchRequest(316, settings.deleteRequest);
                break;
            case RECORDING_LIST_DELETE_ALL:
                dispatchRequest(317, null);
                break;
            case RECORDING_DATE_LIST_DELETE:
                dispatchRequest(334, settings.dateDeleteRequest);
                break;
            case RECORDING_DATE_LIST_DELETE_ALL:
                dispatchRequest(335, null);
                break;
            case RECORDING_LIST_AT_DATE_GET:
                try {
                    JSONObject resJson = dataStore.atDateListData;
                    // A whole new data object replaces the old one, so the at-date list restarts
                    // empty. RECORDING_LIST_AT_DATE_GET_KEEP below sends the same request but
                    // keeps the pages already stored.
                    resJson.put("data", new JSONObject());
                    JSONArray jsonArray = new JSONArray();
                    resJson.getJSONObject("data").put("recordList", jsonArray);
                    dispatchRequest(333, settings.atDateRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RECORDING_LIST_AT_DATE_GET_KEEP:
                dispatchRequest(333, settings.atDateRequest);
                break;
            case RECORDING_DOWNLORD:
                try {
                    // The first range is 0 up to one buffer, cut down to the file size. For
                    // example, if bufferSizeFor returned 100000: a file of 250000 gives endPos
                    // 100000, and a file of 40000 gives endPos 40000. A missing fileSize reads as
                    // 0.
                    int fileSize = dataStore.fileInfo.optInt("fileSize");
                    int bufferSize = CameraSettings2.bufferSizeFor(networkController.isLargeBuffer());
                    int end = fileSize >= bufferSize ? bufferSize : fileSize;
                    settings.downloadRequest.put("splitNum", 0);
                    settings.downloadRequest.put("startPos", 0);
                    settings.downloadRequest.put("endPos", end);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                this.sendCommand(315, settings.downloadRequest);
                // The chunk list is recreated for each download, so chunks from an earlier
                // download are dropped.
                fileChunks = new ArrayList<>();
                break;
            default:
                break;
        }

        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Every command from this screen goes through here, with 5 as the first argument and no
     * UiEvent. A JSONException from sendRequest is printed, and no request is sent.
     */
    public void sendCommand(int command, JSONObject data) {
        logPacket("SEND", command, data);
        try {
            networkController.sendRequest(5, command, data, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Process related to download
     *
     * @param json JSON response
     */
    public void onDownloadChunk(JSONObject json) {
        try {
            CameraDialogFragment dialog = findDialog(16);
            // When the progress dialog is gone, the received chunk is discarded and 339 reports
            // downloadComplete false.
            if (dialog == null) {
                // Download interruption process
                dispatchRequest(339, new JSONObject().put("downloadComplete", false));
            }
            else {
                JSONObject data = json.optJSONObject("data");
                // The "binary" value must hold a byte[]. A missing data object or a value of
                // another type throws, which the general catch below prints, and no further chunk
                // is requested.
                byte[] binary = (byte[]) data.get("binary");
                fileChunks.add(binary);

                int splitNum = settings.downloadRequest.optInt("splitNum");
                int endPos = settings.downloadRequest.optInt("endPos");
                int fileSize = dataStore.fileInfo.optInt("fileSize");
                int bufferSize = CameraSettings2.bufferSizeFor(networkController.isLargeBuffer());
                // Continuing the example with a file of 250000 and a buffer of 100000: after the
                // chunk ending at 100000 the next range is 100000 to 200000, and after the chunk
                // ending at 200000 the next range is 200000 to 250000, because 300000 is cut to
                // the file size.
                int curEnd = endPos + bufferSize;

                curEnd = curEnd > fileSize ? fileSize : curEnd;
                splitNum = splitNum + 1;
                // Progress is set to the end offset of the chunk just received.
                dialog.setProgress2(endPos);

                // Continue if there is remaining data
                if (fileSize > endPos) {
                    // The range ending at curEnd starts where the last one ended. splitNum counts
                    // the chunks requested. When endPos has reached fileSize, as with 250000 in
                    // the example, the download is reported complete instead.
                    settings.downloadRequest.put("splitNum", splitNum);
                    settings.downloadRequest.put("startPos", endPos);
                    settings.downloadRequest.put("endPos", curEnd);
                    this.sendCommand(315, settings.downloadRequest);
                }
                else {
                    dispatchRequest(339, new JSONObject().put("downloadComplete", true));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ScreenResult onFinish() {
        ScreenResult state = ScreenResult.NOT_CHANGE;
        // Clears the lock, refresh and busy flags and sets the kill flag. The result is always
        // NOT_CHANGE.
        cameraSettings.putFlag("killActivity", true);
        viewManager.createSuspendState();
        viewManager.getSuspendState().setState(0);
        cameraSettings.setLocked(false);
        cameraSettings.setRefreshing(false);
        if (cameraSettings.getDispatchState() == 5) {
            // Home key pressed during a firmware update: check for the update again next time
            CameraLogger.logInfo("[FW_Update]ホームキー押下されたので次回FWアップデートチェック");
            cameraSettings.setFirmwareUpdateCheck(true);
            cameraSettings.resetFirmwareFlag(false);
        }
        cameraSettings.setBusy(false);

        return state;
    }

    /**
     * Stores the downloaded file binary on your smartphone.
     */
    public void saveRecordingFile() {
        try {
            File moviesDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES);
            File file = new File(moviesDir.getPath(), "recordingFileTmp");
            // The old temporary file is removed before opening, because the stream below is opened
            // in append mode.
            if (file.exists()) {
                if (!file.delete()) {
                    CameraLogger.logWarn("ファイル削除失敗");
                }
            }
            // The chunks are written in the order they were received, which matches their byte
            // ranges because each range is requested only after the previous chunk arrives.
            FileOutputStream fileStream = FileUtils.openOutputStream(file, true);
            for (int i = 0; i < fileChunks.size(); i++) {
                IOUtils.write(fileChunks.get(i), fileStream);
            }
            fileStream.close();
            // The play screen is opened only after the file has been closed. Any exception is
            // printed, and the screen is then left unchanged.
            viewManager.setView(ScreenId.RECORDING_PLAY);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Process when deleting moving image
     *
     * @param json json result
     */
    public void onDeleteResult(JSONObject json) {
        // Only the "all" deletes drop the stored recordList key; single deletes keep it, and 337
        // rebuilds both lists anyway.
        JSONObject cameraListJson = null;
        try {
            // Return to the previous screen when one picture deletion is performed
            switch (ConnectionEventHandler.getInstance().screen) {
                case RECORDING_DATE_LIST_DELETE_ALL:
                    cameraListJson = dataStore.dateListData.getJSONObject("data");
                    cameraListJson.remove("recordList");
                    break;
                case RECORDING_LIST_DELETE:
                    break;
                case RECORDING_LIST_DELETE_ALL:
                    cameraListJson = dataStore.atDateListData.getJSONObject("data");
                    cameraListJson.remove("recordList");
                    break;
                case RECORDING_LIST_DELETE_ONE:
                    // Returns early, so hideOnMainThread is skipped on this path.
                    viewManager.finishActivity();
                    return;
                default:
                    break;
            }

            viewManager.hideOnMainThread();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks up and handles the error codes of a response.
     *
     * @param requestId Request id
     * @param json      JSON data
     * @return true if the response was handled here
     */
    public boolean handleError(int requestId, JSONObject json) {
        // Returning true means the response is fully handled here and onResponse returns
        // nextResult. Returning false lets the request-specific handling run.
        nextResult = ScreenResult.NOT_CHANGE;
        try {
            // The result code is stored in dataStore.streamMode before the switch, so codes that
            // are not handled here are stored too. A missing "result" throws, and the catch below
            // returns false.
            dataStore.streamMode = json.getInt("result");

            switch (json.getInt("result")) {
                case 201:
                    viewManager.refreshCurrentView();
                    viewManager.showDialogCameraActivity(24);
                    return true;
                case 202:
                    viewManager.refreshCurrentView();
                    viewManager.showDialogCameraActivity(21);
                    return true;
                case 203:
                    viewManager.refreshCurrentView();
                    viewManager.showDialogCameraActivity(15);
                    return true;
                case 204:
                    viewManager.refreshCurrentView();
                    viewManager.showDialogCameraActivity(23);
                    return true;
                case 100:
                    // For 331 the code 100 is not treated as an error, so the normal 331 handling
                    // clears the list and goes to the camera list.
                    if (requestId == 331) {
                        return false;
                    } else {
                        viewManager.setView(ScreenId.CAMERA_LIST);
                        viewManager.showOtherUserAccessing();
                        nextResult = ScreenResult.CAMERA_LIST;
                        return true;
                    }
                case 700:
                    viewManager.showDialogCameraActivity(18);
                    return true;
                case 704:
                    // Wait before retrying
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    // After a one-second pause, 332 and 333 are sent again with isReflesh set to
                    // false while the reload dialog is still shown; with the dialog gone, 338 is
                    // sent, and its response hides the progress.
                    if(findDialog(28) != null){
                        switch (requestId) {
                            case 332:
                                settings.dateListRequest.put("isReflesh", false);
                                dispatchRequest(332, settings.dateListRequest);
                                break;
                            case 333:
                                settings.atDateRequest.put("isReflesh", false);
                                dispatchRequest(333, settings.atDateRequest);
                                break;
                            default:
                                // Code 704 for any other request is left to the normal handling in
                                // onResponse.
                                return false;
                        }
                    } else {
                        dispatchRequest(338, null);
                    }
                    return true;
                case(703):
                    // Wait before retrying
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    // Code 703 repeats the delete follow-up: 336 for a single delete or when
                    // dialog 27 is shown, and the 337 reload otherwise.
                    if(ConnectionEventHandler.getInstance().screen == UiEvent.RECORDING_LIST_DELETE_ONE
                            || findDialog(27) != null){
                        dispatchRequest(336, null);
                    }
                    else{
                        dispatchRequest(337, null);
                    }
                    return true;
                case 705:
                case 706:
                    // Only the date-list delete-all uses dialog 30; every other screen state,
                    // including unrelated ones, shows dialog 29.
                    switch (ConnectionEventHandler.getInstance().screen) {
                        case RECORDING_DATE_LIST_DELETE_ALL:
                            viewManager.showDialogCameraActivity(30);
                            break;
                        default:
                            viewManager.showDialogCameraActivity(29);
                            break;
                    }

                    return true;
                default:
                    return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The CameraDialogFragment the current activity shows under dialogId (CameraBaseActivity shows
     * them with the tag "dialog" + dialogId), or null when none is showing.
     */
    private CameraDialogFragment findDialog(int dialogId) {
        android.app.Activity activity = viewManager.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag("dialog" + dialogId);
        // A fragment under the tag that is not a CameraDialogFragment counts as no dialog.
        return fragment instanceof CameraDialogFragment ? (CameraDialogFragment) fragment : null;
    }
}
