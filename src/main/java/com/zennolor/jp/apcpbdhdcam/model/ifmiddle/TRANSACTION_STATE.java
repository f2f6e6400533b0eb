package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

/**
 * Names the operation in progress. Transfer constants are grouped per data kind into start,
 * in-progress and end states, with TRANSFER_CANCEL for an abort.
 */
public enum TRANSACTION_STATE {
	IDLE,
	NORMAL,
	DISCONNECT,
	HOLD,
	TRANSCANCEL,
	CONF_START,
	BARGEIN_START,
	SENDDTMF,
	CONF_STOP,
	TAM_CONTROL,
	BASE_SEARCH,
	REG_INIT,
	REG_NAME,
	REG_LOCATE,
	UNREGIST,
	CHANGE_MOBILEPHONE_NAME,
	TRANSFER_FW_START,
	TRANSFER_FW_START_READY,	// 子機接続待ち
	TRANSFER_FW_VERSION,	// FW バージョン取得
	TRANSFER_FW,	// FW データ転送
	TRANSFER_FW_END,		// FW の最終データ受信から、再起動完了イベントまで
	TRANSFER_PHONEBOOK_DATA_START,	// 電話帳のデータ転送開始
	TRANSFER_PHONEBOOK_DATA,	// 電話帳のデータ転送中
	TRANSFER_PHONEBOOK_DATA_END,	// 電話帳のデータ転送完了
	TRANSFER_PHONEBOOK_END,		// 電話帳のイベントを受け取るまで
	TRANSFER_PICTURE_DATA,	// 画像データ転送中
	TRANSFER_PICTURE_DATA_END,	// 画像データ転送完了
	// 壁紙
	TRANSFER_WALLPAPER_DATA_START,	// 壁紙のデータ転送開始
	TRANSFER_WALLPAPER_DATA,	// 壁紙のデータ転送中
	TRANSFER_WALLPAPER_DATA_END,	// 壁紙のデータ転送完了
	// 着信音
	TRANSFER_RINGTONE_DATA_START,	// 着信音のデータ転送開始
	TRANSFER_RINGTONE_DATA,	// 着信音のデータ転送中
	TRANSFER_RINGTONE_DATA_END,	// 着信音のデータ転送完了
	TRANSFER_CANCEL,	// 転送中止
	
}
