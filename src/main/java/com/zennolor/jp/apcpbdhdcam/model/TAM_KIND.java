package com.zennolor.jp.apcpbdhdcam.model;

/**
 * 留守機能の各ボタン操作を表す<br>
 */

public enum TAM_KIND {
    /**
     * NONE means no button has been chosen yet. The SECURITY_ constants below serve security mode
     * and are separate from the answering-machine values.
     */
    NONE,            //(選択していない)
    CONNECTING,      //(接続中)
    NEW_PLAY,        //(新着再生)
    ALL_PLAY,       // 全再生
    ALL_ERASE,       // 全消去
    ANSWER_ON,       // 応答メッセージ
    ANSWER_OFF,      // 応答メッセージ
    SKIP,            //(スキップ)
    REPEAT,          //(戻す)
    STOP,            //(停止)
    ERASE,           //(消去)
    PAUSE_ERASE,     //(一時停止中[消去])
    PAUSE_ERASE_RELEASE,  //(一時停止再開[消去])
    PAUSE_ERASE_CALLED, //(一時停止中[着信])
    PAUSE_RELEASE_CALLED,  //(一時停止再開[着信])

// for Security Mode
    SECURITY_ANSWER_ON_OFF,
    SECURITY_ANSWER_ON,
    SECURITY_ANSWER_OFF,
    SECURITY_RECORD_GREETING,
    SECURITY_PLAY_GREETING,
    SECURITY_DELETE_GREETING,
    SECURITY_CHECK_GREETING,
    SECURITY_PRE_RECORDED,
    SECURITY_STOP_GREETING,
}
