package com.zennolor.remotemanager;

/**
 * Receives relay start, stop and disconnect results; each callback carries a function ID and a
 * result value.
 */
public interface RemoteManagerInterfaceRelayListener {

    /*
     * リレー切断時に呼ばれるコールバックです。
     * @param func 機能ID
     * @param result 戻り値
     */
    public void onCallbackDisconnectRelay(int func, int result);

    /*
     * リレー起動時に呼ばれるコールバックです。
     * @param func 機能ID
     * @param result 戻り値
     * @param port ポート番号
     */
    public void onCallbackStartRelay(int func, int result, int port);

    /*
     * リレー停止時に呼ばれるコールバックです。
     * @param func 機能ID
     * @param result 戻り値
     */
    public void onCallbackStopRelay(int func, int result);
}
