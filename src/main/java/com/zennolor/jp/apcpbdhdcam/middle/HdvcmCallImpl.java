/*
 * Wraps a native call handle held in nativePtr and forwards each HdvcmCall method to a private
 * native method that takes that handle. Results are converted into Java types: ints through the
 * HdvcmCall enums, handles into new wrapper objects, and the line type by string matching.
 * Identity is the handle value, and the native object is deleted in finalize.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

/**
 * HdvcmCallをバインドするためのJava側コンテキスト。
 */
public final class HdvcmCallImpl implements HdvcmCall
{
    final protected long nativePtr;

    /**
     * Private, so no other Java class can build one; the handle is kept for the object's lifetime.
     */
    private HdvcmCallImpl(long nativePtr)
    {
        this.nativePtr = nativePtr;
    }

    @Override
    protected void finalize() throws Throwable
    {
    	Log.d("HdvcmCall.finalize called.");
        // Frees the native call when this wrapper is garbage-collected.
        delete(nativePtr);
        super.finalize();
    }

    private native int getState(long nativePtr);

    @Override
    public HdvcmCall.State getState()
    {
    	return HdvcmCall.State.fromInt(getState(nativePtr));
    }

    private native void delete(long nativePtr);
    private native long getCurrentParamsCopy(long nativePtr);
    private native boolean isIncoming(long nativePtr);
    private native long getRemoteAddress(long nativePtr);

    private native int getCancelReason(long nativePtr);

    @Override
    public HdvcmCall.CancelReason getCancelReason()
    {
    	int cancelReason = getCancelReason(nativePtr);
    	// 0 is handled here as NON, and any other code not listed in CancelReason also becomes NON
    	// through fromInt.
    	if (cancelReason == 0) return CancelReason.NON;
    	return HdvcmCall.CancelReason.fromInt(cancelReason);
    }
    @Override
    public HdvcmCallParams getCurrentParamsCopy()
    {
        // Each call makes a new native copy and a new wrapper, which frees that copy in its own
        // finalize.
        return new HdvcmCallParamsImpl(getCurrentParamsCopy(nativePtr));
    }

    @Override
    public CallDirection getDirection()
    {
        if (isIncoming(nativePtr))
        {
            return CallDirection.INCOMING;
        }
        else
        {
            return CallDirection.OUTGOING;
        }
    }

    @Override
    public HdvcmAddress getRemoteAddress()
    {
        // A handle of 0 means there is no remote address, so null is returned.
        long address = getRemoteAddress(nativePtr);
        if (0L != address)
        {
            return new HdvcmAddressImpl(address);
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof HdvcmCallImpl))
        {
            return false;
        }

        final HdvcmCallImpl other = (HdvcmCallImpl) obj;
        // Two wrappers are equal when they share a native handle, even if they are separate Java
        // objects.
        return nativePtr == other.nativePtr;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 17;
        // Folds the 64-bit handle into an int by xoring its halves: handle 0x100000002 gives 1 ^ 2
        // = 3, so the hash is 31*17+3 = 530.
        result = prime * result + (int)(nativePtr ^ (nativePtr >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "Call " + nativePtr;
    }

    private native boolean cameraEnabled(long nativePtr);
    private native void enableCamera(long nativePtr, boolean b);

    @Override
    public boolean cameraEnabled()
    {
        return cameraEnabled(nativePtr);
    }

    @Override
    public void enableCamera(boolean b)
    {
        Log.d("sakalog: HdvcmCallImpl enableCamera() enabled="+b);
    	enableCamera(nativePtr, b);
    }

    private native void enableEchoCancellation(long nativePtr, boolean bEnable);

    @Override
    public void enableEchoCancellation(boolean bEnable)
    {
    	enableEchoCancellation(nativePtr, bEnable);
    }

    private native int getDuration(long nativePtr);

    @Override
    public int getDuration()
    {
    	return getDuration(nativePtr);
    }

    private native void setAudioMode(long nativePtr, int nAudioMode);

    @Override
    public void setAudioMode(boolean bAudioMode)
    {
    	// The native flag is inverted: true sends 0 and false sends 1.
    	int nAudioMode = 0;

    	if (!bAudioMode)
    	{
    		nAudioMode = 1;
    	}
    	setAudioMode(nativePtr, nAudioMode);
    }

    private native void setLineType(long nativePtr, String type);

    @Override
    public void setLineType(final LineType type)
    {
    	// null is rejected with a log, and no native call is made.
    	if(type == null || type.getString().isEmpty())
    	{
            Log.d("sakalog: HdvcmCallImpl setLineType() failed. invalid parameter.");
    			return;
    	}
    	setLineType(nativePtr, type.getString());
    }
    private native String getLineType(long nativePtr);

    @Override
    public LineType getLineType()
    {
    	final String type = getLineType(nativePtr);
    	// Matches the native string against each constant's text; a string that matches none
    	// yields null.
    	if(type.equals(LineType.RING.getString()))
    	{
    		return LineType.RING;
    	}else if(type.equals(LineType.NO_RING.getString()))
		{
			return LineType.NO_RING;
		}else if(type.equals(LineType.INTERCOM.getString()))
		{
			return LineType.INTERCOM;
		}
 	 	else if(type.equals(LineType.START_HOLD_ALARM.getString()))
		{
			return LineType.START_HOLD_ALARM;
		}
    	return null;
    }

}
