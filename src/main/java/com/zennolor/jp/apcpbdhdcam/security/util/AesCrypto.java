package com.zennolor.jp.apcpbdhdcam.security.util;

import android.util.Base64;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	// Encrypt a string and return
	public static String encrypt(String message) {

		long start = System.currentTimeMillis();

		byte[] AESdata = null;

		try {
			AESdata = encryptWithPassword("AES_PASSWORD_PLACEHOLDER".toCharArray(), message.getBytes("UTF-8"));
			AESdata = Base64.encode(AESdata, Base64.NO_WRAP);
			CameraLogger.logInfo("Successfully encrypted.");
			String encrypted = new String(AESdata, "UTF-8");

			long end = System.currentTimeMillis();
			long dif = end - start;

			CameraLogger.logTrace(
					"Encrypt Time [" + dif + " ms]  ITERATION_COUNT [64]");

			return encrypted;
		} catch (InvalidKeyException e) {
			CameraLogger.logErrorTrace("Encryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			CameraLogger.logErrorTrace("Encryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			CameraLogger.logErrorTrace("Encryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			CameraLogger.logErrorTrace("Encryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			CameraLogger.logErrorTrace("Encryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (BadPaddingException e) {
			CameraLogger.logErrorTrace("Encryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			CameraLogger.logErrorTrace("Encryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			CameraLogger.logErrorTrace("Encryption failure." + e1.getMessage());
			e1.printStackTrace();
		}

		return null;

	}

	/**
	 * Encrypts data with the given password.
	 *
	 * @param password
	 *            Password to use for encryption.
	 * @param data
	 *            Data to encrypt.
	 * @return Encrypted data. (with salt and iv embedded in the first 48 bytes)
	 */
	public static byte[] encryptWithPassword(
			final char[] password,
			final byte[] data)
			throws InvalidAlgorithmParameterException,
					InvalidKeyException,
					NoSuchAlgorithmException,
					InvalidKeySpecException,
					BadPaddingException,
					IllegalBlockSizeException,
					NoSuchPaddingException {

		// Output stream used to return encrypted data
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// Generate random 32 byte salt
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[32];
		random.nextBytes(salt);

		// Key specification
		PBEKeySpec pbeKeySpec = new PBEKeySpec(
				password,
				salt,
				64,
				256);

		// Key factory
		SecretKeyFactory secKeyFactory = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");

		// Key generated with key factory
		SecretKeyFactory keyFactory = secKeyFactory;

		SecretKey secretKey = keyFactory.generateSecret(pbeKeySpec);

		SecretKeySpec aesSecretKeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");

		// Cipher engine specification
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// Generate random 16 byte IV
		byte[] iv = new byte[16];
		random.nextBytes(iv);

		// Place the key and IV into the cipher engine to initialize encryption
		// mode.
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

		// Encryption key handled to cipher initialization
		cipher.init(Cipher.ENCRYPT_MODE, aesSecretKeySpec, ivParameterSpec);

		byte[] bytes = null;
		// Write salt and IV, then encrypt data
		try {
			bout.write(salt);
			bout.write(iv);
			bytes = cipher.doFinal(data);
			if (bytes != null) {
				bout.write(bytes);
			}

			// Refreshes the output stream
			bout.flush();
		} catch (IOException ex) {
			CameraLogger.logErrorTrace(
					"IOException (ByteArrayOutputStream#write, flush) Message=" + ex.getMessage());
			ex.printStackTrace();
			return null;
		} finally {
			if (bout != null) {
				try {
					bout.close();
				} catch (Exception e) {
					CameraLogger.logErrorTrace("[bout]Exception (ByteArrayOutputStream#close) Message="
							+ e.getMessage());
				}
			}
		}

		// Return encrypted data
		return bout.toByteArray();
	}

	public static String decrypt(String data) {

		long start = System.currentTimeMillis();

		byte[] encrypted;

		try {
			encrypted = data.getBytes("UTF-8");
			encrypted = Base64.decode(encrypted, Base64.NO_WRAP);

			byte[] encrypted2 = decryptWithPassword("AES_PASSWORD_PLACEHOLDER".toCharArray(), encrypted);

			CameraLogger.logInfo("Successfully decrypted.");

			String decrypted = new String(encrypted2, "UTF-8");

			long end = System.currentTimeMillis();
			long dif = end - start;

			CameraLogger.logTrace(
					"Decrypt Time [" + dif + " ms]  ITERATION_COUNT [64]");

			return decrypted;
		} catch (InvalidKeyException e) {
			CameraLogger.logErrorTrace("Decryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			CameraLogger.logErrorTrace("Decryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			CameraLogger.logErrorTrace("Decryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			CameraLogger.logErrorTrace("Decryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			CameraLogger.logErrorTrace("Decryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (BadPaddingException e) {
			CameraLogger.logErrorTrace("Decryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			CameraLogger.logErrorTrace("Decryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			CameraLogger.logErrorTrace("Decryption failure." + e.getMessage());
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			CameraLogger.logErrorTrace("Decryption failure." + e.getMessage());
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Decrypts data using the given password.
	 *
	 * @param password
	 *            Password to use for decryption.
	 * @param data
	 *            Encrypted data to decrypt.
	 * @return Decrypted data.
	 */
	public static byte[] decryptWithPassword(
			final char[] password,
			final byte[] data)
			throws InvalidAlgorithmParameterException,
					InvalidKeyException,
					NoSuchAlgorithmException,
					InvalidKeySpecException,
					BadPaddingException,
					IllegalBlockSizeException,
					NoSuchPaddingException {

		// Output stream used to return decrypted data
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		byte[] bytes = null;
		// Decrypt data
		try {
			// Separate the first 32 bytes as the salt
			byte[] salt = Arrays.copyOfRange(data, 0, 32);

			// Separate the next 16 bytes as the IV
			byte[] iv = Arrays.copyOfRange(data, 32, 48);

			// Key specification
			PBEKeySpec pbeKeySpec = new PBEKeySpec(
					password,
					salt,
					64,
					256);

			// Key factory
			SecretKeyFactory secKeyFactory = SecretKeyFactory
					.getInstance("PBKDF2WithHmacSHA1");

			// Key generated with key factory
			SecretKeyFactory keyFactory = secKeyFactory;

			SecretKey secretKey = keyFactory.generateSecret(pbeKeySpec);

			SecretKeySpec aesSecretKeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");

			// Cipher engine specification
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// Place the key and IV into the cipher engine to initialize
			// decryption mode.
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

			// Decryption key handled to cipher initialization
			cipher.init(Cipher.DECRYPT_MODE, aesSecretKeySpec, ivParameterSpec);

			// Decrypt the main encrypted string which starts at array position
			// 48.
			bout.write(cipher.doFinal(Arrays.copyOfRange(data, 48, data.length)));

			// Refreshes the output stream
			bout.flush();
		} catch (IOException ex) {
			CameraLogger.logErrorTrace(
					"IOException (ByteArrayOutputStream#write, flush) Message=" + ex.getMessage());
			ex.printStackTrace();
			return null;
		} finally {
			if (bout != null) {
				try {
					bout.close();
				} catch (Exception e) {
					CameraLogger.logErrorTrace("[bout]Exception (ByteArrayOutputStream#close) Message="
							+ e.getMessage());
				}
			}
		}

		// Return decrypted data
		return bout.toByteArray();
	}
}
