/*
 * Base class for fragments hosted by HdcamerasHomeActivity. It turns network-status callbacks into
 * a three-value ConnectionState and hands it to subclasses through onConnectionStateChanged. Each
 * fragment registers with ConnectionEventHandler on resume, evaluates the state at once, and
 * unregisters on pause, so callbacks are handled only between those two points. The mobile network
 * is checked first, and the base-station network is consulted only when mobile is not
 * disconnected. For request code 30315, handleRequestResult shows a please-wait dialog and
 * removeDialogForRequest or dismissWaitDialog take it down. Overrides of these must call super.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.MultiNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.PairNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.HdcamerasTopFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public abstract class HdcamerasBaseFragment extends Fragment implements NetworkState.StatusListener {
    /**
     * Singleton handles are read when the fragment is constructed and are protected so that
     * subclasses share the same instances.
     */
    protected HdCameraManager deviceManager = HdCameraManager.getInstance();
    protected NetworkController networkManager = NetworkController.getInstance();
    protected ModelInterface modelInterface = ModelInterface.getInstance();
    protected ConnectionEventHandler networkStatusManager = ConnectionEventHandler.getInstance();
    protected CameraSettings settings = CameraSettings.getInstance();
    protected HdcamConnectionManager webSocketClient = HdcamConnectionManager.getInstance();
    protected ViewManager viewManager = ViewManager.getInstance();

    /**
     * The condensed state given to subclasses. CONNECTING also covers an EMPTY base-station status
     * and entry into firmware updating.
     */
    public enum ConnectionState {
        NO_CONNECTION,
        CONNECTING,
        CONNECTED
    }

    /**
     * No-op hook for subclasses to override.
     */
    public void onReset() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creation fails outright under any other host activity.
        if (!(getActivity() instanceof HdcamerasHomeActivity)) {
            throw new IllegalStateException("getHdcamerasHomeActivity failed.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with initNetworkStates in onResume, so status callbacks for this fragment stop
        // while it is paused.
        ConnectionEventHandler.getInstance().unregisterNetwork(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ConnectionEventHandler.getInstance().initNetworkStates(this);
        // Evaluates the state right away, so the subclass gets a ConnectionState on every resume
        // even if no change event follows.
        onNetworkStatusChange2();
    }

    @Override
    public void onNetworkStatusChange2() {
        CameraLogger.logTrace("onNetworkStatusChange.");
        // If mobile is disconnected, the result is always NO_CONNECTION and the base-station
        // status is never read.
        if (((PairNetworkState) ConnectionEventHandler.getInstance().getNetworkState(NetworkState.NetworkType.MOBILE_NETWORK)).isStatus(NetworkState.Status2.DISCONNECT)) {
            CameraLogger.logTrace("mobile network is disconnect.");
            Activity activity = getActivity();
            if (activity != null && (activity instanceof HdcamerasHomeActivity)) {
                HdcamerasHomeActivity mainActivity = (HdcamerasHomeActivity) activity;
                mainActivity.handleMobileDisconnect();
                CameraLogger.logTrace("onNw StatusChange called fragment = " + (mainActivity.getCurrentFragment() instanceof HdcamerasTopFragment));
            }
            onConnectionStateChanged(ConnectionState.NO_CONNECTION);
            // The disconnect timer is started only when the activity's current fragment is
            // HdcamerasTopFragment and the timer is not already running, so repeated callbacks do
            // not restart it.
            if ((activity instanceof HdcamerasHomeActivity) && (((HdcamerasHomeActivity) activity).getCurrentFragment() instanceof HdcamerasTopFragment) && !this.settings.isDisconnectTimerRunning()) {
                this.settings.startDisconnectTimer();
            }
            return;
        }
        MultiNetworkState bsnw = (MultiNetworkState) ConnectionEventHandler.getInstance().getNetworkState(NetworkState.NetworkType.BS_NETWORK);
        // Points the base-station state at the currently selected base id before its status is
        // read.
        bsnw.setVianaId(this.settings.getBaseViannaId());
        CameraLogger.logTrace("bs network is " + bsnw.getStatus());
        switch (bsnw.getStatus()) {
            case FIRM_UPDATING:
                // CONNECTING is reported only on entry into firmware updating. Example: CONNECTED
                // then FIRM_UPDATING gives CONNECTING. A further FIRM_UPDATING callback returns
                // without calling the subclass, which keeps its last state.
                if (bsnw.isStatus(bsnw.getPreviousStatus())) {
                    CameraLogger.logTrace("bs network no change.");
                    return;
                } else {
                    onConnectionStateChanged(ConnectionState.CONNECTING);
                    return;
                }
            case EMPTY:
            case CONNECTING:
                onConnectionStateChanged(ConnectionState.CONNECTING);
                return;
            case DISCONNECT:
                // While the disconnect timer runs, a websocket reconnect is attempted if the
                // socket is not ready. NO_CONNECTION is reported either way.
                if (this.settings.isDisconnectTimerRunning()) {
                    CameraLogger.logTrace("onNetworkStatusChange DISCONNECT isWebSocketConnected = " + this.networkManager.isWebSocketReady());
                    if (!this.networkManager.isWebSocketReady()) {
                        this.networkManager.connectWebSocketIfNeeded();
                    }
                }
                onConnectionStateChanged(ConnectionState.NO_CONNECTION);
                return;
            // Every other base-station status counts as CONNECTED.
            default:
                onConnectionStateChanged(ConnectionState.CONNECTED);
                return;
        }
    }

    /**
     * Single place through which subclasses switch the home activity's visible container.
     */
    protected void applyHomeState(HdcamerasHomeActivity activity, HdcamerasHomeActivity.ContainerType type) {
        activity.showContainer(type);
    }

    @CallSuper
    public void handleRequestResult(int requestCode) {
        Activity act;
        switch (requestCode) {
            // JUDGMENT_START_CAMERA request
            case 30315:
                // No dialog is shown while hasAp30302 is true or a scan is in progress.
                if (this.networkStatusManager.hasAp30302() || this.networkStatusManager.isScanProcessing()) {
                    CameraLogger.logTrace("webSocketEventSend JUDGMENT_START_CAMERA 30315 no call");
                    return;
                }
                act = getActivity();
                if (act != null && (act instanceof HdcamerasHomeActivity)) {
                    CameraLogger.logTrace("requestCode = " + requestCode + ".show COM008_PLEASE_WAIT dialog.");
                    // dismissWaitDialog closes the dialog by looking for a fragment tagged
                    // COM008_PLEASE_WAIT.name().
                    PleaseWaitDialog dialog = new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                    DialogPresenter dp = new DialogPresenter(act, dialog);
                    dp.show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * No-op default for subclasses that react to dialog buttons.
     */
    public void onDialogClick(DialogInterface dialog, int which) {
    }

    @CallSuper
    public void removeDialogForRequest(HdcamerasHomeActivity activity, int requestCode, int responseCode, WebSocketMessage message) {
        switch (requestCode) {
            case 30315:
                CameraLogger.logTrace("requestCode = " + requestCode + ".remove dialog.");
                // For 30315 the activity's progress dialog is dismissed. All other codes are
                // ignored.
                activity.dismissProgressDialog();
                return;
            default:
                return;
        }
    }

    @CallSuper
    public void dismissWaitDialog(HdcamerasHomeActivity activity, int requestCode, WebSocketMessage message) {
        switch (requestCode) {
            case 30315:
                CameraLogger.logTrace("requestCode = " + requestCode + ".remove dialog.");
                DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT.name());
                // The null and getShowsDialog checks make a call harmless when the dialog is
                // absent. dismissAllowingStateLoss avoids the exception a plain dismiss throws
                // after the activity's state is saved.
                if (dialog != null && dialog.getShowsDialog()) {
                    dialog.dismissAllowingStateLoss();
                    CameraLogger.logTrace("dismiss dialog tag : " + PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT.name());
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Called once per evaluation, so it may receive the same value several times in a row.
     */
    protected abstract void onConnectionStateChanged(ConnectionState connectionState);
}
