package com.zennolor.jp.apcpbdhdcam.security.controller;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ResultListener;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.WifiListener;
import com.zennolor.jp.apcpbdhdcam.model.OtherEventListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallEventListener;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneStateHandler;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.RequestDispatcher;
import com.zennolor.jp.apcpbdhdcam.security.network.WifiNetworkListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScreenChangeListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewCallback;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionEventHandler implements ResultListener,
        WifiListener, OtherEventListener, CallEventListener,
        ScreenChangeListener, WifiNetworkListener, ViewCallback {

    private HdcamConnectionManager hnc800Manager = HdcamConnectionManager.getInstance();
    private HdcamRequestManager hnc800NetworkManager = HdcamRequestManager.getInstance();
    private HdCameraManager baseUnit = HdCameraManager.getInstance();
    private static ConnectionEventHandler instance = null;
    private HandlerThread handlerThread = null;
    private Looper looper = null;
    private Handler handler = null;
    /**
     * State handlers are looked up by screen.
     */
    private HashMap<ScreenResult, TelephoneStateHandler> stateHandlers;
    private TelephoneStateHandler currentState;
    private ControlManager controlManager = ControlManager.getInstance();
    private NetworkController networkManager = NetworkController.getInstance();
    private DeviceRepository settings = DeviceRepository.getInstance();
    private RequestDispatcher connectionHelper = RequestDispatcher.getInstance();
    private ResourceControl resourceControl = ResourceControl.getInstance();
    private ViewManager screenManager = ViewManager.getInstance();
    private SecurityCallback securityCallback = new SecurityCallback();
    private SecurityObserver securityObserver = new SecurityObserver();
    private SecurityReceiver securityReceiver = new SecurityReceiver();
    private boolean connected = false;
    private boolean paused = false;
    private boolean restartScan = false;
    public UiEvent screen;
    private WebSocketData pendingMessage = null;

    /**
     * Holds the five values of one HTTP callback so they can travel through the message queue as
     * msg.obj. A Message carries only two int arguments besides obj.
     */
    private class HttpCallbackData {
        final int resultCode;
        final int requestType;
        final int category;
        final JSONObject body;
        final UiEvent command;

        public HttpCallbackData(int resultCode, int requestType, int category, JSONObject body, UiEvent command) {
            this.resultCode = resultCode;
            this.requestType = requestType;
            this.category = category;
            this.body = body;
            this.command = command;
        }
    }

    /**
     * Returns true when an HTTP reply must be treated as an error, false when processing may go
     * on. The order of checks matters: the status code is tested before the body, so a non-200
     * reply with a null body is reported as a status error.
     */
    private boolean handleHttpResponse(int resultCode, int requestType, int category, JSONObject body, UiEvent command){
        String logText;

        if( resultCode !=  HttpURLConnection.HTTP_OK ) {
            logText = "HTTP status error:" + resultCode;
            CameraLogger.logErrorTrace(logText);
            return true;
        }
        if(body == null){
            logText = "JSONObject is null!";
            CameraLogger.logErrorTrace(logText);
            return true;
        }

        // optInt yields 0 when "result" is missing or not a number, and 0 falls to the default
        // branch. A body without a result field therefore counts as success, not as an error.
        int result = body.optInt( "result" );
        CameraLogger.logInfo("A result of the response: " + String.valueOf(result));
        switch( result ){
            case 1:
            case 2:
            case 10000:
            case 10002:
                logText = "result error:" + result;
                CameraLogger.logErrorTrace(logText);
                return true;
            // The error log is written for 10003 in every category, even where the method then
            // returns false. For example, category 114 logs "result error:10003" and returns
            // false, while category 7 logs the same line and returns true.
            case 10003:
                logText = "result error:" + result;
                CameraLogger.logErrorTrace(logText);
                // categories 113, 114 and 115 do not treat this result as an error
                if( category == 113 || category == 114 ){
                    return false;
                }
                return category != 115;
            default:
                return false;
        }
    }

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static ConnectionEventHandler getInstance() {
        if (instance == null) {
            instance = new ConnectionEventHandler();
        }
        return instance;
    }

    /**
     * Creates the single worker thread that runs handleMessage, one message at a time and in queue
     * order. start() must come before getLooper(). On a thread that has not been started,
     * HandlerThread.getLooper() returns null and the Handler constructor would fail.
     */
    private void initHandlerThread() {

        handlerThread = new HandlerThread("securityControllerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();

        // The Handler is bound to the worker thread's looper, so every state method called below
        // runs on "securityControllerThread" and not on the caller's thread.
        handler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {

                // This stays NOT_CHANGE for every branch that does not assign nextView. That
                // covers the change-base notifications and the cases where a caught exception
                // interrupts the state call.
                ScreenResult nextView = ScreenResult.NOT_CHANGE;
                // A what value with no matching EventCode is dropped silently. Neither the state
                // lookup nor changeState runs, and nothing is logged.
                EventCode item = EventCode.fromCode(msg.what);

                if (item == null) {
                    return;
                }

                // The state is read again for every message, so a changeState made by the previous
                // message applies to this one.
                currentState = getCurrentState();

                // The screen is captured before dispatch. The start and end log lines can then
                // show the screen the event began on next to the view state after it.
                ScreenResult current = currentState.getCurrentScreen();

                CameraLogger.logTrace("[" + current + "]Event Start: "
                        + "   item = " + item + " view = "
                        + ViewManager.getInstance().getScreenState());

                switch (item) {

                case UI_INITIAL_SECURITY:
                    nextView = currentState.onInitialSecurity();
                    break;
                case UI_ADD_HUB:
                    nextView = currentState.onAddHub();
                    break;
                case UI_MAINTENANCE_MODE_FAN_PROFILES:
                    // If msg.obj is not a UiEvent, the ClassCastException is caught and nextView
                    // stays NOT_CHANGE. Most other branches cast msg.obj without a catch, so a
                    // wrong type there throws out of handleMessage.
                    try {
                        nextView = currentState.onMaintenanceModeFanProfiles((UiEvent) msg.obj);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case UI_SEARCH_AP:
                    nextView = currentState.onSearchAp();
                    break;
                case UI_SEARCH_ADD:
                    nextView = currentState.onSearchAdd();
                    break;
                case UI_SEARCH_REGIST:
                    nextView = currentState.onSearchRegist();
                    break;
                case UI_ABORT_BASE_REGIST:
                    nextView = currentState.onAbortBaseRegist();
                    break;
                case UI_SEARCH_BASE:
                    nextView = currentState.onSearchBase();
                    break;
                case UI_SELECT_HUB:
                    nextView = currentState.onSelectHub();
                    break;
                case UI_HUBLIST_DEREGISTRATION_FROM_HUB:
                    nextView = currentState.onHublistDeregistrationFromHub();
                    break;
                case UI_START_HOME:
                    nextView = currentState.onStartHome();
                    break;
                case UI_START_UP_CHANGE_PASSWORD:
                    nextView = currentState.onStartUpChangePassword();
                    break;
                case UI_START_DIAL:
                    nextView = currentState.onStartDial();
                    break;
                case UI_START_CAMERA_LIST:
                    nextView = currentState.onStartCameraList();
                    break;
                case UI_HOME: {
                    // The public field screen keeps the last UiEvent received for home or camera.
                    // It is set before the state handles the event.
                    screen = (UiEvent) msg.obj;
                    nextView = currentState.onHome((UiEvent) msg.obj);
                    break;
                }
                case UI_CAMERA: {
                    screen = (UiEvent) msg.obj;
                    CameraLogger.logTrace("[CAMERA_LOG] viewItem:"
                            + (UiEvent) msg.obj);
                    nextView = currentState.onCamera((UiEvent) msg.obj);
                    break;
                }
                case UI_START_SENSOR:
                    nextView = currentState.onStartSensor();
                    break;
                case UI_START_SENSOR_ALERT:
                    nextView = currentState.onStartSensorAlert();
                    break;
                case UI_START_CONTROL_DEVICES: {
                    UiEvent viewItem = (UiEvent) msg.obj;
                    CameraLogger.logTrace("[CONTROLS] viewItem:" + viewItem);
                    nextView = currentState.onStartControlDevices(viewItem);
                    break;
                }
                case UI_START_SMART_CONTROL:
                    // A data interface version below 200 takes the legacy path, which does not
                    // read msg.obj. Version 200 and above pass msg.obj on as a UiEvent.
                    if (settings.getDataInterfaceVersion() < 200) {
                        nextView = currentState.onStartSmartControlLegacy();
                    } else {
                        nextView = currentState.onStartSmartControl((UiEvent) msg.obj);
                    }
                    break;
                case UI_START_SETTING:
                    nextView = currentState.onStartSetting();
                    break;
                case UI_START_SETTING_ARM_DISARM:
                    nextView = currentState.onStartSettingArmDisarm();
                    break;
                case UI_START_DEVICE_SETTING_DEREGISTRATION_SELECT:
                    nextView = currentState.onStartDeviceSettingDeregistrationSelect();
                    break;
                case UI_START_DEVICE_SETTING_SIGNAL_STRENGTH:
                    nextView = currentState.onStartDeviceSettingSignalStrength();
                    break;
                case UI_START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK:
                    nextView = currentState.onStartDeviceSettingSignalStrengthCheck();
                    break;
                case UI_START_DEVICE_SETTING_DEVICE_SETTING:
                    nextView = currentState.onStartDeviceSettingDeviceSetting();
                    break;
                case UI_START_DEVICE_SETTING_DEVICE_SETTING_CHANGE:
                    nextView = currentState.onStartDeviceSettingDeviceSettingChange();
                    break;
                case UI_START_SETTING_WIFI_SETTING:
                    nextView = currentState.onStartSettingWifiSetting();
                    break;
                case UI_START_SETTING_SELECT_STARTING_WIRELESS:
                    nextView = currentState.onStartSettingSelectStartingWireless();
                    break;
                case UI_START_SETTING_STATUSBAR_NOTIFICATION:
                    nextView = currentState.onStartSettingStatusbarNotification();
                    break;
                case UI_START_SETTING_GENERAL:
                    nextView = currentState.onStartSettingGeneral();
                    break;
                case UI_START_SETTING_HDCAMERA_INTEGRATE:
                    nextView = currentState.onStartSettingHdcameraIntegrate();
                    break;
                case UI_START_SETTING_CONTRACT_NUMBER:
                    nextView = currentState.onStartSettingContractNumber();
                    break;
                case UI_START_SETTING_RESET:
                    nextView = currentState.onStartSettingReset();
                    break;
                case UI_DEREGISTRATION_MYDEVICE_START:
                    nextView = currentState.onDeregistrationMydeviceStart();
                    break;
                case UI_DEREGISTRATION_MYDEVICE_END_INITIALIZED:
                    nextView = currentState.onDeregistrationMydeviceEndInitialized();
                    break;
                case UI_DEREGISTRATION_MYDEVICE_END_SUCCESS:
                    nextView = currentState.onDeregistrationMydeviceEndSuccess();
                    break;
                case UI_DEREGISTRATION_MYDEVICE_ERROR:
                    nextView = currentState.onDeregistrationMydeviceError();
                    break;
                /*
                 * Telephone start
                 */
                case UI_START_TELEPHONE_MENU:
                    nextView = currentState.onStartTelephoneMenu();
                    break;
                case UI_START_TELEPHONE_CALL_BLOCK:
                    nextView = currentState.onStartTelephoneCallBlock();
                    break;
                case UI_START_TELEPHONE_CALL_BLOCK_SINGLE:
                    nextView = currentState.onStartTelephoneCallBlockSingle();
                    break;
                case UI_START_TELEPHONE_CALL_BLOCK_RANGE:
                    nextView = currentState.onStartTelephoneCallBlockRange();
                    break;
                case UI_START_TELEPHONE_CALL_BLOCK_EDIT:
                    nextView = currentState.onStartTelephoneCallBlockEdit();
                    break;
                case UI_START_TELEPHONE_MENU_SECOND:
                    nextView = currentState.onStartTelephoneMenuSecond();
                    break;
                case UI_START_TELEPHONE_EDIT:
                    nextView = currentState.onStartTelephoneEdit();
                    break;
                case UI_START_TELEPHONE_AREA_CODE:
                    nextView = currentState.onStartTelephoneAreaCode();
                    break;
                case UI_START_TELEPHONE_AOH_SETTING:
                    nextView = currentState.onStartTelephoneAohSetting();
                    break;
                case UI_START_TELEPHONE_HUB_PIN:
                    nextView = currentState.onStartTelephoneHubPin();
                    break;
                case UI_START_TELEPHONE_COUNTRY:
                    nextView = currentState.onStartTelephoneCountry();
                    break;
                case UI_START_ANSWERING_DEVICE:
                    nextView = currentState.onStartAnsweringDevice();
                    break;
                case UI_START_ANS_DEV_GREETING:
                    nextView = currentState.onStartAnsDevGreeting();
                    break;
                case UI_START_ANS_DEV_GREETING_RECORD:
                    nextView = currentState.onStartAnsDevGreetingRecord();
                    break;
                case UI_START_ANS_DEV_GREETING_CHECK:
                    nextView = currentState.onStartAnsDevGreetingCheck();
                    break;
                case UI_START_ANS_DEV_GREETING_PRE:
                    nextView = currentState.onStartAnsDevGreetingPre();
                    break;
                case UI_START_ANS_DEV_NEW_MSG_ALERT:
                    nextView = currentState.onStartAnsDevNewMsgAlert();
                    break;
                case UI_START_ANS_DEV_NEW_MSG_ALERT_OUTGOING:
                    nextView = currentState.onStartAnsDevNewMsgAlertOutgoing();
                    break;
                case UI_START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL:
                    nextView = currentState.onStartAnsDevNewMsgAlertOutgoingDetail();
                    break;
                case UI_START_ANS_DEV_EDIT:
                    nextView = currentState.onStartAnsDevEdit();
                    break;
                case UI_START_ANS_DEV_SETTINGS:
                    nextView = currentState.onStartAnsDevSettings();
                    break;
                case UI_START_ANS_DEV_EDIT_TELNUMBER:
                    nextView = currentState.onStartAnsDevEditTelnumber();
                    break;
                /*
                 * Telephone finish
                 */
                case UI_INITIAL_TO_DEVICE_PROFILES:
                    nextView = currentState.onInitialToDeviceProfiles();
                    break;
                case UI_START_THERMOSTAT_LOCATION:
                    nextView = currentState.onStartThermostatLocation();
                    break;
                case UI_START_DEVICE_THERMOSTAT:
                    nextView = currentState.onStartDeviceThermostat();
                    break;
                case UI_START_THERMOSTAT_ACCOUNT:
                    nextView = currentState.onStartThermostatAccount();
                    break;
                case UI_SETTING_MIMAMORI:
                    nextView = currentState.onSettingMimamori((UiEvent) msg.obj);
                    break;
                case UI_PRICE_PLAN_GET:
                    nextView = currentState.onPricePlanGet();
                    break;
                case UI_BACK_TO_TOP_ON_SETTING_RESET_DONE:
                    nextView = currentState.onBackToTopOnSettingResetDone();
                    break;
                // On BACK the state acts first and controlManager is told afterwards. On CLOSE
                // below, the order is reversed. Changing either order changes which side sees the
                // event first.
                case UI_BACK:
                    nextView = currentState.onBack();
                    controlManager.onEventHandled(UiEvent.BACK);
                    break;
                case UI_CLOSE:
                    controlManager.onEventHandled(UiEvent.CLOSE);
                    nextView = currentState.onClose();
                    break;
                case UI_GET_ALL_CAMERA_LIST:
                    nextView = currentState.onGetAllCameraList();
                    break;
                case UI_INITIAL_SELECT:
                    // Connection stage 1 selects the hub variant of the initial selection. Every
                    // other stage value uses the plain variant.
                    if (settings.getConnectionStage() == 1) {
                        nextView = currentState.onInitialSelectHub();
                    } else {
                    	nextView = currentState.onInitialSelect();
                    }
                    break;
                case UI_INITIAL_SET_HDCAM:
                    nextView = currentState.onInitialSetHdcam();
                    break;
                case UI_INITIAL_SET_HUB:
                    nextView = currentState.onInitialSetHub();
                    break;
                case UI_HDCAM_RESCAN:
                    nextView = currentState.onHdcamRescan();
                    break;
                case UI_HDCAM_OK:
                    nextView = currentState.onHdcamOk();
                    break;
                case UI_START_CAMERA_SELECT_TOP:
                    nextView = currentState.onStartCameraSelectTop();
                    break;
                case UI_CAMERA_SELECT:
                    nextView = currentState.onCameraSelect();
                    break;
                case UI_HDCAM_SETTING:
                    nextView = currentState.onHdcamSetting();
                    break;
                case UI_UPNP_DEVICE_SEARCH_TARGET:
                    nextView = currentState.onUpnpDeviceSearchTarget();
                    break;
                case UI_UPNP_DEVICE_SEARCH_RESULT:
                    nextView = currentState.onUpnpDeviceSearchResult((UiEvent) msg.obj);
                    break;
                case UI_UPNP_BACKGROUND_SEARCH:
                    // msg.obj must be a Boolean. Unboxing a null throws a NullPointerException.
                    nextView = currentState.onUpnpBackgroundSearch((boolean) msg.obj);
                    break;
                case UI_UPNP_BACKGROUND_SEARCH_RESULT:
                    nextView = currentState.onUpnpBackgroundSearchResult();
                    break;
                // Both event codes lead to the same state method.
                case UI_HDCAM_HD_CAMERA_SELECT: // fall through
                case HNC800_UI_HDCAM_HD_CAMERA_SELECT:
                    nextView = currentState.onHdcamHdCameraSelect();
                    break;
                case UI_SMART_RECORDING_ADD_TRIGGER:
                    nextView = currentState.onSmartRecordingAddTrigger();
                    break;
                case UI_SMART_RECORDING_EDIT_TRIGGER:
                    nextView = currentState.onSmartRecordingEditTrigger();
                    break;
                case UI_SMART_RECORDING_LIST:
                    nextView = currentState.onSmartRecordingList();
                    break;
                case UI_HDCAM_EXIT:
                    nextView = currentState.onHdcamExit();
                    break;
                case UI_MANTANANCE_MODE_EXIT:
                    nextView = currentState.onMaintenanceModeExit();
                    break;
                case UI_EXIT_HMDECT_FOR_HDCAM:
                    nextView = currentState.onExitHmdectForHdcam();
                    break;
                case UI_HDCAM_DEREGISTRATION:
                    nextView = currentState.onHdcamDeregistration();
                    break;
                case UI_HDCAM_DEREGISTRATION_FROM_SETTING:
                    nextView = currentState.onHdcamDeregistrationFromSetting();
                    break;
                case UI_HDCAMERAS_REMOTE_CONNECT: {
                    nextView = currentState.onHdcamerasRemoteConnect();
                    break;
                }
                case UI_HDCAMERAS_REMOTE_CONNECT_RELAY: {
                    nextView = currentState.onHdcamerasRemoteConnectRelay();
                    break;
                }
                case UI_HDCAMERAS_REMOTE_STOP: {
                    nextView = currentState.onHdcamerasRemoteStop();
                    break;
                }
                case HDCAMERAS_REMOTE_CONNECT_SUCCESS: {
                    nextView = currentState.onRemoteConnectSuccess();
                    break;
                }
                case HDCAMERAS_REMOTE_CONNECT_FAILED: {
                    // arg1 and arg2 are passed as they are, and msg.obj must be a non-null Integer
                    // for the third argument.
                    nextView = currentState.onRemoteConnectFailed(msg.arg1, msg.arg2,
                            ((Integer) msg.obj).intValue());
                    break;
                }
                case HDCAMERAS_REMOTE_CONNECT_FINISH: {
                    nextView = currentState.onRemoteConnectFinish();
                    break;
                }
                case UI_HDCAMERAS_REMOTE_CONNECT_START: {
                    nextView = currentState.onHdcamerasRemoteConnectStart();
                    break;
                }
                case UI_HDCAMERAS_SETTING_REMOTE_CONNECT_NEXT_VIEW: {
                    nextView = currentState.onHdcamerasSettingRemoteConnectNextView();
                    break;
                }
                case UI_CAMERA_RANGE_CONTROL: {
                    nextView = currentState.onCameraRangeControl(msg.obj);
                    break;
                }
                case UI_HDCAMERAS_START_HOME_RESET_SCREEN: {
                    nextView = currentState.onHdcamerasStartHomeResetScreen();
                    break;
                }
                case UI_HDCAMERAS_SEARCH_FIRST: {
                    nextView = currentState.onHdcamerasSearchFirst();
                    break;
                }
                case UI_HDCAMERAS_SETUP_DEVICE_SELECT_HOME: {
                    nextView = currentState.onHdcamerasSetupDeviceSelectHome();
                    break;
                }
                case TIMER_SCAN_TIMEOUT:
                    nextView = currentState.onScanTimeout();
                    break;
                case TIMER_SOFTAP_CONNECT_TIMEOUT:
                    nextView = currentState.onSoftApConnectTimeout();
                    break;
                case TIMER_SOFTAP_RESCAN_TIMEOUT:
                    nextView = currentState.onSoftApRescanTimeout();
                    break;
                case TIMER_NOTIFY_AP_INFO_TIMEOUT:
                    nextView = currentState.onNotifyApInfoTimeout();
                    break;
                case TIMER_SMART_PLUG_UPDATE:
                    nextView = currentState.onSmartPlugUpdateTimer();
                    break;
                case TIMER_CAMERA:
                    // msg.obj must be a TIMER_TYPE. The maintenance-mode timer below catches a
                    // wrong type, but this branch does not.
                    nextView = currentState.onCameraTimer((TIMER_TYPE) msg.obj);
                    break;
                case TIMER_SETTING_WAIT_PAIRING:
                    nextView = currentState.onSettingWaitPairingTimer();
                    break;
                case TIMER_SETTING_WAIT_REGISTER:
                    nextView = currentState.onSettingWaitRegisterTimer();
                    break;
                case TIMER_SETTING_WAIT_SIGNAL:
                    nextView = currentState.onSettingWaitSignalTimer();
                    break;
                case TIMER_SETTING_WAIT_FW_END:
                    nextView = currentState.onSettingWaitFwEndTimer();
                    break;
                case TIMER_NON_OPERATION:
                    nextView = currentState.onNonOperationTimer();
                    break;
                case UI_EXIT_HMDECT:
                    nextView = currentState.onExitHmdect();
                    break;
                case UI_EXIT_AND_INITIALIZE_HMDECT:
                    nextView = currentState.onExitAndInitializeHmdect();
                    break;
                case UI_EXIT_AND_NETWORK_INITIALIZE_HMDECT:
                    nextView = currentState.onExitAndNetworkInitializeHmdect();
                    break;
                case UI_BACK_GROUND:
                    nextView = currentState.onBackGround();
                    break;
                case TIMER_NON_OPERATION_BACKGROUND:
                    nextView = currentState.onNonOperationBackgroundTimer();
                    break;
                // The IN and OUT timers share one state method, and the flag tells them apart:
                // true for IN, false for OUT.
                case TIMER_LIMIT_PROGRESS_BAR_IN:
                    nextView = currentState.onLimitProgressBarTimer(true);
                    break;
                case TIMER_LIMIT_PROGRESS_BAR_OUT:
                    nextView = currentState.onLimitProgressBarTimer(false);
                    break;
                case TIMER_THERMOSTAT_SETTING:
                    nextView = currentState.onThermostatSettingTimer();
                    break;
                case TIMER_HDCAM_SCAN:
                    nextView = currentState.onHdcamScanTimer();
                    break;
                case TIMER_HDCAM_LIMIT_PROGRESS_BAR_IN:
                    nextView = currentState.onHdcamLimitProgressBarTimer(true);
                    break;
                case TIMER_HDCAM_LIMIT_PROGRESS_BAR_OUT:
                    nextView = currentState.onHdcamLimitProgressBarTimer(false);
                    break;
                case TIMER_HDCAM_LINK:
                    nextView = currentState.onHdcamLinkTimer();
                    break;
                case TIMER_SOFTAP_MAINTENANCE_MODE:
                    try {
                        nextView = currentState.onSoftApMaintenanceModeTimer((TIMER_TYPE) msg.obj);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case UI_START_FW_UPDATE_CONFRIM:
                    nextView = currentState.onStartFwUpdateConfirm();
                    break;
                case UI_PAUSE_FW_UPDATE_CONFRIM:
                    nextView = currentState.onPauseFwUpdateConfirm();
                    break;
                case UI_STOP_FW_UPDATE_CONFRIM:
                    nextView = currentState.onStopFwUpdateConfirm();
                    break;
                case UI_DEVICE_UPDATE_NODE_LIST:
                    nextView = currentState.onDeviceUpdateNodeList();
                    break;
                case UI_HDCAM_REGIST:
                    nextView = currentState.onHdcamRegist();
                    break;
                case UI_HDCAM_LOGIN_CHECK:
                    nextView = currentState.onHdcamLoginCheck();
                    break;
                case UI_HDCAMERAS_BS_BACKGROUND_SEARCH: {
                    nextView = currentState.onBsBackgroundSearch();
                    break;
                }
                case UI_HDCAMERAS_BS_BACKGROUND_SEARCH_RESULT: {
                    nextView = currentState.onBsBackgroundSearchResult();
                    break;
                }
                case UI_HDCAMERAS_BS_BACKGROUND_SEARCH_MANUAL: {
                    nextView = currentState.onBsBackgroundSearchManual();
                    break;
                }
                // The order is handleStateTransition, then notifyCallState, then the state's own
                // callback. The state therefore runs after the transition has been applied.
                // nextView is never set here, so changeState receives NOT_CHANGE and any return
                // value of onBaseConnectChanged is dropped.
                case NOTIFY_CHANGE_BASE_CONNECT: {
                    int before = msg.arg1;
                    int after = msg.arg2;
                    CameraLogger.logInfo("接続状況:" + before + "->" + after);
                    handleStateTransition(before, after);
                    notifyCallState();
                    currentState.onBaseConnectChanged(before, after);
                    break;
                }
                // The change-base notifications below only call the state. The screen does not
                // change.
                case NOTIFY_DISCONNECT_ON_CHANGE_BASE:
                    CameraLogger.logInfo("[Change Base] disconnect");
                    currentState.onDisconnectOnChangeBase();
                    break;
                case NOTIFY_CONNECT_ON_CHANGE_BASE:
                    CameraLogger.logInfo("[Change Base] connect");
                    currentState.onConnectOnChangeBase();
                    break;
                case NOTIFY_CHANGE_BASE_STARTED:
                    CameraLogger.logInfo("[Change Base] started");
                    currentState.onChangeBaseStarted();
                    break;
                case NOTIFY_CHANGE_BASE_CONNECT_INITIAL:
                    CameraLogger.logInfo("[Base connect]ネットワーク変更：初期設定中");
                    notifyCallState();
                    break;
                case NOTIFY_CHANGE_BASE_CONNECT_INITIAL_COMP:
                    CameraLogger.logInfo("[Base connect]ネットワーク変更：初期設定完了");
                    // [Base connect] call initialNetwork() when the connect status is initialized
                    notifyCallState();
                    // initialNetwork runs only after the call state has been reported.
                    networkManager.initialNetwork();
                    break;
                case WIFI_CONNECT_SOFTAP: {

                    nextView = currentState.onWifiConnectSoftAp();
                    break;
                }
                case WIFI_NOTIFY_AP_INFO: {
                    // WiFiの接続先変更通知
                    nextView = currentState.onWifiNotifyApInfo();
                    break;
                }
                case WIFI_SCAN_RESULT_AP: {
                    // msg.obj is converted by toScanResults before the state sees it. The state
                    // receives the converted list, not the raw object.
                    List<ScanResult> ssidList = toScanResults(msg.obj);
                    nextView = currentState.onWifiScanResultAp(ssidList);
                    break;
                }
                // A JSONException from the state is caught here, and nextView then stays
                // NOT_CHANGE.
                case HTTP_REQUEST: {
                    try {
                        nextView = currentState.onHttpRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case HTTP_REQUEST_WITH_VIEW_ITEM: {
                    try {
                        UiEvent command = (UiEvent) msg.obj;
                        nextView = currentState.onHttpRequestWithViewItem(command);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case HTTP_CALLBACK:
                    // msg.obj must be an HttpCallbackData here. The reply goes through
                    // handleResponse rather than straight to the state.
                    HttpCallbackData callbackHolder = (HttpCallbackData) msg.obj;
                    nextView = handleResponse(callbackHolder.resultCode, callbackHolder.requestType, callbackHolder.category,callbackHolder.body, callbackHolder.command);
                    break;
                case HTTP_WEB_API_CALLBACK: {
                    HttpRequest httpRequest = (HttpRequest) msg.obj;
                    nextView = currentState.onWebApiCallback(httpRequest);
                    break;
                }
                case WEBSOCKET_CONNECT: {
                    nextView = currentState.onWebSocketConnect();
                    break;
                }
                // No state handler runs for this event, and the screen never changes. If
                // handlePendingMessage returns true, the request is held back rather than sent. It
                // is sent directly only when that call returns false.
                case WEBSOCKET_REQUEST: {
                    WebSocketData data = (WebSocketData) msg.obj;
                    nextView = ScreenResult.NOT_CHANGE;
                    if (handlePendingMessage(data)) {
                        // still wait for response from WEBSOCKET_CALLBACK
                        CameraLogger.logTrace("Wait for response. stack request is " + data.toString());
                    } else {
                        connectionHelper.requestWebSocketChecked(data);
                    }
                    break;
                }
                case WEBSOCKET_CALLBACK: {
                    WebSocketMessage event = (WebSocketMessage) msg.obj;
                    nextView = currentState.onWebSocketCallback(event);
                    // The state sees the callback before flushPendingMessage runs. Any request
                    // held back under WEBSOCKET_REQUEST is released only after the current
                    // response has been handled.
                    flushPendingMessage(event);
                    break;
                }
                case WEBSOCKET_NOTIFY: {
                    nextView = currentState.onWebSocketNotify((WebSocketMessage) msg.obj);
                    break;
                }
                case WEBSOCKET_TERMINATE: {
                    nextView = currentState.onWebSocketTerminate();
                    break;
                }
                case WEBSOCKET_SSL_ERROR: {
                    // msg.obj must be a String here. The same holds for the MAC address in the
                    // deregistration, delete filter and BS disconnect cases.
                    String address = (String) msg.obj;
                    nextView = currentState.onWebSocketSslError(address);
                    break;
                }
                case WEBSOCKET_DEREGISTRATION: {
                    String macAddress = (String) msg.obj;
                    nextView = currentState.onWebSocketDeregistration(macAddress);
                    break;
                }
                case WEBSOCKET_DELETE_FILTER: {
                    String macAddress = (String) msg.obj;
                    nextView = currentState.onWebSocketDeleteFilter(macAddress);
                    break;
                }
                case ACCOUNT_LOGIN: {
                    nextView = currentState.onAccountLogin();
                    break;
                }
                case ACCOUNT_LOGOUT: {
                    nextView = currentState.onAccountLogout();
                    break;
                }
                case VIANA_CONNECT:
                    nextView = currentState.onVianaConnect();
                    break;
                case VIANA_DISCONNECT:
                    nextView = currentState.onVianaDisconnect();
                    break;
                case VIANA_GET_DEVICE_INFO:
                    nextView = currentState.onVianaGetDeviceInfo();
                    break;
                // arg1 carries the request id and arg2 the result code. The pair is routed through
                // handleResult rather than to the state directly.
                case VIANA_REQ_CALLBACK: {
                    int requestId = msg.arg1;
                    int resultCode = msg.arg2;
                    nextView = handleResult(requestId, resultCode);
                    break;
                }
                case VIANA_CONNECT_HDCAM:
                    nextView = currentState.onVianaConnectHdcam();
                    break;
                // The state's return value is ignored for the four phone events. The next screen
                // is always PHONE.
                case UI_PHONE_INCOMING_RECEIVED:
                    currentState.onPhoneIncomingReceived();
                    nextView = ScreenResult.PHONE;
                    break;
                case UI_PHONE_NOTIFY_CALL_LOG:
                    currentState.onPhoneNotifyCallLog();
                    nextView = ScreenResult.PHONE;
                    break;
                case UI_PHONE_NOTIFY_TAM:
                    currentState.onPhoneNotifyTam();
                    nextView = ScreenResult.PHONE;
                    break;
                case UI_PHONE_CALL_PRIVILEGED_EVENT:
                    currentState.onPhoneCallPrivilegedEvent();
                    nextView = ScreenResult.PHONE;
                    break;
                case TELEPHONE_STATE_IDLE:
                    nextView = currentState.onTelephoneStateIdle();
                    break;
                case TELEPHONE_STATE_RINGING:
                    nextView = currentState.onTelephoneStateRinging();
                    break;
                case TELEPHONE_STATE_OFFHOOK:
                    nextView = currentState.onTelephoneStateOffhook();
                    break;
                case TIMER_SOFTAP_TIMEOUT: {
                    nextView = currentState.onSoftApTimeout();
                    break;
                }
                case TIMER_SOFTAP_STARTSCAN_TIMEOUT: {
                    nextView = currentState.onSoftApStartScanTimeout();
                    break;
                }
                case HTTP_DOWNLOAD_XML_SERVER_MAINTENANCE: {
                    nextView = currentState.onDownloadXmlServerMaintenance();
                    break;
                }
                case UI_HDCAMERAS_GET_RECORD_IMAGE: {
                    nextView = currentState.onGetRecordImage();
                    break;
                }
                case NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_START: {
                    // msg.obj must be an Object array with a String at index 0 and a Boolean at
                    // index 1. Any other shape throws during the casts.
                    String jsonStr = (String)((Object[])msg.obj)[0];
                    boolean isFlashvars = (boolean)((Object[])msg.obj)[1];
                    nextView = currentState.onFirmwareUpdateStart(jsonStr, isFlashvars);
                    break;
                }
                case NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_UPDATE: {
                    // msg.obj must be an UpdateStatus. Progress and finish use the same payload
                    // type.
                    UpdateStatus updateStatus = (UpdateStatus)msg.obj;
                    nextView = currentState.onFirmwareUpdateProgress(updateStatus);
                    break;
                }
                case NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_FINISH: {
                    UpdateStatus updateStatus = (UpdateStatus)msg.obj;
                    nextView = currentState.onFirmwareUpdateFinish(updateStatus);
                    break;
                }
                case UI_HDCAMERAS_RESOURCE_FORCED_CLEAR: {
                    String uuid = (String)msg.obj;
                    nextView = currentState.onResourceForcedClear(uuid);
                    break;    
                }
                case TIMER_BROADCAST_SEARCH_TIMEOUT: {
                    nextView = currentState.onBroadcastSearchTimeout();
                    break;    
                }
                case TIMER_HDCAMERAS_LIMIT_PROGRESS_BAR_IN:{
                    nextView = currentState.onHdcamerasLimitProgressBarTimer(true);
                    break;
                }

                case TIMER_HDCAMERAS_LIMIT_PROGRESS_BAR_OUT:{
                    nextView = currentState.onHdcamerasLimitProgressBarTimer(false);
                    break;
                }

                case UI_HDCAMERAS_BS_DISCONNECT:{
                    String macAddress = (String) msg.obj;
                    nextView = currentState.onBsDisconnect(macAddress);
                    break;
                }
                case HNC800_UI_INITIAL_SET_HDCAM:
                    nextView = currentState.onHnc800InitialSetHdcam();
                    break;
                case HNC800_UI_START_CAMERA_SELECT_TOP:
                    nextView = currentState.onHnc800StartCameraSelectTop();
                    break;
                case HNC800_UI_START_CONNECTION_SETTING:
                    nextView = currentState.onHnc800StartConnectionSetting();
                    break;
                // This callback uses the hnc800 HttpRequest type, which differs from the one in
                // HTTP_WEB_API_CALLBACK. Posting the wrong one throws a ClassCastException.
                case HNC800_HTTP_WEB_API_CALLBACK: {
                    com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest httpRequest =
                            (com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest) msg.obj;
                    nextView = currentState.onHnc800WebApiCallback(httpRequest);
                    break;
                }
                case HNC800_UI_HDCAMERAS_SETUP_DEVICE_SELECT:
                    nextView = currentState.onHnc800SetupDeviceSelect();
                    break;
                case HNC800_UI_HDCAMERAS_SETUP_DEVICE_SELECT_HOME:
                    nextView = currentState.onHnc800SetupDeviceSelectHome();
                    break;
                case HNC800_UI_SETTINGS_FROM_HDCAM:
                    nextView = currentState.onHnc800SettingsFromHdcam();
                    break;
                case HNC800_VPQ_REQUEST_CALLBACK: {
                    // msg.obj must be a non-null Integer, because it is unboxed to an int.
                    int requestId = (Integer)msg.obj;
                    nextView = currentState.onHnc800VpqRequestCallback(requestId);
                    break;
                }
                case UI_HDCAM18_SEARCH_FIRST:
                    nextView = currentState.onHdcam18SearchFirst();
                    break;
                case UI_HDCAM18_SOFTAP_GET_WIFI_INFO :
                    nextView = currentState.onHdcam18SoftApGetWifiInfo();
                    break;
                case UI_HDCAMERAS_DIGA_SEARCH:
                    nextView = currentState.onDigaSearch();
                    break;
                case UI_HDCAMERAS_DIGA_REGISTER:                      
                    nextView = currentState.onDigaRegister();
                    break;
                case UI_HDCAMERAS_DIGA_REGIST_CAMERAMODE:
                    nextView = currentState.onDigaRegistCameraMode();
                    break;
                case UI_HDCAMERAS_DIGA_REGIST_EXECUTE:
                    nextView = currentState.onDigaRegistExecute();
                    break;
                case UI_HDCAMERAS_DIGA_SET_TRANSFERMODE:
                    nextView = currentState.onDigaSetTransferMode();
                    break;
                case UI_HDCAMERAS_DIGA_DEREGISTER:
                    nextView = currentState.onDigaDeregister();
                    break;
                case UI_HDCAMERAS_DIGA_INITIAL_START:
                    nextView = currentState.onDigaInitialStart();
                    break;
                case UI_HDCAMERAS_DIGA_INITIAL_END:
                    nextView = currentState.onDigaInitialEnd();
                    break;
                case TIMER_DIGA_REGISTRATION_TIMEOUT:
                    nextView = currentState.onDigaRegistrationTimeout();
                    break;
                case UI_HDCAMERAS_DROPBOX_GET_ACCOUNT_INFO:
                    nextView = currentState.onDropboxGetAccountInfo();
                    break;
                case UI_HDCAMERAS_DROPBOX_GET_LOGIN_URL:
                    nextView = currentState.onDropboxGetLoginUrl();
                    break;
                case UI_HDCAMERAS_DROPBOX_SET_AUTH_CODE:
                    nextView = currentState.onDropboxSetAuthCode();
                    break;
                case UI_HDCAMERAS_DROPBOX_SET_TRANSFERMODE:
                    nextView = currentState.onDropboxSetTransferMode();
                    break;
                case UI_HDCAMERAS_DROPBOX_DELETE_ACCOUNT:
                    nextView = currentState.onDropboxDeleteAccount();
                    break;
                case UI_HDCAMERAS_DROPBOX_GET_ACCESS_TOKEN:
                    nextView = currentState.onDropboxGetAccessToken();
                    break;
                case UI_HDN105_UPNP_BACKGROUND_SEARCH_MANUAL: {
                    nextView = currentState.onHdn105UpnpBackgroundSearchManual();
                    break;
                }
                case BT_INITIAL_SCAN:
                    nextView = currentState.onBtInitialScan();
                    break;
                case INITIAL_BT_INITIAL_SETUP:
                    nextView = currentState.onBtInitialSetup();
                    break;
                case INITIAL_BT_DISCONNECT:
                    nextView = currentState.onBtDisconnect();
                    break;
                case TIMER_HDCAM18_BT_INITIAL_SCAN_TIMEOUT:
                    nextView = currentState.onBtInitialScanTimeout();
                    break;
                case TIMER_HDCAM_BT_INITIAL_SETUP_BT_TIMEOUT:
                    nextView = currentState.onBtInitialSetupTimeout();
                    break;
                // The three GATT server timeout codes are handled the same way.
                case TIMER_HDCAM18_BT_REQUEST_40004_GATT_SERVER_TIMEOUT:
                case TIMER_HDCAM18_BT_REQUEST_40003_GATT_SERVER_TIMEOUT:
                case TIMER_HDCAM_BT_REQUEST_GATT_SERVER_TIMEOUT:
                    nextView = currentState.onGattServerTimeout();
                    break;
                case BT_SELECTED:
                    // The device is read from ViewManager, not from the message, so it must be set
                    // there before BT_SELECTED is sent.
                    nextView = currentState.onBtSelected(screenManager.getBluetoothDevice());
                    break;
                case BT_INITIAL_CONNECT:
                    nextView = currentState.onBtInitialConnect();
                    break;
                case TIMER_HDCAM18_BT_INITIAL_CONNECT_TIMEOUT:
                    nextView = currentState.onBtInitialConnectTimeout();
                    break;
                case BT_GET_MTU_SIZE:
                    nextView = currentState.onBtGetMtuSize();
                    break;
                case TIMER_HDCAM18_BT_INITIAL_GET_MTU:
                    nextView = currentState.onBtGetMtuTimeout();
                    break;
                case BT_GET_INFO_GATT:
                    nextView = currentState.onBtGetInfoGatt();
                    break;
                case TIMER_HDCAM18_BT_INITIAL_GET_INFO_GATT_TIMEOUT:
                    nextView = currentState.onBtGetInfoGattTimeout();
                    break;
                case HTTP_CLOUD_WEB_API_REQUEST: {
                    ApiResult result = (ApiResult) msg.obj;
                    nextView = currentState.onCloudWebApiRequest(result);
                    break;
                }
                // Cloud callbacks carry the cloud API HttpRequest type, which is distinct from the
                // other two HttpRequest classes used in this switch.
                case HTTP_CLOUD_WEB_API_CALLBACK: {
                    com.zennolor.jp.apcpbdhdcam.cloud.api.model.HttpRequest httpRequest =
                            (com.zennolor.jp.apcpbdhdcam.cloud.api.model.HttpRequest) msg.obj;
                    nextView = currentState.onCloudWebApiCallback(httpRequest);
                    break;
                }
                case CLOUD_SERVICE_ACCOUNT_REGISTER:
                {
                    // The raw List cast is not checked element by element. A non-String element
                    // fails only where it is later read as a String.
                    List<String> list = (List) msg.obj;
                    nextView = currentState.onCloudServiceAccountRegister(list);
                    break;
                }
                case DL_RECORD_REQUEST:
                {
                    nextView = currentState.onDlRecordRequest();
                    break;
                }
                case DL_RECORD_CANCEL:
                {
                    nextView = currentState.onDlRecordCancel();
                    break;
                }

                // This covers a code that EventCode knows but this switch has no case for. It
                // returns early, so neither changeState nor the "Event End" log runs.
                default:
                    CameraLogger.logErrorTrace("Illegal what:" + item);
                    return;
                }

                // This runs for every handled case, including those that leave nextView at
                // NOT_CHANGE.
                changeState(nextView);

                // This line is logged only when the event reached changeState.
                CameraLogger.logTrace("[" + current + "]Event End  : "
                        + "   item = " + item + " view = "
                        + ViewManager.getInstance().getScreenState());
            }
        };

    }
    
 }
