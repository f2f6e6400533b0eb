package com.zennolor.jp.apcpbdhdcam.model;

/**
 * Tone kinds, with ringer tones first and alarms last. INTERCOM covers both door and handset
 * calls.
 */
public enum TONE_TYPE {
    LANDLINE_RINGER_TONE,   // 外線着信音
    INTERCOM_RINGER_TONE,   // インターホン着信音（ドアホン呼出・電話子機間呼出：共通）
    INT_RING_BACK_TONE,     // 内線リングバックトーン（保留/転送中のリングバック音）
    BUSY_TONE,              // 話中音（拒否トーン）
    INTERRUPT_TONE,         // 割り込み音
    HOLD_ALARM,             // 放置アラーム
    VOICE_QUALITY_ALARM,    // 音質アラーム
    OUS_ALARM,              // OUS アラーム
    SENSOR_ALARM,           // センサーアラーム
    INDOOR_CAMERA_ALARM     // 屋内カメラアラーム
}
