/*
 * Models a call's direction as two fixed instances behind a private constructor, so == comparison
 * works and toString returns each label.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public final class CallDirection {
	
	private final String mStringValue;
	
	public static final CallDirection OUTGOING= new CallDirection("CallOutgoing");
	public static final CallDirection INCOMING= new CallDirection("Callincoming");
	
	private CallDirection(String value) {
		
		mStringValue = value;
	}
	@Override
	public String toString() {
		
		return mStringValue;
	}
}
