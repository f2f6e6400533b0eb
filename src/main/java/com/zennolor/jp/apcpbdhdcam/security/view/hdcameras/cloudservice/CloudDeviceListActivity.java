/*
 * Shows the signed-in cloud account's registered devices together with local cameras that could
 * still be registered, and drives registration through a chain of cloud requests and camera
 * commands. startOutsideHouseConnect builds the row list on each refresh. A row tap stores
 * selectedDevice and opens a confirm dialog, and a positive answer sends request 40401 or 40402
 * through sendDeviceRequest. onCloudEvent handles the cloud reply by sending command 30901 to the
 * camera, and applyDeviceInfo handles that reply by asking for the device list again (40404),
 * whose success rebuilds the adapter. selectedDevice is the state these callbacks share, and the
 * later steps read it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.cloudservice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.model.CloudDevice;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.ConfirmAction;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.NoticeDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to show activity cloud device list screen.
 */
public class CloudDeviceListActivity extends HdcamConnectBaseActivity implements
        DialogInterface.OnClickListener,
        CloudDeviceAdapter.DeviceClickListener {
    /**
     * Set in onCreate before recordUserInteraction runs; every list refresh swaps a fresh adapter
     * into it.
     */
    private RecyclerView deviceListView;
    /**
     * Singleton captured when the activity is constructed; it supplies the account name, id,
     * device list and device limit read while building rows.
     */
    private CloudManager cloudAccount = CloudManager.getInstance();
    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_device_list);

        ActionBarFactory actionFactory = new ActionBarFactory();

        actionFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.CLOUD_DEVICE_LIST);

        ((TextView) findViewById(R.id.text_mail_address)).setText(cloudAccount.getAccountName());

        deviceListView = (RecyclerView) findViewById(R.id.list_cloud_device);

        // Rows are built here for the first adapter, which the sticky header decoration is given.
        // recordUserInteraction at the end of onCreate builds them a second time and swaps in a
        // new adapter, so startOutsideHouseConnect runs twice during creation.
        final CloudDeviceAdapter adapter = new CloudDeviceAdapter(startOutsideHouseConnect());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        deviceListView.setLayoutManager(layoutManager);
        deviceListView.setAdapter(adapter);
        // Row taps come back to this activity through onDeviceClick.
        adapter.setListener(this);
        deviceListView.addItemDecoration(new StickyHeaderDecoration(adapter));

        // Rebuilds the rows, swaps in the new adapter and hides the progress indicator.
        recordUserInteraction();
    }

    /**
     * Generate list device.
     * @return List device include list IN/OUT device
     */
    private List<CloudDeviceAdapter.DeviceItem> startOutsideHouseConnect() {
        // Rows are appended in display order. A kind-5 row with empty text comes first, then
        // either the registered cloud devices or a kind-3 placeholder. Next is a kind-2 row with
        // the remaining-count text, and last come the unregistered local cameras or a kind-4
        // placeholder.
        List<CloudDeviceAdapter.DeviceItem> list = new ArrayList<>();
        List<CloudDevice> deviceList = cloudAccount.getDevices();
        int numberOfRegistered = 0;
        list.add(new CloudDeviceAdapter.DeviceItem(5, ""));

        // A null device list is treated like an empty one, so the placeholder row is shown and
        // nothing counts as registered.
        if (deviceList == null || deviceList.size() == 0) {
            list.add(new CloudDeviceAdapter.DeviceItem(3));
            numberOfRegistered = 0;
        } else {
            for (CloudDevice cloudDevice : deviceList) {
                CloudDeviceAdapter.DeviceItem deviceOut = new CloudDeviceAdapter.DeviceItem(cloudDevice);
                list.add(deviceOut);
            }

            numberOfRegistered = deviceList.size();
        }
        // Number of devices that can still be registered
        String registerWarning = getString(R.string.hdcameras_cloud_remaining_number,
                String.valueOf(cloudAccount.getAccountInfo().getDeviceLimit() - numberOfRegistered));
        // The remaining count is the account's device limit minus the registered devices; for
        // example, a limit of 10 with 3 registered gives the text argument "7".
        list.add(new CloudDeviceAdapter.DeviceItem(2, registerWarning));

        CameraSettings cameraSettings = CameraSettings.getInstance();
        // Counts the local cameras offered for registration; it decides both the kind-4
        // placeholder and the redirect below.
        int numberInDeviceIsagree = 0;

        // A base station passes only if the capability check for its id succeeds and its account
        // id is either empty or equal to the signed-in account's id.
        for (BaseInformation baseInfo : cameraSettings.getAllBaseStations()) {


            // Check base access from other account, hide it.
            if (!cameraSettings.hasCapability(baseInfo.getBaseVianaId())
                    || (!baseInfo.getAccountId().isEmpty()
                    && !baseInfo.getAccountId().equals(CloudManager.getInstance().getAccountId()))) {
                continue;
            }

            for (CameraInfo camera : CameraSettings.getInstance().getCameraInformationData(baseInfo.getBaseVianaId()).getCameraList()) {
                // A camera is skipped when hasDeviceOfType reports true for its base id and camera
                // number. Every other camera becomes a row whose final constructor argument is 1.
                boolean isInOut = cloudAccount.hasDeviceOfType(camera.getBaseVianaId(), camera.getCameraNo());

                if (!isInOut) {
                    CloudDeviceAdapter.DeviceItem deviceIn = new CloudDeviceAdapter.DeviceItem(camera.getBaseVianaId(),
                            baseInfo.getDeviceKind(),
                            camera.getBaseName(),
                            camera.getDeviceKind(),
                            camera.getCameraName(),
                            camera.getCameraNo(),
                            1);
                    list.add(deviceIn);
                    numberInDeviceIsagree = numberInDeviceIsagree + 1;
                }
            }
        }

        if (numberInDeviceIsagree == 0) {
            list.add(new CloudDeviceAdapter.DeviceItem(4));
        }

        // Open the cloud service settings if there is no device at all
        if(numberOfRegistered == 0 && numberInDeviceIsagree == 0) {
            // The list is still built and returned after the screen change is requested.
            appController.changeScreen(ScreenId.HDCAMERAS_CLOUD_SERVICE_SETTINGS);
        }

        return list;
    }

    /**
     * Send device information to cloud
     * @param requestCode specify request command
     * @param device contain device information
     */
    private void sendDeviceRequest(int requestCode, CloudDeviceAdapter.DeviceItem device) {
        // Only the list request 40404 may be sent without a device. Requests 40401 and 40402 read
        // fields of the device, so they are dropped silently when it is null.
        if (requestCode != 40404 && device == null) {
            return;
        }

        ApiResult result = new ApiResult();
        result.setStatusCode(1);
        // The request code travels in the ApiResult's retry-count slot and is read back from there
        // when the request JSON is filled in.
        result.setRetryCount(requestCode);

        JSONObject body;
        JSONObject requestJson = new JSONObject();
        body = new JSONObject();

        String accountId = CloudManager.getInstance().getAccountId();

        try {
            // An unknown request code leaves the body empty, but the request is still sent.
            switch (requestCode) {
                case 40401:
                    // Outside house device
                    body.put("account_id", accountId);
                    body.put("camera_equipment_id", device.getDeviceId());
                    body.put("camera_device_state", 0);
                    body.put("camera_device_name", device.getDeviceName());
                    body.put("camera_device_number", device.getConnectionState());
                    break;
                case 40402:
                    // Inside house device
                    body.put("account_id", accountId);
                    body.put("camera_equipment_id", device.getDeviceId());
                    body.put("base_kind", device.getModelCode());
                    body.put("base_name", device.getAddress());
                    body.put("camera_device_kind", device.getCameraKind());
                    body.put("camera_device_name", device.getDeviceName());
                    body.put("camera_device_number", device.getConnectionState());
                    break;
                case 40404:
                    // Device list
                    body.put("access_token", CloudManager.getInstance().getAccessToken());
                    body.put("account_id", accountId);
                    break;
                default:
                    break;
            }

            // The sent JSON has the form {"request_code": code, "body": {...}}. If a put throws,
            // the exception is only printed and the partly filled object is still sent.
            requestJson.put("request_code", result.getRetryCount());
            requestJson.put("body", body);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }

        result.setBody(requestJson);
        appController.sendCloudRequest(result);
    }

    /**
     * Get response from server parse data then send to camera if need.
     *
     * @param request contain the request and response to cloud server
     */
    @Override
    public void onCloudEvent(HttpRequest request) {
        CameraLogger.logTrace("sendRequestGetDateListFromCloud id = "+request.getRequestId());

        // Holds the failure dialog chosen below. HTTP and parse failures fall through to the
        // single showDialog at the end, while server errors show it inside their own branch.
        DialogConfig dialog2 = null;
        // Any HTTP status other than 200 is treated as the service being unusable, and the
        // progress indicator is hidden first.
        if (request.getResponseCode() != HttpsURLConnection.HTTP_OK) {
            appController.hideProgress();
            dialog2 = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA229_CLOUD_DONT_USE_SERVICE);
        } else {
            JSONObject jsonResponse = request.parseResponseJson();
            if (jsonResponse == null) {
                appController.hideProgress();
                dialog2 = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA229_CLOUD_DONT_USE_SERVICE);
            } else {
                // Missing keys default to -1. A reply without status_code therefore counts as a
                // server error, and one without request_code reaches the default branches.
                int serverCode = jsonResponse.optInt("status_code", -1);
                int id = jsonResponse.optInt("request_code", -1);
                // On a server error for 40401 or 40402 the progress indicator is left showing. The
                // 40404 refresh sent afterwards hides it whether it succeeds (through
                // recordUserInteraction) or fails (through its own error branch).
                if (serverCode != 0) {
                    switch (id) {
                        case 40401:
                            dialog2 = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA229_CLOUD_DONT_USE_SERVICE);
                            break;
                        case 40402:
                            // Server code 301 on registration gets its own notice; any other code
                            // gets the generic registration failure dialog.
                            if (serverCode == 301) {
                                dialog2 = new NoticeDialog(R.string.hdcameras_cloud_max_device_deregist_device);
                            } else {
                                dialog2 = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA217_CLOUD_DEVICE_REGISTRATION_FAILURE);
                            }
                            break;
                        case 40404:
                            appController.hideProgress();
                            return;
                        // An unknown request code returns without a dialog, a refresh or hiding
                        // progress.
                        default:
                            return;
                    }
                    showDialog(dialog2);
                    sendDeviceRequest(40404, null);
                    selectedDevice = null;
                    return;
                }
                try {
                    JSONObject jsonRequest = new JSONObject();
                    // On success both registration requests continue on the camera with command
                    // 30901, whose reply reaches applyDeviceInfo.
                    switch (id) {
                        case 40401:
                            // For 40401 the command goes out only if the device is currently
                            // connected; otherwise the list is refreshed at once. The selection is
                            // cleared either way.
                            if (NetworkController.getInstance().isDeviceConnected(selectedDevice.getDeviceId())) {
                                jsonRequest.put("accountID", "");
                                appController.sendCommand(selectedDevice.getDeviceId(), 30901, jsonRequest);
                            } else {
                                sendDeviceRequest(40404, null);
                            }
                            selectedDevice = null;
                            break;
                        case 40402:
                            // Registration sends the signed-in account id to the camera and keeps
                            // selectedDevice set; applyDeviceInfo clears it only if the command
                            // fails.
                            jsonRequest.put("accountID", cloudAccount.getAccountId());
                            appController.sendCommand(selectedDevice.getDeviceId(), 30901, jsonRequest);
                            break;
                        case 40404:
                            // A successful list reply rebuilds the rows and hides the progress
                            // indicator through recordUserInteraction.
                            recordUserInteraction();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        showDialog(dialog2);
    }

    @Override
    public void onDeviceClick(CloudDeviceAdapter.DeviceItem device) {
        // The selection is stored before the row type is checked, so a tap on a row of any other
        // type still replaces it without opening a dialog.
        selectedDevice = device;
        DialogConfig dialog;

        // Row type 0 opens ConfirmAction and row type 1 opens ConfirmDialog; onClick tells the two
        // apart by the dialog tag.
        switch (device.getRowType()) {
            case 0:
                dialog = new ConfirmAction(getString(R.string.hdcameras_cloud_service_out_device, device.getDeviceName()));
                break;
            case 1:
                dialog = new ConfirmDialog(getString(R.string.hdcameras_cloud_service_in_device, device.getDeviceName()));
                break;
            default:
                return;
        }
        showDialog(dialog);
    }

    /**
     * Shared by onDeviceClick, onClick, onCloudEvent and applyDeviceInfo. It is cleared after a
     * negative answer, after a failure dialog, or once a 40401 request succeeds.
     */
    private CloudDeviceAdapter.DeviceItem selectedDevice;

    /**
     * Override from interface {@link DialogInterface.OnClickListener DialogInterface.OnClickListener}
     * @see {@link DialogInterface.OnClickListener#onClick(DialogInterface, int)}
     */

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dialogTag identifies the dialog that was answered; when it is empty the click is
        // ignored.
        if (dialogTag.isEmpty()) {
            return;
        }

        // This runs before the tag checks, so a negative answer to either dialog only clears the
        // selection and sends nothing.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Set selected device to null
            selectedDevice = null;
        }

        if (ConfirmAction.TAG.equals(dialogTag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Send Outside House Connection
                appController.showProgress();
                sendDeviceRequest(40401, selectedDevice);

            }
        }

        if (ConfirmDialog.TAG.equals(dialogTag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Send Inside House Connection only when the device is connected
                if (NetworkController.getInstance().isDeviceConnected(selectedDevice.getDeviceId())) {
                    appController.showProgress();
                    sendDeviceRequest(40402, selectedDevice);
                } else {
                    // A camera that is not connected gets the registration failure dialog without
                    // any cloud request, and selectedDevice stays set.
                    DialogConfig dialog2 = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA217_CLOUD_DEVICE_REGISTRATION_FAILURE);
                    showDialog(dialog2);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back to cloud top
                appController.changeScreen(ScreenId.HDCAMERAS_CLOUD_SERVICE_SETTINGS);
                // Returning true consumes the key, so the base class does not also handle back.
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Rebuilds the rows from the current account and camera data and swaps in a new adapter,
     * removing and recycling the old views. The listener must be set again because it belongs to
     * the adapter. It ends by hiding progress, which makes it the end point of the request chain.
     */
    private void recordUserInteraction() {
        CloudDeviceAdapter adapter = new CloudDeviceAdapter(startOutsideHouseConnect());
        deviceListView.swapAdapter(adapter, true);
        adapter.setListener(this);
        appController.hideProgress();
    }

    @Override
    public void applyDeviceInfo(WebSocketMessage message) {
        // The base handling runs first; only command 30901 is handled here.
        super.applyDeviceInfo(message);
        switch (message.getRequestCode()) {
            case 30901:
                if (message.getRequestJson() == null) {
                    // No response for the command
                    appController.hideProgress();
                    appController.showCommandError(1, "Response null");
                    return;
                }

                final DialogConfig dialog;

                // A non-zero result shows the failure dialog and clears the selection. In both
                // outcomes the device list is requested again, and the reply to that 40404 request
                // hides the progress indicator.
                if (message.getWebsocketResult() != 0) {
                    dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA217_CLOUD_DEVICE_REGISTRATION_FAILURE);
                    showDialog(dialog);
                    selectedDevice = null;
                }
                sendDeviceRequest(40404, null);
                break;
            default:
                break;
        }
    }

    public void onWebSocketDisconnected() {

    }
}
