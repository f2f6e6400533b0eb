/*
 * Each construction overwrites static fields shared by all instances, so only the latest name and
 * address are kept.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public class HandsetInfo {
	private static String sHandsetName;
	private static String sMachineAddress;
	
	public HandsetInfo(String name, String address)
	{
		sHandsetName = name;
		sMachineAddress = address;
	}
}
