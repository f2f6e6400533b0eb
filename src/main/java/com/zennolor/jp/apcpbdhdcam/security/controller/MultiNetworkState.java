/*
 * Tracks a previous and current network status for each base station id, and acts on whichever id
 * setVianaId last selected. The base class's notifyStatusChange reads currentStatus and calls
 * resolveStatus, and both act on that selected id, so the id must be set before each notification.
 * notifyAllStates does this for every known id in turn and leaves the last one selected.
 */
package com.zennolor.jp.apcpbdhdcam.security.controller;

import android.util.Pair;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultiNetworkState extends NetworkState {

	/**
	 * Maps each id to its (previous, current) pair; the linked map keeps ids in first-seen order,
	 * which logState and notifyAllStates follow.
	 */
	private Map<String, Pair<Status2, Status2>> states;
	private String vianaId;

	public MultiNetworkState() {
		states = new LinkedHashMap<String, Pair<Status2, Status2>>();
	}

	@Override
	public Status2 currentStatus() {
		if (!states.containsKey(vianaId))
			return Status2.EMPTY;
		return states.get(vianaId).second;
	}

	@Override
	protected Status2 resolveStatus(Status2 state) {

		// A firmware status for the id overrides the request, so asking for CONNECTED during an
		// update stores and returns FIRM_UPDATING; the old current value, or EMPTY for a new id,
		// becomes the previous one.
		Status2 result = state;

		// firmware update
		if (FirmwareUpdateManager.getInstance().getStatus(vianaId) != null) {
			result = Status2.FIRM_UPDATING;
		}

		states.put(vianaId, Pair.create(
				states.containsKey(vianaId) ? states.get(vianaId).second
						: Status2.EMPTY, result));
		return result;
	}

	public MultiNetworkState setVianaId(String vianaId) {
		this.vianaId = vianaId;
		return this;
	}

	public Status2 previousStatus() {
		if (!states.containsKey(vianaId))
			return Status2.EMPTY;
		return states.get(vianaId).first;
	}

	public void logState() {

		StringBuilder builder = new StringBuilder();
		for (String vianaId : states.keySet()) {
			builder.append("vianaId:");
			builder.append(vianaId);
			builder.append(" state:");
			builder.append(states.get(vianaId).second);
			builder.append("/");
		}

		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		} else {
			builder.append(Status2.EMPTY);
		}

		CameraLogger.logTrace("NetworkState..." + builder.toString());
	}

	public void notifyAllStates(Status2 status) {
		for (String vianaId : states.keySet()) {
			setVianaId(vianaId);
			notifyStatusChange(status);
		}
	}

	public Status2 getPreviousStatus() { return previousStatus(); }

	/** Every base station's current status is the given one (true when none is known). */
	public boolean isAllInStatus(Status2 status) {
		for (String vianaId : states.keySet()) {
			if (states.get(vianaId).second != status) {
				return false;
			}
		}
		return true;
	}

	public boolean hasState(Status2 status) {
		for (String vianaId : states.keySet()) {
			if (states.get(vianaId).second == status) {
				return true;
			}
		}
		return false;
	}

	

}
