/*
 * Declares three native calls, each with an overload that takes a Context, ignores it and returns
 * the native result unchanged. The public byte arrays and alps_mtu are plain fields kept alongside
 * them.
 */
package org.quaberix.p2pmwlib;

import android.content.Context;

public class P2pmwlibJNI {

	public native int P2PAPLSSLInitialize();
	
	public native int P2PAPLSSLStart();

	public native int P2PAPLUpdateSessionKey();

	public int P2PAPLSSLInitialize(Context mContext) {
		return P2PAPLSSLInitialize();
	}

	public int P2PAPLSSLStart(Context mContext) {
		return P2PAPLSSLStart();
	}

	public int P2PAPLUpdateSessionKey(Context mContext) {
		return P2PAPLUpdateSessionKey();
	}
	
/* jniで使用する変数 */
	public byte[] strDirPath_si = new byte[128];
	/**
	 * Each array is allocated once with a fixed length of 16, 32 or 128 bytes, and that length
	 * bounds what it can hold.
	 */
	public byte[] strKikiID_si = new byte[16];
	public byte[] outHashVal_si = new byte[32];
	
	public int alps_mtu = 0;
	
	public byte[] stKikiID_st = new byte[16];
	public byte[] inHashVal_st = new byte[32];
	public byte[] strDirPath_st = new byte[128];

}
