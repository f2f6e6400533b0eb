/*
 * Wraps a native call-parameters handle. It reads the encryption, bandwidth, download FPS and
 * terminated name from native code and passes a video window object to it.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public final class HdvcmCallParamsImpl implements HdvcmCallParams
{
    final protected long nativePtr;

    /**
     * The wrapper owns the handle and frees it in finalize, so each handle should be wrapped only
     * once; HdvcmCallImpl.getCurrentParamsCopy passes a fresh copy.
     */
    public HdvcmCallParamsImpl(long nativePtr)
    {
        this.nativePtr = nativePtr;
    }

    @Override
    protected void finalize() throws Throwable
    {
        delete(nativePtr);
        super.finalize();
    }

    private native int getMediaEncryption(long nativePtr);

    @Override
    public HdvcmCore.MediaEncryption getMediaEncryption()
    {
        return HdvcmCore.MediaEncryption.fromInt(getMediaEncryption(nativePtr));
    }

    private native int getBandwidth(long nativePtr);

    @Override
    public int getBandwidth()
    {
        return getBandwidth(nativePtr);
    }

    private native float getDownloadFps(long nativePtr);

    @Override
    public float getDownloadFps()
    {
        return getDownloadFps(nativePtr);
    }

    private native String getTerminatedName(long nativePtr);

    @Override
    public String getTerminatedName()
    {
        return getTerminatedName(nativePtr);
    }

    private native void delete(long nativePtr);

    @Override
    public void enableFlash(boolean flash)
    {

    }

    @Override
    public void setTamCommand(HdvcmManager.CommandType type)
    {

    }



    private native void setVideoWindowId(long nativePtr, Object id);
    /**
     * Synchronized on this wrapper, so concurrent window changes for the same parameters object
     * reach native code one at a time.
     */
    @Override
    synchronized public void setVideoWindow(Object wnd)
    {
        setVideoWindowId(nativePtr, wnd);
    }
}
