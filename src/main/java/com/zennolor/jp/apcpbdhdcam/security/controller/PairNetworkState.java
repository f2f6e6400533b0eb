/*
 * Keeps one previous/current status pair, both starting as DISCONNECT; resolveStatus moves current
 * into previous and stores and returns the request unchanged, while logState logs only the current
 * value.
 */
package com.zennolor.jp.apcpbdhdcam.security.controller;

import android.util.Pair;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class PairNetworkState extends NetworkState {

	private Pair<Status2, Status2> state;

	public PairNetworkState() {
		super();
		state = Pair.create(Status2.DISCONNECT, Status2.DISCONNECT);
	}

	@Override
	public Status2 currentStatus() {
		return state.second;
	}

	@Override
	protected Status2 resolveStatus(Status2 state) {
		this.state = Pair.create(this.state.second, state);
		return state;
	}

	public void logState() {

		StringBuilder builder = new StringBuilder();
		builder.append(currentStatus());

		CameraLogger.logTrace("NetworkState..." + builder.toString());
	}
	
	

}
