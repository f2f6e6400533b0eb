package com.zennolor.jp.apcpbdhdcam.dhkeyexchangelib;

import android.util.Log;

public class DHKeyExchange {

	private static final String TAG = DHKeyExchange.class.getSimpleName();

	/**
	 * The single instance is created lazily on the first getInstance call and then returned to
	 * every caller.
	 */
	static DHKeyExchange instance = null;

	static{
		try{
			System.loadLibrary("dhkeyexchange");
		}catch (Exception e) {
			Log.w(TAG, e.toString());
		}
	}

	public static DHKeyExchange getInstance(){
		if(instance == null) {
			instance = new DHKeyExchange();
		}
		return instance;
	}

	private native String genarateKeyPair(); // Generate a key pair
	private native boolean computeSecretKey(String hex); // Set peer public key and compute shared secret key
	private native byte[] encryptMessage(String message); // Encrypt a message
	private native void cleanSecretKey(); // Erase a shared secret key

	/**
	 * Set peer public key and compute shared secret key
	 * @param hex hexadecimal string text of peer public key (converted to uppercase)
	 * @return return true if no error occurs or false if an error occurs
	 */
	public boolean setPeerKey(String hex) {
		if (hex == null) return false;
		// A null key returns false without reaching native code. Uppercasing first means peer keys
		// in either case are accepted.
		return computeSecretKey(hex.toUpperCase());
	}

	/** 
	 * Generate a key pair
	 * @return lowercase hexadecimal string text of generated public key or null if an error occurs
	 */
	public String getKeyPair() {
		String key = genarateKeyPair();
		if (key == null) {
			return null;
		}
		// Lowercasing gives callers one case for the public key, matching the cipher text from
		// encryptToHex.
		return key.toLowerCase();
	}

	/** 
	 * Encrypt a plain text and return it as hexadecimal string of cipher text
	 * @param plain_text plain string to encrypt
	 * @return lowercase hexadecimal string text of cipher text or null if an error occurs 
	 */
	public String encryptToHex(String plain_text) {
		byte[] cipher_byte = encryptMessage(plain_text);

		if (cipher_byte == null) {
			Log.e(TAG, "cipher_byte is null");
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (byte b : cipher_byte) {
			// Each signed byte becomes two lowercase hex digits (-1 gives "ff", 10 gives "0a"), so
			// the result is twice the byte count.
			sb.append(String.format("%02x", b));
		}

		return sb.toString();
	}

	/** 
	 * Erase a shared secret key (should be called this method whenever communication is closed)
	 */
	public void clearSecretKey() {
		cleanSecretKey();
	}

}
