package com.zennolor.remotemanager;

/**
 * RemoteManagerInterfaceのリスナーです。<br>
 */
public interface RemoteManagerInterfaceListener {

    /*
     *  リレーサーバとの接続が完了したときに呼び出される
     */
    public void onTcpRelayConnected();

    /*
     * リレーサーバとの接続が切断されたときに呼ばれます。<br>
     * @param cause 要因コード
     */
    public void onTcpRelayDisconnected(int cause);

    /**
    * Vianaの接続結果が通知されます。<br>
    * @param result 接続結果コード<br>
    * @param cstate 接続結果詳細コード
    */
    public void onVianaConnectResult(int result, int cstate);

    /**
    * WebSocketの接続状態が遷移した時に呼び出されます。<br>
    * @param state WebSocketの接続状態コード
    */
    public void onWssChangeStatus(int state);

    /**
    * Kickリクエストを受信した場合に呼び出されます。<br>
    * @param kickInfo Kickリクエストのパラメータを格納したWssKickReqInfo型の参照渡しオブジェクトです。
    */
    public void onWssReceiveKickRequest(WssKickReqInfo kickInfo);

    /**
    * Kickレスポンスを受信した場合に呼び出されます。<br>
    * @param s1 レスポンスに含まれるs1の値<br>
    * @param s2 レスポンスに含まれるs2の値
    */
    public void onWssReceiveKickResponse(int s1, int s2);

    /**
    * SSLエラーが発生した場合に呼び出されます。<br>
    * @param host エラー発生箇所(ホスト名)
    */
    public void onWssReceiveSslError(String host);
}
