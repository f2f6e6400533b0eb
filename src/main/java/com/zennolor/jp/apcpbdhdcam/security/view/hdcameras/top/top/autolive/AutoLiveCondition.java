package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;

/**
 * Auto Live 画面表示要否条件抽象クラス.
 */
abstract class AutoLiveCondition {

    /**
     * 条件判定.
     *
     * @param viewState Top画面の状態.
     * @return 自動Live画面表示可否.
     */
    abstract boolean isSatisfied(HomeViewState viewState);
}
