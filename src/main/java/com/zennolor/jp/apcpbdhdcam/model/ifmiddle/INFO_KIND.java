package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

/**
 * NONE marks an unset value; the other constants name call situations.
 */
public enum INFO_KIND {
    NONE,   // 未設定
    INCOMING,   // 着信状態 (Normalコール)
    CALL,   // 通話中
    BARGE_IN, // 割り込み待ち受け中
	UNHOLD,	// 保留復帰
	
	TAM,	// 留守番電話要求受信
}
