/*
 * Holds one lazily created Logupload instance, returned by getInstance.
 */
package com.zennolor.jp.apcpbdhdcam.loguploadlib;

public class Logupload {
    static Logupload mInstance = null;

    public static Logupload getInstance() {
        if (null == mInstance) {
            mInstance = new Logupload();
        }
        return mInstance;
    }
}
