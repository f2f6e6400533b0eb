/*
 * Declares callbacks for changes in registration, call, remote, message and data-transfer state,
 * and for RSSI notices. Each receives the new state, along with call info, a headset id or a
 * message body where the method's signature includes one.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCall;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.middle.Remote;

public interface CallEventListener
{
	public void registrationStateChanged(HdvcmCore.RegistrationState registrationState, int headsetId);

	public void callStateChanged(CallInfo callInfo, HdvcmCall.State callState);

	public void remoteStateChanged(HdvcmRemoteState.State remoteState);

	public void messageStateChanged(Remote.MessageState messageState, String messageBody);

	public void transferStateChanged(Remote.DataState dataState);

	public void rssiNotified(boolean b);
}
