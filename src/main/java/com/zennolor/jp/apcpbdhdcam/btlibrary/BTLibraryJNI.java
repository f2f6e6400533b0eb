/*
 * Loads the btlib-jni native library when the class initializes and exposes its key-exchange and
 * message functions through a shared instance. Each public method forwards straight to one native
 * method and returns its result unchanged. The holder objects BTEncryptParam, BTKeyParam and
 * BTEncryptionData go to native code as arguments, so any output arrives in their buffers.
 */
package com.zennolor.jp.apcpbdhdcam.btlibrary;

import android.util.Log;

public class BTLibraryJNI
{
    private static final String LOG_TAG = BTLibraryJNI.class.getSimpleName();
    public static final String BTLIBRARY_LIB = "btlib-jni";
    private static BTLibraryJNI mInstance = null;

    static {
    	loadLibrary();
    }

    public static BTLibraryJNI getInstance() {
        if (mInstance == null) {
        	mInstance = new BTLibraryJNI();
        }
        return mInstance;
    }

    /**
     * Runs from the static initializer, before any native method can be called. An Exception
     * thrown while loading is logged as a warning and does not stop class initialization.
     */
    public static void loadLibrary()
    {
    	try {
			System.loadLibrary(BTLIBRARY_LIB);
		} catch (Exception e) {
			Log.w(LOG_TAG, e.toString());
		}
    	Log.i(LOG_TAG, "  success LoadLibrary BT   ");
    }
    
    private native int nativeKxCryptoGenerateParam(BTEncryptParam param);
    private native int nativeInitialize();
    private native int nativeKxCryptoComputeSharedKey(byte[] senderpublickey, int publickeylength);
    private native int nativeKxCryptoGenarateKey(BTKeyParam param);
    private native int nativeKxCryptoEncryptMessage(BTEncryptionData param, String message);
    private native String nativeKxCryptoDecryptMessage(byte[] messagebyte, int size);

    public int ComputeSharedKey(byte[] senderpublickey, int publickeylength)
	{
    	return nativeKxCryptoComputeSharedKey(senderpublickey,publickeylength);
	}
    public int GenerateParam(BTEncryptParam param)
	{
    	return nativeKxCryptoGenerateParam(param);
	}
    public int Initialize()
	{
    	return nativeInitialize();
	}
    public int GenerateKey(BTKeyParam param)
	{
    	return nativeKxCryptoGenarateKey(param);
	}
    /**
     * Argument order differs from the native call: the message comes first here and the output
     * holder second.
     */
    public int EncryptMessage(String smessage, BTEncryptionData encryptdata)
	{
    	return nativeKxCryptoEncryptMessage(encryptdata, smessage);
	}
    public String DecryptMessage(byte[] messagebyte, int size)
	{
    	return nativeKxCryptoDecryptMessage(messagebyte, size);
	}
}
