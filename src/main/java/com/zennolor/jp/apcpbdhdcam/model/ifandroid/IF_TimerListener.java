package com.zennolor.jp.apcpbdhdcam.model.ifandroid;

/**
 * タイマーの終了を通知するリスナ
 */
public interface IF_TimerListener {

    /**
     * タイマー終了をModelに通知する
     *
     * @param type           通知を要求しているタイマータイプ
     * @param doesNotifyResp 通知する場合は true / しない場合は false
     */
    void sendEndTimer(TIMER_TYPE type, boolean doesNotifyResp);

}
