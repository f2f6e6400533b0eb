/*
 * Handles UI, network, timer and WebSocket events for the camera-list state of a screen state
 * machine; most screen handlers show one screen through the view manager and return the
 * ScreenResult group to move to, or NOT_CHANGE to stay. HD camera registration runs as a chain of
 * JSON requests 10001, 10002 and 10003, with registrationStep holding the stage; replies come back
 * through onHncRequest, pass through handleErrorResponse and advance in handleRegistrationResponse
 * until step 4 saves the camera record. A 300 or 302 result on 10001 starts a one-time MAC-address
 * check over request 10013, tracked by retryPending and retryCode. Other handlers tear down
 * connection and base state on disconnect or deregistration, classify error results in
 * isResponseHandled, and run UPnP searches whose found cameras are compared with the stored camera
 * records. The fields capture shared singletons once per instance, so every handler works on the
 * same view, camera, connection and request objects.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.cameralist;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.hnc800.security.database.SecurityBaseInfoDao;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.hnc800.security.database.SecurityExtWirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.CameraStatusInfo;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HmdectRequester;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.RequestBuilder;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TERMINAL_STATE;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneStateHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.BaseApiHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractSecurityPresenter extends BaseApiHandler implements TelephoneStateHandler
{
    /***********************************************
     * Fields
     ***********************************************/
    protected int psnNotifyNumber;
    /**
     * Cameras found by the last UPnP check; eventUiUpnpCameraCheck replaces it with a new empty
     * list, the background search result fills it only while a check is requested, and
     * showLostCameraList reads it to find stored cameras that were not seen.
     */
    protected List<DeviceInfo> upnpCameraList;
    protected ScreenResult currentState;
    protected ViewManager viewController = ViewManager.getInstance();
    protected ModelInterface modelInterface = ModelInterface.getInstance();
    protected HdCameraManager hdcamSettings = HdCameraManager.getInstance();
    protected CallInterface callInterface = ModelInterface.getInstance().getCallInterface();
    protected HdcamConnectionManager connectionManager = HdcamConnectionManager.getInstance();
    /**
     * Separate builder instance used for the register and digest-auth bodies in
     * handleRegistrationResponse; the login and timestamp bodies are built through
     * RequestBuilder.getInstance() instead.
     */
    protected RequestBuilder requestFactory = new RequestBuilder();
    protected HmdectRequester commandSender = HmdectRequester.getInstance();
    protected HdcamRequestManager requestSender = HdcamRequestManager.getInstance();

    /***********************************************
     * Registration Variables
     ***********************************************/
    protected int registrationStep = 0;

    /**
     * True while the single 10013 MAC-address check is outstanding after a 10001 result of 300 or
     * 302; cleared by a second 300 or 302, a matching MAC, any successful registration reply, or a
     * failed UPnP device search. onHncRequest drops 10013 replies while it is false.
     */
    private boolean retryPending = false;
    /**
     * Result code held during the MAC check, 6 for result 300 and 4 for result 302, reported if
     * the MAC matches; reset to 0 after every MAC comparison and whenever step 1 sends a new
     * 10001.
     */
    private int retryCode = 0;

    /**
     * Decrypts the stored password of the record and sends it with request 10022. Returns 0 once
     * the request is handed over, and -1 when decryption gives null or building or sending throws.
     * The reply arrives later through onHncRequest.
     */
    /**
     * Sends the decode status request 10307, except while quick access is enabled.
     */
    protected void sendDecodeStatus()
    {
        // While quick access is enabled the request is not sent at all and nothing is reported to
        // the view, only traced.
        if (hdcamSettings.isQuickAccessEnabled()) {
            CameraLogger.logTrace("During the firmware update. Request Code:10307");
            return;
        }
        try {
            CameraLogger.logTrace("[HD_CAMERA_LOG]SEND(json) RequestCode:" + 10307);
            // The request carries no JSON body; its reply arrives later through onHncRequest and,
            // having no case of its own, reaches the view only while the relay is connected.
            requestSender.sendJsonCommand(10307, null);
        } catch (HdcamRequestManager.HdcamRequestException e) {
            // A send failure is turned into the common error dialog 10032 rather than passed to
            // the caller, so callers never see the exception.
            viewController.showCommonErrorDialog(10032, "HTTP Request Responce Error : reqCode = " + 10307);
        }
    }

    /**
     * Called only from resolveChangePasswordState when the selected record has autoLogin set to 1;
     * its 0 or -1 flows back through eventCheckChangePassword into notifyHdcamResult.
     */
    private int sendDeviceInfo(ExtDeviceInfoEntry info)
    {
        try
        {
            String password = AesCrypto.decrypt(info.loginPassword);
            // A password that cannot be decrypted ends here with -1 and no request, so the view
            // gets the failure code without any network traffic.
            if (password == null)
            {
                return -1;
            }
            // The decrypted password goes only into the login body; the reply to 10022 is routed
            // by onHncRequest, which may first set the connection state to 2 when fast connect is
            // enabled.
            JSONObject json = RequestBuilder.getInstance().buildLogin(password);
            requestSender.sendJsonCommand(10022, json);
            return 0;
        }
        catch (HdcamRequestManager.HdcamRequestException e)
        {
            e.printStackTrace();
            return -1;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the reply to the timestamp request 10015, which onHncRequest hands over only while the
     * relay is connected, and stores the password-change, firmware-update and UPnP flags as extras
     * in the camera manager for other screens to read.
     */
    private void handleSettingsResponse(HttpRequest reqData)
    {
        try
        {
            JSONObject json = reqData.parseResponseJson();
            // An unreadable body or a nonzero result returns silently, leaving any camera dialog
            // on screen and storing none of the flags.
            if (json == null)
            {
                return;
            }
            if (json.getInt("result") != 0)
            {
                return;
            }
            JSONObject data = json.getJSONObject("data");
            // getBoolean throws JSONException when the key is absent or not boolean, which skips
            // the remaining flags and reports -1 through the catch below.
            boolean isPasswordChanged = data.getBoolean("isChangePassword");
            hdcamSettings.putExtra("HdcamIsChangePassword", Boolean.valueOf(isPasswordChanged));

            boolean isFirmUpdating = data.getBoolean("firmupdate");
            hdcamSettings.putExtra("HdcamIsFirmwareUpdate", Boolean.valueOf(isFirmUpdating));

            // These two use opt accessors, so missing keys give false and 0 instead of an
            // exception; UpnpEnable is true only when both agree, for example received true with
            // setting 1 gives true, while received true with setting 0, or setting 1 with no
            // received flag, gives false.
            boolean upnpReceived = data.optBoolean("UPnPSettingReceived");
            int upnpSetting = data.optInt("UPnPSetting");

            boolean upnpEnable = upnpReceived && upnpSetting == 1;
            hdcamSettings.putExtra("UpnpEnable", Boolean.valueOf(upnpEnable));

            // When the camera reports a firmware update, the UPnP settings are fetched over CGI
            // request 100015; that reply goes to forwardToHandler, not back here.
            if (isFirmUpdating)
            {
                requestUpnpSettings();
            }

            int baseNO = hdcamSettings.getHdcamNumber();
            if (hdcamSettings.isInitialSettingDone(baseNO))
            {
                //ダイアログの消去
                viewController.dismissHdcamDialog();
                return;
            }
            //ダイアログの消去
            viewController.dismissHdcamDialog();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            viewController.notifyHdcamResult(-1);
        }
    }

    /**
     * Despite its name, this handles every reply to the registration requests 10001, 10002 and
     * 10003: failures end in a result code for the view or error 15, a one-time MAC check may be
     * started, and successes are fed into handleRegistrationResponse.
     */
    private void handleErrorResponse(HttpRequest k1)
    {
        // Only a 10002 reply with an HTTP status other than 200 and 401 is rejected at once; a 401
        // falls through so its JSON body is read, and 10001 and 10003 are not filtered by status.
        // For example 10002 with 500 shows error 15, while 10002 with 401 continues.
        if (k1.getResponseCode() != 200 &&
                k1.getRequestCode() == 10002 &&
                k1.getResponseCode() != 401)
        {
            viewController.showHdcamError(15);
            return;
        }

        try
        {
            JSONObject json = k1.parseResponseJson();
            // Default code 5 is reported for a null body on 10001 and for nonzero results not
            // given a more specific code below.
            int errorCode = 5;

            if (json == null)
            {
                CameraLogger.logErrorTrace("JSONObject is null!");
                // A null body is reported to the view only for 10001; for 10002 and 10003 it is
                // logged and nothing is shown.
                if (k1.getRequestCode() == 10001)
                {
                    viewController.notifyHdcamResult(5);
                }
                return;
            }

            int result = json.getInt("result");
            JSONObject data = null;
            if (result != 0)
            {
                switch (k1.getRequestCode())
                {
                    case 10001:
                    {
                        if (result == 300 || result == 302)
                        {
                            // Result 300 maps to code 6 and 302 to code 4; any other nonzero
                            // result on 10001 reports the default 5.
                            errorCode = result == 300 ? 6 : 4;
                            // A second 300 or 302 while a MAC check is still pending reports the
                            // code at once and ends the check, so the 10013 request is sent at
                            // most once per pending check.
                            if (retryPending)
                            {
                                retryPending = false;
                                viewController.notifyHdcamResult(errorCode);
                                return;
                            }
                            // 一度だけ設定情報を取得して MAC アドレスを照合する
                            retryPending = true;
                            retryCode = errorCode;
                            // The 10013 reply is handled by handleMacAddressResponse only while
                            // the relay is connected and retryPending is still true; its send
                            // failure is caught below and shows error 15.
                            HdcamRequestManager.getInstance().sendJsonCommand(10013, null);
                            return;
                        }
                        viewController.notifyHdcamResult(errorCode);
                        return;
                    }
                    // Nonzero results on the second and third registration requests are not
                    // retried and report code 5.
                    case 10002:
                    case 10003:
                        viewController.notifyHdcamResult(errorCode);
                        return;
                    default:
                        // Request codes outside the three registration requests get error 15.
                        viewController.showHdcamError(15);
                        return;
                }
            }

            if (k1.getRequestCode() == 10003)
            {
                // The camera is marked registered as soon as 10003 succeeds, before step 4 tries
                // to save its database record.
                hdcamSettings.setRegisteredCamera(true);
            }
            // Any successful registration reply ends a pending MAC check, so a late 10013 reply is
            // then dropped by onHncRequest.
            retryPending = false;
            // For 10001 and 10002 the reply's "data" object is passed on, and getJSONObject throws
            // if it is missing, ending in error 15; for 10003 null is passed because step 4 takes
            // its values from the selected camera record instead.
            handleRegistrationResponse(k1.getRequestCode() != 10003 ? json.getJSONObject("data") : data);
            return;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (HdcamRequestManager.HdcamRequestException ex)
        {
            ex.printStackTrace();
        }

        // Reached only after one of the exceptions above, so every parse or send failure in this
        // method ends in error 15.
        viewController.showHdcamError(15);
    }

    /**
     * Used by eventVianaRequestHdcam when the home access point is not connected: it either raises
     * the HDCAM_REGIST event or sends timestamp request 10015, whose reply is handled by
     * handleSettingsResponse.
     */
    private void checkRegistration()
    {
        boolean cameraConnection;
        try
        {
            cameraConnection = connectionManager.isHomeApConnected();
        }
        catch (HdcamRequestManager.CameraDisconnectedException e)
        {
            e.printStackTrace();
            // When the connection check itself throws, the camera is treated as connected, so a
            // later send failure reports code 1 rather than -1.
            cameraConnection = true;
        }

        int baseNO = hdcamSettings.getHdcamNumber();
        try
        {
            // Cameras that have finished initial settings skip the timestamp request and go
            // straight to the registration event.
            if (hdcamSettings.isInitialSettingDone(baseNO))
            {
                viewController.sendEvent(UiEvent.HDCAM_REGIST);
                return;
            }
            JSONObject json = RequestBuilder.getInstance().buildTimeStamp();
            requestSender.sendJsonCommand(10015, json);
            return;
        }
        catch (HdcamRequestManager.HdcamRequestException e)
        {
            e.printStackTrace();
            // A send failure reports 1 when the camera counts as connected; otherwise, and after a
            // JSON build failure, control falls through to report -1.
            if (cameraConnection)
            {
                viewController.notifyHdcamResult(1);
                return;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        viewController.notifyHdcamResult(-1);
    }

    /**
     * Produces the code that eventCheckChangePassword passes to notifyHdcamResult: -1 when no
     * camera record is selected, the sendDeviceInfo result when auto-login applies, and 0 after
     * showing the camera detail screen.
     */
    private int resolveChangePasswordState()
    {
        Boolean isChangePassword = (Boolean) hdcamSettings.getExtra("HdcamIsChangePassword");
        // A missing HdcamIsChangePassword extra counts as true, so the record is checked even
        // before any settings reply arrived; when the flag is true but autoLogin is not 1, control
        // falls through to the detail screen.
        if (isChangePassword == null ? true : isChangePassword)
        {
            ExtDeviceInfoEntry hub = hdcamSettings.getSelectedHdcamRecord();
            if (hub == null)
            {
                return -1;
            }
            if (hub.autoLogin == 1)
            {
                return sendDeviceInfo(hub);
            }
        }
        viewController.showHdcamDetail();
        return 0;
    }

    /**
     * A send failure is only printed. The reply is routed by onHncRequest to
     * forwardToHandler.
     */
    private void requestUpnpSettings()
    {
        Properties cgiData = new Properties();
        // "action=get" is the only CGI parameter, so this reads the UPnP settings without changing
        // them.
        cgiData.setProperty("action", "get");

        try
        {
            HdcamRequestManager.getInstance().sendCgiCommand(100015, cgiData);
        }
        catch (HdcamRequestManager.HdcamRequestException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares the MAC address the camera reports in the 10013 reply with the one stored in the
     * selected record, deciding whether the held 300 or 302 code is reported or replaced by 5.
     */
    private void handleMacAddressResponse(HttpRequest k1)
    {
        JSONObject json = k1.parseResponseJson();

        String maca = "";
        String n = "";

        try
        {
            if (json != null && json.getInt("result") == 0)
            {
                // Colons are stripped only from the reported address; the comparison below is an
                // exact, case-sensitive string match against the stored value as it is.
                maca = json.getJSONObject("data").optString("macAddress").replaceAll(":", "");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // A missing selected record is only logged, and the comparison then runs against the empty
        // starting value.
        ExtDeviceInfoEntry cameraData = hdcamSettings.getSelectedHdcamRecord();
        if (cameraData == null)
        {
            CameraLogger.logErrorTrace("getCurrentConnectedHdcamData is null!!");
        }
        else
        {
            n = cameraData.macAddress;
        }
        CameraLogger.logTrace("Device macaddress is " + maca);
        CameraLogger.logTrace("Database saved macaddress is " + n);
        // On a match the held code (6 or 4) is reported and the check ends; on a mismatch 5 is
        // reported and retryPending stays true, so a second 300 or 302 on 10001 reports directly
        // without another check.
        if (maca.equals(n))
        {
            viewController.notifyHdcamResult(retryCode);
            retryPending = false;
        }
        else
        {
            viewController.notifyHdcamResult(5);
        }
        // The held code is cleared after either outcome, so it cannot be reported twice.
        retryCode = 0;
    }

    /**
     * Stores the parsed properties of the CGI 100015 reply as application properties; a null
     * request leaves the stored properties unchanged.
     */
    private void forwardToHandler(HttpRequest request)
    {
        if (request != null)
        {
            AppPreferences.getInstance().setAppProperties(request.parseResponseProperties());
        }
    }

    /**
     * Screen-start handlers like this one only show their screen and return the ScreenResult group
     * that the state machine moves to; the screen decides which later events arrive.
     */
    @Override
    public ScreenResult onStartSettingGeneral()
    {
        viewController.showScreen(ScreenId.SETTING_GENERAL);
        return ScreenResult.SETTING;
    }

    public ScreenResult eventUiSettingCameraPeerExplanation()
    {
        // The settings screen is prepared before it is shown, unlike the plain screen-start
        // handlers around it.
        viewController.prepareSettingScreen();
        viewController.showScreen(ScreenId.SETTING_CAMERA_PEER_EXPLATION);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartSettingContractNumber()
    {
        viewController.showScreen(ScreenId.SETTING_CONTRACT_NUMBER);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartSettingReset()
    {
        viewController.showScreen(ScreenId.SETTING_RESET);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartDial()
    {
        viewController.showScreen(ScreenId.START_DIAL);
        return ScreenResult.PHONE;
    }

    @Override
    public ScreenResult onStartCameraList()
    {
        viewController.showScreen(ScreenId.CAMERA_LIST);
        return ScreenResult.HNC800_CAMERA_LIST;
    }

    @Override
    public ScreenResult onStartTelephoneMenu()
    {
        viewController.showScreen(ScreenId.START_TELEPHONE_MENU);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartTelephoneCallBlock() {
        viewController.showScreen(ScreenId.START_TELEPHONE_CALL_BLOCK);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartTelephoneCallBlockSingle() {
        viewController.showScreen(ScreenId.START_TELEPHONE_CALL_BLOCK_SINGLE);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartTelephoneCallBlockRange() {
        viewController.showScreen(ScreenId.START_TELEPHONE_CALL_BLOCK_RANGE);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartTelephoneCallBlockEdit() {
        viewController.showScreen(ScreenId.START_TELEPHONE_CALL_BLOCK_EDIT);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartTelephoneMenuSecond()
    {
        viewController.showScreen(ScreenId.START_TELEPHONE_MENU_SECOND);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartTelephoneEdit()
    {
        viewController.showScreen(ScreenId.START_TELEPHONE_EDIT);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartTelephoneAreaCode()
    {
        viewController.showScreen(ScreenId.START_TELEPHONE_AREA_CODE);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartTelephoneAohSetting()
    {
        viewController.showScreen(ScreenId.START_TELEPHONE_AOH_SETTING);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartTelephoneHubPin() {
        viewController.showScreen(ScreenId.START_TELEPHONE_HUB_PIN);
        return ScreenResult.PHONE_SETTING;
    }

    /**
     * 国選択画面へ遷移
     *
     * @return 画面遷移情報
     */
    @Override
    public ScreenResult onStartTelephoneCountry()
    {
        viewController.showScreen(ScreenId.START_TELEPHONE_COUNTRY);
        return ScreenResult.PHONE_SETTING;
    }

    @Override
    public ScreenResult onStartAnsweringDevice() {
        viewController.showScreen(ScreenId.START_ANSWERING_DEVICE);
        return ScreenResult.ANSWERING_DEVICE;
    }

    @Override
    public ScreenResult onStartAnsDevGreeting() {
        viewController.showScreen(ScreenId.START_ANS_DEV_GREETING);
        return ScreenResult.ANSWERING_DEVICE;
    }

    @Override
    public ScreenResult onStartAnsDevGreetingRecord() {
        viewController.showScreen(ScreenId.START_ANS_DEV_GREETING_RECORD);
        return ScreenResult.ANSWERING_DEVICE;
    }

    @Override
    public ScreenResult onStartAnsDevGreetingCheck() {
        viewController.showScreen(ScreenId.START_ANS_DEV_GREETING_CHECK);
        return ScreenResult.ANSWERING_DEVICE;
    }

    @Override
    public ScreenResult onStartAnsDevGreetingPre() {
        viewController.showScreen(ScreenId.START_ANS_DEV_GREETING_PRE);
        return ScreenResult.ANSWERING_DEVICE;
    }

    @Override
    public ScreenResult onStartAnsDevNewMsgAlert() {
        viewController.showScreen(ScreenId.START_ANS_DEV_NEW_MSG_ALERT);
        return ScreenResult.ANSWERING_DEVICE;
    }

    @Override
    public ScreenResult onStartAnsDevNewMsgAlertOutgoing() {
        viewController.showScreen(ScreenId.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING);
        return ScreenResult.ANSWERING_DEVICE;
    }

    @Override
    public ScreenResult onStartAnsDevNewMsgAlertOutgoingDetail() {
        viewController.showScreen(ScreenId.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL);
        return ScreenResult.ANSWERING_DEVICE;
    }

    @Override
    public ScreenResult onStartAnsDevEdit() {
        viewController.showScreen(ScreenId.START_ANS_DEV_EDIT);
        return ScreenResult.ANSWERING_DEVICE;
    }

    /**
     * Each subclass names its own state; eventStateMismatch logs this value when an event arrives
     * that the state does not expect.
     */
    @Override
    public abstract ScreenResult getScreenType();

    /**
     * Events that this presenter ignores return NOT_CHANGE so the state machine keeps the current
     * state.
     */
    @Override
    public ScreenResult onPageSelected(int currentPage) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiItemSelected(int item, int subItem) {
        // Passes the selection to the view and keeps the current state.
        viewController.selectMenuItem(item, subItem);
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventNotifyStatusChanged(int first, int second, int third) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onResponse(int status, int houseMode, int requestCode, JSONObject json, UiEvent uiEvent) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventNotifyMessage(int code, String message, boolean flag) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onBluetoothDeviceFound(BluetoothDevice device) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onCloudWebApiCallback(com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest response) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onCloudResult(ApiResult result) {
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Central routing point for HTTP replies from the camera, chosen by request code; every path
     * returns NOT_CHANGE, so replies never move the state machine directly.
     */
    @Override
    public ScreenResult onHncRequest(HttpRequest request) {
        // While the app is in the background, replies are dropped unless the current state is
        // HNC800_INITIAL, so only initial setup keeps processing them off screen.
        if (!hdcamSettings.isForeground() && ConnectionEventHandler.getInstance().getCurrentState().getScreenType()
                != ScreenResult.HNC800_INITIAL) {
            CameraLogger.logInfo("onHncRequest() in App Background");
            return ScreenResult.NOT_CHANGE;
        }
        int requestCode = request.getRequestCode();
        switch (requestCode) {
            case 10013:
                // The retryPending test drops a 10013 reply that arrives after the MAC check
                // already ended, for example after a successful registration reply or a failed
                // UPnP search.
                if (connectionManager.isRelayConnected() && retryPending) {
                    handleMacAddressResponse(request);
                }
                break;
            case 10015:
                if (connectionManager.isRelayConnected()) {
                    handleSettingsResponse(request);
                }
                break;
            case 10022:
                // With fast connect enabled the connection state is set to 2 on the login reply
                // even when the relay is not connected and the reply itself is not forwarded.
                if (connectionManager.isFastConnectEnabled()) {
                    connectionManager.setViannaState(2);
                }
                if (connectionManager.isRelayConnected()) {
                    viewController.onWebApiResponse(request);
                }
                break;
            case 10313: {
                // A 10313 reply always ends the keep-alive timer and shows error 10032; for
                // example {"result":3} gives "keep-alive result: 3", a body without "result" gives
                // an empty message, and an unreadable body gives "keep-alive not responding".
                viewController.stopKeepAliveTimer();
                JSONObject json = request.parseResponseJson();
                String message = json == null ? "keep-alive not responding"
                        : !json.has("result") ? "" : "keep-alive result: " + json.optInt("result");
                viewController.showErrorDialog(10032, message);
                break;
            }
            case 100015:
                // The CGI UPnP reply is stored whatever the relay state is.
                forwardToHandler(request);
                break;
            case 10001:
            case 10002:
            case 10003:
                // Registration replies bypass the relay check so the registration chain keeps
                // advancing.
                handleErrorResponse(request);
                break;
            default:
                // All other replies reach the view only while the relay is connected; otherwise
                // they are dropped.
                if (connectionManager.isRelayConnected()) {
                    viewController.onWebApiResponse(request);
                }
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onTimerExpired(TIMER_TYPE type) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onSecurityResult(SecurityResult lastResult) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventSettingsNotification(NotificationSettings notification) {
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Final, so subclasses cannot change how the 30201 reply updates the stored camera settings.
     */
    @Override
    public final ScreenResult onWebSocketCallback(WebSocketMessage message) {
        if (message != null) {
            int requestCode = message.getRequestCode();
            int resultCode = message.getResultCode();
            JSONObject json = message.getJson();
            // Only a successful 30201 reply with a body is used; both parts are required, and if
            // cameraInformation is missing the exception is thrown after baseInformation has
            // already been stored.
            if (30201 == requestCode && resultCode == 0 && json != null) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    JSONObject baseInformation = data.getJSONObject("baseInformation");
                    CameraSettings.getInstance().setBaseInformation(message.getDeviceId(), baseInformation);
                    JSONObject cameraInformation = data.getJSONObject("cameraInformation");
                    CameraSettings.getInstance().setCameraInformation(message.getDeviceId(), cameraInformation);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CameraLogger.logTrace("request:30201, response parse error.");
                }
            }
        }
        return ScreenResult.NOT_CHANGE;
    }

    public final ScreenResult eventCommandResult(SecurityResult result) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiTransition(UiEvent uiEvent) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onObjectReceived(Object object) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onTextEntered(String text) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiConfirm(String text, boolean confirmed) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onWifiScanResults(List<ScanResult> list) {
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Runs when the progress timer expires: the progress display is removed and the connection
     * dropped before one of three outcomes is chosen.
     */
    @Override
    public ScreenResult onLimitProgressBarTimer(boolean inHouse) {
        CameraLogger.logInfo("ProgressBar time out. inHouse:" + inHouse);
        viewController.dismissProgress();
        connectionManager.executeDisconnect();
        connectionManager.setConnecting(false);
        // Action state -5 is moved to -7 and the flow returns to the hub list or the home security
        // top; otherwise the hub deregistration screen is finished as failed, and any other screen
        // gets error dialog 10001.
        if (hdcamSettings.getActionState() == -5) {
            hdcamSettings.setActionState(-7);
            if (hdcamSettings.isHubListMode()) {
                viewController.sendEvent(UiEvent.HUBLIST_DEREGISTRATION_FROM_HUB);
            } else {
                viewController.sendEvent(UiEvent.START_HOMESECURITY_TOP);
            }
        } else if (viewController.getViewKey() == ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB) {
            viewController.finishHubDeregistration(false);
        } else {
            viewController.showErrorDialog(10001, "PleaseWait time out");
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Logs the request before sending it through the connection manager with 0 as the first
     * argument and no extra parameter; a JSON failure is only printed and nothing is reported to
     * the view.
     */
    public void sendHttpRequest(int requestCode, JSONObject json) {
        try {
            logRequest("SEND", requestCode, json);
            connectionManager.sendHttpRequest(0, requestCode, json, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one trace entry holding the calling subclass name, the direction, the request code,
     * the current screen and the body pretty-printed with an indent of 4; a JSON formatting
     * failure only prints its stack trace.
     */
    public void logRequest(String direction, int requestCode, JSONObject json) {
        try {
            String className = "[" + getClass().getSimpleName() + "] ";
            String header = "[CAMERA_LOG] " + className + direction + " request:" + requestCode + " viewItem:"
                    + ConnectionEventHandler.getInstance().screen + "\n";
            CameraLogger.logTrace(json == null ? header + "JSON\uff1anull"
                    : header + "JSON\uff1a" + json.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies five status fields from a status reply into the cached camera list, pairing the two
     * "cameraArray" arrays by position, so both must list cameras in the same order.
     */
    protected void updateCameraStatus(JSONObject status) {
        try {
            AppPreferences preferences = AppPreferences.getInstance();
            JSONArray cameraArray = preferences.cameraList.getJSONObject("data").getJSONArray("cameraArray");
            JSONArray statusArray = status.getJSONObject("data").getJSONArray("cameraArray");
            // If the status array is shorter than the camera list, getJSONObject throws part way
            // through; entries already updated keep their new values, while the cache and audio
            // settings below are not updated.
            for (int i = 0; i < cameraArray.length(); i++) {
                JSONObject camera = cameraArray.getJSONObject(i);
                JSONObject cameraStatus = statusArray.getJSONObject(i);
                // optInt turns a missing field into 0, so an incomplete status entry overwrites
                // the cached value with 0.
                camera.put("recordStatus", cameraStatus.optInt("recordStatus"));
                camera.put("recordTime", cameraStatus.optInt("recordTime"));
                camera.put("deviceStatus", cameraStatus.optInt("deviceStatus"));
                camera.put("lullabyNo", cameraStatus.optInt("lullabyNo"));
                camera.put("temperature", cameraStatus.optInt("temperature"));
            }
            // The whole status reply is cached only after the merge, then its data object sets
            // single-camera audio quality.
            preferences.cameraStatus = status;
            applyCameraQuality(status.optJSONObject("data"), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null data object leaves the audio settings unchanged; absent keys fall back to false
     * quality and speed -1.
     */
    protected void applyCameraQuality(JSONObject data, boolean isMultiCamera) {
        if (data != null) {
            boolean cameraQuality = data.optBoolean("cameraQuality", false);
            int cameraSpeed = data.optInt("cameraSpeed", -1);
            connectionManager.setAudioSettings(cameraQuality, cameraSpeed, isMultiCamera);
        }
    }

    public void eventOperationResult(boolean isSuccess, String errorMessage)
    {

    }

    /**
     * Decides which nonzero results are skipped instead of shown: result 100 for any request,
     * 10000 and 10002 only for request 311, and 2 only for the listed request codes; for example
     * result 2 with request 705 returns true, with 706 false.
     */
    protected boolean isIgnorableError(int houseMode, int requestCode, int result, UiEvent uiEvent) {
        switch (result) {
            case 100:
                return true;
            case 10000:
            case 10002:
                if (requestCode == 311) {
                    CameraLogger.logInfo("ignore error. reqCode:" + requestCode);
                    return true;
                }
                return false;
            case 2:
                if (requestCode == 406 || requestCode == 502 || requestCode == 509 || requestCode == 511
                        || requestCode == 705 || requestCode == 707 || requestCode == 709
                        || requestCode == 713 || requestCode == 715 || requestCode == 717) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Inserts or updates the camera record found by MAC address, then selects it and marks it
     * connected; returns false only when the database insert or update fails.
     */
    protected boolean saveHdcamRecord(String ip, String macAddress, boolean keepExisting) {
        ExtDeviceInfoEntry record = new ExtDeviceInfoEntry();
        record.deviceName = modelInterface.getAppContext().getString(R.string.hdcam_hd_camera);
        record.deviceKind = 1;
        record.baseNumber = -1;
        record.ipAddress = ip;
        record.macAddress = macAddress;
        record.deviceNo = psnNotifyNumber;
        // The lookup by MAC address decides between insert and update, so one camera keeps one row
        // even when its IP address changes.
        ExtDeviceInfoEntry saved = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(modelInterface.getAppContext()
                .getContentResolver(), macAddress);
        // The camera cache is cleared before the write, so it is cleared even when the write then
        // fails.
        hdcamSettings.clearHdcamCache();
        if (saved == null) {
            CameraLogger.logInfo("[DB] New Mac Address. Insert.");
            saved = SecurityExtDeviceInfoUtility.addSecurityExtDeviceInfo(modelInterface.getAppContext().getContentResolver(),
                    record.deviceKind, record.baseNumber, record);
            if (saved == null) {
                return false;
            }
        } else {
            CameraLogger.logInfo("[DB] Mac Address Exist. Update.");
            // With keepExisting the stored record is written back unchanged, discarding the new IP
            // address and deviceNo; otherwise the new record overwrites the stored one under the
            // same row id.
            if (keepExisting) {
                record = saved;
            } else {
                record.rowId = saved.rowId;
            }
            if (!SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfo(modelInterface.getAppContext().getContentResolver(),
                    record.deviceKind, record.baseNumber, record.rowId, record)) {
                return false;
            }
            // Only on update are the wireless access point entries kept under that row id cleared;
            // a fresh insert has none.
            SecurityExtWirelessApInfoUtility.clearByNumber(modelInterface.getAppContext().getContentResolver(), record.rowId);
        }
        // The stored or newly inserted row becomes the selected camera, and the camera number read
        // after that is marked as connected.
        hdcamSettings.setSelectedHdcamId(saved.rowId);
        int baseNO = hdcamSettings.getHdcamNumber();
        hdcamSettings.markConnectedHdcam(baseNO);
        return true;
    }

    @Override
    public ScreenResult onRegistrationCompleted() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventRequestDeviceInfo() {
        try
        {
            // Sends request 2 through the command sender with no body; a JSON failure is only
            // printed and the state never changes.
            commandSender.sendRequest(0, 2, null, null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventRegisterTemporaryCameraList() {
        // Request 4 is not queued twice: while one is already waiting, the call returns without
        // sending.
        if (connectionManager.hasQueuedRequest(0, 4)) {
            CameraLogger.logTrace("既に登録済みの為、登録しない");
            return ScreenResult.NOT_CHANGE;
        }
        try
        {
            commandSender.sendRequest(0, 4, null, null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Applies the camera status held by the camera manager to the cached list and status copies,
     * so the camera list shows the new connection state.
     */
    protected void updateDeviceStatus() {
        try {
            CameraStatusInfo statusInfo = hdcamSettings.getCameraStatusInfo();
            AppPreferences preferences = AppPreferences.getInstance();
            JSONArray cameraArray = preferences.cameraList.getJSONObject("data").getJSONArray("cameraArray");
            JSONArray statusArray = preferences.cameraStatus.getJSONObject("data").getJSONArray("cameraArray");
            for (int i = 0; i < cameraArray.length(); i++) {
                JSONObject camera = cameraArray.getJSONObject(i);
                JSONObject cameraStatus = statusArray.getJSONObject(i);
                // Only the entry whose deviceNo matches is changed: status -2 sets deviceStatus to
                // 1, status -1 sets it to 0, and any other status leaves both copies as they are.
                if (camera.getInt("deviceNo") == statusInfo.getDeviceNumber()) {
                    switch (statusInfo.getStatus()) {
                        case -2:
                            // Both the list entry and the cached status entry are written, so a
                            // later updateCameraStatus or refresh reads the same value from
                            // either.
                            camera.put("deviceStatus", 1);
                            cameraStatus.put("deviceStatus", 1);
                            break;
                        case -1:
                            camera.put("deviceStatus", 0);
                            cameraStatus.put("deviceStatus", 0);
                            break;
                        default:
                            break;
                    }
                }
            }
            // The list is refreshed only when every entry was read without a JSON error.
            viewController.refreshCameraList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the decode success rate with request 311, adding cameraSpeed only when the frame
     * rate is known; for example a frame rate of -1 sends only decodeSuccessRate.
     */
    protected void sendDecodeSuccessRate() {
        try {
            JSONObject json = new JSONObject();
            json.put("decodeSuccessRate", connectionManager.getDecodeSuccessRate());
            int cameraSpeed = connectionManager.getFrameRate();
            if (cameraSpeed != -1) {
                json.put("cameraSpeed", cameraSpeed);
            }
            sendHttpRequest(311, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the connection state after a disconnect, then picks the follow-up by the current
     * view key; most paths end by setting the connection state to 1.
     */
    public ScreenResult eventHmdectDisconnected() {
        // Action state -6 keeps the live view open here; every other state closes it first.
        if (hdcamSettings.getActionState() != -6) {
            viewController.closeLiveView();
        }
        if (connectionManager.isPlaying()) {
            connectionManager.stopStreaming();
        }
        hdcamSettings.clearConnectionInfo();
        modelInterface.clearModelInterfaceInfo();
        hdcamSettings.clearConnectedHdcams();
        hdcamSettings.setHdcamStreaming(false);
        boolean cameraConnection = hdcamSettings.isCameraConnected();
        int connectType = hdcamSettings.getBaseConnectType();
        CameraLogger.logTrace("baseConnect:" + connectType);
        // Connect types 5, 2 and 3 mean the camera detail is shown, which changes the ABORT, BACK
        // and EXIT handling below.
        boolean isVisibleHdcamDetail = connectType == 5 || connectType == 2 || connectType == 3;
        boolean vianaConnected = connectionManager.isVianaConnected();
        switch (viewController.getViewKey()) {
            case DISCONNECT_HMDECT:
            case SUSPEND_HMDECT:
                // With the remote connection still up, it is only closed here and the rest of this
                // branch, including setting state 1, is skipped.
                if (vianaConnected) {
                    viewController.closeLiveView();
                    connectionManager.disconnectViana();
                    break;
                }
                // A connected camera is marked disconnected in the view; otherwise the whole
                // connection is dropped before returning to the home security top.
                if (cameraConnection) {
                    viewController.setCameraConnected(false);
                } else {
                    connectionManager.executeDisconnect();
                }
                viewController.sendEvent(UiEvent.START_HOMESECURITY_TOP);
                connectionManager.setViannaState(1);
                break;
            case ABORT_HMDECT:
            case BACK_HMDECT:
            case EXIT_HMDECT:
                // While the camera detail is shown, only the remote or local session is
                // disconnected and the screen stays where it is.
                if (isVisibleHdcamDetail) {
                    if (vianaConnected) {
                        connectionManager.disconnectViana();
                    } else {
                        connectionManager.disconnectHmdect();
                    }
                    connectionManager.setViannaState(1);
                    break;
                }
                if (cameraConnection) {
                    viewController.setCameraConnected(false);
                } else {
                    connectionManager.executeDisconnect();
                }
                viewController.sendEvent(UiEvent.START_HOMESECURITY_TOP);
                connectionManager.setViannaState(1);
                break;
            case SETTING_RESET:
                // The settings reset path cancels registration, sets house mode 4, shows the OUS
                // call state and posts the back-to-top event, which onBackToTopOnSettingResetDone
                // later handles.
                callInterface.cancelRegisterTimer();
                callInterface.disableRegister();
                hdcamSettings.setHouseMode(4);
                PhoneNotification.showCallState(CALL_STATE.OUS);
                viewController.postEvent(UiEvent.BACK_TO_TOP_ON_SETTING_RESET_DONE);
                connectionManager.setViannaState(1);
                break;
            case DEREGISTRATION_INIT: {
                CameraLogger.logTrace("DEREGISTRATION_INIT");
                // Deregistration stops the keep-alive and removes every phone notification before
                // choosing where to go.
                requestSender.stopKeepAlive();
                PhoneNotification.cancelAll();
                if (vianaConnected) {
                    int actionState = hdcamSettings.getActionState();
                    if (actionState != -6) {
                        viewController.closeLiveView();
                    }
                    connectionManager.disconnectViana();
                    // The home screen is replaced directly only when it is visible and the action
                    // state is not -6; otherwise the next screen is chosen in a posted task.
                    if (viewController.isHomeVisible() && actionState != -6) {
                        viewController.showNotice(10011, null);
                        viewController.replaceScreen(ScreenId.START_HOME);
                    } else {
                        final Boolean isMyDevice = (Boolean) hdcamSettings.getExtra("DeregistrationMyDevice");
                        CameraLogger.logTrace("self check:" + isMyDevice);
                        int removedBase = hdcamSettings.getDeregisteringBaseNumber();
                        hdcamSettings.setRemovedBaseNumber(removedBase);
                        // new Handler() binds to the calling thread's Looper, so this must run on
                        // a thread that has one; the task runs after the current event finishes
                        // and shows the initial screen for true, the base list for false, and
                        // nothing when the extra is missing.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (isMyDevice != null) {
                                    if (isMyDevice) {
                                        viewController.showInitialScreen();
                                        return;
                                    }
                                    viewController.showBaseList();
                                }
                            }
                        });
                    }
                    // Returns before setting the connection state to 1, unlike the other
                    // deregistration paths.
                    return ScreenResult.NOT_CHANGE;
                }
                // Connect type 5 without a camera connection drops the connection; only a
                // connection target of 2 then returns HOME after showing home or the base list.
                if (connectType == 5 && !cameraConnection) {
                    connectionManager.executeDisconnect();
                    if (connectionManager.getVianaTarget() != 2) {
                        viewController.showNotice(10011, null);
                        connectionManager.setViannaState(1);
                        break;
                    }
                    connectionManager.setViannaState(1);
                    if (viewController.isHomeVisible()) {
                        viewController.showNotice(10011, null);
                        viewController.replaceScreen(ScreenId.START_HOME);
                    } else {
                        viewController.showBaseList();
                    }
                    return ScreenResult.HOME;
                }
                final Boolean isMyDevice = (Boolean) hdcamSettings.getExtra("DeregistrationMyDevice");
                CameraLogger.logTrace("self check:" + isMyDevice);
                if (connectionManager.getVianaTarget() != 2) {
                    // For other targets, removing the last base (count 1 or less) restarts initial
                    // setup; otherwise the BACK event returns to the previous screen.
                    if (modelInterface.getBaseInfoCount(true) <= 1) {
                        modelInterface.setInitial(true);
                        ConnectionEventHandler.getInstance().onEventHandled(UiEvent.INITIAL);
                    } else {
                        ConnectionEventHandler.getInstance().onEventHandled(UiEvent.BACK);
                    }
                    connectionManager.setViannaState(1);
                    break;
                }
                // The base under deregistration is recorded as removed before the posted task
                // picks the initial screen or the base list.
                int removedBase = hdcamSettings.getDeregisteringBaseNumber();
                hdcamSettings.setRemovedBaseNumber(removedBase);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isMyDevice != null) {
                            if (isMyDevice) {
                                viewController.showInitialScreen();
                                return;
                            }
                            viewController.showBaseList();
                        }
                    }
                });
                connectionManager.setViannaState(1);
                break;
            }
            default:
                connectionManager.setViannaState(1);
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Runs the disconnect handling first, then removes every trace of the selected base, and
     * returns the disconnect handler's result.
     */
    public ScreenResult eventDeregistrationCompleted() {
        ScreenResult result = eventHmdectDisconnected();
        ControlManager.getInstance().getState().resetCallState(true, true);
        int baseNumber = hdcamSettings.getSelectedBaseNumber();
        hdcamSettings.removeBaseInfo(baseNumber);
        hdcamSettings.removeBaseSettings(baseNumber);
        modelInterface.clearBaseInfo(baseNumber);
        CameraLogger.logWarn("[thread ID:" + Thread.currentThread().getId()
                + "] base info cleared.");
        modelInterface.clearWirelessApInfoFromBaseNum(baseNumber);
        NotificationHelper.cancelNotifications(MyApplication.getInstance(), baseNumber);
        boolean initial = modelInterface.isInitial();
        // With no bases left the local initial flag is always set, but the model is put into
        // initial mode only in hub-list mode or with home hidden, and only when no HD camera is
        // registered.
        if (modelInterface.getBaseInfoCount(true) == 0) {
            if ((hdcamSettings.isHubListMode() || !viewController.isHomeVisible()) && !hdcamSettings.hasHdcamRegistered()) {
                modelInterface.setInitial(true);
            }
            initial = true;
        }
        // Initial mode resets registration flags, the start mode, the selected camera and the
        // selected base; otherwise a refresh is requested and, outside hub-list mode, the next
        // base is selected and a Wi-Fi change is signaled.
        if (initial) {
            hdcamSettings.setInitialState(true);
            hdcamSettings.setHubRegistered(false);
            hdcamSettings.setPhoneRegistered(false);
            hdcamSettings.setStartMode(1);
            hdcamSettings.setSelectedCamera(-1);
            PhoneNotification.updateCallState(CALL_STATE.OUS);
            modelInterface.setUserSelectedBaseNumber(0);
        } else {
            hdcamSettings.setNeedsRefresh(true);
            if (!hdcamSettings.isHubListMode()) {
                hdcamSettings.selectNextBase();
                ControlManager.getInstance().wifiStateChanged(true);
            }
        }
        // The hub deregistration screen is always finished as successful, whichever branch ran.
        ViewManager.getInstance().finishHubDeregistration(true);
        return result;
    }

    /**
     * Removes the selected base while keeping the auto-login and quick-access settings of every
     * base, then moves to the next base unless none remain.
     */
    public ScreenResult eventBaseResetKeepSettings() {
        ScreenResult result = eventHmdectDisconnected();
        List<Integer> autoLogin = new ArrayList<>();
        List<Integer> quickAccessSetting = new ArrayList<>();
        List<Integer> quickAccessCameraId = new ArrayList<>();
        ContentResolver contentResolver = MyApplication.getInstance().getContentResolver();
        // 基地局ごとの設定を退避する
        for (int baseNumber = 1; baseNumber <= 36; baseNumber++) {
            autoLogin.add(SecurityBaseInfoDao.getInt(contentResolver, baseNumber, "auto_login", 0));
            quickAccessSetting.add(SecurityBaseInfoDao.getInt(contentResolver, baseNumber, "quick_access_setting", 0));
            quickAccessCameraId.add(SecurityBaseInfoDao.getInt(contentResolver, baseNumber, "quick_access_camera_id", 0));
        }
        int selectedBase = hdcamSettings.getSelectedBaseNumber();
        hdcamSettings.removeBaseInfo(selectedBase);
        hdcamSettings.removeBaseSettings(selectedBase);
        NotificationHelper.cancelNotifications(MyApplication.getInstance(), selectedBase);
        // 退避した設定を書き戻す
        for (int index = 0; index < 36; index++) {
            int baseNumber = index + 1;
            SecurityBaseInfoDao.setInt(contentResolver, baseNumber, "auto_login", autoLogin.get(index));
            SecurityBaseInfoDao.setInt(contentResolver, baseNumber, "quick_access_setting", quickAccessSetting.get(index));
            SecurityBaseInfoDao.setInt(contentResolver, baseNumber, "quick_access_camera_id", quickAccessCameraId.get(index));
        }
        PhoneNotification.updateCallState(CALL_STATE.OUS);
        modelInterface.clearBaseInfo(selectedBase);
        modelInterface.clearWirelessApInfoFromBaseNum(selectedBase);
        ControlManager.getInstance().getState().resetCallState(true, true);
        // With no bases left, the model enters initial mode only when no HD camera is registered,
        // and the user-selected base is reset to 0.
        if (modelInterface.getBaseInfoCount(true) == 0) {
            if (!hdcamSettings.hasHdcamRegistered()) {
                modelInterface.setInitial(true);
            }
            modelInterface.setUserSelectedBaseNumber(0);
            return result;
        }
        hdcamSettings.setNeedsRefresh(true);
        hdcamSettings.selectNextBase();
        ControlManager.getInstance().wifiStateChanged(true);
        return result;
    }

    public void eventNotifyStateCleared() {
        hdcamSettings.clearConnectedHdcams();
    }

    /**
     * The timeout, error and lost handlers below all clear the connected cameras and ask the
     * connection manager to abort.
     */
    public void eventConnectionTimeout() {
        hdcamSettings.clearConnectedHdcams();
        connectionManager.requestAbort();
    }

    public void eventConnectionError() {
        hdcamSettings.clearConnectedHdcams();
        connectionManager.requestAbort();
    }

    public void eventConnectionLost() {
        hdcamSettings.clearConnectedHdcams();
        connectionManager.requestAbort();
    }

    public ScreenResult eventUiUnregisterBase() {
        int baseNumber = hdcamSettings.getSelectedBaseNumber();
        // The base is recorded as being deregistered before unregistering, so
        // eventBaseDeregistered and the deregistration paths read this number rather than the
        // selected base.
        viewController.setDeregisteringBase((long) baseNumber);
        ModelInterface.getInstance().getCallInterface().unregister2Base();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Deregistration of every base: clears all settings, base and access point info, and
     * notifications, stops streaming, sets connection state 1, then finishes the hub list flow or
     * shows the initial screen.
     */
    public ScreenResult eventAllBaseDeregistered() {
        if (!hdcamSettings.isHubListMode()) {
            viewController.closeLiveView();
        }
        hdcamSettings.clearAllSettings();
        hdcamSettings.setInitialState(true);
        hdcamSettings.setHubRegistered(false);
        hdcamSettings.setPhoneRegistered(false);
        hdcamSettings.setStartMode(1);
        hdcamSettings.setSelectedCamera(-1);
        PhoneNotification.updateCallState(CALL_STATE.OUS);
        modelInterface.clearAllBaseInfo();
        modelInterface.clearAllWirelessApInfo();
        NotificationHelper.cancelAll(MyApplication.getInstance());
        viewController.invalidateMenu();
        if (connectionManager.isPlaying()) {
            connectionManager.stopStreaming();
        }
        hdcamSettings.clearConnectionInfo();
        modelInterface.clearModelInterfaceInfo();
        connectionManager.setViannaState(1);
        modelInterface.setUserSelectedBaseNumber(0);
        if (!hdcamSettings.hasHdcamRegistered()) {
            modelInterface.setInitial(true);
        }
        if (hdcamSettings.isHubListMode()) {
            viewController.finishHubDeregistration(true);
        } else {
            viewController.showInitialScreen();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Handles the end of one base's deregistration, using the base recorded by
     * eventUiUnregisterBase, not the currently selected one.
     */
    public ScreenResult eventBaseDeregistered() {
        if (!hdcamSettings.isHubListMode()) {
            viewController.dismissProgress();
        }
        int baseNumber = hdcamSettings.getDeregisteringBaseNumber();
        modelInterface.clearBaseInfo(baseNumber);
        hdcamSettings.removeBaseInfo(baseNumber);
        modelInterface.clearWirelessApInfoFromBaseNum(baseNumber);
        // Initial mode needs both no bases and no registered HD camera; otherwise the next base is
        // selected, even when no base remains but a camera is still registered.
        if (modelInterface.getBaseInfoCount(true) == 0 && !hdcamSettings.hasHdcamRegistered()) {
            modelInterface.setInitial(true);
            hdcamSettings.setInitialState(true);
            hdcamSettings.setHubRegistered(false);
            hdcamSettings.setPhoneRegistered(false);
            hdcamSettings.setStartMode(1);
            hdcamSettings.setSelectedCamera(-1);
            modelInterface.setUserSelectedBaseNumber(0);
        } else {
            hdcamSettings.setNeedsRefresh(true);
            hdcamSettings.selectNextBase();
            // The Wi-Fi change is posted to run after this event finishes, on the calling thread's
            // Looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ControlManager.getInstance().wifiStateChanged(true);
                }
            });
        }
        NotificationHelper.cancelNotifications(MyApplication.getInstance(), baseNumber);
        PhoneNotification.updateCallState(CALL_STATE.OUS);
        viewController.invalidateMenu();
        if (connectionManager.isPlaying()) {
            connectionManager.stopStreaming();
        }
        hdcamSettings.clearConnectionInfo();
        modelInterface.clearModelInterfaceInfo();
        connectionManager.setViannaState(1);
        if (hdcamSettings.isHubListMode()) {
            viewController.finishHubDeregistration(true);
        } else {
            viewController.showInitialScreen();
        }
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventDeregistrationFailed() {
        viewController.dismissProgress();
        if (hdcamSettings.isHubListMode()) {
            viewController.finishHubDeregistration(false);
        }
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiHubFirmwareUpdate() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiHubFirmwareUpdateResult() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiHubRename() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiHubRenameResult() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiShowMenu() {
        // The menu may not exist yet, so the selection is made only when the view has one.
        if (viewController.getNavigationMenu() != null) {
            viewController.getNavigationMenu().setSelection(1);
        }
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiHubTimeSetting() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventRequestLmsInfo() {
        try
        {
            // Request 655 is one of the codes whose error results isResponseHandled passes on
            // without stopping.
            commandSender.sendRequest(0, 655, null, null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public void onDisconnectOnChangeBase() {
        CameraLogger.logInfo("onDisconnectOnChangeBase()");
        // The base to connect to comes from the view's selection; the call state is reset with its
        // second flag false before the reconnect event fires.
        int baseNumber = (int) viewController.getSelectedBaseNumber();
        modelInterface.setBaseNumberToConnect(baseNumber);
        viewController.showStatusMessage(ErrorCode.S1_04, null);
        ControlManager.getInstance().getState().resetCallState(true, false);
        ConnectionEventHandler.getInstance().onEventHandled(UiEvent.CONNECT_ON_CHANGE_BASE);
    }

    @Override
    public void onConnectOnChangeBase() {
        CameraLogger.logInfo("onConnectOnChangeBase()");
        int baseNumber = (int) viewController.getSelectedBaseNumber();
        ScreenId viewKey = ViewManager.getInstance().getViewKey();
        // The last base is saved only from the home or hub selection screens, and it must be read
        // before the user-selected base is overwritten a few lines below.
        if (viewKey == ScreenId.START_HOME || viewKey == ScreenId.SELECT_HUB) {
            int userSelectedBaseNumber = modelInterface.getUserSelectedBaseNumber();
            hdcamSettings.saveLastBase(userSelectedBaseNumber, baseNumber);
        }
        connectionManager.resetConnectionSettings();
        modelInterface.setUserSelectedBaseNumber(baseNumber);
        modelInterface.setBaseNumberToConnect(baseNumber);
        modelInterface.changeSelectBase();
        hdcamSettings.clearConnectionInfo();
        hdcamSettings.clearConnectedHdcams();
        viewController.resetNavigation();
        viewController.getNavigationMenu().setSelection(0);
        hdcamSettings.setBaseChanging(true);
        hdcamSettings.setArmModeLoaded(false);
        hdcamSettings.setHmdectRunning(false);
        hdcamSettings.setArmStatus(null);
        ConnectionEventHandler handler = ConnectionEventHandler.getInstance();
        // The view stays on home only when home is ready, the state is HOME and the home or arm
        // mode screen is shown; otherwise, outside hub-list mode, home is shown.
        boolean stayOnHome = hdcamSettings.isHomeReady() && handler.getCurrentState().getScreenType() == ScreenResult.HOME
                && (viewController.getViewKey() == ScreenId.START_HOME
                || viewController.getViewKey() == ScreenId.HOME_ARM_MODE_SETTING);
        if (!hdcamSettings.isHubListMode() && !stayOnHome && viewController.getViewKey() != ScreenId.START_HOME) {
            viewController.showScreen(ScreenId.START_HOME);
        }
        // Pending events are dropped before the change-base start event, so old events do not
        // reach the new base.
        handler.resetEvents();
        handler.onEventHandled(UiEvent.CHANGE_BASE_STARTED);
    }

    public void eventRefreshRequired() {
        viewController.setRefreshRequired(true);
    }

    @Override
    public ScreenResult onStartAnsDevSettings() {
        viewController.showScreen(ScreenId.START_ANS_DEV_SETTINGS);
        return ScreenResult.ANSWERING_DEVICE;
    }

    /**
     * 転送電話番号設定画面を開始する.
     *
     * @return 画面遷移情報
     */
    @Override
    public ScreenResult onStartAnsDevEditTelnumber() {
        viewController.showScreen(ScreenId.START_ANS_DEV_TELNUMBER_EDIT);
        return ScreenResult.ANSWERING_DEVICE;
    }

    public ScreenResult eventUiThermostatLogin() {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onStartThermostatLocation() {
        viewController.showScreen(ScreenId.SETTING_THERMOSTAT_LOCATIONS);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartDeviceThermostat() {
        viewController.showScreen(ScreenId.SETTING_DEVICE_THERMOSTAT);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartThermostatAccount() {
        viewController.showScreen(ScreenId.SETTING_THERMOSTAT_ACCOUNT);
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiThermostatLogout() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiDial() {
        viewController.startEvent(UiEvent.START_DIAL);
        return ScreenResult.PHONE;
    }

    public ScreenResult eventUiResume()
    {
        // Only a stored Boolean.TRUE under killActivity triggers this; a missing extra casts to
        // null and is skipped.
        if ((Boolean) hdcamSettings.getExtra("killActivity") == Boolean.TRUE)
        {
            // With no bases but a registered HD camera the camera login activity is shown,
            // otherwise home.
            if (ModelInterface.getInstance().getBaseInfoCount(true) == 0
                    && HdCameraManager.getInstance().hasHdcamRegistered())
            {
                viewController.showHdcamLoginActivity();
            }
            else
            {
                viewController.showHome();
            }
            // Open camera activities are closed and home is shown again, after the choice above.
            if (viewController.hasCameraActivity())
            {
                viewController.closeHdcamActivities();
                viewController.showHome();
            }
            // The extra is cleared so this runs only once per kill.
            hdcamSettings.putExtra("killActivity", null);
        }
        return viewController.getHomeState();
    }

    public ScreenResult eventUiSensorList() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSensorDetail() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSensorEdit() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSensorDelete() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSceneList() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSceneEdit() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSceneDelete() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiScheduleList() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiScheduleEdit() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiScheduleDelete()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiEventLog() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiEventLogDetail() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiAlarmSetting() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiAlarmStop() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventStateMismatch() {
        CameraLogger.logErrorTrace("SecurityState mismatch! -> " + getScreenType());
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onVianaDisconnect() {
        connectionManager.disconnectViana();
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiUpdateView() {
        viewController.updateView();
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiInitialPhone() {
        ConnectionEventHandler.getInstance().onEventHandled(UiEvent.INITIAL_PHONE);
        return ScreenResult.HNC800_INITIAL;
    }

    @Override
    public ScreenResult onTabSelected(int tab) {
        // The tab is selected first; the result depends on whether the view then shows the camera
        // list.
        viewController.selectTab(tab);
        if (viewController.getViewKey() == ScreenId.CAMERA_LIST) {
            return ScreenResult.HNC800_CAMERA_LIST;
        }
        return ScreenResult.HOME;
    }

    public ScreenResult eventUiSubItemSelected(int item, int subItem) {
        viewController.selectSubItem(item, subItem);
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventTimerCanceled(TIMER_TYPE type) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventSecurityResultNotify(SecurityResult lastResult) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventSettingsNotificationUpdated(NotificationSettings notification) {
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Unlike the 30201 reply, the 31201 notify has no result check, and each part is stored only
     * when present, so a partial notify updates only its own part.
     */
    @Override
    public final ScreenResult onWebSocketNotify(WebSocketMessage message) {
        if (message != null) {
            int requestCode = message.getRequestCode();
            JSONObject json = message.getJson();
            if (31201 == requestCode && json != null) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("baseInformation")) {
                        JSONObject baseInformation = data.getJSONObject("baseInformation");
                        CameraSettings.getInstance().setBaseInformation(message.getDeviceId(), baseInformation);
                    }
                    if (data.has("cameraInformation")) {
                        JSONObject cameraInformation = data.getJSONObject("cameraInformation");
                        CameraSettings.getInstance().setCameraInformation(message.getDeviceId(), cameraInformation);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CameraLogger.logTrace("ntoify:31201, notify parse error.");
                }
            }
        }
        return ScreenResult.NOT_CHANGE;
    }

    public final ScreenResult eventCommandNotify(SecurityResult result) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiRequest(UiEvent uiEvent) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSearchText(String text) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onWifiConfigurations(List<WifiConfiguration> list) {
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Camera progress timeout: an open camera setting is closed without a dialog; otherwise the
     * connection is retried in the house or dropped outside, and dialog 10037 is shown.
     */
    @Override
    public ScreenResult onHdcamLimitProgressBarTimer(boolean inHouse) {
        CameraLogger.logInfo("[HDCAM]ProgressBar time out. inHouse:" + inHouse);
        if (viewController.isHdcamSettingShown()) {
            viewController.closeHdcamSetting();
        } else {
            if (inHouse) {
                connectionManager.reconnect();
                viewController.returnToCameraList();
            } else {
                connectionManager.executeDisconnect();
                int vianaConnectState = connectionManager.getVianaState();
                // Connection states 2 and 4 disconnect the remote session instead of returning to
                // the camera list.
                if (vianaConnectState == 2 || vianaConnectState == 4) {
                    connectionManager.disconnectViana();
                } else {
                    viewController.returnToCameraList();
                }
            }
            viewController.showErrorDialog(10037, "[HDCAM]PleaseWait time out");
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Advances the registration chain one stage per call; synchronized so two replies cannot
     * advance registrationStep at once. Exceptions propagate to the caller, which shows error 15.
     */
    protected synchronized void handleRegistrationResponse(JSONObject data)
            throws HdcamRequestManager.HdcamRequestException, JSONException
    {
        // A break with hasError still true ends in error 15, while the return statements below
        // skip that dialog.
        boolean hasError = true;
        switch (registrationStep)
        {
            case 0:
                CameraLogger.logTrace("HD camera registration process untreated.");
                hasError = false;
                break;
            case 1:
            {
                // ログイン要求
                String ownMacAddress = modelInterface.getOwnMacAddress();
                if (ownMacAddress == null)
                {
                    CameraLogger.logErrorTrace("MAC address obtained from the generalsettings DB is NULL!");
                    break;
                }
                int baseNO = hdcamSettings.getHdcamNumber();
                boolean isInitialSettingDone = hdcamSettings.isInitialSettingDone(baseNO);
                // The register body carries the phone's own MAC address and whether the camera
                // finished initial settings.
                JSONObject json = requestFactory.buildRegister(ownMacAddress, isInitialSettingDone);
                if (json == null)
                {
                    CameraLogger.logErrorTrace("JSONObject is null!");
                    break;
                }
                // The step advances before sending so the 10001 reply is handled as step 2; if the
                // send throws, the step has already moved.
                registrationStep = 2;
                retryCode = 0;
                HdcamRequestManager.getInstance().sendJsonCommand(10001, json);
                hasError = false;
                break;
            }
            case 2:
                if (data == null)
                {
                    CameraLogger.logErrorTrace("JSONObject is null!");
                    return;
                }
                // getInt throws when the reply lacks the number, ending the chain with error 15
                // through the caller.
                psnNotifyNumber = data.getInt("PSN-Notify-PSnum");
                registrationStep = 3;
                // The 10002 request has no body; its reply carries realm, nonce and algorithm for
                // step 3.
                HdcamRequestManager.getInstance().sendJsonCommand(10002, null);
                hasError = false;
                break;
            case 3:
            {
                // ダイジェスト認証要求
                if (data == null)
                {
                    CameraLogger.logErrorTrace("JSONObject is null!");
                    return;
                }
                ExtDeviceInfoEntry record = hdcamSettings.getSelectedHdcamRecord();
                if (record == null)
                {
                    CameraLogger.logErrorTrace("SecurityExtDeviceInfoData is null!");
                    break;
                }
                String realm = data.getString("realm");
                String nonce = data.getString("nonce");
                String uri = "sip:" + record.ipAddress + ";transport=udp;" + record.macAddress.replaceAll(":", "").toUpperCase(Locale.US);
                String algorithm = data.getString("algorithm");
                // Digest authentication uses the "POST" method with the number saved in step 2.
                JSONObject json = requestFactory.buildDigestAuth(realm, nonce, "POST", algorithm, uri, psnNotifyNumber);
                if (json == null)
                {
                    CameraLogger.logErrorTrace("JSONObject is null!");
                    break;
                }
                registrationStep = 4;
                HdcamRequestManager.getInstance().sendJsonCommand(10003, json);
                hasError = false;
                break;
            }
            case 4:
            {
                ExtDeviceInfoEntry record = hdcamSettings.getSelectedHdcamRecord();
                if (record == null)
                {
                    CameraLogger.logErrorTrace("SecurityExtDeviceInfoData is null!");
                    break;
                }
                boolean saveFailed = false;
                int registrationMode = hdcamSettings.getRegistrationMode();
                // Registration mode 2 skips saving; mode 3 saves with keepExisting, so the stored
                // record is kept.
                if (registrationMode != 2)
                {
                    if (!saveHdcamRecord(record.ipAddress, record.macAddress, registrationMode == 3))
                    {
                        CameraLogger.logErrorTrace("An unexpected error in the registration of the HD camera.(DB)");
                        saveFailed = true;
                    }
                }
                // The view is told registration finished even when saving failed, and error 15 is
                // then shown on top.
                viewController.onHdcamRegistered();
                hasError = saveFailed;
                break;
            }
            case 5:
                CameraLogger.logErrorTrace("An unexpected error in the registration of the HD camera.");
                break;
            default:
                hasError = false;
                break;
        }
        if (hasError)
        {
            viewController.showHdcamError(15);
        }
    }

    /**
     * Fills a stream request with the local IP address, ports and frame rate; a null object is
     * left untouched.
     */
    protected void putStreamInfo(JSONObject json, boolean isMultiCamera) {
        if (json == null) {
            return;
        }
        try {
            // A video port of -1 sets connection state 1 in the house and 2 outside before the
            // ports are written.
            if (connectionManager.getVideoPort() == -1) {
                int connectState = connectionManager.isInHouse() ? 1 : 2;
                connectionManager.setViannaState(connectState);
            }
            json.put("IPAddress", connectionManager.getLocalIpAddress());
            json.put("videoPort", connectionManager.getVideoPort());
            if (isMultiCamera) {
                // Multi-camera requests send soundPort -1, so audio is requested only for a single
                // camera.
                json.put("soundPort", -1);
                json.put("isMultiCamera", true);
            } else {
                json.put("soundPort", connectionManager.getAudioPort());
                json.put("isMultiCamera", false);
            }
            int cameraSpeed = connectionManager.getFrameRate();
            // cameraSpeed is added when the frame rate is known and removed otherwise, so a reused
            // object does not keep an old value; for example -1 removes the key.
            if (cameraSpeed != -1) {
                json.put("cameraSpeed", cameraSpeed);
                return;
            }
            json.remove("cameraSpeed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when an error has been shown and the caller should stop, false when the reply
     * should be processed; baseNum is compared with HTTP status 200 and connectionTransitionState
     * is reported as the request code.
     */
    @Override
    public boolean isResponseHandled(int baseNum, int houseMode, int connectionTransitionState, JSONObject hdcamBaseInfoObject, UiEvent uiEvent)
    {
        // Any status other than 200 drops the connection before deciding whether to show the error
        // text built from status and network state.
        if (200 != baseNum)
        {
            connectionManager.executeDisconnect();
            connectionManager.setConnecting(false);
            String TelState = callInterface.getTerminalState() == TERMINAL_STATE.OUS ? "OUS" : "INS";
            boolean WiFiState = connectionManager.isWifiApEnabled();
            boolean MobileState = connectionManager.isWifiConnected();
            String wifiStatus =
                    "Request:" + connectionTransitionState +
                            "\nHTTP Status Error:" + baseNum +
                            "\nMobile:" + connectionManager.isMobileConnected() +
                            " WiFi:" + MobileState +
                            "\nWiFi AP:" + WiFiState +
                            " TelState:" + TelState;
            // With the remote connection up, its retry stops and a fatal dialog is used; otherwise
            // a normal dialog.
            if (connectionManager.isVianaConnected())
            {
                connectionManager.stopVianaRetry();
                // Action state -5 and the hub deregistration screen suppress the dialog and return
                // false, though the connection is already dropped.
                if (hdcamSettings.getActionState() == -5)
                {
                    return false;
                }
                if (viewController.getViewKey() == ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB)
                {
                    return false;
                }
                viewController.showFatalErrorDialog(10001, wifiStatus);
            }
            else
            {
                if (hdcamSettings.getActionState() == -5)
                {
                    return false;
                }
                if (viewController.getViewKey() == ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB)
                {
                    return false;
                }
                viewController.showErrorDialog(10001, wifiStatus);
            }
            CameraLogger.logInfo("ERROR_HTTP_STATUS: " + String.valueOf(baseNum));
            return true;
        }

        int result = hdcamBaseInfoObject.optInt("result");
        CameraLogger.logInfo("RESPONSE_RESULT: " + String.valueOf(result));
        // Result 0 is success and always passes.
        if (result == 0)
        {
            return false;
        }
        if (hdcamSettings.getActionState() == -5)
        {
            return false;
        }
        if (viewController.getViewKey() == ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB)
        {
            return false;
        }
        // While the event handler blocks events, errors are passed on without a dialog.
        if (ConnectionEventHandler.getInstance().isEventBlocked())
        {
            return false;
        }
        // Transition states 5 and 6 skip the ignorable check, so their errors are always
        // classified below.
        if (connectionTransitionState != 5 && connectionTransitionState != 6
                && isIgnorableError(houseMode, connectionTransitionState, result, uiEvent))
        {
            return false;
        }
        switch (result)
        {
            case 1:
            {
                // In maintenance mode result 1 stops both maintenance timers and shows an alert
                // instead of a fatal dialog.
                if (hdcamSettings.isMaintenanceMode())
                {
                    CameraLogger.logInfo("Hub is busy in maintenance mode");
                    viewController.dismissProgress();
                    modelInterface.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE);
                    modelInterface.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_RANGE_CHECK);
                    viewController.showAlert(new ViewManager.AlertInfo(R.string.warning, R.string.error_string_08));
                    return true;
                }
                // Otherwise the remote session is disconnected through an event, or the local
                // session directly, before fatal dialog 10012.
                if (connectionManager.isVianaMode())
                {
                    viewController.sendEvent(UiEvent.VIANA_DISCONNECT);
                }
                else
                {
                    HdcamConnectionManager.getInstance().disconnectHmdect();
                }
                viewController.showFatalErrorDialog(10012, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (Busy)");
                return true;
            }
            case 2:
            {
                HdcamConnectionManager.getInstance().requestAbort();
                viewController.showFatalErrorDialog(10013, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (BBIC error)");
                return true;
            }
            case 100:
            {
                HdcamConnectionManager.getInstance().requestAbort();
                viewController.showFatalErrorDialog(10007, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (Other use)");
                return true;
            }
            case 110:
            {
                HdcamConnectionManager.getInstance().requestAbort();
                viewController.showFatalErrorDialog(10007, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (Resources freed)");
                return true;
            }
            case 401:
            {
                HdcamConnectionManager.getInstance().requestAbort();
                viewController.showFatalErrorDialog(10006, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (Not login)");
                return true;
            }
            case 900:
                // Result 900 moves to the deregistration screen and raises the exit-and-initialize
                // event.
                viewController.replaceScreen(ScreenId.DEREGISTRATION_INIT);
                ConnectionEventHandler.getInstance().onEventHandled(UiEvent.EXIT_AND_INITIALIZE_HMDECT);
                return true;
            case 10000:
            {
                HdcamConnectionManager.getInstance().requestAbort();
                viewController.showFatalErrorDialog(10002, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (Request sequence error)");
                return true;
            }
            case 10002:
            {
                HdcamConnectionManager.getInstance().requestAbort();
                viewController.showFatalErrorDialog(10002, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (JSON data error)");
                return true;
            }
            case 10003:
            {
                HdcamConnectionManager.getInstance().requestAbort();
                viewController.showFatalErrorDialog(10002, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (Fatal error)");
                return true;
            }
            default:
                // LMS 系のリクエストはエラーでも処理を終了させない
                if (connectionTransitionState == 648 || connectionTransitionState == 649 || connectionTransitionState == 655)
                {
                    return false;
                }
                switch (result)
                {
                    case 9000:
                    case 9001:
                    case 9002:
                    case 9003:
                    {
                        // An LMS error code of 0 is replaced by -1 before it is stored and shown.
                        int errorCode = HdCameraManager.getLmsErrorCode(hdcamBaseInfoObject);
                        if (errorCode == 0)
                        {
                            errorCode = -1;
                        }
                        String wifiStatus =
                                "Request:" + connectionTransitionState +
                                        "\nResult Error:" + result +
                                        " (LMS system error:" + errorCode + ")";
                        hdcamSettings.setLmsErrorCode(errorCode);
                        HdcamConnectionManager.getInstance().requestAbort();
                        viewController.showFatalErrorDialog(10021, wifiStatus);
                        return true;
                    }
                    case 9004:
                    {
                        HdcamConnectionManager.getInstance().requestAbort();
                        viewController.showFatalErrorDialog(10023, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (LMS payment overdue)");
                        return true;
                    }
                    case 9005:
                    {
                        HdcamConnectionManager.getInstance().requestAbort();
                        viewController.showFatalErrorDialog(10024, "Request:" + connectionTransitionState + "\nResult Error:" + result + " (LMS service outage)");
                        return true;
                    }
                    // Results not listed here are passed on without a dialog.
                    default:
                        return false;
                }
        }
    }

    public ScreenResult eventRequestPairDeviceInfo() {
        try
        {
            // Sends request 356 with no body; JSON failures are only printed.
            commandSender.sendRequest(0, 356, null, null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraRecordingList() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraRecordingPlay() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraRecordingDelete() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraSnapshot() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraSnapshotList() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraTalk() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraTalkEnd() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraZoom() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraPanTilt() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraNightMode() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraLullaby() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraTemperature() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraMotionDetect() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraSoundDetect() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraPrivacyMode() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraLed() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraTimeZone() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraFirmwareUpdate() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraFirmwareUpdateResult() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraRename() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraRestart() {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onHnc800InitialSetHdcam() {
        viewController.showScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
        return ScreenResult.HNC800_INITIAL;
    }

    @Override
    public ScreenResult onHnc800StartCameraSelectTop() {
        // Streams, camera settings and network retry state are cleared and the connection dropped
        // before the selection home is shown.
        NetworkController.getInstance().stopAllStreams();
        CameraSettings.getInstance().clearCameraSettings();
        NetworkController.getInstance().resetNetworkState();
        NetworkController.getInstance().clearNetworkRetry();
        HdcamConnectionManager.getInstance().executeDisconnect();
        viewController.showScreen(ScreenId.HNC800_START_CAMERA_SELECT_HOME);
        return ScreenResult.HNC800_CAMERA_LIST;
    }

    @Override
    public ScreenResult onHnc800StartConnectionSetting() {
        viewController.showScreen(ScreenId.HNC800_CONNECTION_SETTING);
        return ScreenResult.HNC800_CAMERA_LIST;
    }

    @Override
    public ScreenResult onHnc800SetupDeviceSelect() {
        viewController.showScreen(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
        return ScreenResult.INITIAL;
    }

    @Override
    public ScreenResult onBackToTopOnSettingResetDone() {
        // With no bases the initial event is sent; otherwise the control manager returns to home.
        if (modelInterface.getBaseInfoCount(true) <= 0) {
            viewController.sendEvent(UiEvent.INITIAL);
        }
        else {
            ControlManager.getInstance().onEventHandled(UiEvent.START_HOME_ON_SETTING_RESET_DONE);
        }
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiHdcamCountryRegion() {
        viewController.showScreen(ScreenId.HDCAM_COUNTRY_REGION);
        return ScreenResult.INITIAL;
    }

    @Override
    public ScreenResult onInitialSelect() {
        viewController.showScreen(ScreenId.INITIAL_SELECT);
        return ScreenResult.HNC800_INITIAL;
    }

    public ScreenResult eventUiHdcamSearchAgain()
    {
        viewController.showScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
        return ScreenResult.HNC800_INITIAL;
    }

    public ScreenResult eventUiBaseSearchFirst() {
        // The search count restarts at 0 before a new base search.
        hdcamSettings.setSearchCount(0);
        viewController.showScreen(ScreenId.BASE_SEARCH_FIRST);
        return ScreenResult.HNC800_INITIAL;
    }

    public ScreenResult eventUiHdcamSearchRetry() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiHdcamSearchCancel() {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onCameraSelect() {
        CameraLogger.logTrace("onCameraSelect() mViewKey = " + viewController.getViewKey());
        viewController.showScreen(ScreenId.CAMERA_SELECT);
        return ScreenResult.HNC800_CAMERA_LIST;
    }

    @Override
    public ScreenResult onHnc800SettingsFromHdcam() {
        viewController.showScreen(ScreenId.HNC800_SETTING_HDCAM_GENERAL);
        return ScreenResult.HNC800_HD_CAMERA;
    }

    public ScreenResult eventUiHdcamInfoUpdate() {
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * 録画日付一覧に遷移する。
     */
    public ScreenResult eventUiRecordingDateList() {
        viewController.showScreen(ScreenId.HNC800_HDCAM_RECORDING_DATE_LIST);
        return ScreenResult.HNC800_HD_CAMERA;
    }

    @Override
    public ScreenResult onSmartRecordingList() {
        viewController.showScreen(ScreenId.HNC800_SMART_RECORDING_LIST);
        return ScreenResult.HNC800_HD_CAMERA;
    }

    @Override
    public ScreenResult onSmartRecordingEditTrigger() {
        viewController.showScreen(ScreenId.HNC800_SMART_RECORDING_TRIGGER_EDIT);
        return ScreenResult.HNC800_HD_CAMERA;
    }

    @Override
    public ScreenResult onSmartRecordingAddTrigger() {
        viewController.showScreen(ScreenId.HNC800_SMART_RECORDING_TRIGGER_ADD);
        return ScreenResult.HNC800_HD_CAMERA;
    }

    public ScreenResult eventRequestDeviceDescription() {
        DeviceInfo device = hdcamSettings.getSelectedDevice();
        // The selected device's label is the MAC filter; with no selection the search runs with
        // null.
        String macAddress = device != null ? device.getLabel() : null;
        hdcamSettings.searchUpnpDevices("camera_landisk_desc.xml", macAddress, 10);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Handles a finished UPnP search: downloads descriptions from the found locations, marks
     * matching stored cameras connected and, when a check was requested, shows the lost camera
     * list.
     */
    @Override
    public ScreenResult onUpnpBackgroundSearchResult() {
        // Without a registered or pending HD camera the result is ignored.
        if (!hdcamSettings.hasHdcamRegistered() && !hdcamSettings.hasPendingHdcam()) {
            return ScreenResult.NOT_CHANGE;
        }
        CameraLogger.logInfo("eventUiUPnPBackgroundSearchResult");
        UpnpDeviceSearch ud = hdcamSettings.getUpnpDeviceSearch();
        List<String> hdcam = ud.getLocations();
        if (hdcam.size() > 0) {
            ud.downloadDevices(hdcam, new UpnpDeviceSearch.SearchCallback() {
                @Override
                public void onResult(UpnpDeviceSearch upnpDeviceSearch, boolean isInHouse) {
                    CameraLogger.logTrace("eventUiUPnPBackgroundSearchResult -> onUpnpSearchResult");
                    List<DeviceInfo> cameras = upnpDeviceSearch.getDevicesMatching("^KX-HNC.*");
                    // Devices count only when the SSID of the search matches the phone's current
                    // SSID; getWirelessSsid must not return null.
                    if (cameras.size() > 0 && modelInterface.getWirelessSsid().equals(upnpDeviceSearch.getSsid())) {
                        for (DeviceInfo hdcamDevice : cameras) {
                            ExtDeviceInfoEntry record = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(
                                    modelInterface.getAppContext().getContentResolver(),
                                    hdcamDevice.getLabel());
                            // Only cameras with a stored record are marked connected, by row id.
                            if (record != null) {
                                hdcamSettings.markConnectedHdcam(record.rowId);
                            }
                        }
                        // The found list is replaced only when a check was requested, so
                        // background searches do not change it.
                        if (hdcamSettings.isUpnpCheckRequested()) {
                            upnpCameraList.clear();
                            upnpCameraList.addAll(cameras);
                            showLostCameraList();
                        }
                        return;
                    }
                    // No match or an SSID mismatch shows the lost list, which does nothing unless
                    // a check was requested.
                    CameraLogger.logWarn("eventUiUPnPBackgroundSearchResult http error! or ssid mismatch!");
                    showLostCameraList();
                }
            });
        } else if (hdcamSettings.isUpnpCheckRequested()) {
            // With no locations the lost list is shown only for a requested check.
            showLostCameraList();
        }
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventVianaRequestHdcam() {
        int baseNO = hdcamSettings.getHdcamNumber();
        // Proceeds when the camera number is -1 or the relay is connected; any other state reports
        // -1.
        if (baseNO == -1 || connectionManager.isRelayConnected())
        {
            hdcamSettings.putExtra("getNumber", Integer.valueOf(baseNO));
            ExtDeviceInfoEntry savedHdcamData = hdcamSettings.getSelectedHdcamRecord();
            boolean isHomeApConnected = true;
            if (savedHdcamData != null) {
                // A camera with initial settings done but no stored IP address reports code 1 and
                // stops.
                if (hdcamSettings.isInitialSettingDone(baseNO)
                        && (savedHdcamData.ipAddress == null || savedHdcamData.ipAddress.equals("")))
                {
                    viewController.notifyHdcamResult(1);
                    return ScreenResult.NOT_CHANGE;
                }
                try {
                    // If the check throws, the access point counts as connected, and the server
                    // address is then set from the record.
                    isHomeApConnected = connectionManager.isHomeApConnected();
                } catch (HdcamRequestManager.CameraDisconnectedException e) {
                    e.printStackTrace();
                }
                if (isHomeApConnected) {
                    requestSender.setServerAddress(savedHdcamData.ipAddress);
                }
            }
            // Connected starts the registration chain at step 1; otherwise checkRegistration
            // decides. With no saved record the flag stays true.
            if (isHomeApConnected)
            {
                eventVianaRequestHdcamRetry();
            }
            else
            {
                checkRegistration();
            }
            return ScreenResult.NOT_CHANGE;
        }
        viewController.dismissProgress();
        CameraLogger.logErrorTrace("Invalid state.");
        viewController.notifyHdcamResult(-1);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onHdcamExit() {
        viewController.prepareExit();
        viewController.showScreen(ScreenId.HDCAM_EXIT);
        modelInterface.exitSystem();
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiExitSystem() {
        viewController.prepareExit();
        viewController.closeHdcamActivities();
        viewController.finishHdcamActivity();
        modelInterface.exitSystem();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Tears down the camera connection, setting connection state 1 before the view key is checked,
     * then returns to the camera selection home.
     */
    public ScreenResult eventHdcamDisconnected()
    {
        viewController.closeLiveView();
        if (connectionManager.isPlaying()) {
            connectionManager.stopStreaming();
        }
        hdcamSettings.clearConnectionInfo();
        modelInterface.clearModelInterfaceInfo();
        hdcamSettings.clearConnectedHdcams();
        connectionManager.setViannaState(1);
        switch (viewController.getViewKey())
        {
            case DISCONNECT_HMDECT:
                // With the remote connection still up it is closed and the state stays; otherwise
                // the camera list is shown directly.
                if (connectionManager.isVianaConnected())
                {
                    viewController.closeLiveView();
                    connectionManager.disconnectViana();
                    return ScreenResult.NOT_CHANGE;
                }
                viewController.returnToCameraList();
                return ScreenResult.HNC800_CAMERA_LIST;
            case BACK_HMDECT:
                CameraLogger.logInfo("BACK_HMDECT....");
                viewController.clearBackStack();
                viewController.resetActionBar();
                viewController.hideKeyboard();
                viewController.closeDrawer();
                viewController.invalidateMenu();
                break;
            default:
                break;
        }
        viewController.replaceScreen(ScreenId.HNC800_START_CAMERA_SELECT_HOME);
        viewController.dismissProgress();
        return ScreenResult.HNC800_CAMERA_LIST;
    }

    @Override
    public ScreenResult onHdcamDeregistration() {
        viewController.showScreen(ScreenId.HNC800_HDCAM_DEREGISTRATION);
        return ScreenResult.HNC800_HD_CAMERA;
    }

    @Override
    public ScreenResult onHdcamDeregistrationFromSetting() {
        viewController.showScreen(ScreenId.HNC800_HDCAM_DEREGISTRATION_FROM_SETTING);
        return ScreenResult.HNC800_HD_CAMERA;
    }

    public ScreenResult eventVianaRequestHdcamRetry() {
        // Step 1 is set before the call so handleRegistrationResponse builds and sends 10001; any
        // exception ends in error 15.
        registrationStep = 1;
        try
        {
            handleRegistrationResponse(null);
            return ScreenResult.NOT_CHANGE;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (HdcamRequestManager.HdcamRequestException e)
        {
            e.printStackTrace();
        }
        viewController.showHdcamError(15);
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventCheckChangePassword() {
        // Passes the code from resolveChangePasswordState (-1, 0, or the login send result) to the
        // view.
        int code = resolveChangePasswordState();
        viewController.notifyHdcamResult(code);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onVianaConnectHdcam()
    {
        // A reserved camera connection disconnects instead, marking the extra and action state -10
        // for the later reconnect.
        if (connectionManager.isConnectReserved(1))
        {
            CameraLogger.logInfo("eventVianaConnectHdcamBaseUnitConnected -> Disconnected (HD Camera Connect Reserve)");
            viewController.setHdcamConnecting(false);
            connectionManager.disconnectViana();
            hdcamSettings.putExtra("HdcamIsAfterDisconnectingConnect", Boolean.valueOf(true));
            hdcamSettings.setActionState(-10);
            return ScreenResult.NOT_CHANGE;
        }
        int vianaConnectState = connectionManager.getVianaState();
        String message;
        // Only connection states 0 and 4 proceed; any other state is logged and left unchanged.
        if (vianaConnectState == 0)
        {
            message = "eventVianaConnectHdcamVIANA_INITIAL -> vianaConnect";
        }
        else if (vianaConnectState == 4)
        {
            message = "eventVianaConnectHdcamVIANA_DISCONNECTED -> vianaConnect";
        }
        else
        {
            CameraLogger.logErrorTrace("eventVianaConnectHdcamConnectState mismatch! -> " + connectionManager.getVianaState());
            return ScreenResult.NOT_CHANGE;
        }
        CameraLogger.logInfo(message);
        viewController.setHdcamConnecting(false);
        // State 2 is set before the connect call, and the activity context is passed to the
        // connection manager first.
        connectionManager.setViannaState(2);
        connectionManager.setApplicationContext(viewController.getActivityContext());
        connectionManager.vianaConnect(2);
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventHmdectUnbind() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiInitialNext() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSelectCameraIndex(int index) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onSecurityResultFailed(SecurityResult lastResult) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onStartControlDevices(UiEvent event) {
        switch (event) {
            case START_SMART_PLUG:
                viewController.showScreen(ScreenId.SMART_PLUG);
                break;
            case START_SMART_PLUG_POWER:
                viewController.showScreen(ScreenId.SMART_PLUG_POWER);
                break;
            case START_SMART_PLUG_ALERT:
                viewController.showScreen(ScreenId.SMART_PLUG_ALERT);
                break;
            case START_CONTROL_DEVICES:
                viewController.showScreen(ScreenId.CONTROL_DEVICES);
                break;
            case START_THERMOSTAT_DEVICES:
                viewController.showScreen(ScreenId.CONTROL_THERMOSTAT_DEVICES);
                break;
            case START_THERMOSTAT_CONTROLLER:
                viewController.showScreen(ScreenId.CONTROL_THERMOSTAT_CONTROLLER);
                break;
            case START_SMART_SWITCH:
                viewController.showScreen(ScreenId.SMART_SWITCH);
                break;
            case START_FAN:
                viewController.showScreen(ScreenId.FAN);
                break;
            // The two skip cases replace the screen, set the elapsed seconds and raise an HTTP
            // request event; other unhandled events keep the state.
            case START_CONTROL_ANY_DEVICES:
                viewController.replaceScreen(ScreenId.CONTROL_DEVICES_SKIP);
                hdcamSettings.setElapsedSeconds(105);
                viewController.sendEvent(UiEvent.HTTP_REQUEST);
                break;
            case START_THERMOSTAT_ACCOUNT_GET:
                viewController.replaceScreen(ScreenId.CONTROL_DEVICES_SKIP_THERMOSTAT_ACCOUNT_GET);
                hdcamSettings.setElapsedSeconds(1201);
                viewController.sendEvent(UiEvent.HTTP_REQUEST);
                break;
            default:
                return ScreenResult.NOT_CHANGE;
        }
        return ScreenResult.SMART_PLUG;
    }

    public ScreenResult eventUiSelectName(String name) {
        return null;
    }

    @Override
    public ScreenResult onBleScanResults(List<android.bluetooth.le.ScanResult> list) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onUpnpBackgroundSearch(final boolean isTimerSearch)
    {
        String error;
        if (!hdcamSettings.hasHdcamRegistered() && !hdcamSettings.hasPendingHdcam())
        {
            error = "HD Camera not exist. UPnP Skip!";
        }
        else
        {
            if (ConnectionEventHandler.getInstance().getCurrentState().getScreenType() != ScreenResult.HNC800_INITIAL)
            {
                CameraLogger.logInfo("eventUiUPnPBackgroundSearch isFirst=" + isTimerSearch);
                UpnpDeviceSearch search = hdcamSettings.getUpnpDeviceSearch();
                // Old locations are cleared so the result handler reads only this search's
                // locations.
                search.setLocations(null);
                if (!search.searchUpnpWithCallback("camera_landisk_desc.xml", 20,
                        new UpnpDeviceSearch.SearchCallback() {
                            @Override
                            public void onResult(UpnpDeviceSearch upnpDeviceSearch, boolean inHouse)
                            {
                                CameraLogger.logTrace("eventUiUPnPBackgroundSearch -> onUpnpSearchResult");
                                // A timer search restarts the retry timer once the search
                                // finishes; every result raises the search-result event.
                                if (isTimerSearch)
                                {
                                    modelInterface.startTimer(TIMER_TYPE.HDCAM_UPNP_BACKGROUND_SEARCH_RETRY);
                                }
                                viewController.sendEvent(UiEvent.UPNP_BACKGROUND_SEARCH_RESULT);
                            }
                        }))
                {
                    // If the search cannot start, a timer search restarts the timer, while any
                    // other search raises the result event at once.
                    if (isTimerSearch)
                    {
                        modelInterface.startTimer(TIMER_TYPE.HDCAM_UPNP_BACKGROUND_SEARCH_RETRY);
                    }
                    else if (!isTimerSearch)
                    {
                        viewController.sendEvent(UiEvent.UPNP_BACKGROUND_SEARCH_RESULT);
                    }
                }
                return ScreenResult.NOT_CHANGE;
            }
            error = "State is initial. UPnP Skip!";
        }
        CameraLogger.logTrace(error);
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiThermostatList()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiThermostatEdit()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiThermostatMode()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiThermostatSchedule()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiFanSpeed()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiFanTimer()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSmartSwitchList()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSmartSwitchEdit()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSmartPlugSchedule()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSmartPlugRename()
    {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onHnc800SetupDeviceSelectHome() {
        viewController.showScreen(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
        return ScreenResult.HOME;
    }

    public final ScreenResult eventUiHdcamSettingList() {
        viewController.showScreen(ScreenId.HDCAMERAS_SETTING_LIST);
        return ScreenResult.HOME;
    }

    public ScreenResult eventUiHdcamSettingDetail() {
        return ScreenResult.NOT_CHANGE;
    }

    public final ScreenResult eventUiSecurityButton() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiQuickAccess() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiQuickAccessEdit() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiQuickAccessCamera() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiNotificationList() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiNotificationDetail() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiNotificationDelete() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiPushSetting() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiPushSettingResult() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiLocationSetting() {
        return ScreenResult.NOT_CHANGE;
    }

    public final ScreenResult eventUiGeofenceSetting() {
        return ScreenResult.NOT_CHANGE;
    }

    public final ScreenResult eventUiGeofenceArea() {
        return ScreenResult.NOT_CHANGE;
    }

    public final ScreenResult eventUiGeofenceEnter() {
        return ScreenResult.NOT_CHANGE;
    }

    public final ScreenResult eventUiGeofenceExit() {
        return ScreenResult.NOT_CHANGE;
    }

    public final ScreenResult eventUiGeofenceResult() {
        return ScreenResult.NOT_CHANGE;
    }

    public final ScreenResult eventUiGeofenceDelete() {
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Shows which stored cameras were not found: dialog 3004 when all were seen, 3005 with their
     * names stored under an extra; for example stored A and B with only A found lists B.
     */
    public void showLostCameraList()
    {
        // Only a requested check shows the dialog, so background searches stay silent.
        if (!hdcamSettings.isUpnpCheckRequested())
        {
            return;
        }
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_UPNP_BACKGROUND_SEARCH_RETRY);
        List<ExtDeviceInfoEntry> records = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind(
                modelInterface.getAppContext().getContentResolver(), 1, false);
        List<String> lostCameraList = new ArrayList<>();
        for (ExtDeviceInfoEntry record : records)
        {
            boolean flag = false;
            for (DeviceInfo camera : upnpCameraList)
            {
                // Matching compares the stored MAC address with each found camera's label; records
                // of device kind 1 are the ones checked.
                if (record.macAddress.equals(camera.getLabel()))
                {
                    flag = true;
                }
            }
            if (!flag)
            {
                lostCameraList.add(record.deviceName);
            }
        }
        if (lostCameraList.size() == 0)
        {
            viewController.showUpnpDialog(3004);
        }
        else
        {
            hdcamSettings.putExtra("hdn105HdcamApUpdateLostCameras", lostCameraList);
            viewController.showUpnpDialog(3005);
        }
    }

    public ScreenResult eventUiUpnpCameraCheck()
    {
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_UPNP_BACKGROUND_SEARCH_RETRY);

        // A fresh empty list is made before any search, so showLostCameraList never reads the
        // previous check's results.
        upnpCameraList = new ArrayList<>();

        UpnpDeviceSearch search = hdcamSettings.getUpnpDeviceSearch();

        // When a search is running, the request flag is set and the progress dialog 3003 shown so
        // that search's result ends in the lost list; otherwise the lost list is shown at once.
        if (shouldSkipUpnpSearch()) {
            if (search.isSearching()) {
                hdcamSettings.setUpnpCheckRequested(true);
                viewController.showUpnpDialog(3003);
            } else {
                showLostCameraList();
            }
            return ScreenResult.NOT_CHANGE;
        }
        viewController.showUpnpDialog(3003);
        search.setLocations(null);
        // The flag is set before the search starts so its result handler sees the check as
        // requested.
        hdcamSettings.setUpnpCheckRequested(true);
        search.searchUpnpWithCallback("camera_landisk_desc.xml", 20, new UpnpDeviceSearch.SearchCallback() {
            @Override
            public void onResult(UpnpDeviceSearch upnpDeviceSearch, boolean isInHouse) {
                CameraLogger.logTrace("eventUiUPnPBackgroundSearch -> onUpnpSearchResult");
                viewController.sendEvent(UiEvent.UPNP_BACKGROUND_SEARCH_RESULT);
            }
        });
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Skips when a search is running, no camera exists, or the state is INITIAL, checked in that
     * order; returns false only when none apply.
     */
    public boolean shouldSkipUpnpSearch()
    {
        String msg;
        if (hdcamSettings.getUpnpDeviceSearch().isSearching())
        {
            msg = "already exists. UPnP Skip!";
        }
        else if (!hdcamSettings.hasHdcamRegistered() && !hdcamSettings.hasPendingHdcam())
        {
            msg = "HD Camera not exist. UPnP Skip!";
        }
        else if (ConnectionEventHandler.getInstance().getCurrentState().getScreenType() != ScreenResult.INITIAL)
        {
            return false;
        }
        else
        {
            msg = "State is initial. UPnP Skip!";
        }
        CameraLogger.logTrace(msg);
        return true;
    }

    public ScreenResult eventUiCameraLostList() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraLostDelete() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraLostKeep() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiCameraLostRetry() {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiInitialSkip() {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onStartSmartControl(UiEvent uiEvent) {
        viewController.showScreen(ScreenId.SMART_CONTROL_MULTI_TRIGGER);
        return ScreenResult.SMART_CONTROL_MULTI_TRIGGER;
    }

    public final ScreenResult eventUiSelectIdentifier(String identifier) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onTextListReceived(List<String> list) {
        return null;
    }

    protected void scheduleDelayedExit(final boolean isAddHubFlow) {
        // After 2 seconds, on the calling thread's Looper, the relay settings are applied and
        // setTargetSsid is called once per home SSID, in list order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectionManager.setRelayServer(hdcamSettings.getRelayServer());
                connectionManager.configureHouseRelay(
                        hdcamSettings.getRelayServer(),
                        hdcamSettings.getRelayPort(),
                        hdcamSettings.getRelayUser(),
                        hdcamSettings.getRelayPassword(),
                        hdcamSettings.getRelayDomain(),
                        hdcamSettings.getStunServer(),
                        hdcamSettings.getStunPort());
                for (String s : hdcamSettings.getHomeSsidList(1)) {
                    connectionManager.setTargetSsid(s);
                }
                // Only the add-hub flow then shows and raises EXIT_HMDECT.
                if (isAddHubFlow) {
                    viewController.showScreen(ScreenId.EXIT_HMDECT);
                    viewController.sendEvent(UiEvent.EXIT_HMDECT);
                }
            }
        }, 2000L);
    }

    public ScreenResult eventUiInitialBack()
    {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiDialogResult(UiEvent uiEvent) {
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiDeleteIdentifier(String identifier) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onConnectionChanged(boolean connected) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onAddHub()
    {
        int connectType = hdcamSettings.getBaseConnectType();
        boolean isVisibleHdcamDetail = connectType == 5 || connectType == 2 || connectType == 3;
        boolean cameraConnection = hdcamSettings.isCameraConnected();
        boolean vianaConnected = connectionManager.isVianaConnected();

        // With camera detail shown, the live view closes and the add-hub screen replaces it,
        // disconnecting the remote session or the local one with house mode 4.
        if (isVisibleHdcamDetail)
        {
            viewController.closeLiveView();
            viewController.replaceScreen(ScreenId.ADD_HUB);
            if (vianaConnected)
            {
                connectionManager.disconnectViana();
            }
            else
            {
                hdcamSettings.setHouseMode(4);
                connectionManager.disconnectHmdect();
            }
        }
        else
        {
            // Otherwise the camera is disconnected, call state reset and init and search flags
            // cleared before the base search starts.
            if (cameraConnection)
            {
                viewController.setCameraConnected(false);
            }
            else
            {
                connectionManager.executeDisconnect();
            }
            ControlManager.getInstance().getState().resetCallState(true, true);
            ModelInterface.getInstance().setInit(false);
            ModelInterface.getInstance().setBaseSearched(false);

            viewController.showScreen(ScreenId.BASE_SEARCH_FIRST);
        }
        viewController.invalidateMenu();
        hdcamSettings.setBaseChanging(false);
        hdcamSettings.setNeedsRefresh(true);
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiBackPressed(UiEvent uiEvent) {
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onInitialSecurity() {
        return ScreenResult.HNC800_INITIAL;
    }

    @Override
    public ScreenResult onUpnpDeviceSearchResult(UiEvent uiEvent) {
        boolean success = uiEvent == UiEvent.UPNP_DEVICE_SEARCH_RESULT_SUCCESS;
        // A failed device search ends any pending MAC check, so a late 10013 reply is ignored.
        if (!success) {
            retryPending = false;
        }
        viewController.onUpnpDeviceSearchResult(success);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onSelectHub() {
        viewController.showScreen(ScreenId.SELECT_HUB);
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiMenuSelected(UiEvent uiEvent) {
        return ScreenResult.NOT_CHANGE;
    }

    /***********************************************
     * UI event (Hub List)
     ***********************************************/

    @Override
    public ScreenResult onHublistDeregistrationFromHub() {
        viewController.showScreen(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
        return ScreenResult.NOT_CHANGE;
    }

    public ScreenResult eventUiSettingTop() {
        return ScreenResult.NOT_CHANGE;
    }

    /** EXIT_HMDECT_FOR_HDCAM comes with the same view keys that onExitHmdect handles. */
    @Override
    public ScreenResult onExitHmdectForHdcam() {
        return onExitHmdect();
    }

    @Override
    public ScreenResult onExitHmdect() {
        // Progress is dismissed first; DISCONNECT, ABORT and INITIAL return via returnFromHmdect
        // without refreshing the menu.
        viewController.dismissProgress();
        switch (viewController.getViewKey()) {
            case DISCONNECT_HMDECT:
            case ABORT_HMDECT:
            case INITIAL_HMDECT:
                CameraLogger.logInfo("INITIAL_HMDECT....");
                hdcamSettings.setHmdectRunning(false);
                hdcamSettings.setHdcamStreaming(false);
                hdcamSettings.setBaseChanging(false);
                return returnFromHmdect();
            case SUSPEND_HMDECT:
                CameraLogger.logInfo("SUSPEND_HMDECT....");
                hdcamSettings.setHmdectRunning(false);
                connectionManager.executeDisconnect();
                viewController.closeHdcamActivities();
                viewController.finishHdcamActivity();
                break;
            case BACK_HMDECT:
                CameraLogger.logInfo("BACK_HMDECT....");
                hdcamSettings.setHmdectRunning(false);
                connectionManager.executeDisconnect();
                viewController.clearBackStack();
                viewController.clearCameraViews();
                viewController.resetActionBar();
                viewController.hideKeyboard();
                viewController.closeDrawer();
                break;
            case EXIT_HMDECT:
                CameraLogger.logInfo("EXIT_HMDECT....");
                hdcamSettings.setHmdectRunning(false);
                connectionManager.executeDisconnect();
                viewController.clearBackStack();
                viewController.clearCameraViews();
                // The maintenance check runs before the maintenance_mode extra is reset to FALSE.
                if (hdcamSettings.isMaintenanceMode()) {
                    viewController.finishWithEvent(UiEvent.MANTANANCE_MODE_EXIT);
                } else {
                    viewController.finishWithEvent(UiEvent.EXIT);
                }
                hdcamSettings.putExtra("maintenance_mode", Boolean.FALSE);
                break;
            default:
                return returnFromHmdect();
        }
        // Paths that break here read the home state before invalidating the menu and requesting a
        // refresh.
        ScreenResult result = viewController.getHomeState();
        viewController.invalidateMenu();
        hdcamSettings.setBaseChanging(false);
        hdcamSettings.setNeedsRefresh(true);
        return result;
    }

    // 登録解除中であればホームへ、それ以外はカメラ一覧へ戻る
    private ScreenResult returnFromHmdect() {
        // Action state -5 means deregistration from the hub is in progress.
        if (hdcamSettings.getActionState() == -5) {
            viewController.showScreen(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
            return ScreenResult.HOME;
        }
        return viewController.getCameraListState();
    }

    public ScreenResult eventUiHomeSecurityTop() {
        // The connection drops first; open camera activities close before the home security top
        // event.
        connectionManager.executeDisconnect();
        if (viewController.hasCameraActivity()) {
            viewController.closeHdcamActivities();
            viewController.showHome();
        }
        viewController.sendEvent(UiEvent.START_HOMESECURITY_TOP);
        return ScreenResult.HNC800_CAMERA_LIST;
    }

    public ScreenResult eventUiSettingLoginPassword() {
        viewController.showScreen(ScreenId.SETTING_LOGIN_PASSWORD);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartSensor() {
        viewController.showScreen(ScreenId.SENSOR);
        return ScreenResult.SENSOR;
    }

    @Override
    public ScreenResult onStartSensorAlert() {
        viewController.showScreen(ScreenId.SENSOR_ALERT);
        return ScreenResult.SENSOR_ALERT;
    }

    @Override
    public ScreenResult onStartSmartControlLegacy() {
        viewController.showScreen(ScreenId.SMART_CONTROL);
        return ScreenResult.SMART_CONTROL;
    }

    @Override
    public ScreenResult onStartSetting() {
        viewController.showScreen(ScreenId.DEVICE_SETTING);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartSettingArmDisarm() {
        viewController.showScreen(ScreenId.SETTING_ARM_DISARM_SETTING);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartDeviceSettingDeregistrationSelect() {
        viewController.showScreen(ScreenId.SETTING_DEREGISTRATION_SELECT);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartDeviceSettingSignalStrength() {
        viewController.showScreen(ScreenId.SETTING_SIGNAL_STRENGTH);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartDeviceSettingSignalStrengthCheck() {
        viewController.showScreen(ScreenId.SETTING_SIGNAL_CHECK);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartDeviceSettingDeviceSetting() {
        viewController.prepareSettingScreen();
        viewController.showScreen(ScreenId.SETTING_DEVICE_SETTING);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartDeviceSettingDeviceSettingChange() {
        viewController.showScreen(ScreenId.SETTING_DEVICE_CHANGE);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartSettingWifiSetting() {
        viewController.showScreen(ScreenId.SETTING_WIFI_SETTING);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartSettingSelectStartingWireless() {
        viewController.showScreen(ScreenId.SETTING_SELECT_STARTING_WIRELESS);
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onStartSettingStatusbarNotification() {
        viewController.showScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION);
        return ScreenResult.SETTING;
    }
}
