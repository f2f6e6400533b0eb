package com.zennolor.jp.apcpbdhdcam.security.camera;

import android.bluetooth.BluetoothDevice;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.zennolor.jp.apcpbdhdcam.cloud.api.request.CloudRequest;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.settings.HncRequest;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.settings.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract for a screen handler. Each event method returns a WifiEventDispatcher value that names
 * a screen type, and the shown implementation returns NOT_CHANGE when it does not report a new
 * one. Some implementations switch the view themselves and still return NOT_CHANGE, so the return
 * value alone does not show whether the screen moved.
 */
public interface TelephoneStateHandler {

    /**
     * Button-style UI events carry no data, so a handler has to read any context it needs, such as
     * an action code or the screen state, from its own collaborators.
     */
    WifiEventDispatcher onUiOk();
    WifiEventDispatcher onUiCancel();
    WifiEventDispatcher onUiNext();
    WifiEventDispatcher onUiPrevious();
    WifiEventDispatcher onUiSelect();
    WifiEventDispatcher onUiSave();
    WifiEventDispatcher onUiDelete();
    WifiEventDispatcher onUiEdit();
    WifiEventDispatcher onUiRefresh();
    WifiEventDispatcher onUiClose();
    WifiEventDispatcher onUiHome();
    WifiEventDispatcher onUiMenu();
    WifiEventDispatcher onUiSettings();
    WifiEventDispatcher onUiHelp();
    WifiEventDispatcher onUiRetry();
    WifiEventDispatcher onUiConfirm();
    WifiEventDispatcher onUiAdd();
    WifiEventDispatcher onUiRemove();
    WifiEventDispatcher onUiSearch();
    WifiEventDispatcher onUiPlay();
    WifiEventDispatcher onUiStop();
    WifiEventDispatcher onUiRecord();
    WifiEventDispatcher onUiSnapshot();
    WifiEventDispatcher onUiZoomIn();
    WifiEventDispatcher onUiZoomOut();
    WifiEventDispatcher onUiMute();
    /**
     * This is a query rather than an event: it returns the screen type the handler stands for, for
     * example ANSWERING_DEVICE.
     */
    WifiEventDispatcher getScreenType();
    WifiEventDispatcher onItemSelected(int position);
    WifiEventDispatcher onItemChanged(int position, int value);
    WifiEventDispatcher onValueChanged(int target, int type, int value);
    /**
     * This is called for every HTTP reply. requestTag is the tag passed when the request was sent,
     * and data may be null, so implementations must check resultCode and data before using them.
     */
    WifiEventDispatcher onResponse(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation);
    WifiEventDispatcher onItemTextChanged(int id, String text, boolean enabled);
    WifiEventDispatcher onBluetoothDeviceFound(BluetoothDevice device);
    WifiEventDispatcher onCloudRequest(CloudRequest request);
    WifiEventDispatcher onCloudResult(ApiResult result);
    WifiEventDispatcher onHncRequest(HncRequest request);
    WifiEventDispatcher onTimerExpired(TIMER_TYPE timerType);
    WifiEventDispatcher onSecurityResult(SecurityResult result);
    WifiEventDispatcher onHttpRequest(HttpRequest request);
    WifiEventDispatcher onWebSocketMessage(WebSocketMessage message);
    WifiEventDispatcher onUpdateStatus(UpdateStatus status);
    WifiEventDispatcher onUiEvent(UiEvent uiEvent);
    WifiEventDispatcher onObjectReceived(Object object);
    WifiEventDispatcher onTextEntered(String text);
    WifiEventDispatcher onTextChanged(String text, boolean valid);
    /**
     * This uses the Wi-Fi ScanResult imported at the top; the BLE variant below has to use the
     * fully qualified name because the two simple names clash.
     */
    WifiEventDispatcher onWifiScanResults(List<ScanResult> results);
    WifiEventDispatcher onConnectionChanged(boolean connected);
    /**
     * This returns void, unlike its neighbours, so a change of state here cannot ask for a screen
     * change through the return value.
     */
    void onStateChanged(boolean state, String detail);

    WifiEventDispatcher onCameraConnected();
    WifiEventDispatcher onCameraDisconnected();
    WifiEventDispatcher onCameraFound();
    WifiEventDispatcher onCameraLost();
    WifiEventDispatcher onStreamStarted();
    WifiEventDispatcher onStreamStopped();
    /**
     * Lifecycle callbacks return nothing. Overrides of onResume are expected to call super first,
     * as the answering-device handler does.
     */
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    WifiEventDispatcher onPairingStarted();
    WifiEventDispatcher onPairingCompleted();
    WifiEventDispatcher onPairingFailed();
    WifiEventDispatcher onRegistrationStarted();
    WifiEventDispatcher onRegistrationCompleted();
    WifiEventDispatcher onRegistrationFailed();
    WifiEventDispatcher onLoginSucceeded();
    WifiEventDispatcher onLoginFailed();
    WifiEventDispatcher onLogout();
    WifiEventDispatcher onSessionExpired();
    WifiEventDispatcher onNetworkLost();
    void onDestroy();
    void onLowMemory();
    void onUserLeaveHint();
    WifiEventDispatcher onNetworkRestored();
    WifiEventDispatcher onWifiEnabled();
    WifiEventDispatcher onWifiDisabled();
    WifiEventDispatcher onBluetoothEnabled();
    WifiEventDispatcher onBluetoothDisabled();
    WifiEventDispatcher onLocationEnabled();
    WifiEventDispatcher onBack();
    WifiEventDispatcher onReturnToMenu();
    WifiEventDispatcher onLocationDisabled();
    WifiEventDispatcher onPermissionGranted();
    WifiEventDispatcher onPermissionDenied();
    WifiEventDispatcher onTimeout();
    WifiEventDispatcher onCallIncoming();
    WifiEventDispatcher onCallAnswered();
    WifiEventDispatcher onCallEnded();
    /**
     * This is the only event that declares JSONException, so callers of this method must catch it
     * or pass it on.
     */
    WifiEventDispatcher onCallRejected() throws JSONException;
    WifiEventDispatcher onTalkStarted();
    WifiEventDispatcher onTalkEnded();
    WifiEventDispatcher onMonitorStarted();
    WifiEventDispatcher onMonitorEnded();
    WifiEventDispatcher onAlarmTriggered();
    WifiEventDispatcher onAlarmCleared();
    WifiEventDispatcher onSensorTriggered();
    WifiEventDispatcher onSensorCleared();
    WifiEventDispatcher onBatteryLow();
    WifiEventDispatcher onBatteryOk();
    WifiEventDispatcher onUiDone();
    WifiEventDispatcher onTabSelected(int index);
    WifiEventDispatcher onRangeChanged(int start, int end);
    WifiEventDispatcher onTimerStarted(TIMER_TYPE timerType);
    WifiEventDispatcher onSecurityResultFailed(SecurityResult result);
    WifiEventDispatcher onHttpRequestFailed(HttpRequest request);
    WifiEventDispatcher onWebSocketError(WebSocketMessage message);
    WifiEventDispatcher onUpdateFailed(UpdateStatus status);
    WifiEventDispatcher onUiEventCancelled(UiEvent uiEvent);
    WifiEventDispatcher onTextSubmitted(String text);
    WifiEventDispatcher onWifiConfigurations(List<WifiConfiguration> configurations);
    WifiEventDispatcher onAvailabilityChanged(boolean available);
    /**
     * This takes the same arguments as onResponse but only reports whether the reply is taken. It
     * returns a boolean rather than a screen type.
     */
    boolean isResponseHandled(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation);
    WifiEventDispatcher onDownloadStarted();
    WifiEventDispatcher onDownloadCompleted();
    WifiEventDispatcher onDownloadFailed();
    WifiEventDispatcher onUploadStarted();
    WifiEventDispatcher onUploadCompleted();
    WifiEventDispatcher onUploadFailed();
    WifiEventDispatcher onFirmwareUpdateStarted();
    WifiEventDispatcher onFirmwareUpdateCompleted();
    WifiEventDispatcher onFirmwareUpdateFailed();
    WifiEventDispatcher onRebootStarted();
    WifiEventDispatcher onRebootCompleted();
    WifiEventDispatcher onFactoryReset();
    WifiEventDispatcher onSettingsLoaded();
    WifiEventDispatcher onSettingsSaved();
    WifiEventDispatcher onSettingsFailed();
    WifiEventDispatcher onClockSynced();
    WifiEventDispatcher onRecordingStarted();
    WifiEventDispatcher onRecordingStopped();
    WifiEventDispatcher onPlaybackStarted();
    WifiEventDispatcher onPlaybackStopped();
    WifiEventDispatcher onPlaybackPaused();
    WifiEventDispatcher onPlaybackResumed();
    WifiEventDispatcher onSnapshotSaved();
    WifiEventDispatcher onSnapshotFailed();
    WifiEventDispatcher onStorageFull();
    WifiEventDispatcher onStorageReady();
    WifiEventDispatcher onSdCardInserted();
    WifiEventDispatcher onSdCardRemoved();
    WifiEventDispatcher onSdCardFormatted();
    WifiEventDispatcher onMotionDetected();
    WifiEventDispatcher onSoundDetected();
    WifiEventDispatcher onTemperatureAlert();
    WifiEventDispatcher onDoorOpened();
    WifiEventDispatcher onDoorClosed();
    WifiEventDispatcher onWindowOpened();
    WifiEventDispatcher onWindowClosed();
    WifiEventDispatcher onDeviceAdded();
    WifiEventDispatcher onDeviceRemoved();
    WifiEventDispatcher onDeviceRenamed();
    WifiEventDispatcher onDeviceListUpdated();
    WifiEventDispatcher onHistoryLoaded();
    WifiEventDispatcher onHistoryCleared();
    WifiEventDispatcher onNotificationReceived();
    WifiEventDispatcher onNotificationOpened();
    WifiEventDispatcher onNotificationCleared();
    WifiEventDispatcher onPushRegistered();
    WifiEventDispatcher onPushUnregistered();
    WifiEventDispatcher onAccountCreated();
    WifiEventDispatcher onAccountDeleted();
    WifiEventDispatcher onPasswordChanged();
    WifiEventDispatcher onPasswordReset();
    WifiEventDispatcher onUiFinish();
    WifiEventDispatcher onPageSelected(int page);
    WifiEventDispatcher onSecurityResultUpdated(SecurityResult result);
    WifiEventDispatcher onUiEventCompleted(UiEvent uiEvent);
    WifiEventDispatcher onNameChanged(String name);
    /**
     * This is the BLE ScanResult, a different class from the Wi-Fi one in onWifiScanResults.
     */
    WifiEventDispatcher onBleScanResults(List<android.bluetooth.le.ScanResult> results);
    WifiEventDispatcher onVisibilityChanged(boolean visible);
    WifiEventDispatcher onScheduleLoaded();
    WifiEventDispatcher onScheduleSaved();
    WifiEventDispatcher onScheduleFailed();
    WifiEventDispatcher onAwayModeOn();
    WifiEventDispatcher onAwayModeOff();
    WifiEventDispatcher onHomeModeOn();
    WifiEventDispatcher onHomeModeOff();
    WifiEventDispatcher onPrivacyModeOn();
    WifiEventDispatcher onPrivacyModeOff();
    WifiEventDispatcher onNightModeOn();
    WifiEventDispatcher onNightModeOff();
    WifiEventDispatcher onLightOn();
    WifiEventDispatcher onLightOff();
    WifiEventDispatcher onSirenOn();
    WifiEventDispatcher onSirenOff();
    WifiEventDispatcher onIntercomStarted();
    WifiEventDispatcher onIntercomEnded();
    WifiEventDispatcher onDoorbellPressed();
    WifiEventDispatcher onVisitorRecorded();
    WifiEventDispatcher onMessagePlayed();
    WifiEventDispatcher onMessageDeleted();
    WifiEventDispatcher onGreetingRecorded();
    WifiEventDispatcher onGreetingPlayed();
    WifiEventDispatcher onGreetingDeleted();
    WifiEventDispatcher onContactAdded();
    WifiEventDispatcher onContactDeleted();
    WifiEventDispatcher onContactUpdated();
    WifiEventDispatcher onBlockListUpdated();
    WifiEventDispatcher onCallLogLoaded();
    WifiEventDispatcher onCallLogCleared();
    WifiEventDispatcher onPhonebookSynced();
    WifiEventDispatcher onRingtoneChanged();
    WifiEventDispatcher onVolumeChanged();
    WifiEventDispatcher onLanguageChanged();
    WifiEventDispatcher onUiReset();
    WifiEventDispatcher onUiEventStarted(UiEvent uiEvent);
    WifiEventDispatcher onPasswordEntered(String password);
    WifiEventDispatcher onTextListReceived(List<String> items);
    WifiEventDispatcher onUiExpand();
    WifiEventDispatcher onUiEventFailed(UiEvent uiEvent);
    WifiEventDispatcher onCodeEntered(String code);
    WifiEventDispatcher onCheckedChanged(boolean checked);
    WifiEventDispatcher onUiCollapse();
    WifiEventDispatcher onUiEventRetried(UiEvent uiEvent);
    WifiEventDispatcher onUiScrollTop();
    WifiEventDispatcher onUiEventSkipped(UiEvent uiEvent);
    WifiEventDispatcher onUiScrollBottom();
    WifiEventDispatcher onUiEventTimeout(UiEvent uiEvent);
    WifiEventDispatcher onDialogShown();
    WifiEventDispatcher onDialogDismissed();
    WifiEventDispatcher onDialogPositive();
    WifiEventDispatcher onDialogNegative();
    WifiEventDispatcher onDialogNeutral();
    WifiEventDispatcher onProgressShown();
    WifiEventDispatcher onProgressHidden();
    WifiEventDispatcher onKeyboardShown();
    WifiEventDispatcher onKeyboardHidden();
    WifiEventDispatcher onOrientationPortrait();
    WifiEventDispatcher onOrientationLandscape();
    WifiEventDispatcher onScreenOn();
    WifiEventDispatcher onScreenOff();
    WifiEventDispatcher onAppForeground();
    WifiEventDispatcher onAppBackground();
    WifiEventDispatcher onTerminalRegistered();
    WifiEventDispatcher onTerminalUnregistered();
    WifiEventDispatcher onServiceBound();
}
