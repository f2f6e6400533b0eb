package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.dhkeyexchangelib.DHKeyExchange;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for libdhkeyexchange.so: Diffie-Hellman over the 2048-bit MODP group of RFC 3526
 * (generator 2). generateKeyPair gives this side's public value as upper-case hex; the peer's
 * hex public value yields the shared secret; a message is encrypted with AES-128-CBC under the
 * first 16 bytes of SHA-256(secret), the random IV in front of the cipher text.
 */
@Implements(value = DHKeyExchange.class, isInAndroidSdk = false)
public class ShadowDHKeyExchange {
    private static final BigInteger P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
                    + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
                    + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
                    + "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
                    + "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
                    + "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger G = BigInteger.valueOf(2);

    private KeyPair keyPair;
    private byte[] secret;

    static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(new DHParameterSpec(P, G));
        return generator.generateKeyPair();
    }

    static byte[] agree(KeyPair own, BigInteger peer) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("DH");
        agreement.init(own.getPrivate());
        agreement.doPhase(KeyFactory.getInstance("DH").generatePublic(new DHPublicKeySpec(peer, P, G)), true);
        return agreement.generateSecret();
    }

    static byte[] encrypt(byte[] secret, byte[] plain, byte[] iv) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    @Implementation
    protected String genarateKeyPair() {
        try {
            keyPair = newKeyPair();
            return ((DHPublicKey) keyPair.getPublic()).getY().toString(16).toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected boolean computeSecretKey(String hex) {
        if (keyPair == null || hex == null || hex.isEmpty()) {
            return false;
        }
        try {
            BigInteger peer = new BigInteger(hex, 16);
            if (peer.compareTo(BigInteger.ONE) <= 0 || peer.compareTo(P.subtract(BigInteger.ONE)) >= 0) {
                return false;
            }
            secret = agree(keyPair, peer);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected byte[] encryptMessage(String message) {
        if (secret == null || message == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] body = encrypt(secret, message.getBytes(StandardCharsets.UTF_8), iv);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected void cleanSecretKey() {
        if (secret != null) {
            Arrays.fill(secret, (byte) 0);
        }
        secret = null;
    }
}
