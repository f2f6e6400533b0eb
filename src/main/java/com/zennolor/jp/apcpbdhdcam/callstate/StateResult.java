package com.zennolor.jp.apcpbdhdcam.callstate;

/**
 * Every handler in this package returns one of these, and each state's dispatchEvent returns its
 * own value (CALLING, CLOSING, FW_DOWNLOADING).
 */
public enum StateResult {
    NOT_CHANGE, // 状態遷移をしない
    IDLE, // アイドル状態への遷移
    INCOMING, // 着信中状態への遷移
    SELECTING, // 着信選択状態への遷移
    CALLING, // 発信中状態への遷移
    TALKING, // 通話中状態への遷移
    CLOSING, // 切断中状態への遷移
    TAM, // 留守録状態への遷移
    INITIAL, // 初期化状態への遷移
    FW_DOWNLOADING, // ファームウェアダウンロード中状態への遷移
}
