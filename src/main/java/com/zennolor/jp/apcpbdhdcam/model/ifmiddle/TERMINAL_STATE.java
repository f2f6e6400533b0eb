package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

/**
 * Only two states; there is no intermediate connecting state.
 */
public enum TERMINAL_STATE {
	OUS,	// out of service(not connect to base)
	INS,	// in service(connect to base)
}
