/*
 * Call modes that changeStringToTalkState parses from PSTN, INT and CONF.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

public enum TALK_STATE {
	PSTN,
	INTERCOM,
	CONF,
}
