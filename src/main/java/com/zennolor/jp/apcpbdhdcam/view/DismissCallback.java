package com.zennolor.jp.apcpbdhdcam.view;

/**
 * ポップアップメニューの閉じイベントを受信するコールバック。
 *
 */
public interface DismissCallback {
    /**
     * ポップアップメニューが閉じた場合に呼び出される。
     */
    void onDismissed();
}
