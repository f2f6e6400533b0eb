/*
 * Holds one device's firmware update state: ID, device kind, camera number, update and reboot
 * status, and download and install percentages, all parsed from JSON. The constructor chooses an
 * initial parse or a status parse by notifyType. update later refreshes either the percentages
 * alone or the status as well; device kind and camera number are set only at construction. copy
 * gives listeners a detached snapshot.
 */
package com.zennolor.jp.apcpbdhdcam.security.firmware;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONObject;

/**
 * ファームウェアのアップデート状態を保持するクラスです。
 */
public class UpdateStatus implements Cloneable {

    private String vianaId = "";
    private int deviceKind = 0;
    private int updateStatus = 0;
    private int rebootStatus = 0;
    private int cameraNo = 0;
    private int downloadPercentage = 0;
    private int updatePercentage = 0;

    /**
     * アップデートステータスの初期化を行います。
     *
     * 引数はWebSocketのレスポンスまたは、プッシュ通知をパースしたものを渡します。
     *
     * @param vianaId    取得したカメラのVIANA ID
     * @param notifyType 0の場合は初回用、それ以外はステータス通知用として扱います
     * @param json       通知された情報のJSON
     */
    UpdateStatus(String vianaId, int notifyType, JSONObject json) {
        CameraLogger.logTrace("update vianaId :" + vianaId);
        CameraLogger.logTrace("update data:" + json.toString());
        this.vianaId = vianaId;
        // notifyType 0, which FirmwareUpdateManager uses for update-start and update-list data,
        // marks the status as running (1) without reading it; any other value reads updateStatus
        // from the JSON, defaulting to 0.
        if (notifyType == 0) {
            applyInitial(json);
        } else {
            applyStatus(json);
        }
    }

    /**
     * 受け取った{@link JSONObject json}からファームウェア情報を生成します。
     *
     * @param json 更新状態
     */
    private void applyInitial(JSONObject json) {
        CameraLogger.logTrace("update data:" + json.toString());
        deviceKind = json.optInt("deviceKind", 0);
        // cameraNo is read only for device kind 1; for a base (kind 0) it stays 0.
        if (deviceKind == 1) {
            cameraNo = json.optInt("cameraNo", 0);
        }
        updateStatus = 1;
        applyPercentages(json);
    }

    /**
     * 受け取った{@link JSONObject json}からファームウェア情報を生成します。
     *
     * @param json 更新状態
     */
    private void applyStatus(JSONObject json) {
        CameraLogger.logTrace("update data:" + json.toString());
        deviceKind = json.optInt("deviceKind", 0);
        if (deviceKind == 1) {
            cameraNo = json.optInt("cameraNo", 0);
        }
        updateStatus = json.optInt("updateStatus", 0);
        applyPercentages(json);
    }

    /**
     * 受け取った{@link JSONObject json}をもとにファームウェアアップデートのパーセンテージを更新します。
     *
     * @param json 更新状態
     */
    private void applyProgress(JSONObject json) {
        CameraLogger.logTrace("update data:" + json.toString());
        applyPercentages(json);
    }

    /**
     * 受け取った{@link JSONObject json}をもとにファームウェアのアップデート状態を更新します。
     *
     * @param json 更新状態
     */
    private void applyUpdateStatus(JSONObject json) {
        CameraLogger.logTrace("update data:" + json.toString());
        updateStatus = json.optInt("updateStatus", 0);
        applyPercentages(json);
    }

    /**
     * 受け取った{@link JSONObject json}をもとにパーセンテージと再起動状態を更新します。
     *
     * @param json 更新状態
     */
    private void applyPercentages(JSONObject json) {
        // Missing percentages default to 0. Reaching 100 install percent sets rebootStatus to 1,
        // and nothing in this class sets it back, so a later lower percentage leaves it at 1.
        downloadPercentage = json.optInt("downloadPercentage", 0);
        updatePercentage = json.optInt("updatePercentage", 0);
        if (updatePercentage == 100) {
            CameraLogger.logTrace("rebootStatus change REBOOT_STATUS_REBOOTING.");
            rebootStatus = 1;
        }
    }

    /**
     * 自分自身をコピーします。
     *
     * @return copied class
     */
    public UpdateStatus copy() {
        try {
            // Object.clone copies the fields shallowly; they are ints and an immutable String, so
            // the copy shares no mutable state and later updates to the original do not reach it.
            // Because the class implements Cloneable, the exception branch cannot be reached, and
            // null is returned only there.
            return (UpdateStatus) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新ステータスを更新します。
     *
     * 受け取った{@link JSONObject json}をもとに端末のアップデートステータスを更新します。
     *
     * @param notifyType 0の場合はパーセンテージのみ、それ以外は更新状態も更新します
     * @param json       レスポンスのJSON
     */
    public void update(int notifyType, JSONObject json) {
        CameraLogger.logTrace("update data:" + json.toString());
        // 0 refreshes only the percentages and possibly rebootStatus; any other value also
        // overwrites updateStatus, defaulting to 0 when it is absent.
        if (notifyType == 0) {
            applyProgress(json);
        } else {
            applyUpdateStatus(json);
        }
    }

    /**
     * VIANA IDを取得します。
     *
     * @return VIANA ID
     */
    public String getVianaId() {
        return vianaId;
    }

    /**
     * カメラ番号を取得します。
     *
     * @return カメラ番号
     */
    public int getCameraNo() {
        return cameraNo;
    }

    /**
     * {@link #copy()}と同じ複製を返します。
     */
    @Override
    public Object clone() {
        // Delegates to copy, which calls Object.clone directly, so this override does not recurse.
        return copy();
    }

    /**
     * ベースかカメラかを取得します。
     *
     * @return デバイスの種類
     */
    public int getDeviceKind() {
        return deviceKind;
    }

    /**
     * アップデート状態を取得します。
     *
     * @return アップデート状態
     */
    public int getUpdateStatus() {
        return updateStatus;
    }

    /**
     * デバイスの再起動状態を取得します。
     *
     * @return 再起動状態
     */
    public int getRebootStatus() {
        return rebootStatus;
    }

    /**
     * インストールのパーセンテージを取得します。
     *
     * @return パーセンテージ
     */
    public int getUpdatePercentage() {
        return updatePercentage;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("vianaId :").append(this.vianaId);
        sb.append("\n device Kind :").append(this.deviceKind);
        sb.append("\n status :").append(this.updateStatus);
        sb.append("\n rebootStatus :").append(this.rebootStatus);
        sb.append("\n camera no :").append(this.cameraNo);
        sb.append("\n dl percentage :").append(this.downloadPercentage);
        sb.append("\n up percentage :").append(this.updatePercentage);
        return sb.toString();
    }
}
