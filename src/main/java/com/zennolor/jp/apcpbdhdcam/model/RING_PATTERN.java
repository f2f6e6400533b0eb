package com.zennolor.jp.apcpbdhdcam.model;

/**
 * Ringing patterns. The two step-up variants differ only in which calls they apply to.
 */
public enum RING_PATTERN {
    NORMAL,             // 通常
    STEP_UP_RINGER,     // 段階的 ドアホン、外線共通
    STEP_UP_RINGER_TEL  // 段階的 外線のみ
}
