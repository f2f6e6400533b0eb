/*
 * Callback interface the core is constructed with; it carries call, media stream, registration and
 * remote state changes plus display status codes.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public interface HdvcmCoreListener {

    void callState(HdvcmCore lc, HdvcmCall call, HdvcmCall.State cstate, int status);

    void mediastreamState(HdvcmCall call, HdvcmCall.MediastreamState ms_state);

    void registrationState(HdvcmCore lc, HdvcmProxyConfig cfg,
            HdvcmCore.RegistrationState cstate, int status);

    void remoteState(HdvcmRemoteState rs);

    void displayStatus(HdvcmCore lc, int msg);

}
