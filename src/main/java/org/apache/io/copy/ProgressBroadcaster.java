/*
 * Sends one progress event on to every listener added through addListener, in the order they were
 * added, so a copy routine that takes one listener can report to several.
 */
package org.apache.io.copy;

import org.apache.event.ListenerList;

import java.util.EventListener;

public class ProgressBroadcaster implements ProgressListener {
	private final ListenerList listeners;
	
	public ProgressBroadcaster() {
		this.listeners = new ListenerList();
	}
	
	@Override
	public void onProgress(final long bytesCopied,
			               final int  bytesJustCopied,
			               final long totalBytes) {
		// The cast holds because addListener only accepts ProgressListener.
		for( EventListener listener : this.listeners) {
			((ProgressListener)listener).onProgress(bytesCopied, bytesJustCopied, totalBytes);
		}
	}
	
	public void addListener(final ProgressListener listener) {
		this.listeners.add(listener);
	}

}
