package com.zennolor.jp.apcpbdhdcam.security.controller;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.WifiListener;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCall;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.middle.Remote;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.NOTIFY_EVENT;
import com.zennolor.jp.apcpbdhdcam.model.OtherEventListener;
import com.zennolor.jp.apcpbdhdcam.model.TELEPHONE_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallEventListener;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.phone.session.SessionInfo;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneStateHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScreenChangeListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.WifiNetworkListener;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewCallback;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.HashMap;
import java.util.List;

/**
 * 接続・通話関連のイベントを受けてハンドラーへ通知するクラス
 *
 */
public class ConnectionEventHandler implements
        WifiListener,
        com.zennolor.jp.apcpbdhdcam.cloud.events.ResultListener,
        OtherEventListener,
        CallEventListener,
        ScreenChangeListener,
        WifiNetworkListener,
        ViewCallback {

    public UiEvent uiEvent;

    /**
     * One telephone state handler for each screen result.
     */
    private HashMap<ScreenResult, TelephoneStateHandler> stateHandlers;
    /**
     * Screen handler that receives events. Several methods dereference it without a null check.
     */
    private TelephoneStateHandler currentState;

    private ControlManager callManager = ControlManager.getInstance();

    private NetworkController networkManager = NetworkController.getInstance();
    private CameraSettings settings = CameraSettings.getInstance();
    private ResourceControl connectionStatus = ResourceControl.getInstance();

    private ViewManager screenManager = ViewManager.getInstance();

    private HandlerThread handlerThread = null;
    private Looper looper = null;
    private Handler handler = null;

    private boolean connected = false;

    private boolean paused = false;

    private boolean busy = false;

    /**
     * Created once with the instance and kept for its lifetime.
     */
    private PairNetworkState callbackHolder = new PairNetworkState();

    private PairNetworkStateAlt bluetoothCallback = new PairNetworkStateAlt();

    @Override
    public void bluetoothScoStateChanged(boolean opened) {
        callManager.bluetoothScoStateChanged(opened);
    }

    public void sendBsDisconnect(String result){
        // The result string goes in Message.obj, so the handler receives it together with the
        // event code.
        handler.sendMessage(handler.obtainMessage(EventCode.UI_HDCAMERAS_BS_DISCONNECT.getCode(), result));
    }

    public TelephoneStateHandler getCurrentState(){
        return currentState;
    }

    @Override
    public void onConnected(){
        // These callbacks only post an event code. The work happens later on the handler's thread,
        // not on the caller's.
        handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_REMOTE_CONNECT.getCode());
    }
    @Override
    public void onDisconnected(){
        handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_REMOTE_CONNECT_RELAY.getCode());
    }
    @Override
    public void onRetry() {
        handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_REMOTE_STOP.getCode());
    }
    @Override
    public void expansionFileDownloadCompleted(){
        callManager.expansionFileDownloadCompleted();
    }
    @Override
    public void expansionFileDownloadFailed(){
        callManager.expansionFileDownloadFailed();
    }
    @Override
    public void messageStateChanged(Remote.MessageState state, String sesionId) {
        callManager.messageStateChanged(state, sesionId);
    }
    @Override
    public void remoteStateChanged(HdvcmRemoteState.State state) {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("remoteStateChanged");
        callManager.remoteStateChanged(state);
        NetworkController network = NetworkController.getInstance();
        // The Wi-Fi flag follows the PSTN state here whether or not remote mode is on. Any state
        // other than OUS sets it.
        if (CallInterface.getInstance().getPstnState() != PSTN_STATE.OUS) {
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("setBaseRegistration true");
            network.setWifiFlag(true);
        }else{
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("setBaseRegistration false");
            network.setWifiFlag(false);
        }

        onConnectStart();
    }

    @Override
    public void registrationStateChanged(HdvcmCore.RegistrationState state, int phase) {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("registrationStateChanged");
        callManager.registrationStateChanged(state, phase);
        NetworkController network = NetworkController.getInstance();
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("[StateChanged]" + state);
        // Only in remote mode, and only for REGISTRATION_OK and REGISTRATION_TO, is the Wi-Fi flag
        // changed. Other states leave it as it is, but onConnectStart still runs.
        if (network.isRemoteMode()) {
            if (state == HdvcmCore.RegistrationState.REGISTRATION_OK) {
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("[StateChanged]REGISTRATION_OK");
                network.setWifiFlag(true);
            } else if (state == HdvcmCore.RegistrationState.REGISTRATION_TO) {
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("[StateChanged]REGISTRATION_TO");
                network.setWifiFlag(false);
            }
        }
        onConnectStart();
    }

    @Override
    public void callStateChanged(CallInfo callInfo, HdvcmCall.State callState) {
        callManager.callStateChanged(callInfo, callState);
    }

    @Override
    public void rssiNotified(boolean isBase) {
        callManager.rssiNotified(isBase);
    }

    @Override
    public void ownIpAddressChanged() {
        callManager.ownIpAddressChanged();
    }

    @Override
    public void telephoneStateChanged(TELEPHONE_STATE telephoneState) {
        // currentState must be set before this event arrives, because the log line dereferences
        // it.
        CameraLogger.logTrace("[" + currentState.getState() + "]Event Recv :Telephone state = " + telephoneState);
        switch (telephoneState) {
            case IDLE:
                handler.sendEmptyMessage(EventCode.TELEPHONE_STATE_IDLE.getCode());
                break;
            case RINGING:
                handler.sendEmptyMessage(EventCode.TELEPHONE_STATE_RINGING.getCode());
                break;
            case OFFHOOK:
                handler.sendEmptyMessage(EventCode.TELEPHONE_STATE_OFFHOOK.getCode());
                break;
            // An unknown state posts no message but is still forwarded to the call manager below.
            default:
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace("telephoneStateChanged:Illegal state:" + telephoneState);
        }
        callManager.telephoneStateChanged(telephoneState);
    }

    public void onRemoteConnectFinish() {
        handler.sendEmptyMessage(EventCode.HDCAMERAS_REMOTE_CONNECT_FINISH.getCode());
    }

    public void onRemoteConnectSuccess() {
        handler.sendEmptyMessage(EventCode.HDCAMERAS_REMOTE_CONNECT_SUCCESS.getCode());
    }

    public void sendWebsocketSslError(String result) {
        handler.sendMessage(handler.obtainMessage(EventCode.WEBSOCKET_SSL_ERROR.getCode(), result));
    }

    public void sendDeleteFilter(String result) {
        handler.sendMessage(handler.obtainMessage(EventCode.WEBSOCKET_DELETE_FILTER.getCode(), result));
    }

    public boolean isConnected() {
        return connected;
    }

    // 接続種別に応じた通話状態を通知する
    public void notifyCallState() {
        CALL_STATE state;
        // Types 0, 1, 2 and 4 all map to OUS and type 3 maps to OUTHOME_LOGIN. Type 5 asks for
        // base info instead of starting a notification. Any other value is only logged.
        switch (settings.getBaseConnectType()) {
            case 0:
            case 1:
            case 2:
            case 4:
                state = CALL_STATE.OUS;
                break;
            case 3:
                state = CALL_STATE.OUTHOME_LOGIN;
                break;
            case 5:
                callManager.requestBaseInfo();
                return;
            default:
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace("Illegal Arguments: BaseConnectType=" + settings.getBaseConnectType());
                return;
        }
        PhoneNotification.startNotification(state);
    }

    public void notifyConnectChange() {
        // The reset runs first, so when the icon is disabled the old state notification is cleared
        // before notifyCallState may start a new one.
        if (!settings.isConnectionStatusIconEnabled()) {
            PhoneNotification.resetStateNotification();
        }
        notifyCallState();
    }

    public SessionInfo getSessionInfo() {
        return callManager.getState();
    }

    public UiEvent getScreenController() {
        return callManager.getUiItem();
    }

    public boolean isCallActive() {
        return callManager.isScanTimerRunning();
    }

    @Override
    public void notifyEventSend(NOTIFY_EVENT event){
        // Outside remote mode, or with no phone available, the event is dropped silently.
        // callPrivilegedEventSend shows a dialog in the same case.
        if (!networkManager.isRemoteMode()) { return; }
        if (!ModelInterface.getInstance().isAvailablePhone()) { return; }
        callManager.notifyEventSend(event);
    }

    public void clearCallState(){
        callManager.sendBaseStateChanged();
    }

    @Override
    public void callPrivilegedEventSend(String termId){
        // Shows the cannot-call dialog instead of sending when not in remote mode or no phone is
        // available.
        if (!networkManager.isRemoteMode() || !ModelInterface.getInstance().isAvailablePhone()) {
            screenManager.showDialogById(R.string.cannot_call);
            return;
        }
        callManager.callPrivilegedEventSend(termId);
    }

    @Override
    public void notifyMonitorTimeouted(){
        callManager.notifyMonitorTimeouted();
    }

    public void notifyStateChangedToOus() {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("notifyStateChangedToOus");
        NetworkController network = NetworkController.getInstance();
        // The Wi-Fi flag is cleared only in remote mode, but onConnectStart runs in every case.
        if (network.isRemoteMode()) {
            network.setWifiFlag(false);
        }

        onConnectStart();

    }

    @Override
    public void sendImageEventSend(Uri uri) {
    }

    public boolean isHnc800State() {

        ScreenResult state = currentState.getState();
        // Only the three HNC800 screens count. Every other screen result returns false.
        switch (state) {
            case HNC800_CAMERA_LIST:
            case HNC800_HD_CAMERA:
            case HNC800_INITIAL:
                return true;
        }
        return false;
    }

    public boolean tryUiChangeBase() {
        // Returns true whenever a UI change to base is pending, even when no view is set.
        // START_HOME is shown only when Wi-Fi is not ready.
        if (ModelInterface.getInstance().isUiChangeBase()) {
            currentState.resetCurrentState();
            if (!settings.isWifiReady()) {
                screenManager.setView(ScreenId.START_HOME);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onConfigList(List<WifiConfiguration> configList) {
        getCurrentState().applyWifiConfigs(configList);
    }

    @Override
    public void onScanResults(List<ScanResult> scanResults) {
        // The scan list is passed by reference in Message.obj, and the handler reads it later.
        handler.sendMessage(handler.obtainMessage(EventCode.WIFI_SCAN_RESULT_AP.getCode(), scanResults));
    }
    @Override
    public void onErrorCode(int errorCode) {
        // Message.obj takes an object, so the error code is boxed into an Integer.
        handler.sendMessage(handler.obtainMessage(EventCode.HNC800_VPQ_REQUEST_CALLBACK.getCode(), Integer.valueOf(errorCode)));
    }

    @Override
    public void onDeviceInfoRemoved(SecurityResult result) {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("Hdcam18 BT log start at eventConnectGATTServerCallback() func");
        getCurrentState().onGattServerConnected(result);
    }

    @Override
    public void onBleScanResultsReceived(List<android.bluetooth.le.ScanResult> scanResults) {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("Hdcam18 BT log start at eventStartScanBTCallback() func");
        getCurrentState().onBleScanResults(scanResults);
    }

    // ネットワーク状態から接続種別を判定して保存し、変更前後の種別をハンドラーへ通知する
    public void notifyBaseConnect() {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("eventNotifyBaseConnect");
        // In the INITIAL screen nothing is saved or posted, so the stored connect type keeps its
        // earlier value.
        if (currentState.getState() == ScreenResult.INITIAL) {
            return;
        }

        boolean isNetworkConnect = networkManager.isNetworkConnecting();
        // 2 is the fallback. It stays only when not in remote mode, the Viana connect state is 2
        // and the secondary is not ready.
        int newState = 2;

        if (!isNetworkConnect) {
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("[Base connect]ネットワーク未接続");
            networkManager.setWifiFlag(false);
            newState = 0;

        } else if (networkManager.isRemoteMode()) {
            // The remote branch clears the remote and relay flags but leaves the Wi-Fi flag as it
            // is. The relay state then chooses 5 or 4.
            networkManager.setRemoteFlag(false);
            networkManager.setRelayFlag(false);
            if (networkManager.isRelayReady()) {
                newState = 5;
            } else {
                newState = 4;
            }
        } else {
            networkManager.setWifiFlag(false);
            if (networkManager.getVianaConnectState() == 2) {
                if (networkManager.isSecondaryReady()) {
                    newState = 3;
                }
            } else {
                newState = 1;
            }
        }

        // Read the stored type before saving the new one, so the message can carry both. The
        // message takes the old type as arg1 and the new type as arg2.
        int oldState = settings.getBaseConnectType();

        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("ネットワーク変更 :" + oldState + "->" + newState);

        settings.setConnectType(newState);

        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("eventNotifyBaseConnect sendMessage");
        handler.sendMessage(handler.obtainMessage(EventCode.NOTIFY_CHANGE_BASE_CONNECT.getCode(), oldState, newState));
    }

    @Override
    public void proximitySensorChanged(boolean nearFlg) {
        callManager.proximitySensorChanged(nearFlg);
    }

}
