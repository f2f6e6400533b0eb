/*
 * Cloud service settings screen: it asks the cloud for the device list when opened and again when
 * the camera equipment entry is tapped, and offers account deregistration behind a confirmation
 * dialog. A tap records the tapped view id in pendingViewId. Requests go out through
 * sendCloudRequest to appController, and each reply arrives in onCloudEvent. onCloudEvent consumes
 * that id to decide whether to navigate or show an error. A successful deregistration reply sends
 * a request to every cloud device, logs out and resets the home screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.cloudservice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.model.CloudDevice;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for cloud service settings view.
 */
public class CloudServiceSettingsActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Id of the view whose tap started the outstanding request, or 0 when the request came from
     * onCreate; onCloudEvent reads and clears it, so errors for the opening request stay silent
     * and only a tap can lead to navigation or an error dialog.
     */
    private int pendingViewId = 0;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reacts only to the positive button of the deregistration dialog; the inherited dialogTag
        // tells which dialog was clicked.
        if (HdcamerasDialogFactory.DialogType.DIA230_CLOUD_SERVICE_OUT.name().equals(dialogTag)
                && which == DialogInterface.BUTTON_POSITIVE) {
            sendCloudRequest(40204);
        }
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onCloudEvent(HttpRequest request) {
        // Read and reset before any early return, so a later reply with no new tap behind it is
        // handled like the opening request.
        int id = pendingViewId;
        pendingViewId = 0;

        CameraLogger.logTrace("sendRequestGetDateListFromCloud id = " + request.getRequestId());
        appController.hideLoading();
        // A non-200 HTTP code, an unparsable body and a non-zero status_code all take the same
        // error path, which shows a dialog only if a view was tapped.
        if (request.getResponseCode() != 200) {
            showErrorDialog(id);
            return;
        }

        JSONObject response = request.parseResponseJson();
        if (response == null) {
            showErrorDialog(id);
            return;
        }
        int status = response.optInt("status_code", -1);
        int result = response.optInt("request_code", -1);
        if (status != 0) {
            showErrorDialog(id);
            return;
        }
        switch (result) {
            // account deregistration
            case 40204:
                // The per-device requests go out before logout and the home reset, so
                // CloudManager's device list is read before logout is called.
                startOutsideHouseConnect();
                CloudManager.getInstance().logout();
                appController.resetHdcamHome();
                break;
            // device list
            case 40404:
                // Example: the reply to the onCreate request arrives with id 0, so the screen
                // stays and only the enabled state below changes; after a camera equipment tap,
                // the device list screen opens.
                if (id == R.id.camera_equipment) {
                    appController.setView(ScreenId.HDCAMERAS_CLOUD_DEVICE_LIST);
                }
                // The entry and its label are disabled in onCreate and become enabled here only
                // when recordUserInteraction finds a usable device.
                findViewById(R.id.camera_equipment).setEnabled(recordUserInteraction());
                findViewById(R.id.text_camera_equipment).setEnabled(recordUserInteraction());
                break;
            default:
                return;
        }
    }

    /**
     * Sends request code 30901 with an accountID field to each device CloudManager lists,
     * addressed by its device id.
     */
    private void startOutsideHouseConnect() {
        CameraLogger.logTrace("sendCloudAccountDeregistrationForAllCamera");

        List<CloudDevice> deviceList = CloudManager.getInstance().getDevices();
        JSONObject content = new JSONObject();
        try {
            content.put("accountID", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (CloudDevice information : deviceList) {
            String vianaId = information.getDeviceId();
            appController.createRequestWithData(vianaId, 30901, content);
        }
    }

    private void showErrorDialog(int id) {
        // 0 means no tap is pending, so the error is dropped without a dialog.
        if (id == 0) {
            return;
        }

        HdcamerasDialogFactory factory =
                new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA229_CLOUD_DONT_USE_SERVICE);
        showDialog(factory);
    }

    @Override
    public void onClick(View v) {
        pendingViewId = v.getId();
        switch (v.getId()) {
            case R.id.camera_equipment:
                appController.showLoading();
                sendCloudRequest(40404);
                break;
            case R.id.cloud_service_out:
                HdcamerasDialogFactory factory =
                        new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA230_CLOUD_SERVICE_OUT);
                showDialog(factory);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_service_settings);
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(this, ActionBarFactory.ActionBarScreen.CLOUD_SERVICE_SETTINGS);

        findViewById(R.id.camera_equipment).setOnClickListener(this);
        findViewById(R.id.cloud_service_out).setOnClickListener(this);

        findViewById(R.id.camera_equipment).setEnabled(false);
        findViewById(R.id.text_camera_equipment).setEnabled(false);
        sendCloudRequest(40404);
    }

    /**
     * True when the cloud lists at least one device, or when some base station has the capability
     * and an account id that is empty or equals the signed-in account id; false otherwise,
     * including for an empty base station list.
     */
    private boolean recordUserInteraction() {
        List<CloudDevice> deviceList = CloudManager.getInstance().getDevices();
        if (deviceList != null && deviceList.size() > 0) {
            return true;
        }
        List<BaseInformation> baseList = appSettings.getAllBaseStations();
        for (BaseInformation information : baseList) {
            if (appSettings.hasCapability(information.getBaseVianaId())
                    && (information.getAccountId().isEmpty()
                    || information.getAccountId().equals(CloudManager.getInstance().getAccountId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the request code in an ApiResult through setRetryCount and reads it back with
     * getRetryCount; for example, 40404 becomes {"request_code":40404,"body":{"account_id":...}},
     * and other codes get an empty body. If put throws, the stack trace is printed and the partly
     * built object is still sent.
     */
    private void sendCloudRequest(int request) {
        ApiResult event = new ApiResult();
        event.setStatusCode(1);
        event.setRetryCount(request);

        JSONObject requestParams = new JSONObject();
        JSONObject body = new JSONObject();
        String accountId = CloudManager.getInstance().getAccountId();

        try {
            // device list and account deregistration requests carry the account id
            switch (request) {
                case 40404:
                case 40204:
                    body.put("account_id", accountId);
                    break;
                default:
                    break;
            }

            requestParams.put("request_code", event.getRetryCount());
            requestParams.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        event.setBody(requestParams);
        appController.notifyCloudEvent(event);
    }
}
