/*
 * Carries a 2048-byte public key buffer and its length, which GenerateKey in BTLibraryJNI
 * receives.
 */
package com.zennolor.jp.apcpbdhdcam.btlibrary;

public class BTKeyParam
{
	private byte mPublickey[];
	private int  mKeyLength;

    public BTKeyParam()
    {
    	mPublickey   = new byte[2048];
    }
	
    public byte[] GetPublicKey()
	{
    	return mPublickey;
	}
    public int KeyLength()
	{
    	return mKeyLength;
	}
}
