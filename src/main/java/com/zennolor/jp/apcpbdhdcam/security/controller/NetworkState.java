/*
 * Holds a network status and tells registered listeners when it changes. Subclasses supply
 * currentStatus and resolveStatus. notifyStatusChange asks currentStatus for the old value and
 * resolveStatus to record and possibly adjust the new one. It then posts a single callback run to
 * the main thread, but only when the two values differ.
 */
package com.zennolor.jp.apcpbdhdcam.security.controller;

import android.os.Handler;
import android.os.Looper;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.ArrayList;

public abstract class NetworkState {

	abstract public Status2 currentStatus();

	abstract protected Status2 resolveStatus(Status2 state);

	public enum Status2 {
		EMPTY, FIRM_UPDATING, DISCONNECT, CONNECTING, CONNECTED
	}

	public enum NetworkType {
		MOBILE_NETWORK, WSS_NETWORK, BS_NETWORK
	}

	public interface StatusListener {
		public void onNetworkStatusChange2();
	}

	private ArrayList<StatusListener> listeners = new ArrayList<NetworkState.StatusListener>();

	void addListener(StatusListener callback) {
		if (listeners.contains(callback))
			return;
		listeners.add(callback);
	}

	void notifyStatusChange(Status2 new_state) {
		// There are two checks. The request is dropped if it already equals the current status,
		// and again if resolveStatus turns it back into the old value, as with FIRM_UPDATING while
		// an update runs; resolveStatus has still recorded it in that case.
		if (currentStatus() == new_state) {
			CameraLogger.logTrace("NetworkStatus is no change["
					+ NetworkState.this.currentStatus()
					+ "]. does not call StatusChangeNotifyListener.");
			return;
		}
		Status2 oldState = currentStatus();
		Status2 newState = resolveStatus(new_state);

		if (oldState == newState) {
			CameraLogger.logTrace("NetworkStatus is no change["
					+ NetworkState.this.currentStatus()
					+ "]. does not call StatusChangeNotifyListener.");
			return;
		}

		CameraLogger.logTrace(NetworkState.this.getClass().getSimpleName()
				+ ":oldState is " + oldState + ". newState is " + newState);

		// Listeners are notified on the main thread
		Handler handler = new Handler(Looper.getMainLooper());
		Runnable notifyRunnable = new Runnable() {

			@Override
			public void run() {
				// The list is read when the runnable runs on the main looper, so listeners added
				// or removed between the post and the run count as they stand at run time.
				for (StatusListener listener : listeners) {
					CameraLogger.logTrace("setStatus call "
							+ listener.getClass().getSimpleName()
							+ "#onNetworkStatusChange()");
					listener.onNetworkStatusChange2();
				}
			}
		};
		handler.post(notifyRunnable);
	}

	
	

	void removeListener(StatusListener callback) {
		if (!listeners.contains(callback))
			return;
		listeners.remove(callback);
	}
	
	public boolean isCurrentStatus(Status2 status) {
		return currentStatus() == status;
	}

	/** isCurrentStatus under the other names callers use. */
	public boolean isStatus(Status2 status) { return isCurrentStatus(status); }
	public boolean isInStatus(Status2 status) { return isCurrentStatus(status); }
	public boolean hasStatus(Status2 status) { return isCurrentStatus(status); }
	public boolean isInState(Status2 status) { return isCurrentStatus(status); }
	public Status2 getStatus() { return currentStatus(); }

}
