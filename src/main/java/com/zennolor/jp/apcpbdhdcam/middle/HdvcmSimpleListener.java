/*
 * Groups callback interfaces for call, data transfer, media stream, message, remote state and DTMF
 * notifications, each extending this empty interface so a listener of any kind can be held under
 * one type.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public interface HdvcmSimpleListener {

    interface HdvcmOnCallStateChangedListener extends HdvcmSimpleListener {
        void onCallStateChanged(HdvcmCall call, HdvcmCall.State callInfoState, int statusCode);
    }

    interface HdvcmOnDataStateNotifiedListener extends HdvcmSimpleListener {
        void onDataTransferNotified(Remote.DataState dataState);
    }

    interface HdvcmOnMediastreamStateNotifiedListener extends HdvcmSimpleListener {
        void onMediastreamStateNotified(HdvcmCall call, HdvcmCall.MediastreamState state);
    }

    interface HdvcmOnMessageStateChangedListener extends HdvcmSimpleListener {
        void onMessageStateChanged(Remote.MessageState state, String message);
    }

    /**
     * Receives the HdvcmRemoteState instance together with the State value and the message text,
     * so the handler can call that instance's field getters.
     */
    interface HdvcmOnRemoteStateChangedListener extends HdvcmSimpleListener {
        void onRemoteStateChanged(HdvcmRemoteState hpvcmRemoteState,
                                  HdvcmRemoteState.State remoteState, String message);
    }

    interface HdvcmOnDtmfStateChangedListener extends HdvcmSimpleListener {
        void onDtmfStateChanged(HdvcmCall call, Remote.DTMFState dtmfState, int info);
    }

    /**
     * Combines all six single-purpose listeners and adds registration, display status and RSSI
     * callbacks, so one implementing object receives every notification kind declared here.
     */
    interface HdvcmServiceListener extends HdvcmOnCallStateChangedListener,
            HdvcmOnDataStateNotifiedListener,
            HdvcmOnDtmfStateChangedListener,
            HdvcmOnMediastreamStateNotifiedListener,
            HdvcmOnMessageStateChangedListener,
            HdvcmOnRemoteStateChangedListener {

        void onRegistrationStateChanged(HdvcmCore.RegistrationState state, int id);

        void onDisplayStatus(int displayStatus);

        void onRssiNotified(boolean isTerminalError);
    }
}
