/*
 * Carries a 1500-byte buffer and a length for EncryptMessage in BTLibraryJNI to fill; the getter
 * returns the buffer itself.
 */
package com.zennolor.jp.apcpbdhdcam.btlibrary;

public class BTEncryptionData
{
	private byte EncryptionData[];
	private int  EncryptionDataLength;

    public BTEncryptionData()
    {
    	EncryptionData   = new byte[1500];
    }
	
    public byte[] GetEncryptionData()
	{
    	return EncryptionData;
	}
    public int GetEncryptionDataLength()
	{
    	return EncryptionDataLength;
	}
}
