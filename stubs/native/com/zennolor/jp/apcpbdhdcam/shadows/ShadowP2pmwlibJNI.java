package com.zennolor.jp.apcpbdhdcam.shadows;

import org.quaberix.p2pmwlib.P2pmwlibJNI;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stands in for the ALPS/SSL part of libp2papl_api behind P2pmwlibJNI. Initialize derives this
 * device's 32-byte hash from its device id and key directory (SHA-256 over both) into
 * outHashVal_si; Start takes a 32-byte peer hash, a device id and a positive MTU; the session
 * key update needs a started session. Each returns 1 on success as the library does, 0 otherwise.
 */
@Implements(value = P2pmwlibJNI.class, isInAndroidSdk = false)
public class ShadowP2pmwlibJNI {
    @RealObject
    private P2pmwlibJNI real;
    private boolean started;

    private static boolean filled(byte[] field) {
        return field != null && field.length > 0 && field[0] != 0;
    }

    @Implementation
    protected int P2PAPLSSLInitialize() {
        if (!filled(real.strKikiID_si)) {
            return 0;
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(real.strKikiID_si);
            sha.update(real.strDirPath_si == null ? new byte[0] : real.strDirPath_si);
            real.outHashVal_si = sha.digest();
            return 1;
        } catch (NoSuchAlgorithmException e) {
            return 0;
        }
    }

    @Implementation
    protected int P2PAPLSSLStart() {
        boolean ok = filled(real.stKikiID_st) && real.inHashVal_st != null && real.inHashVal_st.length == 32
                && real.alps_mtu > 0;
        started = ok;
        return ok ? 1 : 0;
    }

    @Implementation
    protected int P2PAPLUpdateSessionKey() {
        return started ? 1 : 0;
    }
}
