/*
 * Filters FirmwareUpdateManager callbacks down to the targets that one owning view cares about,
 * and answers whether those targets have an update or a known status. Base-station targets match a
 * status on vianaId alone, and camera targets on vianaId plus cameraNo. Each match calls the
 * single ObserverListener once, so a status that matches several targets is delivered several
 * times. The owner sets the listener before callbacks matter and pairs register with unregister
 * around its attached lifetime.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate;

import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HdcamerasFirmUpdate*からの利用を想定した、ファームウェア用のオブザーバ。
 */
class FirmUpdateObserver implements FirmwareUpdateManager.UpdateListener {

    private List<FirmUpdateTarget> bsTargets;
    private List<FirmUpdateTarget> cameraTargets;
    private ObserverListener listener;

    FirmUpdateObserver() {
        bsTargets = new ArrayList<>();
        cameraTargets = new ArrayList<>();
    }

    void setListener(ObserverListener listener) {
        this.listener = listener;
    }

    void addBsTarget(FirmUpdateTarget target) {
        if (target == null || target.getVianaId() == null) {
            throw new NullPointerException("vianaId is null.");
        }
        // contains relies on equals, which FirmUpdateTarget does not override, so only the same
        // instance is rejected; two objects with the same vianaId are both kept.
        if (bsTargets.contains(target)) {
            return;
        }
        bsTargets.add(target);
    }

    @Override
    public void onUpdatingChanged(String vianaId, boolean isUpdating) {

    }

    /**
     * 更新対象がリストにあった場合のみ通知
     *
     * @param status 更新ステータス
     */
    @Override
    public void onStatusUpdated(UpdateStatus status) {

        // Callbacks that arrive before setListener are dropped, not queued.
        if (listener == null) {
            return;
        }

        for (FirmUpdateTarget t : bsTargets) {
            if (t.getVianaId().equals(status.getVianaId())) {
                listener.onStatusUpdated(status);
            }
        }

        for (FirmUpdateTarget t : cameraTargets) {
            if (t.getVianaId().equals(status.getVianaId()) &&
                    t.getCameraNo() == status.getCameraNo()) {
                listener.onStatusUpdated(status);
            }
        }
    }

    /**
     * Checks base stations first, using the repository's BaseInformation, where firmwareUpdate 1
     * counts as an update; it then checks camera targets in the stored camera JSON.
     */
    public boolean hasUpdateAvailable() {

        DeviceRepository repository = DeviceRepository.getInstance();
        for (FirmUpdateTarget firmUpdateTarget : bsTargets) {
            BaseInformation info = repository.getBaseInformationData(firmUpdateTarget.getVianaId());
            if (firmUpdateTarget.isEnabled() && info != null &&
                    info.getFirmwareUpdate() == 1) {
                return true;
            }
        }
        for (FirmUpdateTarget firmUpdateTarget : cameraTargets) {
            // The first disabled camera target ends the whole search with false, so later camera
            // targets are not examined.
            if (!firmUpdateTarget.isEnabled()) {
                return false;
            }
            String vianaId = firmUpdateTarget.getVianaId();
            int cameraNo = firmUpdateTarget.getCameraNo();
            try {
                // The JSON is read once per camera target, even when several targets share a
                // vianaId.
                JSONObject obj = repository.readCameraInformationJson(vianaId);
                if (obj == null) {
                    return false;
                }
                JSONArray ary = obj.getJSONArray("cameraArray");
                if (ary == null) {
                    return false;
                }
                // Example: for cameraNo 2 and a cameraArray of
                // [{cameraNo:1,firmwareUpdate:1},{cameraNo:2,firmwareUpdate:0}], no entry matches
                // and the next target is tried; missing keys read as 0.
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject json = ary.getJSONObject(i);
                    if (json == null) {
                        break;
                    }
                    int currentCamera = json.optInt("cameraNo", 0);
                    int firmwareUpdate = json.optInt("firmwareUpdate", 0);
                    if (cameraNo == currentCamera && firmwareUpdate == 1) {
                        return true;
                    }
                }

            } catch (JSONException e) {
                // A parse error is printed and the loop moves on to the next camera target instead
                // of failing.
                e.printStackTrace();
            }

        }
        return false;
    }

    void clearBsTargets() {
        bsTargets.clear();
    }

    /**
     * Uses the same matching as onStatusUpdated but forwards the match as a reset.
     */
    @Override
    public void onStatusRemoved(UpdateStatus status) {
        if (listener == null) {
            return;
        }

        for (FirmUpdateTarget t : bsTargets) {
            if (t.getVianaId().equals(status.getVianaId())) {
                listener.onStatusReset(status);
            }
        }

        for (FirmUpdateTarget t : cameraTargets) {
            if (t.getVianaId().equals(status.getVianaId()) &&
                    t.getCameraNo() == status.getCameraNo()) {
                listener.onStatusReset(status);
            }
        }
    }

    void addCameraTarget(FirmUpdateTarget target) {
        // Only the target itself is null-checked here, and duplicates are detected by vianaId and
        // cameraNo rather than by instance.
        if (target == null) {
            throw new NullPointerException("vianaId is null.");
        }
        for (FirmUpdateTarget t : cameraTargets) {
            if (t.getVianaId().equals(target.getVianaId()) && t.getCameraNo() == target.getCameraNo()) {
                return;
            }
        }
        cameraTargets.add(target);
    }

    void clearCameraTargets() {
        cameraTargets.clear();
    }

    void register() {
        FirmwareUpdateManager.getInstance().addListener(this);
    }

    void unregister() {
        FirmwareUpdateManager.getInstance().removeListener(this);
    }

    interface ObserverListener {
        void onStatusUpdated(UpdateStatus updateStatus);
        void onStatusReset(UpdateStatus status);
    }

    /**
     * Ignores the enabled flag: any base-station or camera target for which the manager holds a
     * status counts.
     */
    public boolean hasFirmwareInfo() {
        FirmwareUpdateManager manager = FirmwareUpdateManager.getInstance();
        for (FirmUpdateTarget t : bsTargets) {
            UpdateStatus status = manager.getBaseStatus(t.getVianaId());
            if (status != null) {
                return true;
            }
        }

        for (FirmUpdateTarget t : cameraTargets) {
            UpdateStatus status = manager.getCameraStatus(t.getVianaId(), t.getCameraNo());
            if (status != null) {
                return true;
            }
        }
        return false;
    }
}
