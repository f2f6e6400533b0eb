/*
 * Both getters return null in every case, so callers must handle null.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public class CallerId {

	public String getName() {
		
		return null;
		
	}
	
	public String getNumber() {
		
		return null;
	}
}
