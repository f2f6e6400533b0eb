/*
 * Creates a native authentication object from a user name and password, rejects bad input by
 * throwing, and frees the native object when garbage-collected.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.text.TextUtils;

/**
 * HdvcmAuthInfoをバインドするためのJava側コンテキスト。
 */
public final class HdvcmAuthInfoImpl implements HdvcmAuthInfo
{
    final protected long nativePtr;

    protected HdvcmAuthInfoImpl(String userName, String password) throws HdvcmCoreException
    {
        // TextUtils.isEmpty is true for both null and "", so either one throws; the password is
        // passed on unchecked.
        if (TextUtils.isEmpty(userName))
        {
            throw new HdvcmCoreException("bad authinfo: username");
        }
        nativePtr = newHdvcmAuthInfo(userName, password);
        if (0L == nativePtr)
        {
            throw new HdvcmCoreException("bad authinfo");
        }
    }

    private native long newHdvcmAuthInfo(String userName, String password);
    private native void delete(long nativePtr);

    @Override
    protected void finalize() throws Throwable
    {
        delete(nativePtr);
        super.finalize();
    }
}
