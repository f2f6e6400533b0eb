/*
 * Declares one callback taking a CALL_EVENT_2 type, a code, a state and two strings.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public interface CallListener {
	
	abstract public void sendEvent2(
			CALL_EVENT_2 eventType,
			int code,
			int state,
			String mNumber,
			String mTransferIsFailed
			);
}
