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

/**
 * Contract for a screen handler. Each event method returns a ScreenResult value that names
 * a screen type, and the shown implementation returns NOT_CHANGE when it does not report a new
 * one. Some implementations switch the view themselves and still return NOT_CHANGE, so the return
 * value alone does not show whether the screen moved.
 */
public interface TelephoneStateHandler {

    /**
     * Button-style UI events carry no data, so a handler has to read any context it needs, such as
     * an action code or the screen state, from its own collaborators.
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
     * This is a query rather than an event: it returns the screen type the handler stands for, for
     * example ANSWERING_DEVICE.
     */
    ScreenResult getScreenType();
    /** getScreenType under the other names callers use. */
    default ScreenResult getResult() { return getScreenType(); }
    default ScreenResult getScreenResult() { return getScreenType(); }
    default ScreenResult getType() { return getScreenType(); }
    default ScreenResult currentStatus() { return getScreenType(); }
    default ScreenResult getState() { return getScreenType(); }
    ScreenResult onItemSelected(int position);
    ScreenResult onItemChanged(int position, int value);
    ScreenResult onValueChanged(int target, int type, int value);
    /**
     * This is called for every HTTP reply. requestTag is the tag passed when the request was sent,
     * and data may be null, so implementations must check resultCode and data before using them.
     */
    ScreenResult onResponse(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation);
    ScreenResult onItemTextChanged(int id, String text, boolean enabled);
    ScreenResult onBluetoothDeviceFound(BluetoothDevice device);
    ScreenResult onCloudRequest(CloudRequest request);
    ScreenResult onCloudResult(ApiResult result);
    ScreenResult onHncRequest(HncRequest request);
    ScreenResult onTimerExpired(TIMER_TYPE timerType);
    ScreenResult onSecurityResult(SecurityResult result);
    ScreenResult onHttpRequest(HttpRequest request);
    ScreenResult onWebSocketMessage(WebSocketMessage message);
    ScreenResult onUpdateStatus(UpdateStatus status);
    ScreenResult onUiEvent(UiEvent uiEvent);
    ScreenResult onObjectReceived(Object object);
    ScreenResult onTextEntered(String text);
    ScreenResult onTextChanged(String text, boolean valid);
    /**
     * This uses the Wi-Fi ScanResult imported at the top; the BLE variant below has to use the
     * fully qualified name because the two simple names clash.
     */
    ScreenResult onWifiScanResults(List<ScanResult> results);
    ScreenResult onConnectionChanged(boolean connected);
    /**
     * This returns void, unlike its neighbours, so a change of state here cannot ask for a screen
     * change through the return value.
     */
    void onStateChanged(boolean state, String detail);

    ScreenResult onCameraConnected();
    ScreenResult onCameraDisconnected();
    ScreenResult onCameraFound();
    ScreenResult onCameraLost();
    ScreenResult onStreamStarted();
    ScreenResult onStreamStopped();
    /**
     * Lifecycle callbacks return nothing. Overrides of onResume are expected to call super first,
     * as the answering-device handler does.
     */
    void onResume();
    void onPause();
    void onStart();
    void onStop();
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
    void onDestroy();
    void onLowMemory();
    void onUserLeaveHint();
    ScreenResult onNetworkRestored();
    ScreenResult onWifiEnabled();
    ScreenResult onWifiDisabled();
    ScreenResult onBluetoothEnabled();
    ScreenResult onBluetoothDisabled();
    ScreenResult onLocationEnabled();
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
     * This is the only event that declares JSONException, so callers of this method must catch it
     * or pass it on.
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
     * This takes the same arguments as onResponse but only reports whether the reply is taken. It
     * returns a boolean rather than a screen type.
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
     * This is the BLE ScanResult, a different class from the Wi-Fi one in onWifiScanResults.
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
}
