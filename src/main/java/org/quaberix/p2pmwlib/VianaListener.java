/*
 * Receives the session events Viana forwards. Viana compares the count returned by
 * onConnectCallback with VIANA_PORT_NUM, and onUdpAvailableCallback sets the UDP flag written into
 * the network-status struct.
 */
package org.quaberix.p2pmwlib;

import com.zennolor.remotemanager.RemoteManagerJniDelegate;

public interface VianaListener {
    int onConnectCallback(RemoteManagerJniDelegate.ST_P2PMM_ConnectCfm stConnect);
    void onNotifyDisconnect(RemoteManagerJniDelegate.ST_P2PMM_NotifyFinish mNotification);
    void onNotifyRelayRequired(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm stRelayParam);
    void onFinishCallback(RemoteManagerJniDelegate.ST_P2PMM_FinishCfm stFinish);
    void onDisconnectCallback(RemoteManagerJniDelegate.ST_P2PMM_FinishCfm stFinish);
    void onStartCallback(RemoteManagerJniDelegate.ST_P2PMM_NotifyInitCfm stNotifyInit);
    boolean onUdpAvailableCallback();
}
