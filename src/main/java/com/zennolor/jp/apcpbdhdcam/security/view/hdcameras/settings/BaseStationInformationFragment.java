/*
 * Lists device details in a vertical RecyclerView in one of two modes, chosen by the view
 * controller's screen state. On the HDCAMERAS_INFORMATION screen it shows a mobile-device row, a
 * log-upload switch and one row per base unit; on a settings screen it shows only the current base
 * or camera, plus a switch when log upload applies. buildItems assembles the rows from
 * ModelInterface base-unit data, settingsStore JSON and networkManager state, and refreshList
 * hands them to the adapter. Switch changes either update the phone's own upload setting through
 * LogUploadHelper or are sent to the device as request 30402 or 30401, and the list is rebuilt
 * after a successful reply. The logUploadEnabled field is shared by the row builders and the
 * switch and long-press callbacks.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DeviceInfoAdapter.ListItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStationInformationFragment extends BaseSettingFragment
    implements
    DeviceInfoAdapter.Listener {
    /**
     * Created in onCreateView; refreshList and the click callbacks need it to exist first.
     */
    private DeviceInfoAdapter adapter;
    /**
     * Written while rows are built and by the switch callback, then read by onHoldTimeout and the
     * settings-mode log-upload row.
     */
    private Boolean logUploadEnabled = false;
    /**
     * Set only in settings mode from settingsStore.isCameraSettingMode(); picks between camera
     * (30401) and base-station (30402) requests, labels and the returned setting screen.
     */
    private Boolean isCameraSetting = false;

    public static BaseStationInformationFragment newInstance() {
        return new BaseStationInformationFragment();
    }

    /**
     * Sends one request per non-null base unit that networkManager reports reachable, with no
     * payload for 30402 or a cameraNo payload for 30401; on the information screen
     * onWebSocketResult ignores the replies.
     */
    private void sendLogUploadRequests() {
        for (BaseUnitData base : ModelInterface.getInstance().getBaseInfos(true)) {
            if (base == null) {
                continue;
            }
            String vianaId = settingsStore.toVianaId(base.getId());
            if (!networkManager.isReachable(vianaId)) {
                continue;
            }
            if (!isCameraSetting) {
                viewController.createRequestWithData(vianaId, 30402, (JSONObject) null);
            } else {
                // Only the first camera of the base station supplies the cameraNo; if building the
                // JSON fails, request stays null and is still sent.
                CameraInfo cam = settingsStore.findBaseStation(vianaId).getCameras()[0];
                JSONObject request = null;
                try {
                    request = new JSONObject().put(
                        "cameraNo", cam.getCameraNo()
                        );
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                viewController.createRequestWithData(vianaId, 30401, request);
            }
        }
    }

    private List<ListItem> buildItems() {
        List<ListItem> items = new ArrayList<>();
        String currentVianaId;
        if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
            // Information-screen order: mobile device row, then the switch, then every base unit
            // whose row could be built.
            items.add(createMobileDeviceItem());
            items.add(createLogUploadItem());
            for (BaseUnitData base : ModelInterface.getInstance().getBaseInfos(true)) {
                if (base == null) {
                    continue;
                }
                ListItem info = createBaseStationItem(base);
                if (info != null) {
                    items.add(info);
                }
            }
        } else {
            // Settings mode keeps only the base whose viana id equals the current base id,
            // compared case-insensitively.
            for (BaseUnitData base : ModelInterface.getInstance().getBaseInfos(true)) {
                currentVianaId = settingsStore.getCurrentBaseId();
                if (currentVianaId.equalsIgnoreCase(settingsStore.toVianaId(base.getId()))) {
                    ListItem info = createBaseStationItem(base);
                    if (info != null) {
                        items.add(info);
                    }
                }
            }

            // The switch row comes after the base row on purpose: createBaseStationItem sets
            // logUploadEnabled from the device's System JSON, and createLogUploadItem reads that
            // value here.
            if (hasLogUploadTarget()) {
                items.add(createLogUploadItem());
            }
        }
        return items;
    }

    /**
     * True on the information screen if any stored base has a forwarding place that
     * isSupportedArea accepts; in settings mode only the current base's forwarding place is
     * checked.
     */
    private boolean hasLogUploadTarget() {
        if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
            for (BaseInformation info : settingsStore.getAllBaseInformation()) {
                if (settingsStore.isSupportedArea(info.getForwardingPlace())) {
                    return true;
                }
            }
            return false;
        } else {
            String currentBaseId = settingsStore.getCurrentBaseId();
            BaseInformation info = settingsStore.getBaseInformation(currentBaseId);
            return settingsStore.isSupportedArea(info.getForwardingPlace());
        }
    }

    private ListItem createLogUploadItem() {
        // The phone-wide setting is read each time; it decides the switch state only on the
        // information screen.
        int logUpload = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
            "smartphone_log_upload");
        if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {

            // A stored value of 2 means log upload is on
            logUploadEnabled = logUpload == 2;
            return new DeviceInfoAdapter.LogUploadItem(logUploadEnabled,
                settingActivity.getString(R.string.hdcameras_mobile_device_log_upload)
            );
        } else {
            // Settings mode reuses logUploadEnabled as already set for the device, choosing only
            // the camera or access-point label.
            String label = settingActivity.getString(
                isCameraSetting ? R.string.hdcameras_log_camera_upload : R.string.hdcameras_access_point_log_upload);
            return new DeviceInfoAdapter.LogUploadItem(logUploadEnabled, label);
        }
    }

    private void refreshList() {
        if (viewController.getScreenState() != ScreenId.HDCAMERAS_INFORMATION) {
            // Settings mode clears the adapter before setting new rows; the information screen
            // replaces them directly.
            adapter.clear();
        }
        adapter.setItems(buildItems());
    }

    private ListItem createMobileDeviceItem() {
        return new DeviceInfoAdapter.MobileDeviceInfo();
    }

    /**
     * Builds a row, or returns null when the base JSON (settings mode), its Network or System
     * object, or the base information is missing; buildItems then skips it.
     */
    private ListItem createBaseStationItem(BaseUnitData base) {
        String vianaId = settingsStore.toVianaId(base.getId());
        // false means a camera without a base station: its name and MAC then come from the camera
        // entries instead of the base unit.
        boolean isBase = !settingsStore.isCameraWithoutBaseStation(vianaId);
        StringBuilder wifiInfos = new StringBuilder();
        // SSIDs are joined by newlines with double quotes removed, so "\"Home\"" and "\"Guest\""
        // become "Home\nGuest"; a null SSID adds nothing.
        for (WirelessApData wifiAp : ModelInterface.getInstance().getWirelessApInfos(base.getId())) {
            if (wifiInfos.length() > 0) {
                wifiInfos.append("\n");
            }
            if (wifiAp.getSsid() != null) {
                wifiInfos.append(wifiAp.getSsid().replaceAll("\"", ""));
            }
        }

        List<DeviceInfoAdapter.CameraInfo> cameraInfoDataList = new ArrayList<>();
        String cameraName = "";
        String mac = base.getMacAddress();
        String ip = base.getIpAddress();

        CameraInfo[] camInfos = settingsStore.getCameraInfos(vianaId);
        if (camInfos != null) {
            // For a base, every camera becomes a sub-entry; for a standalone camera, the last
            // entry's name and formatted MAC win.
            for (CameraInfo cameraInfo : camInfos) {
                if (isBase) {
                    DeviceInfoAdapter.CameraInfo ci = new DeviceInfoAdapter.CameraInfo(
                        cameraInfo.getCameraName(), cameraInfo.getCameraNo(), cameraInfo.getIntegrateVersion());
                    cameraInfoDataList.add(ci);
                } else {
                    cameraName = cameraInfo.getCameraName();
                    mac = formatMacAddress(cameraInfo.getCameraMacAddress());
                }
            }
        }
        int connectMode = networkManager.getConnectMode(vianaId);

        try {
            JSONObject baseJson;
            String baseName;
            String firmwareVersion;

            if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
                int logUploadSetting = SecuritySettingUtility.getInt(
                    ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "smartphone_log_upload");
                logUploadEnabled = logUploadSetting == 2;
                baseJson = settingsStore.getBaseStationJson(vianaId);
                if (baseJson != null) {
                    // optString gives "" when ipAddress is absent, so a JSON without it blanks the
                    // IP instead of keeping the BaseUnitData value.
                    ip = baseJson.optString("ipAddress");
                }
            } else {
                baseJson = settingsStore.getBaseStationJson(vianaId);
                if (baseJson == null) {
                    return null;
                }
                // getJSONObject throws JSONException when Network is absent; the catch below logs
                // it and the method returns null, dropping the row.
                baseJson.getJSONObject("Network");
                JSONObject systemJson = baseJson.getJSONObject("System");
                // The device's System.logUpload value 2 turns the switch on; any other or missing
                // value (optInt gives 0) turns it off.
                logUploadEnabled = systemJson.optInt("logUpload") == 2;
                ip = baseJson.optString("ipAddress");
            }

            BaseInformation baseInfo = settingsStore.getBaseInformation(vianaId);
            if (baseInfo == null) {
                return null;
            }
            baseName = isBase ? baseInfo.getBaseName() : cameraName;
            firmwareVersion = baseInfo.getFirmwareVersion();

            DeviceInfoAdapter.BaseStationInfo bi = new DeviceInfoAdapter.BaseStationInfo(
                isBase,
                base.getId(),
                baseName,
                firmwareVersion,
                mac,
                ip,
                connectMode,
                settingsStore.getBaseInformation(vianaId)
                    .optInt("isEnPortforwarding") == 1,
                wifiInfos.toString(),
                cameraInfoDataList
            );
            return bi;
        } catch (JSONException e) {
            CameraLogger.logError("parse error.", e);
        }
        return null;
    }

    /**
     * Shows the wait dialog first; onWebSocketResult dismisses it when the 30401 or 30402 reply
     * arrives.
     */
    private void sendLogUploadSetting(int onoff) {
        showPleaseWait();

        JSONObject systemJson = new JSONObject();
        JSONObject requestJson = new JSONObject();
        try {
            systemJson.put("logUpload", onoff);
            if (isCameraSetting) {
                // Camera mode nests the System object under data30402 and adds the selected
                // cameraNo, e.g. {"data30402":{"System":{"logUpload":2}},"cameraNo":n}, sent as
                // 30401; base mode sends {"System":{"logUpload":2}} as 30402.
                requestJson.put("data30402", new JSONObject().put("System", systemJson));
                requestJson.put("cameraNo", settingsStore.getSelectedCameraNo());
                sendRequest(30401, requestJson);
            } else {
                requestJson.put("System", systemJson);
                sendRequest(30402, requestJson);
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Expects twelve hex digits and inserts colons from the right so earlier offsets stay valid:
     * "001122334455" becomes "0011223344:55", then "00112233:44:55", finally "00:11:22:33:44:55".
     * A string shorter than ten characters makes insert throw.
     */
    private String formatMacAddress(String mac) {
        if (mac == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(mac);
        for (int i = 5; i > 0; i--) {
            sb.insert(i * 2, ":");
        }
        return sb.toString();
    }

    @Override public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // EXIT on the information screen; otherwise the camera or base-station system setting
        // screen, depending on isCameraSetting.
        if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
            return HdcamerasSettingActivity.SettingScreen.EXIT;
        }
        if (isCameraSetting) {
            return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SYSTEM_SETTING;
        }
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING_SYSTEM;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int result) {
        switch (message.getRequestCode()) {
            case 30402:
            case 30401:
                // Replies on the information screen come from sendLogUploadRequests and open no
                // progress dialog, so they are dropped here.
                if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
                    return;
                }
                dismissProgressDialog();

                switch (result) {
                    case 0:
                        // Result 0 rebuilds the list so the switch reflects the device's updated
                        // System JSON; other results go to checkResponse.
                        refreshList();
                        break;
                    default:
                        checkResponse(message);
                        break;
                }
                break;
            // Replies to the 30414 connect sent by onHoldTimeout need no handling.
            case 30414:
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                break;
        }
    }

    @Override
    protected void onStringChanged(String selected) {
        refreshList();
    }

    @Override
    public boolean onLogUploadChanged(boolean newState) {
        // Turning on only records the state and asks for permission; the actual enabling happens
        // in onClick when the positive button is pressed.
        if (newState) {
            logUploadEnabled = true;
            showDialog(new HdcamerasDialogFactory(DialogType.TOP024_LOG_UPLOAD_PERMISSION_CONFIRM));
        } else {
            logUploadEnabled = false;
            // Turning off on the information screen stops phone uploads locally and shows the end
            // message only if uploading was active; settings mode sends 1 to the device.
            if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
                if (CameraLogger.isUploadEnabled()) {
                    viewController.showErrorResId(R.string.hdcameras_uploading_end);
                }
                CameraLogger.setUploadEnabled(false);
                LogUploadHelper.instance().disableSmartphoneUpload();
                refreshList();
            } else {
                sendLogUploadSetting(1);
            }
        }
        return true;
    }

    @Override
    public void onHoldTimeout() {
        // Long-press handler for the log-upload label; it acts only while the switch is on,
        // otherwise it just turns logger upload off.
        CameraLogger.logInfo("[HDCAMERAS_LOG]onLongClickLogUploadLabel mIsLogUploadSwitch = " + logUploadEnabled);
        if (logUploadEnabled) {
            if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
                // The forced upload starts first; then logger upload flips: if it was off, it is
                // turned on with a start message, and if it was on, the end message shows and the
                // fall-through below turns it off.
                LogUploadHelper.instance().uploadForceAsync(new LogUploadHelper.UploadCallback() {
                    @Override public void onUploadFinished(LogUploadHelper obj) {
                        CameraLogger.logTrace("LogUpload Force !");
                    }
                });

                if (!CameraLogger.isUploadEnabled()) {
                    viewController.showErrorResId(R.string.hdcameras_uploading_start);
                    CameraLogger.setUploadEnabled(true);
                    return;
                }
                viewController.showErrorResId(R.string.hdcameras_uploading_end);
            } else {
                viewController.showErrorResId(R.string.hdcameras_uploading);
                // Settings mode asks the base unit with request 30414 and returns without touching
                // local logger upload.
                connectBaseUnit(30414);
                return;
            }
        }
        CameraLogger.setUploadEnabled(false);
    }

    @Override
    protected void onTagEvent(String data) {
        super.onTagEvent(data);
        refreshList();
    }

    @Override
    protected void onErrorText(String data) {
        super.onErrorText(data);
        refreshList();
    }

    @Override
    protected void handleDisconnect(String vianaId) {
        CameraLogger.logTrace("notifyBaseDisconnection skip.");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than positive closes the dialog and rebuilds the list from stored
        // values, so a switch the user just turned on returns to its saved state.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            dismissCurrentDialog();
            refreshList();
            return;
        }

        if (DialogType.TOP024_LOG_UPLOAD_PERMISSION_CONFIRM.name().equals(dialogTag)) {
            if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
                // Information screen: enables phone upload and binds the device viana id before
                // rebuilding the list; settings mode sends 2 to the device instead.
                LogUploadHelper.instance().enableSmartphoneUpload();
                LogUploadHelper.instance().bindDeviceVianaId();
                refreshList();
            } else {
                sendLogUploadSetting(2);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
            new ActionBarFactory().createActionBar(
                getActivity(), ActionBarFactory.ActionBarScreen.HDCAMERAS_INFORMATION
            );
        } else {
            // Must be set before buildItems below, because the row labels and request codes depend
            // on it.
            isCameraSetting = settingsStore.isCameraSettingMode();
            if (!isCameraSetting) {
                new ActionBarFactory().createActionBar(
                    settingActivity, ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_INFORMATION
                );
            } else {
                new ActionBarFactory().createActionBar(
                    settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_INFORMATION
                );
            }
        }

        View layout = inflater.inflate(R.layout.hdcameras_setting_bs_information, container, false);
        adapter = new DeviceInfoAdapter(settingActivity, buildItems());
        adapter.setListener(this);
        RecyclerView list = (RecyclerView) layout.findViewById(R.id.base_info_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);

        // Rebuilds the rows built for the constructor, applying refreshList's settings-mode clear.
        refreshList();

        if (viewController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
            // Only the information screen asks each reachable base for its log-upload state after
            // the list is shown.
            sendLogUploadRequests();
        }
        return layout;
    }
}
