/*
 * Registers a device found on the local network against the base unit in use. startSearch runs a
 * UPnP search. onStartRegistration starts the registration timer and sends a local public key
 * (request 23001), and the reply sets the peer key through DHKeyExchange. requestDeviceInfo asks
 * the base over the web socket (30822) for a port, which onRequestResult stores.
 * sendRegistrationRequest then encrypts the password, base address, port and UDN with the
 * exchanged key and sends request 23002. Most failures show a registration error dialog through
 * showError, which also stops the timer if it is running.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import android.os.Handler;

import com.zennolor.jp.apcpbdhdcam.dhkeyexchangelib.DHKeyExchange;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient.ApiException;
import com.zennolor.jp.apcpbdhdcam.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DigaRegistrationState extends BaseApiHandler {
    /**
     * Replaced in the startSearch callback by the names from getNetworkNames, then handed to
     * sendNetworkRequests.
     */
    List<String> foundDevices = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Holds whatever JSON value the 30822 reply carries under "port". It starts as "80" and goes
     * unchanged into the 23002 payload.
     */
    private Object port = "80";

    // Discards the exchanged key if registration does not complete in time.
    private final Runnable keyDeleteTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Posted by sendExchangeKey, and removed again by sendRegistrationRequest once that
            // method has cleared the key itself.
            DHKeyExchange.getInstance().clearSecretKey();
            CameraLogger.logTrace("Exchange Key Delete！");
        }
    };

    /**
     * stopTimer is called only when the timer is marked running, and the dialog is shown either
     * way.
     */
    private void showError(HdcamerasDialogFactory.DialogType dialogType) {
        if (callManager.isTimerStart(TIMER_TYPE.DIGA_REGISTRATION_TIMER)) {
            CameraLogger.logTrace(
                    "[stopTimer] DIGA_REGISTRATION_TIMER");
            callManager.stopTimer(TIMER_TYPE.DIGA_REGISTRATION_TIMER);
        }
        viewManager.showDialog(dialogType);
    }

    /**
     * The callback only logs and calls hideOnMainThread, whatever the success flag is.
     */
    private void startDigaSearch() {
        cameraSettings.sendNetworkRequests(
                this.foundDevices,
                new UpnpDeviceSearch.SearchCallback() {
                    @Override
                    public void onSearchFinished(UpnpDeviceSearch search, boolean success) {
                        CameraLogger.logTrace("eventDigaSearch result:" + success);
                        viewManager.hideOnMainThread();
                    }
                });
    }

    /**
     * The delete task is posted before the request, so the key is cleared after 12000 ms even when
     * sending throws. Those exceptions are only printed here, with no dialog.
     */
    private void sendExchangeKey() {
        String keyPair = DHKeyExchange.getInstance().getKeyPair();
        CameraLogger.logTrace("ExchangeKey Create");
        handler.postDelayed(this.keyDeleteTask, 12000);
        JSONObject data = new JSONObject();
        try {
            data.put("publicKey", keyPair);
            String ip = extractHost(cameraSettings.getDeviceNameAlt());
            // The host comes from getDeviceNameAlt and the port from the first entry of
            // getNameArray.
            ApiClient.getInstance().sendRequest(
                    data,
                    23001,
                    ip,
                    extractRegPort(cameraSettings.getNameArray()[0]));
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The greedy pattern with find() in a loop keeps the last match, then both tags are stripped.
     * For example, "<HDCam:X_NONSEC_REG_PORT>50001</HDCam:X_NONSEC_REG_PORT>" gives "50001", and
     * no match gives "".
     */
    private String extractRegPort(String resultStr) {
        String regPort = "<HDCam:X_NONSEC_REG_PORT>.*</HDCam:X_NONSEC_REG_PORT>";
        String str = "";
        Matcher m = Pattern.compile(regPort).matcher(resultStr);
        while (m.find()) {
            str = m.group();
        }
        return str.replaceAll("<HDCam:X_NONSEC_REG_PORT>", "").replaceAll("</HDCam:X_NONSEC_REG_PORT>", "");
    }

    public String extractHost(String deviceNameAlt) {
        deviceNameAlt = deviceNameAlt.replaceAll("http://", "");
        return deviceNameAlt.substring(0, deviceNameAlt.indexOf(":"));
    }

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.DIGA_INITIAL;
    }

    @Override
    public ScreenResult onWebApiCallback(HttpRequest requestObject) {
        if (requestObject.parseResponseJson() == null) {
            showError(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
            return ScreenResult.NOT_CHANGE;
        }
        JSONObject response = requestObject.parseResponseJson();
        if (response == null) {
            showError(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
            return ScreenResult.NOT_CHANGE;
        }

        // Once the null checks pass, a reply that arrives while isAppForeground2 is false is
        // dropped, with no dialog and no tab change.
        if (!cameraSettings.isAppForeground2()) {
            return ScreenResult.NOT_CHANGE;
        }

        String publicKey;
        int result;
        switch (requestObject.getRequestCode()) {
            case 23001 :
                try {
                    result = response.getInt("result");
                    if (result != 0) {
                        showError(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
                        return ScreenResult.NOT_CHANGE;
                    }
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        showError(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
                        return ScreenResult.NOT_CHANGE;
                    }
                    // The result of setPeerKey decides only whether the log line is written; the
                    // tab below is selected either way.
                    publicKey = (String) data.get("publicKey");
                    if (DHKeyExchange.getInstance().setPeerKey(publicKey)) {
                        CameraLogger.logTrace("CommonKey Create");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                viewManager.selectTab(UiEvent.HDCAMERAS_DIGA_REGIST_EXECUTE);
                break;
            case 23002 :
                try {
                    result = response.getInt("result");
                    CameraLogger.logTrace(
                            "[ErrDialog] DIGA_REQUEST_REGISTRATION: " + result);
                    if (result != 0) {
                        // For example, 6 shows the maximum dialog, 400 the password dialog, and
                        // any other nonzero value the generic error. Result 0 shows nothing.
                        switch (result) {
                            case 6 :
                                showError(HdcamerasDialogFactory.DialogType.DIA168_DIGA_REGISTRATION_ERROR_MAX);
                                break;
                            case 400 :
                                showError(HdcamerasDialogFactory.DialogType.DIA167_DIGA_REGISTRATION_ERROR_PASSWORD);
                                break;
                            default :
                                showError(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
                                break;
                        }
                        return ScreenResult.NOT_CHANGE;
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                break;
            default:
                // Other request codes fall back to the inherited handling.
                super.onWebApiCallback(requestObject);
                return ScreenResult.NOT_CHANGE;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    protected void onRequestResult(WebSocketMessage wsMessage) {
        CameraLogger.logTrace("requestCode=" + wsMessage.getRequestCode());
        JSONObject request = wsMessage.getRequestJson();
        // Only reply 30822 is handled here, and everything else goes to the base class.
        if (wsMessage.getRequestCode() != 30822) {
            super.onRequestResult(wsMessage);
        } else if (request == null) {
            showError(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
        } else {
            try {
                // A result of 0 stores the port from "data" and moves to camera mode. A nonzero
                // result shows the error, and a missing key is only printed.
                if (request.getInt("result") == 0) {
                    JSONObject data = (JSONObject) request.get("data");

                    this.port = data.get("port");
                    viewManager.selectTab(UiEvent.HDCAMERAS_DIGA_REGIST_CAMERAMODE);
                    return;
                }
                showError(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ScreenResult startSearch() {
        CameraLogger.logTrace("eventDigaSearch() mViewKey=" + this.viewManager.getScreenState());
        // The search tab is selected only when requestNetwork returns true. The callback then runs
        // startDigaSearch if any device names were found, or shows the error dialog if none were.
        if (!this.cameraSettings.requestNetwork("urn:panasonic-com:device:p83_camDeviceClient:1", 10, new UpnpDeviceSearch.SearchCallback() {
            @Override
            public void onSearchFinished(UpnpDeviceSearch search, boolean success) {
                CameraLogger.logTrace("eventDigaSearch result:" + success);
                foundDevices = new ArrayList<>();
                foundDevices = cameraSettings.getNetworkNames();
                if (foundDevices.size() != 0) {
                    startDigaSearch();
                } else {
                    showError(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
                }
            }
        })) {
            viewManager.selectTab(UiEvent.HDCAMERAS_DIGA_SEARCH);
        }
        return ScreenResult.NOT_CHANGE;

    }

    @Override
    public ScreenResult onStartRegistration() {
        // startTimer is called only when the timer is not already running, but a new key exchange
        // is sent on every call.
        if (!callManager.isTimerStart(TIMER_TYPE.DIGA_REGISTRATION_TIMER)) {
            CameraLogger.logTrace(
                    "[startTimer] DIGA_REGISTRATION_TIMER");
            callManager.startTimer(TIMER_TYPE.DIGA_REGISTRATION_TIMER);
        }
        sendExchangeKey();
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult sendRegistrationRequest() {
        String password = this.cameraSettings.getNotifyLabelH();
        String ip = extractHost(cameraSettings.getDeviceNameAlt());
        String regPort = extractRegPort(cameraSettings.getNameArray()[0]);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("password", password);

            // Finds the index of the base whose id matches the base in use.
            int baseId = cameraSettings.getInUseBaseNo();
            List<BaseUnitData> baseInfo = ModelInterface.getInstance().getBaseInfos(true);
            int position = -1;
            for (int i = 0; i < baseInfo.size(); i ++) {
                if (baseId == baseInfo.get(i).getId()) {
                    position = i;
                    break;
                }
            }

            // If no base matches, position stays -1 and get(-1) throws IndexOutOfBoundsException.
            // The catch below handles it, so nothing is sent and keyDeleteTask clears the key
            // later.
            jsonObject.put("address", baseInfo.get(position).getIpAddress());
            jsonObject.put("port", this.port);

            // MAC colons are removed and appended to the fixed prefix, so "AA:BB:CC:DD:EE:FF" ends
            // the UDN with "AABBCCDDEEFF".
            jsonObject.put("udn", "uuid:4D454930-0000-1000-8000-" + baseInfo.get(position).getMacAddress().replace(":", ""));

            JSONObject data = new JSONObject();
            DHKeyExchange manager = DHKeyExchange.getInstance();

            // The plain request carries the password, so only the encrypted form is logged.
            CameraLogger.logTrace("req23002");
            // The whole device JSON is encrypted with the exchanged key and sent as hex under
            // "deviceInfo".
            data.put("deviceInfo", manager.encryptToHex(jsonObject.toString()));
            CameraLogger.logTrace("deviceInfo : " + data.toString());
            ApiClient.getInstance().sendRequest(
                    data,
                    23002,
                    ip,
                    regPort);
            // After a successful send, the key is cleared at once and the pending delete task is
            // cancelled. If sendRequest throws ApiException, both lines are skipped and the posted
            // task clears the key.
            manager.clearSecretKey();
            this.handler.removeCallbacks(this.keyDeleteTask);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult requestDeviceInfo() {
        // The auth JSON and base id go out as request 30822, and the answer arrives in
        // onRequestResult.
        JSONObject auth = CameraSettings.getInstance().getAuthJson();
        viewManager.createRequestWithData(
                cameraSettings.getBaseVianaId(),
                30822,
                auth);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult getHomeState() {
        return ScreenResult.HOME;
    }

    @Override
    public ScreenResult onRegistrationTimeout() {
        CameraLogger.logTrace("eventTimerDigaRegistrationTimeout");
        // showError also stops the registration timer if it is still marked running, and HOME is
        // returned.
        showError(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
        return ScreenResult.HOME;
    }
}
