/*
 * Holds one mutable int that callers read and overwrite; it starts at zero.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

public class CounterHolder
{
	private int value;

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}
}
