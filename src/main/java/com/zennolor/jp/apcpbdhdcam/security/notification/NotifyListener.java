package com.zennolor.jp.apcpbdhdcam.security.notification;

import android.content.Intent;

/**
 * 通知イベントのリスナーインターフェース
 */
public interface NotifyListener {

    /**
     * onNotify 通知を受け取ったことを知らせる
     * @param intent　通知Intent
     */
    void onNotify(Intent intent);

}
