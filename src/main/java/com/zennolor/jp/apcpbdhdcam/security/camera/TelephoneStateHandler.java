/*
 * Declares the callbacks a screen handler can receive: button-style UI events, reply and request
 * callbacks, Bluetooth, Wi-Fi and camera events, timers and lifecycle notices. Most methods are
 * abstract, so a concrete implementing class must provide them or inherit them from a superclass.
 * The default methods either do nothing or forward to another method of the same handler. The
 * ScreenResult aliases all call getScreenType, and handleResponse and handleResponseFlag forward
 * to onResponse and isResponseHandled. Overriding those few methods therefore also changes what
 * the forwarding names return. Methods declared void hand no screen result back to their caller.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import android.bluetooth.BluetoothDevice;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;


import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract for a screen handler. Each event method returns a ScreenResult value that names
 * a screen type, and the shown implementation returns NOT_CHANGE when it does not report a new
 * one. Some implementations switch the view themselves and still return NOT_CHANGE, so the return
 * value alone does not show whether the screen moved.
 */
public interface TelephoneStateHandler {

    /**
     * These button-style events carry no arguments, so a handler decides what to do from its own
     * state. AnsweringDeviceHandler's onBack, for comparison, reads the screen state and activity
     * class from viewManager.
     */
    ScreenResult onUiOk();
    ScreenResult onUiCancel();
    ScreenResult onUiNext();
    ScreenResult onUiPrevious();
    ScreenResult onUiSelect();
    ScreenResult onUiSave();
    ScreenResult onUiDelete();
    ScreenResult onUiEdit();
    ScreenResult onUiRefresh();
    ScreenResult onUiClose();
    ScreenResult onUiHome();
    ScreenResult onUiMenu();
    ScreenResult onUiSettings();
    ScreenResult onUiHelp();
    ScreenResult onUiRetry();
    ScreenResult onUiConfirm();
    ScreenResult onUiAdd();
    ScreenResult onUiRemove();
    ScreenResult onUiSearch();
    ScreenResult onUiPlay();
    ScreenResult onUiStop();
    ScreenResult onUiRecord();
    ScreenResult onUiSnapshot();
    ScreenResult onUiZoomIn();
    ScreenResult onUiZoomOut();
    ScreenResult onUiMute();
    /**
     * This is the one abstract method that every ScreenResult alias default in this interface
     * calls, so an implementation must not call any of those aliases from here. getResult(), for
     * example, would call back into getScreenType and recurse until the stack overflows.
     * AnsweringDeviceHandler returns the constant ANSWERING_DEVICE.
     */
    ScreenResult getScreenType();
    /** getScreenType under the other names callers use. */
    default ScreenResult getResult() { return getScreenType(); }
    default ScreenResult getScreenResult() { return getScreenType(); }
    /** The result of a password check: whether it passed and, if not, why. */
    void getResult(boolean success, String reason);
    /** The HTTP request the screen has queued is due to be sent. */
    ScreenResult onHttpRequest() throws JSONException;
    /**
     * Takes the cloud-model HttpRequest imported above. The hnc800 callbacks use a different class
     * with the same simple name, written out in full.
     */
    ScreenResult onDownloadWebApiCallback(HttpRequest request);
    ScreenResult onCloudWebApiCallback(HttpRequest request);
    /**
     * Each alias calls getScreenType directly rather than another alias, so overriding one of them
     * changes only that name while the rest still follow getScreenType.
     */
    default ScreenResult getType() { return getScreenType(); }
    default ScreenResult currentStatus() { return getScreenType(); }
    default ScreenResult getValue() { return getScreenType(); }
    default ScreenResult getState() { return getScreenType(); }
    default ScreenResult getDeviceType() { return getScreenType(); }
    default ScreenResult getStateKey() { return getScreenType(); }
    /**
     * The interface fixes no range for the position, value or target arguments, so any checking
     * has to happen in each implementation.
     */
    ScreenResult onItemSelected(int position);
    ScreenResult onItemChanged(int position, int value);
    ScreenResult onValueChanged(int target, int type, int value);
    /**
     * In AnsweringDeviceHandler a reply counts as successful only with resultCode 200 and non-null
     * data, and requestTag selects the branch. operation is passed on to the error notification
     * there, and that implementation returns NOT_CHANGE in every case.
     */
    ScreenResult onResponse(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation);
    ScreenResult onItemTextChanged(int id, String text, boolean enabled);
    ScreenResult onBluetoothDeviceFound(BluetoothDevice device);
    ScreenResult onCloudRequest(ApiResult request);
    ScreenResult onCloudResult(ApiResult result);
    /**
     * The hnc800 HttpRequest is fully qualified because the import already gives the simple name
     * HttpRequest to the cloud-model class.
     */
    ScreenResult onHncRequest(com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest request);
    ScreenResult onTimerExpired(TIMER_TYPE timerType);
    ScreenResult onSecurityResult(SecurityResult result);
    /**
     * Overloads the no-argument onHttpRequest, and the compiler picks between them by argument
     * list. Unlike that one, this declares no checked exception, so an implementation must handle
     * any JSONException inside rather than throw it out.
     */
    ScreenResult onHttpRequest(HttpRequest request);
    ScreenResult onWebSocketMessage(WebSocketMessage message);
    ScreenResult onUpdateStatus(UpdateStatus status);
    ScreenResult onUiEvent(UiEvent uiEvent);
    ScreenResult onObjectReceived(Object object);
    ScreenResult onTextEntered(String text);
    ScreenResult onTextChanged(String text, boolean valid);
    /**
     * Takes the Wi-Fi ScanResult list. onWifiScanResultAp takes the same list type as a separate
     * method, and each runs only when called by its own name.
     */
    ScreenResult onWifiScanResults(List<ScanResult> results);
    ScreenResult onConnectionChanged(boolean connected);
    /**
     * Returns void, so unlike the ScreenResult callbacks around it, it cannot report a screen type
     * back to its caller.
     */
    void onStateChanged(boolean state, String detail);

    ScreenResult onCameraConnected();
    ScreenResult onCameraDisconnected();
    ScreenResult onCameraFound();
    ScreenResult onCameraLost();
    ScreenResult onStreamStarted();
    ScreenResult onStreamStopped();
    /**
     * Lifecycle callbacks return nothing, except onDestroy, which returns the next screen.
     * Overrides of onResume are expected to call super first,
     * as the answering-device handler does.
     */
    default void onResume() { }
    /**
     * These defaults have empty bodies, so a handler that does not override them ignores pause,
     * start and stop.
     */
    default void onPause() { }
    default void onStart() { }
    default void onStop() { }
    ScreenResult onPairingStarted();
    ScreenResult onPairingCompleted();
    ScreenResult onPairingFailed();
    ScreenResult onRegistrationStarted();
    ScreenResult onRegistrationCompleted();
    ScreenResult onRegistrationFailed();
    ScreenResult onLoginSucceeded();
    ScreenResult onLoginFailed();
    ScreenResult onLogout();
    ScreenResult onSessionExpired();
    ScreenResult onNetworkLost();
    ScreenResult onDestroy();
    void onLowMemory();
    void onUserLeaveHint();
    ScreenResult onNetworkRestored();
    ScreenResult onWifiEnabled();
    ScreenResult onWifiDisabled();
    ScreenResult onBluetoothEnabled();
    ScreenResult onBluetoothDisabled();
    ScreenResult onLocationEnabled();
    /**
     * In AnsweringDeviceHandler, onBack returns the type of the screen it switched to, either
     * SETTING or ANSWERING_DEVICE. Its onReturnToMenu switches the view and reports NOT_CHANGE.
     */
    ScreenResult onBack();
    ScreenResult onReturnToMenu();
    ScreenResult onLocationDisabled();
    ScreenResult onPermissionGranted();
    ScreenResult onPermissionDenied();
    ScreenResult onTimeout();
    ScreenResult onCallIncoming();
    ScreenResult onCallAnswered();
    ScreenResult onCallEnded();
    /**
     * Declares JSONException, so every caller must catch or declare it. An override may leave the
     * throws clause off.
     */
    ScreenResult onCallRejected() throws JSONException;
    ScreenResult onTalkStarted();
    ScreenResult onTalkEnded();
    ScreenResult onMonitorStarted();
    ScreenResult onMonitorEnded();
    ScreenResult onAlarmTriggered();
    ScreenResult onAlarmCleared();
    ScreenResult onSensorTriggered();
    ScreenResult onSensorCleared();
    ScreenResult onBatteryLow();
    ScreenResult onBatteryOk();
    ScreenResult onUiDone();
    ScreenResult onTabSelected(int index);
    ScreenResult onRangeChanged(int start, int end);
    ScreenResult onTimerStarted(TIMER_TYPE timerType);
    ScreenResult onSecurityResultFailed(SecurityResult result);
    ScreenResult onHttpRequestFailed(HttpRequest request);
    ScreenResult onWebSocketError(WebSocketMessage message);
    ScreenResult onUpdateFailed(UpdateStatus status);
    ScreenResult onUiEventCancelled(UiEvent uiEvent);
    ScreenResult onTextSubmitted(String text);
    ScreenResult onWifiConfigurations(List<WifiConfiguration> configurations);
    ScreenResult onAvailabilityChanged(boolean available);
    /**
     * Takes the same five arguments as onResponse but answers with a boolean. handleResponseFlag
     * forwards here unchanged.
     */
    boolean isResponseHandled(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation);
    ScreenResult onDownloadStarted();
    ScreenResult onDownloadCompleted();
    ScreenResult onDownloadFailed();
    ScreenResult onUploadStarted();
    ScreenResult onUploadCompleted();
    ScreenResult onUploadFailed();
    ScreenResult onFirmwareUpdateStarted();
    ScreenResult onFirmwareUpdateCompleted();
    ScreenResult onFirmwareUpdateFailed();
    ScreenResult onRebootStarted();
    ScreenResult onRebootCompleted();
    ScreenResult onFactoryReset();
    ScreenResult onSettingsLoaded();
    ScreenResult onSettingsSaved();
    ScreenResult onSettingsFailed();
    ScreenResult onClockSynced();
    ScreenResult onRecordingStarted();
    ScreenResult onRecordingStopped();
    ScreenResult onPlaybackStarted();
    ScreenResult onPlaybackStopped();
    ScreenResult onPlaybackPaused();
    ScreenResult onPlaybackResumed();
    ScreenResult onSnapshotSaved();
    ScreenResult onSnapshotFailed();
    ScreenResult onStorageFull();
    ScreenResult onStorageReady();
    ScreenResult onSdCardInserted();
    ScreenResult onSdCardRemoved();
    ScreenResult onSdCardFormatted();
    ScreenResult onMotionDetected();
    ScreenResult onSoundDetected();
    ScreenResult onTemperatureAlert();
    ScreenResult onDoorOpened();
    ScreenResult onDoorClosed();
    ScreenResult onWindowOpened();
    ScreenResult onWindowClosed();
    ScreenResult onDeviceAdded();
    ScreenResult onDeviceRemoved();
    ScreenResult onDeviceRenamed();
    ScreenResult onDeviceListUpdated();
    ScreenResult onHistoryLoaded();
    ScreenResult onHistoryCleared();
    ScreenResult onNotificationReceived();
    ScreenResult onNotificationOpened();
    ScreenResult onNotificationCleared();
    ScreenResult onPushRegistered();
    ScreenResult onPushUnregistered();
    ScreenResult onAccountCreated();
    ScreenResult onAccountDeleted();
    ScreenResult onPasswordChanged();
    ScreenResult onPasswordReset();
    ScreenResult onUiFinish();
    ScreenResult onPageSelected(int page);
    ScreenResult onSecurityResultUpdated(SecurityResult result);
    ScreenResult onUiEventCompleted(UiEvent uiEvent);
    ScreenResult onNameChanged(String name);
    /**
     * Uses the Bluetooth LE ScanResult, written in full because the Wi-Fi ScanResult holds the
     * imported simple name.
     */
    ScreenResult onBleScanResults(List<android.bluetooth.le.ScanResult> results);
    ScreenResult onVisibilityChanged(boolean visible);
    ScreenResult onScheduleLoaded();
    ScreenResult onScheduleSaved();
    ScreenResult onScheduleFailed();
    ScreenResult onAwayModeOn();
    ScreenResult onAwayModeOff();
    ScreenResult onHomeModeOn();
    ScreenResult onHomeModeOff();
    ScreenResult onPrivacyModeOn();
    ScreenResult onPrivacyModeOff();
    ScreenResult onNightModeOn();
    ScreenResult onNightModeOff();
    ScreenResult onLightOn();
    ScreenResult onLightOff();
    ScreenResult onSirenOn();
    ScreenResult onSirenOff();
    ScreenResult onIntercomStarted();
    ScreenResult onIntercomEnded();
    ScreenResult onDoorbellPressed();
    ScreenResult onVisitorRecorded();
    ScreenResult onMessagePlayed();
    ScreenResult onMessageDeleted();
    ScreenResult onGreetingRecorded();
    ScreenResult onGreetingPlayed();
    ScreenResult onGreetingDeleted();
    ScreenResult onContactAdded();
    ScreenResult onContactDeleted();
    ScreenResult onContactUpdated();
    ScreenResult onBlockListUpdated();
    ScreenResult onCallLogLoaded();
    ScreenResult onCallLogCleared();
    ScreenResult onPhonebookSynced();
    ScreenResult onRingtoneChanged();
    ScreenResult onVolumeChanged();
    ScreenResult onLanguageChanged();
    ScreenResult onUiReset();
    ScreenResult onUiEventStarted(UiEvent uiEvent);
    ScreenResult onPasswordEntered(String password);
    ScreenResult onTextListReceived(List<String> items);
    ScreenResult onUiExpand();
    ScreenResult onUiEventFailed(UiEvent uiEvent);
    ScreenResult onCodeEntered(String code);
    ScreenResult onCheckedChanged(boolean checked);
    ScreenResult onUiCollapse();
    ScreenResult onUiEventRetried(UiEvent uiEvent);
    ScreenResult onUiScrollTop();
    ScreenResult onUiEventSkipped(UiEvent uiEvent);
    ScreenResult onUiScrollBottom();
    ScreenResult onUiEventTimeout(UiEvent uiEvent);
    ScreenResult onDialogShown();
    ScreenResult onDialogDismissed();
    ScreenResult onDialogPositive();
    ScreenResult onDialogNegative();
    ScreenResult onDialogNeutral();
    ScreenResult onProgressShown();
    ScreenResult onProgressHidden();
    ScreenResult onKeyboardShown();
    ScreenResult onKeyboardHidden();
    ScreenResult onOrientationPortrait();
    ScreenResult onOrientationLandscape();
    ScreenResult onScreenOn();
    ScreenResult onScreenOff();
    ScreenResult onAppForeground();
    ScreenResult onAppBackground();
    ScreenResult onTerminalRegistered();
    ScreenResult onTerminalUnregistered();
    ScreenResult onServiceBound();

    // The events ConnectionEventHandler passes on to the current screen handler.
    default ScreenResult getScreen() { return getScreenType(); }
    /**
     * Forwards all five arguments unchanged, so overriding onResponse is enough for both names to
     * reach the same code. Overriding handleResponse itself would bypass onResponse for callers
     * that use this name.
     */
    default ScreenResult handleResponse(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation) { return onResponse(resultCode, resultStatus, requestTag, data, operation); }
    /**
     * These are three separate abstract methods with the same boolean parameter. Each needs its
     * own implementation, and a call to one does not reach the others.
     */
    ScreenResult onLimitProgressBarTimer(boolean arg0);
    ScreenResult onHdcamerasLimitProgressBarTimer(boolean arg0);
    ScreenResult onHdcamLimitProgressBarTimer(boolean arg0);
    /**
     * Forwards unchanged to isResponseHandled, just as handleResponse forwards to onResponse.
     */
    default boolean handleResponseFlag(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation) { return isResponseHandled(resultCode, resultStatus, requestTag, data, operation); }
    /**
     * Returns nothing. Whatever state it resets belongs to the implementation, since an interface
     * can hold no instance fields.
     */
    void resetCurrentState();
    ScreenResult onWifiScanResultAp(List<ScanResult> arg0);
    ScreenResult onWifiNotifyApInfo();
    ScreenResult onWifiConnectSoftAp();
    ScreenResult onWebSocketTerminate();
    ScreenResult onWebSocketSslError(String arg0);
    ScreenResult onWebSocketNotify(WebSocketMessage arg0);
    ScreenResult onWebSocketDeregistration(String arg0);
    ScreenResult onWebSocketDeleteFilter(String arg0);
    ScreenResult onWebSocketConnect();
    ScreenResult onWebSocketCallback(WebSocketMessage arg0);
    /**
     * Receives the cloud-model HttpRequest, while onHnc800WebApiCallback receives the hnc800
     * class, so a request object of one type cannot be passed to the other method.
     */
    ScreenResult onWebApiCallback(HttpRequest arg0);
    ScreenResult onVianaGetDeviceInfo();
    /**
     * Void and taking an int, unlike onVianaDisconnect just below, which takes nothing and returns
     * a ScreenResult. They are distinct methods and both must be implemented.
     */
    void onVianaDisconnected(int arg0);
    ScreenResult onVianaDisconnect();
    ScreenResult onVianaConnectHdcam();
    ScreenResult onVianaConnect();
    ScreenResult onUpnpDeviceSearchTarget();
    ScreenResult onUpnpDeviceSearchResult(UiEvent arg0);
    ScreenResult onUpnpBackgroundSearchResult();
    ScreenResult onUpnpBackgroundSearch(boolean arg0);
    ScreenResult onThermostatSettingTimer();
    ScreenResult onTelephoneStateRinging();
    ScreenResult onTelephoneStateOffhook();
    ScreenResult onTelephoneStateIdle();
    ScreenResult onStopFwUpdateConfirm();
    ScreenResult onStartUpChangePassword();
    ScreenResult onStartThermostatLocation();
    ScreenResult onStartThermostatAccount();
    ScreenResult onStartTelephoneMenuSecond();
    ScreenResult onStartTelephoneMenu();
    ScreenResult onStartTelephoneHubPin();
    ScreenResult onStartTelephoneEdit();
    ScreenResult onStartTelephoneCountry();
    ScreenResult onStartTelephoneCallBlockSingle();
    ScreenResult onStartTelephoneCallBlockRange();
    ScreenResult onStartTelephoneCallBlockEdit();
    ScreenResult onStartTelephoneCallBlock();
    ScreenResult onStartTelephoneAreaCode();
    ScreenResult onStartTelephoneAohSetting();
    ScreenResult onStartSmartControlLegacy();
    ScreenResult onStartSmartControl(UiEvent arg0);
    ScreenResult onStartSettingWifiSetting();
    ScreenResult onStartSettingStatusbarNotification();
    ScreenResult onStartSettingSelectStartingWireless();
    ScreenResult onStartSettingReset();
    ScreenResult onStartSettingHdcameraIntegrate();
    ScreenResult onStartSettingGeneral();
    ScreenResult onStartSettingContractNumber();
    ScreenResult onStartSettingArmDisarm();
    ScreenResult onStartSetting();
    ScreenResult onStartSensorAlert();
    ScreenResult onStartSensor();
    ScreenResult onStartHome();
    ScreenResult onStartFwUpdateConfirm();
    ScreenResult onStartDial();
    ScreenResult onStartDeviceThermostat();
    ScreenResult onStartDeviceSettingSignalStrengthCheck();
    ScreenResult onStartDeviceSettingSignalStrength();
    ScreenResult onStartDeviceSettingDeviceSettingChange();
    ScreenResult onStartDeviceSettingDeviceSetting();
    ScreenResult onStartDeviceSettingDeregistrationSelect();
    ScreenResult onStartControlDevices(UiEvent arg0);
    ScreenResult onStartCameraSelectTop();
    ScreenResult onStartCameraList();
    ScreenResult onStartAnsweringDevice();
    ScreenResult onStartAnsDevSettings();
    ScreenResult onStartAnsDevNewMsgAlertOutgoingDetail();
    ScreenResult onStartAnsDevNewMsgAlertOutgoing();
    ScreenResult onStartAnsDevNewMsgAlert();
    ScreenResult onStartAnsDevGreetingRecord();
    ScreenResult onStartAnsDevGreetingPre();
    ScreenResult onStartAnsDevGreetingCheck();
    ScreenResult onStartAnsDevGreeting();
    ScreenResult onStartAnsDevEditTelnumber();
    ScreenResult onStartAnsDevEdit();
    ScreenResult onSoftApTimeout();
    ScreenResult onSoftApStartScanTimeout();
    ScreenResult onSoftApRescanTimeout();
    /**
     * The only soft-AP timer callback here that receives the TIMER_TYPE. The other soft-AP
     * timeouts take no argument.
     */
    ScreenResult onSoftApMaintenanceModeTimer(TIMER_TYPE arg0);
    ScreenResult onSoftApConnectTimeout();
    ScreenResult onSmartRecordingList();
    ScreenResult onSmartRecordingEditTrigger();
    ScreenResult onSmartRecordingAddTrigger();
    ScreenResult onSmartPlugUpdateTimer();
    ScreenResult onSettingWaitSignalTimer();
    ScreenResult onSettingWaitRegisterTimer();
    ScreenResult onSettingWaitPairingTimer();
    ScreenResult onSettingWaitFwEndTimer();
    ScreenResult onSettingMimamori(UiEvent arg0);
    ScreenResult onSelectHub();
    ScreenResult onSearchRegist();
    ScreenResult onSearchBase();
    ScreenResult onSearchAp();
    ScreenResult onSearchAdd();
    ScreenResult onScanTimeout();
    ScreenResult onResourceForcedClear(String arg0);
    ScreenResult onRemoteConnectSuccess();
    ScreenResult onRemoteConnectFinish();
    /**
     * Takes three int arguments whose meaning this interface does not fix.
     */
    ScreenResult onRemoteConnectFailed(int arg0, int arg1, int arg2);
    ScreenResult onPricePlanGet();
    /**
     * These four phone notifications return void, so they cannot hand a screen type back to the
     * caller.
     */
    void onPhoneNotifyTam();
    void onPhoneNotifyCallLog();
    void onPhoneIncomingReceived();
    void onPhoneCallPrivilegedEvent();
    ScreenResult onPauseFwUpdateConfirm();
    ScreenResult onNotifyApInfoTimeout();
    ScreenResult onNonOperationTimer();
    ScreenResult onNonOperationBackgroundTimer();
    ScreenResult onMaintenanceModeFanProfiles(UiEvent arg0);
    ScreenResult onMaintenanceModeExit();
    ScreenResult onInitialToDeviceProfiles();
    ScreenResult onInitialSetHub();
    ScreenResult onInitialSetHdcam();
    ScreenResult onInitialSelectHub();
    ScreenResult onInitialSelect();
    ScreenResult onInitialSecurity();
    ScreenResult onHublistDeregistrationFromHub();
    /**
     * Declares JSONException, like the no-argument onHttpRequest and onCallRejected, so callers
     * must catch or declare it.
     */
    ScreenResult onHttpRequestWithViewItem(UiEvent arg0) throws JSONException;
    ScreenResult onHome(UiEvent arg0);
    ScreenResult onHnc800VpqRequestCallback(int arg0);
    ScreenResult onHnc800StartConnectionSetting();
    /**
     * Uses the hnc800 HttpRequest, matching onHncRequest. onWebApiCallback and
     * onHttpRequest(HttpRequest) take the cloud-model class.
     */
    ScreenResult onHnc800WebApiCallback(com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest request);
    ScreenResult onHnc800StartCameraSelectTop();
    ScreenResult onHnc800SetupDeviceSelectHome();
    ScreenResult onHnc800SetupDeviceSelect();
    ScreenResult onHnc800SettingsFromHdcam();
    ScreenResult onHnc800InitialSetHdcam();
    ScreenResult onHdn105UpnpBackgroundSearchManual();
    ScreenResult onHdcamerasStartHomeResetScreen();
    ScreenResult onHdcamerasSetupDeviceSelectHome();
    ScreenResult onHdcamerasSettingRemoteConnectNextView();
    ScreenResult onHdcamerasSearchFirst();
    ScreenResult onHdcamerasRemoteStop();
    ScreenResult onHdcamerasRemoteConnectStart();
    ScreenResult onHdcamerasRemoteConnectRelay();
    ScreenResult onHdcamerasRemoteConnect();
    ScreenResult onHdcamSetting();
    ScreenResult onHdcamScanTimer();
    ScreenResult onHdcamRescan();
    ScreenResult onHdcamRegist();
    ScreenResult onHdcamOk();
    ScreenResult onHdcamLoginCheck();
    ScreenResult onHdcamLinkTimer();
    ScreenResult onHdcamHdCameraSelect();
    ScreenResult onHdcamExit();
    ScreenResult onHdcamDeregistrationFromSetting();
    ScreenResult onHdcamDeregistration();
    ScreenResult onHdcam18SoftApGetWifiInfo();
    ScreenResult onHdcam18SearchFirst();
    ScreenResult onGetRecordImage();
    ScreenResult onGetMtuCallback(SecurityResult arg0);
    ScreenResult onGetAllCameraList();
    ScreenResult onGattServerTimeout();
    void onGattServerConnected(SecurityResult arg0);
    ScreenResult onFirmwareUpdateStart(String arg0, boolean arg1);
    ScreenResult onFirmwareUpdateProgress(UpdateStatus arg0);
    ScreenResult onFirmwareUpdateFinish(UpdateStatus arg0);
    ScreenResult onExitHmdectForHdcam();
    ScreenResult onExitHmdect();
    ScreenResult onExitAndNetworkInitializeHmdect();
    ScreenResult onExitAndInitializeHmdect();
    ScreenResult onDropboxSetTransferMode();
    ScreenResult onDropboxSetAuthCode();
    ScreenResult onDropboxGetLoginUrl();
    ScreenResult onDropboxGetAccountInfo();
    ScreenResult onDropboxGetAccessToken();
    ScreenResult onDropboxDeleteAccount();
    ScreenResult onDownloadXmlServerMaintenance();
    ScreenResult onDlRecordRequest();
    ScreenResult onDlRecordCancel();
    void onDisconnectOnChangeBase();
    ScreenResult onDigaSetTransferMode();
    ScreenResult onDigaSearch();
    ScreenResult onDigaRegistrationTimeout();
    ScreenResult onDigaRegister();
    ScreenResult onDigaRegistExecute();
    ScreenResult onDigaRegistCameraMode();
    ScreenResult onDigaInitialStart();
    ScreenResult onDigaInitialEnd();
    ScreenResult onDigaDeregister();
    ScreenResult onDeviceUpdateNodeList();
    ScreenResult onDeregistrationMydeviceStart();
    ScreenResult onDeregistrationMydeviceError();
    ScreenResult onDeregistrationMydeviceEndSuccess();
    ScreenResult onDeregistrationMydeviceEndInitialized();
    /**
     * onConnectStep, onConnectResult and onConnectOnChangeBase return void. Only
     * onConnectBtCallback among the connect callbacks returns a ScreenResult.
     */
    void onConnectStep(int arg0);
    void onConnectResult(int arg0, String arg1, boolean arg2);
    void onConnectOnChangeBase();
    ScreenResult onConnectBtCallback(SecurityResult arg0);
    ScreenResult onCloudWebApiRequest(ApiResult arg0);
    ScreenResult onCloudServiceAccountRegister(List<String> arg0);
    ScreenResult onClose();
    void onChangeBaseStarted();
    ScreenResult onCameraTimer(TIMER_TYPE arg0);
    ScreenResult onCameraSelect();
    ScreenResult onCameraRangeControl(Object arg0);
    ScreenResult onCamera(UiEvent arg0);
    ScreenResult onBtSelected(android.bluetooth.BluetoothDevice arg0);
    ScreenResult onBtInitialSetupTimeout();
    ScreenResult onBtInitialSetup();
    ScreenResult onBtInitialScanTimeout();
    ScreenResult onBtInitialScan();
    ScreenResult onBtInitialConnectTimeout();
    ScreenResult onBtInitialConnect();
    ScreenResult onBtGetMtuTimeout();
    ScreenResult onBtGetMtuSize();
    ScreenResult onBtGetInfoGattTimeout();
    ScreenResult onBtGetInfoGatt();
    ScreenResult onBtDisconnect();
    ScreenResult onBsDisconnect(String arg0);
    ScreenResult onBsBackgroundSearchResult();
    ScreenResult onBsBackgroundSearchManual();
    ScreenResult onBsBackgroundSearch();
    ScreenResult onBroadcastSearchTimeout();
    /**
     * Void with two int arguments, so a change reported here cannot select a screen through the
     * return value.
     */
    void onBaseConnectChanged(int arg0, int arg1);
    ScreenResult onBackToTopOnSettingResetDone();
    ScreenResult onBackGround();
    ScreenResult onAddHub();
    ScreenResult onAccountLogout();
    ScreenResult onAccountLogin();
    ScreenResult onAbortBaseRegist();
    /**
     * Returns void and takes only two ints. The five-argument reply path is handleResponse, not
     * this method.
     */
    void handleResult(int arg0, int arg1);
    /**
     * Unlike the alias defaults, getStateName and getCurrentScreen have no body, so each concrete
     * handler must supply them. Nothing in this interface ties them to getScreenType.
     */
    ScreenResult getStateName();
    ScreenResult getCurrentScreen();
    /**
     * The default does nothing, so a handler that does not override it drops the list. The
     * abstract onWifiConfigurations takes the same list type and returns a ScreenResult.
     */
    default void applyWifiConfigs(List<android.net.wifi.WifiConfiguration> arg0) { }
}
