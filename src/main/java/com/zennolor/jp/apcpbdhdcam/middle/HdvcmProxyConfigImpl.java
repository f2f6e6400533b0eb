/*
 * Wraps a native proxy configuration handle and forwards each interface method to a private native
 * method with that handle. Wrappers built from an existing handle, as
 * HdvcmCoreImpl.getDefaultProxyConfig does, do not own it; wrappers built from an identity and
 * proxy create the native object and own it. finalize deletes the native object only for owning
 * wrappers. setProxy rejects some addresses before the native call and also throws when the native
 * call reports failure.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.text.TextUtils;

public final class HdvcmProxyConfigImpl implements HdvcmProxyConfig {

    /**
     * Set to true last in the creating constructor, after identity and proxy are applied; finalize
     * deletes the native object only when it is true.
     */
    private boolean ownPtr = false;
    /**
     * Native handle that HdvcmCoreImpl reads directly when adding or setting a proxy config.
     */
    protected final long nativePtr;

    protected HdvcmProxyConfigImpl(long ptr) {
        nativePtr = ptr;
        ownPtr = false;
    }

    /**
     * route and bDefault are only logged; identity and proxy go through the public setters, so a
     * rejected proxy makes the constructor throw HdvcmCoreException.
     */
    protected HdvcmProxyConfigImpl(String identity, String proxy, String route,
            boolean bDefault) throws HdvcmCoreException {

        Log.d("HdvcmProxyConfigImpl() (A) :  identity = "
                , identity , "  proxy = "  , proxy , "  route = "  , route , "  enableRegister = " , bDefault);

        nativePtr = newHdvcmProxyConfig();
        setIdentity(identity);
        setProxy(proxy);
        ownPtr = true;
    }

    @Override
    public void done() {
        done(nativePtr);
    }

    @Override
    public void edit() {
        edit(nativePtr);
    }

    @Override
    public void enableRegister(boolean val) {
        enableRegister(nativePtr, val);
    }

    /**
     * Runs during garbage collection; non-owning wrappers leave the native object untouched.
     */
    @Override
    protected void finalize() throws Throwable {
        if (ownPtr) {
            delete(nativePtr);
        }
        super.finalize();
    }

    @Override
    public String getIdentity() {
        return getIdentity(nativePtr);
    }

    @Override
    public boolean isRegistered() {
        return isRegistered(nativePtr);
    }

    @Override
    public void setIdentity(String identity) {
        setIdentity(nativePtr, identity);
    }

    /**
     * Null or empty text and addresses starting with "sip::" are rejected without a native call,
     * e.g. "sip::host" throws here; a nonzero native status throws after the call.
     */
    @Override
    public void setProxy(String proxy) throws HdvcmCoreException {
        if (TextUtils.isEmpty(proxy) || proxy.startsWith("sip::")) {
            throw new HdvcmCoreException("bad proxy config: address [" + proxy
                    + "]");
        }
        if (setProxy(nativePtr, proxy) != 0) {
            throw new HdvcmCoreException("bad proxy config: address [" + proxy
                    + "]");
        }
    }

    @Override
    public void updateRegister() {
        updateRegister(nativePtr);
    }

    //
    // native functions
    //
    private native long newHdvcmProxyConfig();

    private native void delete(long me);

    private native void edit(long me);

    private native void done(long me);

    private native void enableRegister(long me, boolean val);

    private native String getIdentity(long me);

    private native boolean isRegistered(long me);

    private native void setIdentity(long me, String identity);

    private native int setProxy(long me, String proxy);

    private native void updateRegister(long me);
}
