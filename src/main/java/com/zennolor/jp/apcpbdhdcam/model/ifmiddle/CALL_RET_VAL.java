/*
 * Enumerates six result values, from OK and NG to CANCEL, TO, BUSY and FORBIDDEN.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

public enum CALL_RET_VAL
{
	OK,
	NG,
	CANCEL,
	TO,			//timeout
	BUSY,
	FORBIDDEN,
}
