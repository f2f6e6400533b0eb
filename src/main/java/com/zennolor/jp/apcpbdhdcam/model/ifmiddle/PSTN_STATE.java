/*
 * Line states; changeStringToPstnState yields every constant except OUS.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

public enum PSTN_STATE {
	OUS,
	IDLE,
	TALK,
	INCOM,
	HOLD,
	TAM,
}
