/*
 * Implements HdvcmAddress by passing the stored native pointer to a native method for every read,
 * write and string conversion. The native object is freed from finalize only when this wrapper was
 * constructed as its owner.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public final class HdvcmAddressImpl implements HdvcmAddress
{
	protected final long nativePtr;
	/**
	 * The one-argument constructor leaves this false, so such wrappers never free the native
	 * object.
	 */
	private boolean ownPtr = false;
	
	protected HdvcmAddressImpl(long ptr)
	{
		nativePtr = ptr;
		ownPtr = false;
	}

	protected HdvcmAddressImpl(long ptr, boolean own)
	{
		nativePtr = ptr;
		ownPtr = own;
	}

	@Override
	public String asStringUriOnly()
	{
		return toUri(nativePtr);
	}

	@Override
	protected void finalize() throws Throwable
	{
		// finalize timing depends on the garbage collector, so an owned native object lives until
		// then.
		if (ownPtr)
		{
			delete(nativePtr);
		}
		super.finalize();
	}

	@Override
	public String getDisplayName()
	{
		return getDisplayName(nativePtr);
	}

	@Override
	public String getUserName()
	{
		return getUserName(nativePtr);
	}

	@Override
	public void setDisplayName(String displayName)
	{
		setDisplayName(nativePtr, displayName);
	}

	@Override
	public String toString()
	{
		return toString(nativePtr);
	}
	
	private native long newHdvcmAddressImpl(String userName, String displayName);
	private native void delete(long address);
	private native String getUserName(long address);
	private native String getDisplayName(long address);
	private native void setDisplayName(long address, String displayName);
	private native String toUri(long address);
	private native String toString(long address);

}
