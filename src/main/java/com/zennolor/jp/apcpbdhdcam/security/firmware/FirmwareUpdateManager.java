/*
 * Tracks firmware update progress for bases and cameras by Viana ID and tells registered listeners
 * about new, changed and removed statuses. WebSocket responses enter through handleResponse and
 * pushed notifications through handleEvent. Both filter by request code and route to private
 * handlers that create or refresh UpdateStatus entries in one shared list, send listeners copies,
 * and drop a status once device information or a completion arrives. Methods that read or change
 * the status list are synchronized on the manager, while listeners sit in their own synchronized
 * list. isUpdateRunningError lets callers recognise result 613 and, for information requests,
 * triggers a fetch of the update list.
 */
package com.zennolor.jp.apcpbdhdcam.security.firmware;

import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ファームウェアのアップデート状態を管理するクラスです。
 */
public class FirmwareUpdateManager {

    private static FirmwareUpdateManager instance = new FirmwareUpdateManager();

    /**
     * Statuses for every device, read and changed only inside synchronized methods; any entry at
     * all makes isUpdating true.
     */
    private List<UpdateStatus> statuses = new ArrayList<>();
    /**
     * Keeps registration order; addListener drops an equal entry before appending, so each
     * listener is called once per notification.
     */
    private final List<UpdateListener> listeners = Collections.synchronizedList(new ArrayList<UpdateListener>());

    /**
     * Passed as the camera number by getBaseStatus; findStatus ignores the camera number for
     * device kind 0, so this value does not affect the match.
     */
    private final int unsetCameraNo = -1;

    public FirmwareUpdateManager() {
    }

    /**
     * デバイスの種類、カメラ番号、VIANA IDからステータスを参照します。
     * VIANA IDとデバイスの種類が一致する最初のステータスのみを判定します。
     *
     * @param deviceKind デバイスの種類
     * @param vianaId    インストールのVIANA ID
     * @param cameraNo   カメラ番号
     * @return ファームウェアのアップデート状態
     */
    private synchronized UpdateStatus findStatus(int deviceKind, String vianaId, int cameraNo) {
        UpdateStatus result = null;
        // Only the first status with the same ID and device kind is considered. Kind 0 or a
        // requested camera number 0 accepts it; otherwise its camera number must be equal, and the
        // loop stops either way. For example, with camera statuses 2 then 3 for one ID, asking for
        // camera 3 returns null because the camera 2 entry is reached first.
        for (UpdateStatus status : statuses) {
            if (!TextUtils.equals(status.getVianaId(), vianaId) || deviceKind != status.getDeviceKind()) {
                continue;
            }
            if (deviceKind == 0 || cameraNo == 0 || status.getCameraNo() == cameraNo) {
                result = status;
            }
            break;
        }
        if (result != null) {
            CameraLogger.logTrace("get infomation = " + result.toString());
        }
        return result;
    }

    /**
     * ファームウェアのアップデート状態を更新します。
     * 既に参照可能な状態である場合はupdateが、ステータスを取るタイミングなど、
     * ファームウェアのアップデート状態を更新します。
     *
     * @param vianaId    インストールのVIANA ID
     * @param cameraNo   インストールのカメラ番号
     * @param deviceKind インストールのタイプ
     * @param jsonArray  ファームウェアアップデート情報
     * @return ファームウェアのアップデート状態
     */
    private synchronized UpdateStatus upsertStatus(String vianaId, int cameraNo, int deviceKind, JSONObject jsonArray) {
        // Used for update-status notifications. An existing status gets its updateStatus and
        // percentages refreshed (notifyType 1). A new status parses updateStatus from the JSON
        // and, before it is added, listeners are told about the ID with the flag false.
        UpdateStatus status = findStatus(deviceKind, vianaId, cameraNo);
        if (status != null) {
            status.update(1, jsonArray);
        } else {
            status = new UpdateStatus(vianaId, 1, jsonArray);
            notifyUpdatingChanged(status.getVianaId(), false);
            statuses.add(status);
        }
        return status;
    }

    /**
     * ファームウェアのアップデート状態を更新します。
     * 既に参照可能な状態である場合はupdateが、ステータスを取るタイミングなど、
     * ファームウェアのアップデート状態を更新します。
     *
     * @param vianaId    インストールのVIANA ID
     * @param cameraNo   インストールのカメラ番号
     * @param deviceKind インストールのタイプ
     * @param jsonArray  ファームウェアアップデート情報
     * @param updating   アップデート中かどうか
     * @return ファームウェアのアップデート状態
     */
    private synchronized UpdateStatus upsertStatusWithFlag(String vianaId, int cameraNo, int deviceKind, JSONObject jsonArray, boolean updating) {
        // Like upsertStatus but with notifyType 0. An existing status only gets new percentages,
        // while a new one starts with updateStatus 1; listeners receive the flag only when the
        // status is new.
        UpdateStatus status = findStatus(deviceKind, vianaId, cameraNo);
        if (status != null) {
            status.update(0, jsonArray);
        } else {
            status = new UpdateStatus(vianaId, 0, jsonArray);
            notifyUpdatingChanged(status.getVianaId(), updating);
            statuses.add(status);
        }
        return status;
    }

    /**
     * インスタンスを返します。
     *
     * @return FirmwareUpdateManager インスタンス
     */
    synchronized public static FirmwareUpdateManager getInstance() {
        if (instance == null) {
            instance = new FirmwareUpdateManager();
        }
        return instance;
    }

    /**
     * 更新ステータスの削除を通知します。
     */
    private void notifyStatusRemoved(UpdateStatus status) {
        // Listeners are told before the status leaves the list. Removal happens inside the loop,
        // so with no listener registered the status stays in the list, and the removals for later
        // listeners find nothing.
        if (status == null) {
            return;
        }
        if (listeners != null) {
            for (UpdateListener listener : listeners) {
                listener.onStatusRemoved(status);
                removeStatus(status);
            }
        }
    }

    /**
     * 各端末情報の情報を取得を受けステータスを更新します。
     *
     * @param vianaId  ベースのVIANA ID
     * @param infoJson 情報取得レスポンスの"data"部
     */
    private void applyInformation(String vianaId, JSONObject infoJson) {
        if (infoJson == null) {
            return;
        }

        // A baseInformation block clears the base status for this ID whatever its firmwareUpdate
        // value; a value of 1 only adds a warning to the log.
        if (infoJson.has("baseInformation")) {
            JSONObject baseInfo = infoJson.optJSONObject("baseInformation");
            int firmwareUpdate = baseInfo.optInt("firmwareUpdate", 0);
            if (firmwareUpdate == 1) {
                CameraLogger.logWarn("firmware update not finish...");
            }
            UpdateStatus status = findStatus(0, vianaId, 0);
            if (status != null) {
                notifyStatusRemoved(status);
            }
        }

        if (infoJson.has("cameraInformation")) {
            JSONObject cameraInfo = infoJson.optJSONObject("cameraInformation");
            // A missing cameraArray ends the method. Each listed camera's status is removed the
            // same way; a missing cameraNo is read as 0, which matches the first camera status of
            // the ID.
            JSONArray cameraArray = cameraInfo.optJSONArray("cameraArray");
            if (cameraArray == null) {
                return;
            }

            for (int i = 0; i < cameraArray.length(); i++) {
                JSONObject obj = cameraArray.optJSONObject(i);
                int firmwareUpdate = obj.optInt("firmwareUpdate", 0);
                int cameraNo = obj.optInt("cameraNo", 0);
                if (firmwareUpdate == 1) {
                    CameraLogger.logWarn("firmware update not finish...");
                }
                UpdateStatus status = findStatus(1, vianaId, cameraNo);
                if (status != null) {
                    notifyStatusRemoved(status);
                }
            }
        }
    }

    /**
     * アップデート実行の有無をリスナーに通知します
     *
     * @param vianaId            ベースのVIANA ID
     * @param isStartUpdateError アップデート実行の有無
     */
    private void notifyUpdatingChanged(String vianaId, boolean isStartUpdateError) {
        // Skipped for a null or empty ID, so such a status is still added but no listener hears of
        // it.
        if (vianaId == null
                || vianaId.isEmpty()) {
            return;
        }
        if (listeners != null) {
            for (UpdateListener listener : listeners) {
                listener.onUpdatingChanged(vianaId, isStartUpdateError);
            }
        }
    }

    /**
     * アップデート状態の更新を通知します
     *
     * @param status アップデート状態
     */
    private void notifyStatusUpdated(UpdateStatus status) {
        if (status == null) {
            return;
        }
        if (listeners != null) {
            for (UpdateListener listener : listeners) {
                // Each listener gets its own copy, so it cannot change the stored status, and
                // later updates do not alter what it received.
                listener.onStatusUpdated(status.copy());
            }
        }
    }

    /**
     * ステータスを削除します。
     * アップデートが終了したときなどに呼び出します。
     *
     * @param status ファームウェアのアップデート状態
     */
    private synchronized void removeStatus(UpdateStatus status) {
        statuses.remove(status);
    }

    /**
     * ステータスを持っているかどうかを返します。
     * なにかしらの端末で更新があるかどうかを判断するために使います。
     *
     * @param vianaId ベースのVIANA ID
     * @return ステータスを持っているかどうか
     */
    private synchronized boolean hasStatus(String vianaId) {
        boolean result = false;
        // Matches any device kind and camera, so any status for the ID counts.
        for (UpdateStatus status : statuses) {
            if (TextUtils.equals(status.getVianaId(), vianaId)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * アップデート開始時の対応を判断します。
     *
     * @param response アップデート開始のレスポンス
     */
    private void handleUpdateStartResponse(WebSocketData response) {
        // Both branches require result 0 in the request JSON. For the base (30501), a base status
        // that is already tracked ends the call with a warning. Otherwise a status is seeded with
        // zero percentages, listeners are told the ID is updating, and the screen and connection
        // resources for the ID are cleared.
        int code = response.getRequestCode();
        int result = response.getRequestJson().optInt("result", -1);
        //ベースのチェック
        if (code == 30501 && result == 0) {
            if (findStatus(0, response.getDeviceId(), 0) != null) {
                CameraLogger.logWarn("Firmware Update is already running.");
                return;
            }
            JSONObject jsonArray = new JSONObject();
            try {
                jsonArray.put("deviceKind", 0);
                jsonArray.put("cameraNo", 0);
                jsonArray.put("downloadPercentage", 0);
                jsonArray.put("updatePercentage", 0);
                UpdateStatus status = upsertStatusWithFlag(response.getDeviceId(), 0, 0, jsonArray, true);
                notifyStatusUpdated(status);
                clearUpdateState(response.getDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //カメラのチェック
        if (code == 30503 && result == 0) {
            // For cameras (30503), each entry of cameraUpdateList passes JSON carrying device kind
            // 1 and its camera number to upsertStatusWithFlag. A camera that is already tracked
            // ends the whole loop, so later entries are skipped; clearUpdateState runs once per
            // processed camera.
            JSONObject data = response.getResponseData();
            JSONArray jsonArray = data.optJSONArray("cameraUpdateList");
            if (jsonArray == null) {
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                int cameraNo = obj.optInt("cameraNo", 0);
                if (findStatus(1, response.getDeviceId(), cameraNo) != null) {
                    CameraLogger.logWarn("Firmware Update is already running.");
                    return;
                }
                JSONObject arrayIndex = new JSONObject();
                try {
                    arrayIndex.put("deviceKind", 1);
                    arrayIndex.put("cameraNo", cameraNo);
                    arrayIndex.put("downloadPercentage", 0);
                    arrayIndex.put("updatePercentage", 0);
                    UpdateStatus status = upsertStatusWithFlag(response.getDeviceId(), 0, 0, arrayIndex, true);
                    notifyStatusUpdated(status);
                    clearUpdateState(response.getDeviceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ファームウェアアップデートリストの取得をリクエストします
     *
     * @param vianaId ベースのVIANA ID
     */
    private void requestFirmwareInfo(String vianaId) {
        CameraLogger.logTrace("get Firmware Update Information.");
        // Asks for request 30505 with no data; a response with that code is handled by
        // handleUpdateListResponse through handleResponse.
        ViewManager.getInstance().createRequestWithData(vianaId, 30505, (JSONObject) null);
    }

    /**
     * 各端末の情報を取得を受けた対応を行います。
     *
     * @param response 情報取得リクエストのレスポンス
     */
    private void handleInformationResponse(WebSocketData response) {
        // Proceeds only for WebSocket result 0, request code 30201, request result 0 and a present
        // data object, then lets applyInformation drop the statuses that the information covers.
        int wsResult = response.getWebsocketResult();
        if (wsResult != 0) {
            return;
        }
        int code = response.getRequestCode();
        if (code != 30201) {
            return;
        }

        JSONObject json = response.getRequestJson();
        int requestResult = json.optInt("result", -1);
        if (requestResult != 0) {
            return;
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        applyInformation(response.getDeviceId(), data);
    }

    /**
     * 登録中の場合は初期画面に移動し、リソースを強制的に解放します。
     *
     * @param vianaId 情報取得中のVIANA ID
     */
    private void clearUpdateState(String vianaId) {
        // Returns to the start screen only when the ID is registered in ViewManager, but always
        // asks ConnectionEventHandler to force-release the ID's resources.
        if (ViewManager.getInstance().isRegistered(vianaId)) {
            ViewManager.getInstance().showStartScreen();
        }

        ConnectionEventHandler.getInstance().onResourceForcedClear(vianaId);
    }

    /**
     * アップデートリストの処理を行います。
     *
     * @param response ファームウェアアップデートリスト取得リクエストのレスポンス
     */
    private void handleUpdateListResponse(WebSocketData response) {
        // Each entry of data.updateList creates or refreshes a status by its device kind, using
        // cameraNo only for kind 1, and listeners get a copy. Whether a base status existed is
        // recorded before the loop, so the screen and resources are cleared only when no base
        // status for the ID was tracked before the list arrived.
        if (response.getRequestCode() != 30505) {
            return;
        }

        JSONObject json = response.getRequestJson();
        if (json.optInt("result", -1) != 0) {
            return;
        }
        //初めて追加されたかどうかを見る
        boolean stateNew = (findStatus(0, response.getDeviceId(), 0) == null);

        //データからカメラ番号を取得する
        JSONArray jsonArray = json.optJSONObject("data").optJSONArray("updateList");
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            int deviceKind = jsonObject.optInt("deviceKind", 0);
            int cameraNo = 0;
            if (deviceKind == 1) {
                cameraNo = jsonObject.optInt("cameraNo", 0);
            }
            //ステータスを更新
            UpdateStatus status = upsertStatusWithFlag(response.getDeviceId(), cameraNo, deviceKind, jsonObject, false);
            notifyStatusUpdated(status);
        }
        if (stateNew) {
            clearUpdateState(response.getDeviceId());
        }
    }

    /**
     * 通知を受け取った時の処理を行います。
     *
     * @param response 通知のレスポンス
     */
    private void handleNotification(WebSocketData response) {
        // Every notification code needs a data object; without one the notification is logged and
        // ignored.
        int code = response.getRequestCode();

        JSONObject json = response.getRequestJson();
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            CameraLogger.logErrorTrace("illegal notify.");
            return;
        }

        switch (code) {
            // 31002 drops the tracked base status for the ID, if there is one.
            case 31002: {
                //ベースのステータスを削除する
                UpdateStatus status = findStatus(0, response.getDeviceId(), 0);
                if (status != null) {
                    notifyStatusRemoved(status);
                }
                break;
            }
            case 31203: {
                // Taken before the upsert, so it reflects whether a base status existed before
                // this notification.
                boolean stateNew = (findStatus(0, response.getDeviceId(), 0) == null);

                int deviceKind = data.optInt("deviceKind", 0);
                //ファームウェアアップデート実行ステータスの変化
                int cameraNo = 0;
                if (deviceKind == 1) {
                    cameraNo = data.optInt("cameraNo", 0);
                }
                UpdateStatus status = upsertStatus(response.getDeviceId(), cameraNo, deviceKind, data);

                //カメラの更新ステータスが0で、ベース経由のカメラの場合はステータスを削除する
                if (status.getUpdateStatus() == 0
                        && deviceKind == 1) {
                    // A camera with updateStatus 0 that is reached through a base station is
                    // removed without an update notice. A camera without a base station is
                    // reported like any other status.
                    if (!CameraSettings.getInstance().isCameraWithoutBaseStation(response.getDeviceId())) {
                        notifyStatusRemoved(status);
                        return;
                    }
                }
                notifyStatusUpdated(status);
                if (stateNew) {
                    clearUpdateState(response.getDeviceId());
                }

                //ステータスを削除する
                if (status.getUpdateStatus() == 2) {
                    // updateStatus 2 removes the status only after listeners have been sent the
                    // update, so they see the final state before the removal.
                    notifyStatusRemoved(status);
                }
                return;
            }
            // 31201 carries device information and clears the statuses it lists, as in
            // applyInformation.
            case 31201: {
                //ファームウェアアップデートされる情報が無いかチェックする
                applyInformation(response.getDeviceId(), data);
                break;
            }
        }
    }

    /**
     * VIANA IDからステータスを参照します。
     *
     * @param vianaId インストールのVIANA ID
     * @return ファームウェアのアップデート状態
     */
    public UpdateStatus getStatus(String vianaId) {
        // Prefers the base status; otherwise camera number 0 makes findStatus return the first
        // camera status for the ID, if there is one.
        UpdateStatus status = findStatus(0, vianaId, 0);
        if (status != null) {
            return status;
        }
        return findStatus(1, vianaId, 0);
    }

    /**
     * VIANA ID,カメラNoからステータスを参照します。
     * @param vianaId インストールのVIANA ID
     * @return ファームウェアのアップデート状態
     */
    public UpdateStatus getCameraStatus(String vianaId,int cameraNo) {
        // Follows findStatus's first-match rule, so only the ID's first camera status can be
        // returned.
        return findStatus(1, vianaId, cameraNo);
    }


    /**
     * 渡されたレスポンスを元に、必要な処理を行います。
     *
     * @param response アップデート関連のレスポンス
     */
    public void handleResponse(WebSocketData response) {

        // Only WebSocket result 0 is processed. Update-start and update-list responses are always
        // handled, information responses (30201) only while some status is tracked, and other
        // codes are ignored.
        int wsResult = response.getWebsocketResult();
        //レスポンスステータスの確認
        if (wsResult != 0) {
            return;
        }
        int code = response.getRequestCode();

        switch (code) {
            case 30501:
            case 30503: {
                handleUpdateStartResponse(response);
                break;
            }
            case 30505: {
                handleUpdateListResponse(response);
                return;
            }
            case 30201: {
                if (isUpdating()) {
                    handleInformationResponse(response);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * アップデート状態リスナーを登録します。
     *
     * @param listener 登録リスナー
     */
    public void addListener(UpdateListener listener) {
        // Removing first keeps one registration per equal listener; a re-added listener moves to
        // the end of the notification order.
        if (listener != null) {
            listeners.remove(listener);
            listeners.add(listener);
        }
    }

    /**
     * ベースのステータスを返します。
     *
     * @return ベースのアップデート状態
     */
    public UpdateStatus getBaseStatus(String vianaId) {
        UpdateStatus status = findStatus(0, vianaId, unsetCameraNo);
        return status;
    }

    /**
     * 通知を解釈して処理を行います。
     *
     * @param response 通知したレスポンス
     */
    public void handleEvent(WebSocketData response) {
        // Filters notifications before handleNotification. 31201 passes only while a status is
        // tracked and the device is not a camera without a base station, 31002 only while a status
        // is tracked, and 31203 always; any other code is dropped.
        int code = response.getRequestCode();
        switch (code) {
            case 31201: {
                boolean hasUapodatableCameras = isUpdating()
                        && !CameraSettings.getInstance().isCameraWithoutBaseStation(response.getDeviceId());
                if (!hasUapodatableCameras) return;
                break;
            }
            case 31002:
                if (!isUpdating()) {
                    return;
                } else {
                    CameraLogger.logTrace("start up in Firmware Updating.");
                }
                break;
            case 31203:
                break;
            default:
                return;
        }
        handleNotification(response);
    }

    /**
     * アップデート状態リスナーの登録を解除します。
     *
     * @param listener 解除リスナー
     */
    public void removeListener(UpdateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * アップデート状態を持っているかどうかを返します。
     * なにかしらの端末で更新があるかどうかを判断するために使います。
     *
     * @return ステータスを持っているかどうか
     */
    public synchronized boolean isUpdating() {
        // A status for any ID counts, so an update on one installation makes this true for all.
        return !statuses.isEmpty();
    }

    /**
     * リクエストのレスポンスから、アップデート実行エラーかどうかを判断し、
     * リクエストのステータスに応じて、アップデートの有無をチェックします。
     *
     * @param response リクエストのレスポンス
     * @return アップデート実行エラーかどうか
     */
    public boolean isUpdateRunningError(WebSocketData response) {
        // do-while(false) serves as a block that break can leave, and any failed check ends in
        // false. Result 613 means an update is running: for an information request it fetches the
        // update list and returns true; otherwise it returns true only when a status is tracked
        // for the device's ID.
        do {
            JSONObject json = response.getRequestJson();
            if (response.getWebsocketResult() != 0) {
                break;
            }
            if (json == null) {
                break;
            }
            if (json.optInt("result", -1) != 613) {
                break;
            }

            //情報取得リクエストの場合、updateListを取得する
            if (response.getRequestCode() == 30201) {
                CameraLogger.logTrace("Firmware Update is running.");
                requestFirmwareInfo(response.getDeviceId());
                return true;
            }

            //アップデートチェック
            else if (hasStatus(response.getDeviceId())) {
                CameraLogger.logTrace("Firmware Update is running.");
                return true;
            }
        } while (false);
        return false;
    }

    /**
     * ファームウェアアップデート中の状態をやり取りするインターフェイスです。
     */
    public interface UpdateListener {
        /**
         * アップデート状態の更新を受け取ります。
         *
         * @param status アップデート状態
         */
        void onStatusUpdated(UpdateStatus status);

        /**
         * アップデートのステータス削除を受け取ります。
         *
         * @param status アップデート状態
         */
        void onStatusRemoved(UpdateStatus status);

        /**
         * アップデートの実行中・実行中でないを受け取ります。
         *
         * @param vianaId なんらかの通知を受け取りたいインストールのVIANA ID
         * @param updating アップデートが実行されている(もしくは実行された)場合TRUEが返る。
         *
         */
        void onUpdatingChanged(String vianaId, boolean updating);
    }

}
