/*
 * Supplies the default reaction of a screen handler to each TelephoneStateHandler event. Each
 * field takes a process-wide singleton when a handler is built, and most events answer
 * ScreenResult.NOT_CHANGE or do nothing until a subclass overrides them. The start events show a
 * screen through viewManager and return the ScreenResult group that screen opens under. A few
 * events pass control to hooks declared near the end: onAccountLogin to requestSessionCheck, the
 * no-argument onHttpRequest to buildRequest, and onWebSocketCallback to onWebSocketResponse.
 * Requests leave through sendRequest, live-stream bodies are filled by putStreamInfo and read back
 * by applyCameraQuality, and the last helpers order device lists by location.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.text.Collator;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import org.json.JSONException;
import org.json.JSONObject;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * Base of every screen handler: holds the collaborators the handlers use. The screen events (onStart...)
 * show their screen and return its ScreenResult, as hnc800's base presenter does; every other event of
 * TelephoneStateHandler answers NOT_CHANGE (or nothing), so a handler overrides only the events its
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
    /** Builds the JSON bodies of hub requests. */
    protected com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder requestBuilder = com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder.getInstance();

    /** Traces a request sent or a response received. */
    protected void logPacket(String direction, int requestCode, JSONObject json) {
        // The JSONObject is joined by string concatenation, so its toString text is logged, and a
        // null json logs the word null instead of failing. Example: direction "send", code 12 and
        // a body {"a":1} give the line send reqCode:12 {"a":1}.
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace(direction + " reqCode:" + requestCode + " " + json);
    }

    /**
     * Forwards unchanged to logPacket, so both names give the same trace line; change the format
     * only in logPacket.
     */
    protected void logMessage(String direction, int requestCode, JSONObject json) {
        logPacket(direction, requestCode, json);
    }

    /**
     * Commits the registration of the selected base: with a base selected, S1_02 is shown and the
     * timestamp, cast to int, is stored as the base number to register.
     */
    protected void onBaseRegistCommit() {
        // Without a selected base unit nothing happens: no screen is shown and the base number to
        // register keeps its old value.
        if (viewManager.getBaseUnitData() == null) {
            return;
        }
        // The S1_02 screen is shown, with a null second argument, before the base number is
        // stored; the two steps run in this order on every call that passes the check above.
        viewManager.showErrorScreen(com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode.S1_02, null);
        // Java's int cast keeps only the low 32 bits of a wider integer, so if getTimestamp
        // returns a long, the stored number is those bits and not the full value.
        callManager.setBaseNumberToRegist((int) viewManager.getTimestamp());
    }

    /** Sends a request to the hub; a body that cannot be built ends the request at once. */
    protected void sendRequest(int requestCode, JSONObject json) {
        // Every request sent through this helper uses the same first argument 0 and a null
        // UiEvent; only the request code and the body change from call to call.
        try {
            networkController.sendRequest(0, requestCode, json, (UiEvent) null);
        } catch (JSONException e) {
            // The exception does not reach the caller. sendRequest returns normally in both cases,
            // so the caller cannot tell from the call whether the request went out.
            e.printStackTrace();
            viewManager.endRequest();
        }
    }

    /**
     * From here on, each default that returns ScreenResult.NOT_CHANGE touches no field and no
     * collaborator. An event that a subclass does not override therefore has no effect.
     */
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
    /**
     * Even the getScreenType query answers NOT_CHANGE here, so a handler that does not override it
     * reports no screen type of its own.
     */
    @Override
    public ScreenResult getScreenType() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onItemSelected(int position) { return ScreenResult.NOT_CHANGE; }
    /**
     * The position, value and target arguments of these defaults are ignored and not range-checked
     * here. Any checking belongs in the overriding handler.
     */
    @Override
    public ScreenResult onItemChanged(int position, int value) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onValueChanged(int target, int type, int value) { return ScreenResult.NOT_CHANGE; }
    /**
     * The default drops every argument, data and operation included, so a reply that arrives here
     * changes nothing unless a subclass overrides this method.
     */
    @Override
    public ScreenResult onResponse(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onItemTextChanged(int id, String text, boolean enabled) { return ScreenResult.NOT_CHANGE; }
    /**
     * A device that is found is not kept anywhere. A handler that scans has to override this
     * method to collect devices, because nothing here records them.
     */
    @Override
    public ScreenResult onBluetoothDeviceFound(BluetoothDevice device) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCloudRequest(ApiResult request) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCloudResult(ApiResult result) { return ScreenResult.NOT_CHANGE; }
    /**
     * The parameter is the HttpRequest of another model package, written with its full name,
     * because the imported HttpRequest is the cloud model type. The two types cannot be swapped.
     */
    @Override
    public ScreenResult onHncRequest(com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest request) { return ScreenResult.NOT_CHANGE; }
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
    /**
     * Wi-Fi scan results are dropped without being read. The list is not checked for null or
     * empty.
     */
    @Override
    public ScreenResult onWifiScanResults(List<ScanResult> results) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onConnectionChanged(boolean connected) { return ScreenResult.NOT_CHANGE; }
    /**
     * Void events such as this one have no ScreenResult to return. With their empty bodies they
     * are plain notifications that a subclass may observe.
     */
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
    /**
     * The lifecycle hooks onResume, onPause, onStart and onStop are empty, so an override loses
     * nothing by skipping the call to super.
     */
    @Override
    public void onResume() { }
    @Override
    public void onPause() { }
    @Override
    public void onStart() { }
    @Override
    public void onStop() { }
    /**
     * Pairing, registration and login outcomes are all ignored by default. A failed pairing, for
     * example, leaves the screen as it is unless a subclass overrides the matching event.
     */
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
    /**
     * Unlike the void lifecycle hooks, onDestroy returns a ScreenResult, and its default is
     * NOT_CHANGE.
     */
    @Override
    public ScreenResult onDestroy() { return ScreenResult.NOT_CHANGE; }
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
    /**
     * onBack and onReturnToMenu do not navigate by themselves. A screen that needs back handling
     * has to override them.
     */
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
    /**
     * The throws clause must match the interface, since an override cannot add a checked
     * exception. The empty body itself never throws, but callers must still handle JSONException.
     */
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
    /**
     * Saved Wi-Fi configurations are ignored here. applyWifiConfigs, further down, is a separate
     * void default that takes the same list type.
     */
    @Override
    public ScreenResult onWifiConfigurations(List<WifiConfiguration> configurations) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAvailabilityChanged(boolean available) { return ScreenResult.NOT_CHANGE; }
    /**
     * Returns false whatever the arguments are, so by default a handler reports that it did not
     * handle the response.
     */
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
    /**
     * The BLE ScanResult type has the same simple name as the imported Wi-Fi ScanResult, so it is
     * written out in full.
     */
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

    /**
     * The three progress-bar timer defaults ignore their boolean argument and keep the current
     * state.
     */
    @Override
    public ScreenResult onLimitProgressBarTimer(boolean arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamerasLimitProgressBarTimer(boolean arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamLimitProgressBarTimer(boolean arg0) { return ScreenResult.NOT_CHANGE; }
    /**
     * resetCurrentState clears nothing here. A handler that keeps state for its screen overrides
     * it to clear that state.
     */
    @Override
    public void resetCurrentState() { }
    /**
     * Like onWifiScanResults above and onWifiScanResult further down, this ignores its list. The
     * three are distinct methods, so overriding one does not cover the others.
     */
    @Override
    public ScreenResult onWifiScanResultAp(List<ScanResult> arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWifiNotifyApInfo() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWifiConnectSoftAp() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWebSocketTerminate() { return ScreenResult.NOT_CHANGE; }
    /**
     * The SSL error text is discarded. Nothing here shows an error or acts on the socket.
     */
    @Override
    public ScreenResult onWebSocketSslError(String arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWebSocketNotify(WebSocketMessage arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWebSocketDeregistration(String arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWebSocketDeleteFilter(String arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWebSocketConnect() { return ScreenResult.NOT_CHANGE; }
    /**
     * This is the only WebSocket event here with a body. It passes the message, null included, to
     * the onWebSocketResponse hook, whose default is empty, and then returns NOT_CHANGE whatever
     * the hook did. A subclass that overrides only the hook can react to the message but cannot
     * switch state through this call.
     */
    @Override
    public ScreenResult onWebSocketCallback(WebSocketMessage arg0) { onWebSocketResponse(arg0); return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onWebApiCallback(HttpRequest arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onVianaGetDeviceInfo() { return ScreenResult.NOT_CHANGE; }
    @Override
    public void onVianaDisconnected(int arg0) { }
    @Override
    public ScreenResult onVianaDisconnect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onVianaConnectHdcam() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onVianaConnect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUpnpDeviceSearchTarget() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUpnpDeviceSearchResult(UiEvent arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUpnpBackgroundSearchResult() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onUpnpBackgroundSearch(boolean arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onThermostatSettingTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTelephoneStateRinging() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTelephoneStateOffhook() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onTelephoneStateIdle() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onStopFwUpdateConfirm() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onStartUpChangePassword() { return ScreenResult.NOT_CHANGE; }
    /**
     * The start events below follow one pattern: show the screen first, then return the group it
     * opens under. The thermostat locations screen opens in the SETTING group.
     */
    @Override
    public ScreenResult onStartThermostatLocation() { viewManager.showScreen(ScreenId.SETTING_THERMOSTAT_LOCATIONS); return ScreenResult.SETTING; }
    /**
     * This shows the account screen but returns NOT_CHANGE, unlike the locations screen above, so
     * the caller keeps its current group.
     */
    @Override
    public ScreenResult onStartThermostatAccount() { viewManager.showScreen(ScreenId.SETTING_THERMOSTAT_ACCOUNT); return ScreenResult.NOT_CHANGE; }
    /**
     * Each telephone setting start, from here through onStartTelephoneAohSetting, returns
     * PHONE_SETTING whichever of its screens is shown.
     */
    @Override
    public ScreenResult onStartTelephoneMenuSecond() { viewManager.showScreen(ScreenId.START_TELEPHONE_MENU_SECOND); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneMenu() { viewManager.showScreen(ScreenId.START_TELEPHONE_MENU); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneHubPin() { viewManager.showScreen(ScreenId.START_TELEPHONE_HUB_PIN); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneEdit() { viewManager.showScreen(ScreenId.START_TELEPHONE_EDIT); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneCountry() { viewManager.showScreen(ScreenId.START_TELEPHONE_COUNTRY); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneCallBlockSingle() { viewManager.showScreen(ScreenId.START_TELEPHONE_CALL_BLOCK_SINGLE); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneCallBlockRange() { viewManager.showScreen(ScreenId.START_TELEPHONE_CALL_BLOCK_RANGE); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneCallBlockEdit() { viewManager.showScreen(ScreenId.START_TELEPHONE_CALL_BLOCK_EDIT); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneCallBlock() { viewManager.showScreen(ScreenId.START_TELEPHONE_CALL_BLOCK); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneAreaCode() { viewManager.showScreen(ScreenId.START_TELEPHONE_AREA_CODE); return ScreenResult.PHONE_SETTING; }
    @Override
    public ScreenResult onStartTelephoneAohSetting() { viewManager.showScreen(ScreenId.START_TELEPHONE_AOH_SETTING); return ScreenResult.PHONE_SETTING; }
    /**
     * The start without arguments opens SMART_CONTROL. The UiEvent overload below ignores its
     * argument and always opens the multi-trigger screen with its own group.
     */
    @Override
    public ScreenResult onStartSmartControlLegacy() { viewManager.showScreen(ScreenId.SMART_CONTROL); return ScreenResult.SMART_CONTROL; }
    @Override
    public ScreenResult onStartSmartControl(UiEvent arg0) { viewManager.showScreen(ScreenId.SMART_CONTROL_MULTI_TRIGGER); return ScreenResult.SMART_CONTROL_MULTI_TRIGGER; }
    /**
     * Most setting starts return SETTING. onStartSettingHdcameraIntegrate just below is the
     * exception: it shows no screen and returns NOT_CHANGE.
     */
    @Override
    public ScreenResult onStartSettingWifiSetting() { viewManager.showScreen(ScreenId.SETTING_WIFI_SETTING); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartSettingStatusbarNotification() { viewManager.showScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartSettingSelectStartingWireless() { viewManager.showScreen(ScreenId.SETTING_SELECT_STARTING_WIRELESS); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartSettingReset() { viewManager.showScreen(ScreenId.SETTING_RESET); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartSettingHdcameraIntegrate() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onStartSettingGeneral() { viewManager.showScreen(ScreenId.SETTING_GENERAL); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartSettingContractNumber() { viewManager.showScreen(ScreenId.SETTING_CONTRACT_NUMBER); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartSettingArmDisarm() { viewManager.showScreen(ScreenId.SETTING_ARM_DISARM_SETTING); return ScreenResult.SETTING; }
    /**
     * onStartSetting opens the device setting screen but still groups it under SETTING, like the
     * app setting screens.
     */
    @Override
    public ScreenResult onStartSetting() { viewManager.showScreen(ScreenId.DEVICE_SETTING); return ScreenResult.SETTING; }
    /**
     * The sensor screens have their own groups, SENSOR_ALERT and SENSOR, instead of SETTING.
     */
    @Override
    public ScreenResult onStartSensorAlert() { viewManager.showScreen(ScreenId.SENSOR_ALERT); return ScreenResult.SENSOR_ALERT; }
    @Override
    public ScreenResult onStartSensor() { viewManager.showScreen(ScreenId.SENSOR); return ScreenResult.SENSOR; }
    /**
     * These two starts return NOT_CHANGE without showing anything, so the home and
     * firmware-update-confirm screens open only through an override.
     */
    @Override
    public ScreenResult onStartHome() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onStartFwUpdateConfirm() { return ScreenResult.NOT_CHANGE; }
    /**
     * The dial screen opens in the PHONE group, not in PHONE_SETTING like the telephone setting
     * screens.
     */
    @Override
    public ScreenResult onStartDial() { viewManager.showScreen(ScreenId.START_DIAL); return ScreenResult.PHONE; }
    /**
     * The thermostat device, signal check, signal strength and device change screens also fall
     * under SETTING.
     */
    @Override
    public ScreenResult onStartDeviceThermostat() { viewManager.showScreen(ScreenId.SETTING_DEVICE_THERMOSTAT); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartDeviceSettingSignalStrengthCheck() { viewManager.showScreen(ScreenId.SETTING_SIGNAL_CHECK); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartDeviceSettingSignalStrength() { viewManager.showScreen(ScreenId.SETTING_SIGNAL_STRENGTH); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartDeviceSettingDeviceSettingChange() { viewManager.showScreen(ScreenId.SETTING_DEVICE_CHANGE); return ScreenResult.SETTING; }
    /**
     * This is the only start here with a preparation step. Keep prepareSettingScreen ahead of
     * showScreen so the preparation is done when the screen appears.
     */
    @Override
    public ScreenResult onStartDeviceSettingDeviceSetting() { viewManager.prepareSettingScreen(); viewManager.showScreen(ScreenId.SETTING_DEVICE_SETTING); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartDeviceSettingDeregistrationSelect() { viewManager.showScreen(ScreenId.SETTING_DEREGISTRATION_SELECT); return ScreenResult.SETTING; }
    @Override
    public ScreenResult onStartControlDevices(UiEvent arg0) {
        // The device-control starts show their screen and hand over to the SMART_PLUG state, as the
        // hnc800 twin (AbstractSecurityPresenter) does.
        switch (arg0) {
            // arg0 is switched on as an enum, so a null arg0 throws NullPointerException before
            // any screen is shown.
            case START_SMART_PLUG: viewManager.showScreen(ScreenId.SMART_PLUG); break;
            case START_SMART_PLUG_POWER: viewManager.showScreen(ScreenId.SMART_PLUG_POWER); break;
            case START_SMART_PLUG_ALERT: viewManager.showScreen(ScreenId.SMART_PLUG_ALERT); break;
            case START_CONTROL_DEVICES: viewManager.showScreen(ScreenId.CONTROL_DEVICES); break;
            case START_THERMOSTAT_DEVICES: viewManager.showScreen(ScreenId.CONTROL_THERMOSTAT_DEVICES); break;
            case START_THERMOSTAT_CONTROLLER: viewManager.showScreen(ScreenId.CONTROL_THERMOSTAT_CONTROLLER); break;
            case START_SMART_SWITCH: viewManager.showScreen(ScreenId.SMART_SWITCH); break;
            case START_FAN: viewManager.showScreen(ScreenId.FAN); break;
            // Any other UiEvent shows nothing and returns at once, so only the eight listed events
            // get past the switch.
            default: return ScreenResult.NOT_CHANGE;
        }
        // Each of the eight screens, the thermostat and fan screens included, reports SMART_PLUG
        // as its group. Example: START_FAN shows FAN and returns SMART_PLUG, while
        // START_SMART_PLUG_POWER shows SMART_PLUG_POWER and also returns SMART_PLUG.
        return ScreenResult.SMART_PLUG;
    }
    /**
     * Camera selection and the camera list open no screen here, unlike
     * onHnc800StartCameraSelectTop further down, which opens its own camera select screen.
     */
    @Override
    public ScreenResult onStartCameraSelectTop() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onStartCameraList() { return ScreenResult.NOT_CHANGE; }
    /**
     * The answering-device starts, through onStartAnsDevEdit, all return ANSWERING_DEVICE.
     * onStartAnsDevEditTelnumber uses the START_ANS_DEV_TELNUMBER_EDIT id, whose words run in the
     * other order.
     */
    @Override
    public ScreenResult onStartAnsweringDevice() { viewManager.showScreen(ScreenId.START_ANSWERING_DEVICE); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevSettings() { viewManager.showScreen(ScreenId.START_ANS_DEV_SETTINGS); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevNewMsgAlertOutgoingDetail() { viewManager.showScreen(ScreenId.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevNewMsgAlertOutgoing() { viewManager.showScreen(ScreenId.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevNewMsgAlert() { viewManager.showScreen(ScreenId.START_ANS_DEV_NEW_MSG_ALERT); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevGreetingRecord() { viewManager.showScreen(ScreenId.START_ANS_DEV_GREETING_RECORD); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevGreetingPre() { viewManager.showScreen(ScreenId.START_ANS_DEV_GREETING_PRE); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevGreetingCheck() { viewManager.showScreen(ScreenId.START_ANS_DEV_GREETING_CHECK); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevGreeting() { viewManager.showScreen(ScreenId.START_ANS_DEV_GREETING); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevEditTelnumber() { viewManager.showScreen(ScreenId.START_ANS_DEV_TELNUMBER_EDIT); return ScreenResult.ANSWERING_DEVICE; }
    @Override
    public ScreenResult onStartAnsDevEdit() { viewManager.showScreen(ScreenId.START_ANS_DEV_EDIT); return ScreenResult.ANSWERING_DEVICE; }
    /**
     * The timer and timeout defaults take no action, so a timer that expires without an override
     * leaves the screen as it is.
     */
    @Override
    public ScreenResult onSoftApTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSoftApStartScanTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSoftApRescanTimeout() { return ScreenResult.NOT_CHANGE; }
    /**
     * The TIMER_TYPE argument is ignored, so each kind of maintenance-mode timer gets the same
     * no-op.
     */
    @Override
    public ScreenResult onSoftApMaintenanceModeTimer(TIMER_TYPE arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSoftApConnectTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSmartRecordingList() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSmartRecordingEditTrigger() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSmartRecordingAddTrigger() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSmartPlugUpdateTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSettingWaitSignalTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSettingWaitRegisterTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSettingWaitPairingTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSettingWaitFwEndTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSettingMimamori(UiEvent arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSelectHub() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSearchRegist() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSearchBase() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSearchAp() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onSearchAdd() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onScanTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onResourceForcedClear(String arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRemoteConnectSuccess() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onRemoteConnectFinish() { return ScreenResult.NOT_CHANGE; }
    /**
     * The three int codes of a failed remote connection are dropped, and no error screen is shown
     * by default.
     */
    @Override
    public ScreenResult onRemoteConnectFailed(int arg0, int arg1, int arg2) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onPricePlanGet() { return ScreenResult.NOT_CHANGE; }
    /**
     * The phone notifications are void with empty bodies. An override can react to them but cannot
     * change the state through a return value.
     */
    @Override
    public void onPhoneNotifyTam() { }
    @Override
    public void onPhoneNotifyCallLog() { }
    @Override
    public void onPhoneIncomingReceived() { }
    @Override
    public void onPhoneCallPrivilegedEvent() { }
    @Override
    public ScreenResult onPauseFwUpdateConfirm() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onNotifyApInfoTimeout() { return ScreenResult.NOT_CHANGE; }
    /**
     * Neither non-operation timer acts here, so an idle timeout keeps the current screen unless a
     * subclass overrides it.
     */
    @Override
    public ScreenResult onNonOperationTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onNonOperationBackgroundTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onMaintenanceModeFanProfiles(UiEvent arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onMaintenanceModeExit() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onInitialToDeviceProfiles() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onInitialSetHub() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onInitialSetHdcam() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onInitialSelectHub() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onInitialSelect() { return ScreenResult.NOT_CHANGE; }
    /**
     * Among the defaults this is the only one that returns a group other than NOT_CHANGE without
     * calling viewManager. It returns INITIAL and shows no screen.
     */
    @Override
    public ScreenResult onInitialSecurity() { return ScreenResult.INITIAL; }
    @Override
    public ScreenResult onHublistDeregistrationFromHub() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHttpRequestWithViewItem(UiEvent arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHome(UiEvent arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHnc800VpqRequestCallback(int arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHnc800StartConnectionSetting() { return ScreenResult.NOT_CHANGE; }
    /**
     * Like onHncRequest, this takes the fully qualified HttpRequest of the other package and
     * returns NOT_CHANGE whatever the request holds.
     */
    public ScreenResult onHnc800WebApiCallback(com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest request) { return ScreenResult.NOT_CHANGE; }
    /**
     * Opens the HNC800_START_CAMERA_SELECT_HOME screen and reports the HNC800_CAMERA_LIST group;
     * the screen id and the group name differ.
     */
    @Override
    public ScreenResult onHnc800StartCameraSelectTop() { viewManager.showScreen(ScreenId.HNC800_START_CAMERA_SELECT_HOME); return ScreenResult.HNC800_CAMERA_LIST; }
    @Override
    public ScreenResult onHnc800SetupDeviceSelectHome() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHnc800SetupDeviceSelect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHnc800SettingsFromHdcam() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHnc800InitialSetHdcam() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdn105UpnpBackgroundSearchManual() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamerasStartHomeResetScreen() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamerasSetupDeviceSelectHome() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamerasSettingRemoteConnectNextView() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamerasSearchFirst() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamerasRemoteStop() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamerasRemoteConnectStart() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamerasRemoteConnectRelay() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamerasRemoteConnect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamSetting() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamScanTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamRescan() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamRegist() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamOk() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamLoginCheck() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamLinkTimer() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamHdCameraSelect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamExit() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamDeregistrationFromSetting() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcamDeregistration() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcam18SoftApGetWifiInfo() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onHdcam18SearchFirst() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onGetRecordImage() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onGetMtuCallback(SecurityResult arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onGetAllCameraList() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onGattServerTimeout() { return ScreenResult.NOT_CHANGE; }
    /**
     * onGattServerConnected is void, so the result it carries cannot change the state through this
     * default.
     */
    @Override
    public void onGattServerConnected(SecurityResult arg0) { }
    /**
     * The firmware name and flag are ignored. The progress and finish updates below are dropped
     * too.
     */
    @Override
    public ScreenResult onFirmwareUpdateStart(String arg0, boolean arg1) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onFirmwareUpdateProgress(UpdateStatus arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onFirmwareUpdateFinish(UpdateStatus arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onExitHmdectForHdcam() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onExitHmdect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onExitAndNetworkInitializeHmdect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onExitAndInitializeHmdect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDropboxSetTransferMode() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDropboxSetAuthCode() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDropboxGetLoginUrl() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDropboxGetAccountInfo() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDropboxGetAccessToken() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDropboxDeleteAccount() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDownloadXmlServerMaintenance() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDlRecordRequest() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDlRecordCancel() { return ScreenResult.NOT_CHANGE; }
    @Override
    public void onDisconnectOnChangeBase() { }
    @Override
    public ScreenResult onDigaSetTransferMode() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDigaSearch() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDigaRegistrationTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDigaRegister() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDigaRegistExecute() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDigaRegistCameraMode() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDigaInitialStart() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDigaInitialEnd() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDigaDeregister() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDeviceUpdateNodeList() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDeregistrationMydeviceStart() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDeregistrationMydeviceError() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDeregistrationMydeviceEndSuccess() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onDeregistrationMydeviceEndInitialized() { return ScreenResult.NOT_CHANGE; }
    /**
     * Connection steps and results arrive as void calls. Their int codes, text and flag are
     * dropped here.
     */
    @Override
    public void onConnectStep(int arg0) { }
    @Override
    public void onConnectResult(int arg0, String arg1, boolean arg2) { }
    @Override
    public void onConnectOnChangeBase() { }
    @Override
    public ScreenResult onConnectBtCallback(SecurityResult arg0) { return ScreenResult.NOT_CHANGE; }
    /**
     * Cloud API requests and the list passed for account registration are ignored here.
     */
    @Override
    public ScreenResult onCloudWebApiRequest(ApiResult arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCloudServiceAccountRegister(List<String> arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onClose() { return ScreenResult.NOT_CHANGE; }
    @Override
    public void onChangeBaseStarted() { }
    @Override
    public ScreenResult onCameraTimer(TIMER_TYPE arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCameraSelect() { return ScreenResult.NOT_CHANGE; }
    /**
     * Accepts any Object for the range control and never inspects it.
     */
    @Override
    public ScreenResult onCameraRangeControl(Object arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCamera(UiEvent arg0) { return ScreenResult.NOT_CHANGE; }
    /**
     * The device type is written out in full even though BluetoothDevice is imported; both names
     * refer to the same class.
     */
    @Override
    public ScreenResult onBtSelected(android.bluetooth.BluetoothDevice arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtInitialSetupTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtInitialSetup() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtInitialScanTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtInitialScan() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtInitialConnectTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtInitialConnect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtGetMtuTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtGetMtuSize() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtGetInfoGattTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtGetInfoGatt() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBtDisconnect() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBsDisconnect(String arg0) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBsBackgroundSearchResult() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBsBackgroundSearchManual() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBsBackgroundSearch() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBroadcastSearchTimeout() { return ScreenResult.NOT_CHANGE; }
    @Override
    public void onBaseConnectChanged(int arg0, int arg1) { }
    @Override
    public ScreenResult onBackToTopOnSettingResetDone() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onBackGround() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAddHub() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onAccountLogout() { return ScreenResult.NOT_CHANGE; }
    /**
     * Login goes through the requestSessionCheck hook. A subclass that overrides only
     * requestSessionCheck changes what onAccountLogin returns, and with neither overridden the
     * result is NOT_CHANGE.
     */
    @Override
    public ScreenResult onAccountLogin() { return requestSessionCheck(); }
    /**
     * Aborting a base registration does nothing by default. In particular, the base number stored
     * by onBaseRegistCommit stays set.
     */
    @Override
    public ScreenResult onAbortBaseRegist() { return ScreenResult.NOT_CHANGE; }
    /**
     * handleResult drops both codes.
     */
    @Override
    public void handleResult(int arg0, int arg1) { }
    /**
     * getStateName and getCurrentScreen answer NOT_CHANGE instead of a real state, so code that
     * asks them has to expect that value from any handler that does not override them.
     */
    @Override
    public ScreenResult getStateName() { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult getCurrentScreen() { return ScreenResult.NOT_CHANGE; }
    /**
     * The configuration list is ignored; nothing is stored or applied.
     */
    @Override
    public void applyWifiConfigs(List<android.net.wifi.WifiConfiguration> arg0) { }

    // Steps and hooks the handlers override; by default they change nothing.
    public ScreenResult buildRequest() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult cleanupRequests() { return ScreenResult.NOT_CHANGE; }
    /**
     * Returns null, so a caller that relies on the default must cope with having no camera name.
     */
    protected String defaultCameraName() { return null; }
    public ScreenResult getHomeState() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult getNextScreen() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult goToCameraList() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult handleContractNumberRequest(UiEvent event) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult handleMaintenanceEnd(UiEvent event) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult handleMimamoriRequest(UiEvent event) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onBaseAdd() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onBaseRegist() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onBluetoothDeviceSelected(BluetoothDevice selectedDevice) { return ScreenResult.NOT_CHANGE; }
    protected void onBtNotice(WebSocketMessage wsMsg) { }
    /**
     * The BLE scan callback and its timeout are separate from onBleScanResults above; overriding
     * one does not change the other.
     */
    public ScreenResult onBtScanCallback(List<android.bluetooth.le.ScanResult> results) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onBtScanTimeout() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onConnectBtTimeout() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onConnectGattAndGetInfo() { return ScreenResult.NOT_CHANGE; }
    /**
     * Overloads onConnectionChanged(boolean) above. The two are separate methods, and overriding
     * one leaves the other at its default.
     */
    public void onConnectionChanged(boolean connectedAsApMode, String updateSsid) { }
    public ScreenResult onDeviceSelectHome() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onDisconnectBt() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onFinish() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onGattInfoCallback(SecurityResult result) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onGattInfoTimeout() { return ScreenResult.NOT_CHANGE; }
    /**
     * The GATT result code, text and restart flag are all ignored.
     */
    public ScreenResult onGattRequestCallback(int resultCode, String result, boolean restartFlag) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onGetMtuSize() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onGetMtuTimeout() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onHomeEvent() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onIdle() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onInitialSetupBtTimeout() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onMaintenanceFinished(UiEvent event) { return ScreenResult.NOT_CHANGE; }
    protected void onNotification(WebSocketMessage message) { }
    public ScreenResult onPairingTimeout() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onRegisterTimeout() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onRegistrationTimeout() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onReload() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onRequestGattServer() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onRequestGattServerTimeout() { return ScreenResult.NOT_CHANGE; }
    protected void onRequestResult(WebSocketMessage wsMessage) { }
    /**
     * Among these hooks, only onReset and requestData declare JSONException, so only their
     * overrides may let that exception out while building JSON.
     */
    public ScreenResult onReset() throws JSONException { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onResumeState() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onScreenPaused() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onScreenResumed() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onSessionStart() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onSignalTimeout() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onStartRegistration() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onStartScanBt() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onStartScanBtInitial() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onStartScanTimeout() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onUiAddHdcam() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onUiBaseRegist() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onUiConnectSoftAp() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onUiHdcamOk() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onUiInitialSecurity() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onUiNotifyApInfo() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onUiStartHome() { return ScreenResult.NOT_CHANGE; }
    /**
     * Empty target of onWebSocketCallback. Override it to read WebSocket replies.
     */
    protected void onWebSocketResponse(WebSocketMessage message) { }
    public ScreenResult onWifiConnectResult(int resultCode) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onWifiScanList(List<WifiConfiguration> networkList) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult onWifiScanResult(List<ScanResult> results) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult prepareHttpRequest() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestAuthInfo() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestData() throws JSONException { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestDeviceInfo() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestInterfaceVersion() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestLoginUrl() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestRecordingMode() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestServerInfo() { return ScreenResult.NOT_CHANGE; }
    /**
     * This is the value onAccountLogin returns unless the hook is overridden.
     */
    public ScreenResult requestSessionCheck() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestSmartphoneRegistration() { return ScreenResult.NOT_CHANGE; }
    /**
     * requestStatus is void and protected, unlike most request hooks here, which are public and
     * return a ScreenResult.
     */
    protected void requestStatus() { }
    public ScreenResult requestSystemInfo() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestThumbnail() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestUploadSetting() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult requestUserInfo() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult resolveHomeState() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult resolveInitialState() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult resolveNextState() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult retryGetApInfoByHttp() { return ScreenResult.NOT_CHANGE; }
    /**
     * The UiEvent that picks the camera setting is ignored, so the default sends no request.
     */
    public ScreenResult sendCameraSettingRequest(UiEvent eventType) { return ScreenResult.NOT_CHANGE; }
    public ScreenResult sendRegistrationRequest() { return ScreenResult.NOT_CHANGE; }
    public ScreenResult startSearch() { return ScreenResult.NOT_CHANGE; }
    /**
     * getResult discards both the success flag and the reason.
     */
    @Override
    public void getResult(boolean success, String reason) { }
    /**
     * buildRequest declares no checked exception, so the JSONException allowed here can come only
     * from an override of this method itself.
     */
    @Override
    public ScreenResult onHttpRequest() throws JSONException { return buildRequest(); }
    /**
     * The download and cloud Web API callbacks both ignore their request.
     */
    @Override
    public ScreenResult onDownloadWebApiCallback(HttpRequest request) { return ScreenResult.NOT_CHANGE; }
    @Override
    public ScreenResult onCloudWebApiCallback(HttpRequest request) { return ScreenResult.NOT_CHANGE; }

    /**
     * Pairwise exchange sort on location name plus device name, using the default-locale Collator.
     * Area 31 is labelled with R.string.location_other. An empty or single-item list skips the
     * loops because items.size() - 1 is at most 0. The order among equal keys is not kept.
     */
    protected List<DeviceInfo> sortDevicesByLocation(List<DeviceInfo> items) {
        // Works on a copy, so the caller's list keeps its order and only the returned list is
        // sorted. The loop bounds read items.size(), which equals the size of the copy.
        List<DeviceInfo> slist = new ArrayList<DeviceInfo>(items);
        // One Collator for the default locale compares every pair, so the order follows that
        // locale's collation rules rather than raw character codes.
        Collator c = Collator.getInstance(Locale.getDefault());

        // After each pass of i, position i holds the smallest key among positions i to the end,
        // because any later smaller key is swapped in. Example with keys B, A, C: at i=0, B and A
        // swap, giving A, B, C; no later pair is out of order. There are n(n-1)/2 comparisons, 45
        // for 10 devices.
        for (int i = 0; i < items.size() - 1; i++) {
            for (int j = i + 1; j < items.size(); j++) {
                String value1 = null;
                String value2 = null;
                // Both keys are rebuilt from slist for each comparison, because a swap changes
                // which device sits at position i.
                int x = slist.get(i).getDeviceAreaNo();
                int y = slist.get(j).getDeviceAreaNo();

                // Area 31 takes the location_other text instead of a name from cameraSettings.
                // String concatenation turns a null location or device name into the text null.
                if(x == 31)
                    value1 = ModelInterface.getInstance().getAppContext().getResources().getString(R.string.location_other)+slist.get(i).getName();
                else
                    value1 = cameraSettings.getLocationName(x)+slist.get(i).getName();

                if(y == 31)
                    value2 = ModelInterface.getInstance().getAppContext().getResources().getString(R.string.location_other)+slist.get(j).getName();
                else
                    value2 = cameraSettings.getLocationName(y)+ slist.get(j).getName();

                // Swaps only when value1 sorts strictly after value2. Equal keys stay in place.
                if(c.compare(value1, value2) > 0)
                    Collections.swap(slist, i, j);
            }
        }
        // Runs after the name sort, so areas 255 and 31 end up last whatever their names sort to.
        return moveSpecialLocationsLast(slist);
    }

    /**
     * Stable split into three groups. The order is normal areas, then area 255, then area 31, each
     * keeping its incoming order.
     */
    protected List<DeviceInfo> moveSpecialLocationsLast(List<DeviceInfo> list) {
        // Three new lists are filled, so the input list is left unchanged and the result is a
        // fresh list.
        List<DeviceInfo> normalList = new ArrayList<>();
        List<DeviceInfo> noLocationList = new ArrayList<>();
        List<DeviceInfo> otherLocationList = new ArrayList<>();

        // A single pass keeps each group in its incoming order. With areas 1, 255, 31, 2 the
        // result is 1, 2, 255, 31.
        for (DeviceInfo device : list) {
            if (device.getDeviceAreaNo() == 255) {
                noLocationList.add(device);  // 位置なし
            } else if (device.getDeviceAreaNo() == 31) {
                otherLocationList.add(device); // その他
            } else {
                normalList.add(device); // 通常のデバイス
            }
        }

        // 位置なしを最後尾に追加
        normalList.addAll(noLocationList);
        // その他を最後尾に追加
        normalList.addAll(otherLocationList);

        // An empty input gives an empty list.
        return normalList;
    }

    /**
     * The quality and speed a live-start reply reports go to the stream (as the hnc800 twin's
     * applyCameraQuality). Missing keys give quality false and speed -1; null data leaves the
     * stream settings untouched.
     */
    protected void applyCameraQuality(JSONObject data, boolean isLive) {
        // The opt getters also fall back to false and -1 when a key holds a value org.json cannot
        // convert to the asked type.
        if (data != null) {
            // isLive is passed to the controller unchanged; this method does not read it.
            networkController.setCameraSpeed(data.optBoolean("cameraQuality", false), data.optInt("cameraSpeed", -1), isLive);
        }
    }

    /**
     * Fills the stream endpoint fields of a live-start request in place (as the hnc800 twin's
     * putStreamInfo); a null json is ignored. Multi-camera streams carry no sound port (-1).
     */
    protected void putStreamInfo(JSONObject json, boolean isMultiCamera) {
        if (json == null) {
            return;
        }
        // put replaces any value json already holds under these keys, so a reused request body
        // gets the current endpoint.
        try {
            json.put("IPAddress", networkController.getIpAddress());
            json.put("videoPort", networkController.getVideoPort());
            // Example: isMultiCamera true writes soundPort -1 and isMultiCamera true, while false
            // writes the controller's sound port and isMultiCamera false.
            json.put("soundPort", isMultiCamera ? -1 : networkController.getSoundPort());
            json.put("isMultiCamera", isMultiCamera);
            // The cameraSpeed sent is the value getResolution returns, and -1 is read as no known
            // value.
            int cameraSpeed = networkController.getResolution();
            if (cameraSpeed != -1) {
                json.put("cameraSpeed", cameraSpeed);
                return;
            }
            // A reused json does not keep an earlier speed when none is known now.
            json.remove("cameraSpeed");
        } catch (JSONException e) {
            // If a put fails, the keys written before it stay in json and the rest are skipped.
            // The caller gets no sign of the failure.
            e.printStackTrace();
        }
    }
}
