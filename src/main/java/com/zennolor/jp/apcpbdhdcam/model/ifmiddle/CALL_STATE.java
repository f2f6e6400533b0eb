package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

/**
 * The OWN states concern this device; the OTHER states concern another device.
 */
public enum CALL_STATE {
	IDLE, //着信・発呼していない
	INCOMING_OWN, //自機への着信中
	TALKING_OWN, //自機との通話中
	HOLDING_OWN, //自機とのHOLD中
	TALKING_OTHER, //他機との通話中
	HOLDING_OTHER, //他機とのHOLD中
	OUS,
	OUTHOME_LOGIN,//外出先でログイン中
}
