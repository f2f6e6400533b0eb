package com.zennolor.jp.apcpbdhdcam.security.util;

import android.os.Build;

import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * Works around the weak seeding of the OpenSSL PRNG on Android 4.1 to 4.3 (API 16 to 18), which
 * SecureRandom and the TLS stack use. Later releases seed it properly, so apply() does nothing
 * there; this app's minimum SDK is 21, where that is always the case.
 */
public final class PRNGFixes {

    private static final int VERSION_CODE_JELLY_BEAN = 16;
    private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;

    private PRNGFixes() {
    }

    /**
     * Applies the fix where the platform needs it.
     *
     * @throws SecurityException if the fix is needed but cannot be applied
     */
    public static void apply() {
        if ((Build.VERSION.SDK_INT < VERSION_CODE_JELLY_BEAN)
                || (Build.VERSION.SDK_INT > VERSION_CODE_JELLY_BEAN_MR2)) {
            return;
        }
        try {
            // Mixes fresh bytes from the kernel's generator into the OpenSSL PRNG.
            byte[] seed = new byte[1024];
            DataInputStream in = new DataInputStream(new FileInputStream("/dev/urandom"));
            try {
                in.readFully(seed);
            } finally {
                in.close();
            }
            Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto")
                    .getMethod("RAND_seed", byte[].class)
                    .invoke(null, (Object) seed);
            int bytesRead = (Integer) Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto")
                    .getMethod("RAND_load_file", String.class, long.class)
                    .invoke(null, "/dev/urandom", 1024L);
            if (bytesRead != 1024) {
                throw new IllegalStateException("Unexpected number of bytes read from Linux PRNG: " + bytesRead);
            }
        } catch (Exception e) {
            throw new SecurityException("Failed to seed OpenSSL PRNG", e);
        }
    }
}
