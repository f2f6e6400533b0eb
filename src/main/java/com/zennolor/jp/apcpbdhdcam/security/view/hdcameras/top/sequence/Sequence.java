/*
 * Base for the startup steps of the home activity: run does a step's work and returns the next
 * Sequence or null, and state tells the caller how that step ended. Subclasses share the
 * NetworkController and CameraSettings singletons. onResult and the request callbacks do nothing
 * unless overridden.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import org.json.JSONObject;

public abstract class Sequence {
    enum Transition {
        NONE,
        NEXT_SEQUENCE,
        NEXT_ACTIVITY,
        NEXT_DIALOG,
        TERMINATED
    }

    private HdcamerasHomeActivity activity;
    protected NetworkController networkClient = NetworkController.getInstance();
    protected CameraSettings settings = CameraSettings.getInstance();
    /**
     * Left null until a subclass assigns it.
     */
    protected Transition state;

    /**
     * Leaves activity null, so getActivity returns null, which the null checks in subclasses allow
     * for.
     */
    Sequence() {
    }

    Sequence(HdcamerasHomeActivity activity) {
        this.activity = activity;
    }


    protected HdcamerasHomeActivity getActivity() {
        return this.activity;
    }

    public abstract Sequence run();

    protected void onResult(int type) { }

    protected void onRequestSucceeded(int commandId, JSONObject jsonObject) { }

    protected void onRequestFailed(int commandId, JSONObject jsonObject) { }

    public Transition getState() {
        return state;
    }
}
