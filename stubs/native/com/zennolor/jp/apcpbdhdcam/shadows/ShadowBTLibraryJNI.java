package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.btlibrary.BTEncryptParam;
import com.zennolor.jp.apcpbdhdcam.btlibrary.BTEncryptionData;
import com.zennolor.jp.apcpbdhdcam.btlibrary.BTKeyParam;
import com.zennolor.jp.apcpbdhdcam.btlibrary.BTLibraryJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for libbtlib-jni.so, the key exchange used when a camera is set up over Bluetooth:
 * Diffie-Hellman over the RFC 3526 2048-bit group (as ShadowDHKeyExchange), whose prime,
 * generator and a fresh 16-byte IV GenerateParam hands out; GenerateKey gives this side's public
 * value (big-endian); ComputeSharedKey takes the camera's; messages are AES-128-CBC under the
 * first 16 bytes of SHA-256(shared secret) with that IV. Results are 0 on success, -1 otherwise.
 */
@Implements(value = BTLibraryJNI.class, isInAndroidSdk = false)
public class ShadowBTLibraryJNI {
    private KeyPair keyPair;
    private byte[] iv;
    private byte[] secret;

    private static byte[] unsigned(BigInteger v) {
        byte[] b = v.toByteArray();
        return (b.length > 1 && b[0] == 0) ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private Cipher cipher(int mode) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    @Implementation
    protected int nativeInitialize() {
        keyPair = null;
        secret = null;
        iv = null;
        return 0;
    }

    @Implementation
    protected int nativeKxCryptoGenerateParam(BTEncryptParam param) {
        if (param == null) {
            return -1;
        }
        try {
            keyPair = ShadowDHKeyExchange.newKeyPair();
        } catch (Exception e) {
            return -1;
        }
        DHPublicKey pub = (DHPublicKey) keyPair.getPublic();
        byte[] p = unsigned(pub.getParams().getP());
        byte[] g = unsigned(pub.getParams().getG());
        iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        System.arraycopy(p, 0, param.GetParamP(), 0, Math.min(p.length, param.GetParamP().length));
        System.arraycopy(g, 0, param.GetParamG(), 0, Math.min(g.length, param.GetParamG().length));
        System.arraycopy(iv, 0, param.GetParamIv(), 0, Math.min(iv.length, param.GetParamIv().length));
        ReflectionHelpers.setField(param, "ParamPlength", p.length);
        ReflectionHelpers.setField(param, "ParamGlength", g.length);
        ReflectionHelpers.setField(param, "ParamIvlength", iv.length);
        return 0;
    }

    @Implementation
    protected int nativeKxCryptoGenarateKey(BTKeyParam param) {
        if (param == null || keyPair == null) {
            return -1;
        }
        byte[] y = unsigned(((DHPublicKey) keyPair.getPublic()).getY());
        System.arraycopy(y, 0, param.GetPublicKey(), 0, Math.min(y.length, param.GetPublicKey().length));
        ReflectionHelpers.setField(param, "mKeyLength", y.length);
        return 0;
    }

    @Implementation
    protected int nativeKxCryptoComputeSharedKey(byte[] senderpublickey, int publickeylength) {
        if (keyPair == null || senderpublickey == null || publickeylength <= 0
                || publickeylength > senderpublickey.length) {
            return -1;
        }
        try {
            secret = ShadowDHKeyExchange.agree(keyPair,
                    new BigInteger(1, Arrays.copyOf(senderpublickey, publickeylength)));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected int nativeKxCryptoEncryptMessage(BTEncryptionData param, String message) {
        if (param == null || message == null || secret == null || iv == null) {
            return -1;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(message.getBytes(StandardCharsets.UTF_8));
            if (out.length > param.GetEncryptionData().length) {
                return -1;
            }
            System.arraycopy(out, 0, param.GetEncryptionData(), 0, out.length);
            ReflectionHelpers.setField(param, "EncryptionDataLength", out.length);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected String nativeKxCryptoDecryptMessage(byte[] messagebyte, int size) {
        if (messagebyte == null || secret == null || iv == null || size <= 0 || size > messagebyte.length) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(messagebyte, 0, size), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
