/*
 * Shows the settings menu for one camera. A dropdown of cameras from getAllCameras sits above a
 * RecyclerView of setting rows, and refreshItems rebuilds both from the shared CameraSettings
 * singleton. Requests go out through sendRequest as numeric request codes with JSON payloads.
 * Replies come back through onWebSocketResult, which sends each one to handleResponse, to back
 * navigation or to error handling according to its retry count. A row tap either opens a name or
 * night-vision dialog, whose confirm callbacks send the change, or moves to another settings
 * screen through changeSettingItem. The backPending flag ties getSettingItem to the 30407 reply,
 * so leaving the screen waits for that reply.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.model.CloudDevice;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CameraNameDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CommonInputDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles row clicks and the status LED toggle from its own menu adapter; onCreateView registers
 * it for both.
 */
public class CameraSettingListFragment extends BaseSettingFragment implements SettingMenuAdapter.ItemClickListener, SettingMenuAdapter.ToggleListener {
    /**
     * Every read of the in-use base id and camera number goes through this instance, so changes
     * made here are visible to other code that uses the same singleton.
     */
    protected CameraSettings cameraSettings;
    /**
     * Filled only from a successful 30401 reply in handleResponse, so it stays null until one
     * arrives. It prefills the name dialog and is compared against the cloud device name in
     * sendCloudDeviceName.
     */
    private String cameraName;
    /**
     * Only isLedOn writes deviceKind, isNewFormat and selectedCamera, and it runs during every
     * buildSettingItems call. sendLedSetting reads isNewFormat, so the LED payload shape follows
     * the camera seen at the last menu build. When the base is unavailable, isLedOn returns early
     * and these fields keep their older values.
     */
    private int deviceKind;
    private boolean isNewFormat;
    private CameraInfo selectedCamera;
    /**
     * Kept so sendNameRequest can read the typed name after the dialog is confirmed.
     */
    private CommonInputDialog nameDialog;
    /**
     * Kept so onIntEvent can store the picked index and sendNightVisionRequest can read it back.
     */
    private SingleChoiceDialog2 choiceDialog;
    /**
     * True when the screen was opened from HDCAMERAS_CAMERA_SETTING. The dropdown then lists only
     * the in-use camera, and selectionListener does not switch cameras.
     */
    private boolean fromCameraSetting;
    private TextView selectCameraText;
    private TextView unavailableText;
    private LinearLayout cardLayout;
    private RecyclerView itemList;
    private SettingMenuAdapter menuAdapter;
    private RecyclerView.ItemDecoration divider;
    private DropdownController dropdown;
    private View gradientView;
    /**
     * getSettingItem sets this before sending 30407, and onWebSocketResult treats a 30407 reply as
     * the signal to go back only while it is true. selectionListener clears it before sending its
     * own 30407, so switching cameras does not leave the screen.
     */
    private boolean backPending = false;
    /**
     * Applies a dropdown pick. Outside the camera-setting screen, the picked position indexes
     * getAllCameras, so the dropdown items must be in the same order as that list, which holds
     * when all cameras are listed.
     */
    private DropdownController.SelectionListener selectionListener = (item, index) -> {
        if (!fromCameraSetting) {
            List<CameraInfo> cameras = getAllCameras();
            CameraInfo inUseCamera = getInUseCamera();
            CameraInfo selectedCamera = cameras.get(index);
            // Moving to a camera on a different base while the current base is available first
            // sends 30407, with backPending cleared.
            if (!TextUtils.equals(selectedCamera.getBaseVianaId(), inUseCamera.getBaseVianaId())) {
                if (cameraSettings.isAvailable(cameraSettings.getBaseViannaId())) {
                    backPending = false;
                    sendRequestCode(30407);
                }
            }
            applySelectedCamera(selectedCamera);
        }
        // After any pick, the menu is reloaded with 30401 if the in-use base (possibly the new
        // one) is available; otherwise updateCameraAvailability has already sent 30406.
        if (updateCameraAvailability()) {
            sendRequestCode(30401);
        }
    };

    /**
     * Binds the shared CameraSettings singleton before any view or callback uses it.
     */
    public CameraSettingListFragment() {
        cameraSettings = CameraSettings.getInstance();
    }

    /**
     * Returns the first camera whose number and base id both match the in-use pair held by
     * CameraSettings. If nothing matches, it logs the pair and returns null.
     */
    private CameraInfo getInUseCamera() {
        List<CameraInfo> cameras = getAllCameras();
        for (int index = 0; index < cameras.size(); index++) {
            CameraInfo camera = cameras.get(index);
            if (cameraSettings.getInUseCameraNo() == camera.getCameraNo()
                    && TextUtils.equals(camera.getBaseVianaId(), cameraSettings.getBaseViannaId())) {
                return camera;
            }
        }
        CameraLogger.logErrorTrace("In-use camera is invalid in the database. inUseCameraNo: "
                + cameraSettings.getInUseCameraNo() + ", inUseBaseVianaId: " + cameraSettings.getBaseViannaId());
        return null;
    }

    /**
     * When the in-use base is available, it shows the card and list and returns true. Otherwise it
     * hides them, shows the wait dialog and sends 30406; the 30406 reply in handleResponse then
     * sends 30401 and shows the views again. Both paths end in updateCloudStatus, which can set
     * the unavailable text back to visible.
     */
    private boolean updateCameraAvailability() {
        if (cameraSettings.isAvailable(cameraSettings.getBaseViannaId())) {
            cardLayout.setVisibility(View.VISIBLE);
            itemList.setVisibility(View.VISIBLE);
            unavailableText.setVisibility(View.GONE);
            updateCloudStatus();
            return true;
        }
        // This wait dialog is closed later, either after the follow-up 30401 reply or by the
        // retry-100 branch of onWebSocketResult.
        showPleaseWait();
        sendRequestCode(30406);
        cardLayout.setVisibility(View.GONE);
        itemList.setVisibility(View.GONE);
        unavailableText.setVisibility(View.GONE);
        updateCloudStatus();
        return false;
    }

    /**
     * Rebuilds the dropdown and the menu rows from current CameraSettings data, skipping whichever
     * is not created yet. The dropdown gets only the in-use camera when fromCameraSetting is true,
     * and all cameras (-1) otherwise.
     */
    private void refreshItems() {
        if (dropdown != null) {
            int selectedIndex = fromCameraSetting ? findInUseCameraIndex(getAllCameras()) : -1;
            dropdown.updateItems(buildCameraItems(selectedIndex));
        }
        if (menuAdapter != null) {
            menuAdapter.setItems(buildSettingItems());
        }
    }

    /**
     * Adds rows in a fixed order: name, signal, lighting (kind 3 only), video, night vision,
     * recording, sound, notification, detection, orientation (kinds 2, 6, 7), login, LED, network
     * and home Wi-Fi, then system. Rows that depend on the same flag are added or skipped
     * together. Example: a kind-3 camera with both flags false gets ten rows: name, signal,
     * lighting, video, night vision, recording, sound, detection, LED and system.
     */
    private List<SettingMenuAdapter.MenuItem2> buildSettingItems() {
        List<SettingMenuAdapter.MenuItem2> items = new ArrayList<>();
        items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.name)
                .withItemId(R.string.hdcameras_name)
                .build());
        items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.wifi)
                .withItemId(R.string.hdcameras_signal_strength)
                .build());
        // Looked up once and used for both device-kind checks. When it is null, the lighting and
        // orientation rows are both left out and each check logs.
        CameraInfo selectedCamera = cameraSettings.findCameraByIndex(cameraSettings.getBaseViannaId(), cameraSettings.getInUseCameraNo());
        if (selectedCamera != null) {
            int deviceKind = selectedCamera.getDeviceKind();
            if (deviceKind == 3) {
                items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                        .withMainIconRes(R.drawable.ic_light_setting)
                        .withItemId(R.string.hdcameras_lighting)
                        .build());
            }
        } else {
            CameraLogger.logErrorTrace("Camera info is null");
        }
        items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.video)
                .withItemId(R.string.hdcameras_video)
                .build());
        // getNightVisionText gives an empty subtitle when the base is unavailable.
        if (!cameraSettings.isDeviceKindFiveAlt()) {
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.nightvision)
                    .withItemId(R.string.hdcameras_night_vision)
                    .withSubTitleVisible()
                    .withSubTitle(getNightVisionText())
                    .build());
        }
        items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.rec)
                .withItemId(R.string.hdcameras_recording)
                .build());
        if (!cameraSettings.isDeviceKindFiveAlt()) {
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.sound)
                    .withItemId(R.string.hdcameras_sound)
                    .build());
        }
        if (cameraSettings.isBsCameraWithoutUserSelectedAlt()) {
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.notification)
                    .withItemId(R.string.hdcameras_notification)
                    .build());
        }
        items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.detection)
                .withItemId(R.string.hdcameras_detection)
                .build());
        if (selectedCamera != null) {
            int deviceKind = selectedCamera.getDeviceKind();
            switch (deviceKind) {
                case 2:
                case 6:
                case 7:
                    items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                            .withMainIconRes(R.drawable.ic_video_angle)
                            .withItemId(R.string.hdcameras_orientation_camera_operation)
                            .build());
                    break;
            }
        } else {
            CameraLogger.logErrorTrace("Camera info is null");
        }
        if (cameraSettings.isBsCameraWithoutUserSelectedAlt()) {
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.login_settings)
                    .withItemId(R.string.hdcameras_login_settings)
                    .build());
        }
        // isLedOn runs here, so each list build also refreshes deviceKind, isNewFormat and
        // selectedCamera.
        items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.status_led)
                .withChecked(isLedOn())
                .withItemId(R.string.hdcameras_led)
                .withLabel("Status LED")
                .withEnabled(false)
                .build());
        if (cameraSettings.isBsCameraWithoutUserSelectedAlt()) {
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.wifi)
                    .withItemId(R.string.hdcameras_network)
                    .build());
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.home_wireless_net)
                    .withItemId(R.string.hdcameras_home_wifi_ssid)
                    .build());
        }
        // The system row is the only row given a firmware-update target, built from the in-use
        // base id and camera number.
        SettingMenuAdapter.MenuItem2.MenuItemBuilder builder = new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.system)
                .withItemId(R.string.hdcameras_system);
        builder.withFwUpdateToDetach(new FirmUpdateTarget(cameraSettings.getBaseViannaId(), cameraSettings.getInUseCameraNo()));
        items.add(builder.build());
        return items;
    }

    public static CameraSettingListFragment newInstance() {
        return new CameraSettingListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_SETTING_LIST);
        View rootView = inflater.inflate(R.layout.hdcameras_setting_camera_setting_list_2, container, false);
        itemList = rootView.findViewById(R.id.setting_item_list);
        unavailableText = rootView.findViewById(R.id.cannot_using_view);
        cardLayout = rootView.findViewById(R.id.layout_card);
        List<CameraInfo> cameras = getAllCameras();
        // With no cameras, the screen asks to go BACK but goes on building the view;
        // buildCameraItems then yields an empty list.
        if (cameras.size() == 0) {
            CameraLogger.logErrorTrace("There no camera.");
            changeSettingItem(HdcamerasSettingActivity.SettingScreen.BACK);
        }
        // Fills in the in-use pair when the base number or camera number is still -1, before the
        // index lookup below relies on it.
        ensureInUseCamera(cameras);
        selectCameraText = rootView.findViewById(R.id.select_camera_text);
        fromCameraSetting = viewController.getScreenState() == ScreenId.HDCAMERAS_CAMERA_SETTING;
        int selectedIndex = findInUseCameraIndex(cameras);
        // From the camera-setting screen, or with at most one camera, the dropdown holds only the
        // in-use camera. Otherwise it lists every camera and preselects the in-use one. Example:
        // three cameras, in-use at index 1, not from the camera-setting screen gives three items
        // with index 1 selected. If the in-use camera is not found, the index is -1 and every
        // camera is listed.
        if (fromCameraSetting || cameras.size() <= 1) {
            dropdown = new DropdownController(settingActivity, buildCameraItems(selectedIndex), selectionListener, 2);
            dropdown.setupDropdown(rootView);
        } else {
            dropdown = new DropdownController(settingActivity, buildCameraItems(-1), selectionListener, 2);
            dropdown.setupDropdown(rootView);
            dropdown.setSelectedIndex(selectedIndex);
        }
        selectCameraText.setVisibility(View.GONE);
        dropdown.setAdapterEnabled(true);
        menuAdapter = new SettingMenuAdapter(settingActivity, buildSettingItems());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        itemList.setLayoutManager(layoutManager);
        itemList.setItemAnimator(new DefaultItemAnimator());
        divider = new SettingMenuAdapter.DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        itemList.addItemDecoration(divider);
        itemList.setAdapter(menuAdapter);
        // The fragment itself receives row clicks and LED toggles from the adapter.
        menuAdapter.setItemClickListener(this);
        menuAdapter.setToggleListener(this);
        gradientView = rootView.findViewById(R.id.view_gradient);
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // hide the bottom gradient once the list cannot scroll further down
                if (!recyclerView.canScrollVertically(1)) {
                    gradientView.setVisibility(View.GONE);
                } else {
                    gradientView.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    /**
     * The input is prefilled with cameraName, which stays null until a 30401 reply has been
     * handled.
     */
    private void showNameDialog() {
        nameDialog = new CommonInputDialog(getString(R.string.hdcameras_set_name)
                , getString(R.string.hdcameras_camera_nickname)
                , cameraName, getString(R.string.hdcameras_ok)
                , getString(R.string.hdcameras_cancel));
        showDialog(nameDialog);
    }

    /**
     * Sends {"Name":{"cameraName":typed},"cameraNo":inUse} under 30401. The reply, handled in
     * handleResponse, refreshes the menu and pushes the name to the cloud. Needs nameDialog to
     * have been created by showNameDialog first.
     */
    private void sendNameRequest() {
        JSONObject settingJson = new JSONObject();
        try {
            settingJson.put("Name", new JSONObject().put("cameraName", nameDialog.getInputName()));
            settingJson.put("cameraNo", cameraSettings.getInUseCameraNo());
            sendRequest(30401, settingJson);
            showPleaseWait();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            viewController.showCommonErrorDialog(1, "Request error. : Request 30401. ");
        }
    }

    /**
     * Returns false when the base is unavailable. Supported kinds read System.isLEDEnable from the
     * base-level settings, and other kinds read it from the per-camera settings. The LED counts as
     * on only when the value equals 1; a missing System object is logged and leaves it off.
     */
    private boolean isLedOn() {
        boolean ledOn = false;
        if (!cameraSettings.isAvailable(cameraSettings.getBaseViannaId())) {
            return false;
        }
        JSONObject baseSetting = cameraSettings.readBaseSettingsJson(cameraSettings.getBaseViannaId());
        // The local JSON named cameraSettings hides the field, so the singleton is reached through
        // this. from here on.
        JSONObject cameraSettings = this.cameraSettings.loadCameraSettings(this.cameraSettings.getBaseViannaId(), this.cameraSettings.getInUseCameraNo());
        selectedCamera = this.cameraSettings.findCameraByIndex(this.cameraSettings.getBaseViannaId(), this.cameraSettings.getInUseCameraNo());
        if (selectedCamera != null) {
            deviceKind = selectedCamera.getDeviceKind();
        }
        isNewFormat = this.cameraSettings.isSupportedKind(deviceKind);
        if (isNewFormat) {
            if (baseSetting != null) {
                try {
                    CameraLogger.logTrace("mIsLedOn " + baseSetting.getJSONObject("System").optInt("isLEDEnable"));
                    if (baseSetting.getJSONObject("System").optInt("isLEDEnable") == 1) {
                        ledOn = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (cameraSettings != null) {
                try {
                    if (cameraSettings.getJSONObject("System").optInt("isLEDEnable") == 1) {
                        ledOn = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        CameraLogger.logTrace("statusLed " + ledOn);
        return ledOn;
    }

    /**
     * Reads Video.isNightVision for the in-use camera. Returns 2 when there is no settings JSON or
     * no Video object; optInt gives 0 when Video exists but lacks the key.
     */
    private int getNightVisionValue() {
        JSONObject settingJson = cameraSettings.loadCameraSettings(cameraSettings.getBaseViannaId(), cameraSettings.getInUseCameraNo());
        int value = 2;
        if (settingJson != null) {
            try {
                value = settingJson.getJSONObject("Video").optInt("isNightVision");
                CameraLogger.logTrace("=== id getCurrentNightVision = " + value);
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }
        return value;
    }

    /**
     * For types A and B, index 0 sends 0 and any other index sends 2. Other cameras go through
     * mapNightVisionToDevice, so index 0 sends 1, index 1 sends 0 and index 2 sends 2. The value
     * goes out as {"cameraNo":n,"Video":{"isNightVision":v}} under 30401.
     */
    private void sendNightVisionRequest() {
        try {
            JSONObject settingJson = new JSONObject();
            JSONObject videoJson = new JSONObject();
            settingJson.put("cameraNo", cameraSettings.getInUseCameraNo());
            videoJson.put("isNightVision", isTypeA() || isTypeB() ? (choiceDialog.getSelectedIndex() == 0 ? 0 : 2) : mapNightVisionToDevice(choiceDialog.getSelectedIndex()));
            CameraLogger.logTrace("=== id checkPos = " + choiceDialog.getSelectedIndex());
            settingJson.put("Video", videoJson);
            sendRequest(30401, settingJson);
            showPleaseWait();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the kind value stored for the in-use base and camera; 2, 4 and 8 count as type A.
     * Wherever it is used, it is ORed with isTypeB to choose the two-choice night-vision labels
     * and values.
     */
    private boolean isTypeA() {
        String baseId = cameraSettings.getBaseViannaId();
        int camNo = cameraSettings.getInUseCameraNo();
        int kind = cameraSettings.getCameraValue(baseId, camNo);
        return kind == 2
                || kind == 4
                || kind == 8;
    }

    /**
     * Kinds 6 and 7 count as type B; every caller treats type B the same as type A.
     */
    private boolean isTypeB() {
        String baseId = cameraSettings.getBaseViannaId();
        int camNo = cameraSettings.getInUseCameraNo();
        int kind = cameraSettings.getCameraValue(baseId, camNo);
        return kind == 6 || kind == 7;
    }

    /**
     * On an account mismatch, it shows the mismatch text. Otherwise it hides the view but loads
     * the in-use text into it, so code that later makes the view visible, such as the retry-100
     * branch of onWebSocketResult, shows that text.
     */
    private void updateCloudStatus() {
        if (CloudManager.getInstance().isAccountMismatch(cameraSettings.getBaseViannaId())) {
            unavailableText.setVisibility(View.VISIBLE);
            unavailableText.setText(R.string.hdcameras_cloud_usage_device_account_unmatch_login);
        } else {
            unavailableText.setVisibility(View.GONE);
            unavailableText.setText(R.string.hdcameras_device_is_in_use);
        }
    }

    /**
     * Pushes cameraName to the cloud device found by equipment id. It does nothing when no such
     * device exists or its name already equals cameraName. The code 40401 is stored in the
     * result's retry-count field and read back into "request_code". The camera number comes from
     * getSelectedCameraNumber, not the in-use number.
     */
    private void sendCloudDeviceName() {
        String equipmentId = cameraSettings.getEquipmentId();
        CloudDevice cloudDevice = CloudManager.getInstance().findDevice(equipmentId);
        if (cloudDevice != null) {
            String cloudDeviceName = cloudDevice.getEquipmentName();
            if (cloudDeviceName.equals(cameraName)) {
                return;
            }
            ApiResult apiResult = new ApiResult();
            apiResult.setStatusCode(1);
            apiResult.setRetryCount(40401);
            JSONObject rootJson = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            int cameraNo = cameraSettings.getSelectedCameraNumber();
            String compatibleName = cameraName;
            String accountId = CloudManager.getInstance().getAccountId();
            try {
                bodyJson.put("account_id", accountId);
                bodyJson.put("camera_equipment_id", equipmentId);
                bodyJson.put("camera_device_state", 1);
                bodyJson.put("camera_device_name", compatibleName);
                bodyJson.put("camera_device_number", cameraNo);
                rootJson.put("request_code", apiResult.getRetryCount());
                rootJson.put("body", bodyJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            apiResult.setBody(rootJson);
            apiResult.setCancelled(true);
            viewController.notifyCloudEvent(apiResult);
            CameraLogger.logTrace("Change device name" + cameraName);
        }
    }

    private void applySelectedCamera(CameraInfo cameraInfo) {
        // The camera number is set first; the base number is then looked up from the camera's
        // base id.
        cameraSettings.setInUseCameraNo(cameraInfo.getCameraNo());
        cameraSettings.setInUseBaseNo(cameraSettings.getBaseNo(cameraInfo.getBaseVianaId()));
    }

    /**
     * Creates a new dialog on each call and keeps it in choiceDialog for onIntEvent and onClick.
     */
    private void showChoiceDialog(SingleChoiceDialog2.DialogType type, int selected, CharSequence[] items) {
        choiceDialog = new SingleChoiceDialog2(type);
        choiceDialog.setSelectedIndex(selected);
        choiceDialog.setItems(items);
        showDialog(choiceDialog);
    }

    /**
     * Calls applySelectedCameraNo only when the in-use base number or camera number is still -1.
     */
    private void ensureInUseCamera(List<CameraInfo> cameras) {
        if (cameraSettings.getInUseBaseNo() == -1 || cameraSettings.getInUseCameraNo() == -1) {
            cameraSettings.applySelectedCameraNo();
        }
    }

    /**
     * Uses the same match rule as getInUseCamera but returns the list position. When nothing
     * matches, it logs and returns -1, which makes buildCameraItems list every camera.
     */
    private int findInUseCameraIndex(List<CameraInfo> cameras) {
        for (int index = 0; index < cameras.size(); index++) {
            CameraInfo camera = cameras.get(index);
            if (cameraSettings.getInUseCameraNo() == camera.getCameraNo()
                    && TextUtils.equals(camera.getBaseVianaId(), cameraSettings.getBaseViannaId())) {
                return index;
            }
        }
        CameraLogger.logErrorTrace("In-use camera is invalid in the database. inUseCameraNo: "
                + cameraSettings.getInUseCameraNo() + ", inUseBaseVianaId: " + cameraSettings.getBaseViannaId());
        return -1;
    }

    // selectedIndex -1 lists every camera, otherwise only the camera at that index
    private List<CameraListAdapter.ListItem> buildCameraItems(int selectedIndex) {
        List<CameraListAdapter.ListItem> items = new ArrayList<>();
        List<CameraInfo> cameras = getAllCameras();
        if (cameras == null || cameras.size() <= 0) {
            return items;
        }
        for (int index = 0; index < cameras.size(); index++) {
            if (selectedIndex == index || selectedIndex == -1) {
                CameraInfo camera = cameras.get(index);
                CameraListAdapter.ListItem.Builder builder;
                // Supported kinds are titled with the base name and have enabled2 false. Other
                // kinds are titled with the camera name, show the base name as status text and
                // have enabled2 true.
                if (cameraSettings.isSupportedKind(camera.getDeviceKind())) {
                    builder = new CameraListAdapter.ListItem.Builder()
                            .setCameraId(camera.getBaseVianaId())
                            .setRow(camera.getCameraNo())
                            .setTitle(camera.getBaseName())
                            .setEnabled2(false)
                            .setResourceId(cameraSettings.getCameraStatusText(camera.getDeviceKind()))
                            .setArrowType(CameraListAdapter.ArrowType.CAMERAS_SHOW_ARROW_TYPE.name())
                            .addCameraUpdate(new FirmUpdateTarget(camera.getBaseVianaId(), camera.getCameraNo(), true, true));
                } else {
                    builder = new CameraListAdapter.ListItem.Builder()
                            .setCameraId(camera.getBaseVianaId())
                            .setRow(camera.getCameraNo())
                            .setTitle(camera.getCameraName())
                            .setStatusText(camera.getBaseName())
                            .setEnabled2(true)
                            .setResourceId(cameraSettings.getCameraStatusText(camera.getDeviceKind()))
                            .setArrowType(CameraListAdapter.ArrowType.CAMERAS_SHOW_ARROW_TYPE.name())
                            .addCameraUpdate(new FirmUpdateTarget(camera.getBaseVianaId(), camera.getCameraNo(), true, true));
                }
                // Each item also gets a base target (camera number 0) and one camera target per
                // entry in the base's camera array. Example: a base with two cameras gives the
                // item three camera targets and one base target.
                builder.addBaseUpdate(new FirmUpdateTarget(camera.getBaseVianaId(), 0, false, true));
                CameraInfo[] attachedCameras = cameraSettings.getCameraArray(camera.getBaseVianaId());
                if (attachedCameras != null) {
                    for (CameraInfo attached : attachedCameras) {
                        builder.addCameraUpdate(new FirmUpdateTarget(attached.getBaseVianaId(), attached.getCameraNo(), false, true));
                    }
                }
                items.add(builder.build());
            }
        }
        return items;
    }

    /**
     * Example: enabling the LED on camera 2 with isNewFormat true sends
     * {"cameraNo":2,"data30402":{"System":{"isLEDEnable":1}}}. With isNewFormat false it sends
     * {"cameraNo":2,"System":{"isLEDEnable":1}}. Both go out under 30401.
     */
    private void sendLedSetting(boolean isEnabled) {
        JSONObject dataJson = new JSONObject();
        JSONObject settingJson = new JSONObject();
        JSONObject systemJson = new JSONObject();
        try {
            systemJson.put("cameraNo", cameraSettings.getInUseCameraNo());
            settingJson.put("isLEDEnable", isEnabled ? 1 : 0);
            dataJson.put("System", settingJson);
            // supported models take the setting wrapped in a "data30402" object
            if (isNewFormat) {
                systemJson.put("data30402", dataJson);
            } else {
                systemJson.put("System", settingJson);
            }
            sendRequest(30401, systemJson);
            showPleaseWait();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * 30401 gets the in-use cameraNo, 30406 and 30407 both get kind 3, and any other code is sent
     * with a null payload. The wait dialog is shown before sending. A JSON failure shows a common
     * error dialog and nothing is sent.
     */
    private void sendRequestCode(int requestCode) {
        JSONObject jsonObject = null;
        try {
            switch (requestCode) {
                case 30401:
                    jsonObject = new JSONObject().put("cameraNo", cameraSettings.getInUseCameraNo());
                    break;
                case 30406:
                    jsonObject = new JSONObject().put("kind", 3);
                    break;
                case 30407:
                    jsonObject = new JSONObject().put("kind", 3);
                    break;
                default:
                    break;
            }
            showPleaseWait();
            sendRequest(requestCode, jsonObject);
        } catch (JSONException e) {
            viewController.showCommonErrorDialog(1, "Web Socket Request error");
            e.printStackTrace();
        }
    }

    /**
     * Handles replies with retry count 0. For 30401, it reads data.cameraSettings.Name.cameraName
     * into cameraName and falls back to checkResponse when that path is missing; it then
     * refreshes, closes the wait dialog and syncs the name to the cloud. For 30406, it requests
     * 30401 and shows the settings views again.
     */
    private void handleResponse(WebSocketMessage message) {
        switch (message.getRequestCode()) {
            case 30401:
                try {
                    JSONObject data = message.getRequestJson().getJSONObject("data");
                    if (data != null) {
                        cameraName = data.getJSONObject("cameraSettings").getJSONObject("Name").getString("cameraName");
                    }
                } catch (JSONException e) {
                    checkResponse(message);
                }
                refreshItems();
                dismissProgressDialog();
                sendCloudDeviceName();
                break;
            case 30406:
                sendRequestCode(30401);
                cardLayout.setVisibility(View.VISIBLE);
                itemList.setVisibility(View.VISIBLE);
                unavailableText.setVisibility(View.GONE);
                updateCloudStatus();
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                break;
        }
    }

    /**
     * Turns a stored value into the two-choice index for types A and B. 0 and 1, both shown as on
     * by getNightVisionText, give 0; 2 and any other value give 1.
     */
    private int mapNightVisionToIndex(int value) {
        switch (value) {
            case 0:
            case 1:
                return 0;
            case 2:
            default:
                return 1;
        }
    }

    /**
     * Swaps 0 and 1 and maps every other value to 2. onItemClick also uses it to turn a stored
     * value into the dialog index, since the swap is its own inverse for 0, 1 and 2. Example:
     * stored 1 gives index 0, and index 0 sends 1 back.
     */
    private int mapNightVisionToDevice(int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                return 1;
            case 1:
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Sends the name only when dialogTag is the name-input key and that dialog is still shown.
     */
    @Override
    public void onSettingUpdate() {
        if (!TextUtils.isEmpty(dialogTag)) {
            DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
            if (fragment != null && fragment.getShowsDialog()) {
                if (CommonInputDialog.CommonInputSettingKey.SETTING_NAME.name().equals(dialogTag)) {
                    sendNameRequest();
                }
            }
        }
    }

    /**
     * Empty when the base is unavailable. Types A and B show on for 0 or 1 and off for 2. Other
     * cameras show monochrome for 0, color for 1 and off for 2. Any other value gives an empty
     * string.
     */
    public String getNightVisionText() {
        if (!cameraSettings.isAvailable(cameraSettings.getBaseViannaId())) {
            return "";
        }
        final int COLOR = 1;
        final int MONO = 0;
        if (isTypeA() || isTypeB()) {
            switch (getNightVisionValue()) {
                case MONO:
                case COLOR:
                    return getString(R.string.hdcameras_on);
                case 2:
                    return getString(R.string.hdcameras_off);
                default:
                    return "";
            }
        }
        switch (getNightVisionValue()) {
            case MONO:
                return getString(R.string.hdcameras_monochrome);
            case COLOR:
                return getString(R.string.hdcameras_color);
            case 2:
                return getString(R.string.hdcameras_off);
            default:
                return "";
        }
    }

    /**
     * Called when leaving. With the base available, it sets backPending, sends 30407 and returns
     * SKIP, so navigation happens when that reply reaches onWebSocketResult. Otherwise it clears
     * the in-use numbers at once and returns EXIT from the camera-setting screen, or the settings
     * list from anywhere else.
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        backPending = true;
        if (cameraSettings.isAvailable(cameraSettings.getBaseViannaId())) {
            sendRequestCode(30407);
            return HdcamerasSettingActivity.SettingScreen.SKIP;
        }
        cameraSettings.initInUseNumbers();
        if (viewController.getScreenState() == ScreenId.HDCAMERAS_CAMERA_SETTING) {
            return HdcamerasSettingActivity.SettingScreen.EXIT;
        } else {
            return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_LIST;
        }
    }

    /**
     * The name and night-vision rows open dialogs and return early. Every other known row maps to
     * a settings screen, and unknown ids are logged and ignored. The LED row is handled by
     * onToggle rather than here.
     */
    @Override
    public void onItemClick(int titleId, int position) {
        HdcamerasSettingActivity.SettingScreen screen;
        switch (titleId) {
            case R.string.hdcameras_name:
                showNameDialog();
                return;
            case R.string.hdcameras_lighting:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_LIGHTING;
                break;
            case R.string.hdcameras_video:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_VIDEO_SETTING;
                break;
            case R.string.hdcameras_night_vision: {
                SingleChoiceDialog2.DialogType type = SingleChoiceDialog2.DialogType.SET122_COLOR_NIGHT_VISION;
                // Types A and B use mapNightVisionToIndex and the pet-shelf label array; other
                // cameras use mapNightVisionToDevice and the full label array.
                int selected = isTypeA() || isTypeB() ? mapNightVisionToIndex(getNightVisionValue()) : mapNightVisionToDevice(getNightVisionValue());
                int labels = isTypeA() || isTypeB()
                        ? R.array.hdcameras_pet_shelf_color_night_vision
                        : R.array.hdcameras_color_night_vision;
                showChoiceDialog(type, selected, getResources().getStringArray(labels));
                return;
            }
            case R.string.hdcameras_recording:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_WITH_SOUND;
                break;
            case R.string.hdcameras_sound:
                screen = HdcamerasSettingActivity.SettingScreen.SETTING_CAMERA_SPEAKER_VOLUME;
                break;
            case R.string.hdcameras_detection:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION;
                break;
            case R.string.hdcameras_orientation_camera_operation:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_ANGLE;
                break;
            case R.string.hdcameras_system:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SYSTEM_SETTING;
                break;
            case R.string.hdcameras_signal_strength:
                screen = HdcamerasSettingActivity.SettingScreen.SETTING_CAMERA_SIGNAL_STRENGTH;
                break;
            case R.string.hdcameras_notification:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_NOTIFICATION_SETTING;
                break;
            case R.string.hdcameras_network:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_NETWORK_SETTING;
                break;
            case R.string.hdcameras_home_wifi_ssid:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_WIRELESS_ACCESSPOINT;
                break;
            case R.string.hdcameras_login_settings:
                screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_LOGIN_SETTING;
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                return;
        }
        changeSettingItem(screen);
    }

    /**
     * Sends the negation of isChecked as the LED state. isNewFormat from the last isLedOn run
     * decides the payload shape.
     */
    @Override
    public void onToggle(int titleId, boolean isChecked) {
        boolean ledOn = !isChecked;
        sendLedSetting(ledOn);
    }

    /**
     * Handles only 30401, 30406 and 30407. A 30407 reply with backPending set finishes the back
     * navigation started by getSettingItem, whatever its retry count. Otherwise, count 0 goes to
     * handleResponse. Count 100 closes the wait dialog and, for 30406, shows the views with the
     * unavailable text. Any other count goes to checkResponse.
     */
    @Override
    public void onWebSocketResult(WebSocketMessage webSocketMessage, int retryCount) {
        switch (webSocketMessage.getRequestCode()) {
            case 30406:
            case 30401:
            case 30407:
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                return;
        }
        if (webSocketMessage.getRequestCode() == 30407 && backPending) {
            backPending = false;
            CameraLogger.logTrace("on back");
            cameraSettings.initInUseNumbers();
            if (viewController.getScreenState() == ScreenId.HDCAMERAS_CAMERA_SETTING) {
                viewController.selectTab(UiEvent.BACK);
            } else {
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_LIST);
            }
            return;
        }
        if (retryCount == 0) {
            handleResponse(webSocketMessage);
        } else {
            dismissProgressDialog();
            if (retryCount == 100) {
                if (webSocketMessage.getRequestCode() == 30406) {
                    // updateCloudStatus loads the right text before the view is forced visible.
                    updateCloudStatus();
                    unavailableText.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    itemList.setVisibility(View.VISIBLE);
                    gradientView.setVisibility(View.GONE);
                }
                return;
            }
            checkResponse(webSocketMessage);
        }
    }

    /**
     * This hook and the three like it below first let the base class handle the event, then
     * rebuild the dropdown and the menu.
     */
    @Override
    protected void onUpdateStatusChanged(UpdateStatus updateStatus) {
        super.onUpdateStatusChanged(updateStatus);
        refreshItems();
    }

    @Override
    protected void onStatusUpdate(UpdateStatus updateStatus) {
        super.onStatusUpdate(updateStatus);
        refreshItems();
    }

    @Override
    protected void onTagEvent(String tag) {
        super.onTagEvent(tag);
        refreshItems();
    }

    /**
     * Stores the picked index in choiceDialog first, because sendNightVisionRequest reads it from
     * there. The request goes out only while the night-vision dialog is still shown; nothing
     * happens if no choice dialog exists.
     */
    @Override
    public void onIntEvent(int intEvent) {
        CameraLogger.logTrace("click OK on diaglog fragment !!!" + intEvent);
        if (choiceDialog != null) {
            choiceDialog.setSelectedIndex(intEvent);
            if (!TextUtils.isEmpty(dialogTag)) {
                DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
                if (fragment != null) {
                    if (fragment.getShowsDialog()) {
                        if (SingleChoiceDialog2.DialogType.SET122_COLOR_NIGHT_VISION.name().equals(dialogTag)) {
                            sendNightVisionRequest();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDialogMessage(String message) {
        super.onDialogMessage(message);
        refreshItems();
    }

    /**
     * If the in-use base disconnects, common error 43 is raised. If another base disconnects, only
     * the dropdown is rebuilt, using the same index rule as refreshItems.
     */
    @Override
    protected void handleDisconnect(String targetBaseId) {
        super.handleDisconnect(targetBaseId);
        if (TextUtils.equals(cameraSettings.getBaseViannaId(), targetBaseId)) {
            ViewManager.getInstance().showCommonErrorDialog(43, "base station disconnection.");
        } else if (dropdown != null) {
            int selectedIndex = fromCameraSetting ? findInUseCameraIndex(getAllCameras()) : -1;
            dropdown.updateItems(buildCameraItems(selectedIndex));
        }
    }

    /**
     * The positive button sends the name for the CameraNameDialog key and the chosen value for the
     * night-vision dialog; other buttons do nothing. Only the check that matches dialogTag takes
     * effect.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (!TextUtils.isEmpty(dialogTag)) {
            DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
            if (fragment != null) {
                if (fragment.getShowsDialog()) {
                    if (CameraNameDialog.CameraNameSettingKey.SETTING_NAME.name().equals(dialogTag)) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            sendNameRequest();
                        }
                    }
                    if (SingleChoiceDialog2.DialogType.SET122_COLOR_NIGHT_VISION.name().equals(dialogTag)) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            sendNightVisionRequest();
                        }
                    }
                }
            }
        }
    }
}
