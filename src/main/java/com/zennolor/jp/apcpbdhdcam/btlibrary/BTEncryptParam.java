/*
 * Holds byte buffers for P, G and an IV plus their lengths, which GenerateParam in BTLibraryJNI
 * passes to native code. Getters return the arrays themselves, not copies, and Java code here
 * never sets the lengths.
 */
package com.zennolor.jp.apcpbdhdcam.btlibrary;

public class BTEncryptParam
{
	private byte ParamP[];
	private byte ParamG[];
	private int  ParamPlength;
	private int  ParamGlength;
	private int  ParamIvlength;
	private byte ParamIv[];
	
    public BTEncryptParam()
    {
        ParamP   = new byte[257];
        ParamG   = new byte[2];
        ParamIv  = new byte[17];
    }
	
    public byte[] GetParamP()
	{
    	return ParamP;
	}
    
    public byte[] GetParamG()
	{
    	return ParamG;
	}
    
    public int GetParamPLength()
	{
    	return ParamPlength;
	}
    
    public int GetParamGLength()
	{
    	return ParamGlength;
	}
    
    public int GetParamIvLength()
	{
    	return ParamIvlength;
	}
    
    public byte[] GetParamIv()
	{
    	return ParamIv;
	}
}
