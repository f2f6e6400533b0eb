package com.zennolor.jp.apcpbdhdcam.security.camera;

import android.bluetooth.BluetoothDevice;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import com.zennolor.jp.apcpbdhdcam.cloud.api.request.CloudRequest;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.settings.HncRequest;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * Base of every screen handler: holds the collaborators the handlers use, and answers every event
 * of TelephoneStateHandler with NOT_CHANGE (or nothing), so a handler overrides only the events its
 * screen takes.
 */
public abstract class BaseApiHandler implements TelephoneStateHandler {

    /** Screen switching, dialogs and progress. */
    protected ViewManager viewManager = ViewManager.getInstance();
    /** Timers, base units and the application context. */
    protected ModelInterface callManager = ModelInterface.getInstance();
    /** Requests to the hub, Wi-Fi, Bluetooth and the camera streams. */
    protected NetworkController networkController = NetworkController.getInstance();
    /** The app-wide settings. */
    protected CameraSettings cameraSettings = CameraSettings.getInstance();
    /** The stored environment settings. */
    protected CameraSettings2 deviceStore = CameraSettings2.getInstance();

    @Override
    public ScreenResult onUiOk() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiCancel() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiNext() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiPrevious() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiSelect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiSave() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiDelete() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiEdit() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiRefresh() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiClose() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiHome() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiMenu() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiSettings() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiHelp() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiRetry() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiConfirm() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiAdd() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiRemove() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiSearch() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiPlay() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiStop() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiRecord() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiSnapshot() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiZoomIn() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiZoomOut() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiMute() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult getScreenType() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onItemSelected(int position) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onItemChanged(int position, int value) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onValueChanged(int target, int type, int value) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onResponse(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onItemTextChanged(int id, String text, boolean enabled) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBluetoothDeviceFound(BluetoothDevice device) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCloudRequest(CloudRequest request) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCloudResult(ApiResult result) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHncRequest(HncRequest request) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTimerExpired(TIMER_TYPE timerType) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSecurityResult(SecurityResult result) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHttpRequest(HttpRequest request) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWebSocketMessage(WebSocketMessage message) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUpdateStatus(UpdateStatus status) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiEvent(UiEvent uiEvent) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onObjectReceived(Object object) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTextEntered(String text) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTextChanged(String text, boolean valid) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWifiScanResults(List<ScanResult> results) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onConnectionChanged(boolean connected) { return ScreenResult.NOT_CHANGE; }
    @Override
    public void onStateChanged(boolean state, String detail) { }
    @Override
    public ScreenResult onCameraConnected() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCameraDisconnected() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCameraFound() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCameraLost() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onStreamStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onStreamStopped() { return ScreenResult.NOT_CHANGE; }
    @Override
    public void onResume() { }
    @Override
    public void onPause() { }
    @Override
    public void onStart() { }
    @Override
    public void onStop() { }
    @Override
    public ScreenResult onPairingStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPairingCompleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPairingFailed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRegistrationStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRegistrationCompleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRegistrationFailed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onLoginSucceeded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onLoginFailed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onLogout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSessionExpired() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onNetworkLost() { return ScreenResult.NOT_CHANGE; }
    @Override
    public void onDestroy() { }
    @Override
    public void onLowMemory() { }
    @Override
    public void onUserLeaveHint() { }
    @Override
    public ScreenResult onNetworkRestored() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWifiEnabled() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWifiDisabled() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBluetoothEnabled() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBluetoothDisabled() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onLocationEnabled() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBack() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onReturnToMenu() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onLocationDisabled() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPermissionGranted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPermissionDenied() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCallIncoming() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCallAnswered() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCallEnded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCallRejected() throws JSONException { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTalkStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTalkEnded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onMonitorStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onMonitorEnded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAlarmTriggered() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAlarmCleared() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSensorTriggered() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSensorCleared() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBatteryLow() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBatteryOk() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiDone() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTabSelected(int index) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRangeChanged(int start, int end) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTimerStarted(TIMER_TYPE timerType) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSecurityResultFailed(SecurityResult result) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHttpRequestFailed(HttpRequest request) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWebSocketError(WebSocketMessage message) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUpdateFailed(UpdateStatus status) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiEventCancelled(UiEvent uiEvent) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTextSubmitted(String text) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWifiConfigurations(List<WifiConfiguration> configurations) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAvailabilityChanged(boolean available) { return ScreenResult.NOT_CHANGE; }
    @Override
    public boolean isResponseHandled(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation) { return false; }
    @Override
    public ScreenResult onDownloadStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDownloadCompleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDownloadFailed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUploadStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUploadCompleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUploadFailed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onFirmwareUpdateStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onFirmwareUpdateCompleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onFirmwareUpdateFailed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRebootStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRebootCompleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onFactoryReset() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSettingsLoaded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSettingsSaved() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSettingsFailed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onClockSynced() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRecordingStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRecordingStopped() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPlaybackStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPlaybackStopped() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPlaybackPaused() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPlaybackResumed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSnapshotSaved() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSnapshotFailed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onStorageFull() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onStorageReady() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSdCardInserted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSdCardRemoved() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSdCardFormatted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onMotionDetected() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSoundDetected() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTemperatureAlert() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDoorOpened() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDoorClosed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWindowOpened() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWindowClosed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDeviceAdded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDeviceRemoved() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDeviceRenamed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDeviceListUpdated() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHistoryLoaded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHistoryCleared() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onNotificationReceived() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onNotificationOpened() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onNotificationCleared() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPushRegistered() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPushUnregistered() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAccountCreated() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAccountDeleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPasswordChanged() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPasswordReset() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiFinish() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPageSelected(int page) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSecurityResultUpdated(SecurityResult result) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiEventCompleted(UiEvent uiEvent) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onNameChanged(String name) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBleScanResults(List<android.bluetooth.le.ScanResult> results) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onVisibilityChanged(boolean visible) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onScheduleLoaded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onScheduleSaved() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onScheduleFailed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAwayModeOn() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAwayModeOff() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHomeModeOn() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHomeModeOff() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPrivacyModeOn() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPrivacyModeOff() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onNightModeOn() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onNightModeOff() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onLightOn() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onLightOff() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSirenOn() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSirenOff() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onIntercomStarted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onIntercomEnded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDoorbellPressed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onVisitorRecorded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onMessagePlayed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onMessageDeleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onGreetingRecorded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onGreetingPlayed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onGreetingDeleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onContactAdded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onContactDeleted() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onContactUpdated() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBlockListUpdated() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCallLogLoaded() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCallLogCleared() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPhonebookSynced() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRingtoneChanged() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onVolumeChanged() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onLanguageChanged() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiReset() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiEventStarted(UiEvent uiEvent) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPasswordEntered(String password) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTextListReceived(List<String> items) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiExpand() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiEventFailed(UiEvent uiEvent) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCodeEntered(String code) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCheckedChanged(boolean checked) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiCollapse() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiEventRetried(UiEvent uiEvent) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiScrollTop() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiEventSkipped(UiEvent uiEvent) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiScrollBottom() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUiEventTimeout(UiEvent uiEvent) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDialogShown() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDialogDismissed() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDialogPositive() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDialogNegative() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDialogNeutral() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onProgressShown() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onProgressHidden() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onKeyboardShown() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onKeyboardHidden() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onOrientationPortrait() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onOrientationLandscape() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onScreenOn() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onScreenOff() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAppForeground() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAppBackground() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTerminalRegistered() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTerminalUnregistered() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onServiceBound() { return ScreenResult.NOT_CHANGE; }
}
