/*
 * Holds a native handle as a final long, set once by the protected constructor.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public final class PayloadTypeImpl implements PayloadType {
    protected final long nativePtr;

    protected PayloadTypeImpl(long nativePtr) {
        super();
        this.nativePtr = nativePtr;
    }
}
