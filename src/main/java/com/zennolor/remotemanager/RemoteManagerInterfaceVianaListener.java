package com.zennolor.remotemanager;

/**
 * VianaConnectorが受信したイベントを受け取るリスナーです。<br>
 */
public interface RemoteManagerInterfaceVianaListener {

    /**
     * VianaConnectorへの接続リクエストの応答を伝えます。
     * @param packet 接続応答
     */
    void p2pmwConnectReqCB(RemoteManagerJniDelegate.ST_P2PMM_ConnectCfm packet);

    /**
     * VianaConnectorへの切断リクエストの応答を伝えます。
     * @param packet 切断応答
     */
    void p2pmwFinishReqCB(RemoteManagerJniDelegate.ST_P2PMM_FinishCfm packet);

    /**
     * VianaConnectorからのネットワーク状態を伝えます。
     * @param packet ネットワーク状態
     */
    void p2pmwNetworkStatCB(RemoteManagerJniDelegate.ST_P2PMM_NetworkStatCfm packet);

    /**
     * VianaConnectorが切断したことを伝えます。
     * @param packet 切断情報
     */
    void p2pmwNotifyFinishCB(RemoteManagerJniDelegate.ST_P2PMM_NotifyFinish packet);

    /**
     * VianaConnectorに対する初期化の応答を伝えます。
     * @param packet 初期化応答
     */
    void p2pmwNotifyInitCB(RemoteManagerJniDelegate.ST_P2PMM_NotifyInitCfm packet);

    /**
     * VianaConnectorがリレーが必要であることを伝えます。
     * @param packet リレーに関する情報
     */
    void p2pmwRelayRequiredCB(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm packet);

}
