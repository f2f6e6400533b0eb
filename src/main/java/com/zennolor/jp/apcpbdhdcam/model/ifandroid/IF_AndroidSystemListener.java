package com.zennolor.jp.apcpbdhdcam.model.ifandroid;

import com.zennolor.jp.apcpbdhdcam.model.TELEPHONE_STATE;

/**
 * Androidシステムからの割り込みを管理するリスナ
 */
public interface IF_AndroidSystemListener {
    /**
     * TELEPHONEからの割り込みフック
     */
    void telephoneStateChanged(TELEPHONE_STATE state);

    /**
     * proximity sensor状態が変わった時の通知
     *
     * @param isNear 近接ある場合は True／なし場合は false
     */
    void proximitySensorChanged(boolean isNear);

}
