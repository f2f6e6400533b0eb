/*
 * Keeps event listeners in a copy-on-write list, so listeners can be added while another thread
 * iterates, and each iterator works over a snapshot taken when it was created.
 */
package org.apache.event;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList implements Serializable, Iterable<EventListener> {

	private final CopyOnWriteArrayList<EventListener> listeners;
	
	public ListenerList() {
		this.listeners = new CopyOnWriteArrayList<EventListener>();
	}
	
	public int size() {
		return this.listeners.size();
	}
	
	public void add(final EventListener listener) {
		this.listeners.add(listener);
	}
	
	@Override
	public Iterator<EventListener> iterator() {
		return this.listeners.iterator();
	}

}
