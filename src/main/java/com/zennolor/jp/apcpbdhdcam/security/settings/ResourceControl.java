/*
 * Keeps one eagerly created instance behind getInstance, which also logs a warning on each call.
 * The request and clear methods do nothing else, and the query methods return fixed answers, so
 * callers see the callback as handled, no lock and no pending transition.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecated resource lock control; every call only logs its name.
 */
@Deprecated
public class ResourceControl {
    private static ResourceControl instance = new ResourceControl();

    private ResourceControl() {
    }

    @Deprecated
    public static ResourceControl getInstance() {
        CameraLogger.logWarn("[Deprecated] getInstance");
        return instance;
    }

    @Deprecated
    public void requestResourceControl(int mode, UiEvent event) throws JSONException {
        CameraLogger.logWarn("[Deprecated] requestSecurityResourceControl");
    }

    @Deprecated
    public boolean requestResourceControlCallback(int msg_id, int result_code, int cmd_id, JSONObject result_json, UiEvent event) {
        CameraLogger.logWarn("[Deprecated] requestSecurityResourceControlCallback");
        return true;
    }

    @Deprecated
    public boolean isResourceLocked() {
        CameraLogger.logWarn("[Deprecated] isResourceLock");
        return false;
    }

    @Deprecated
    public boolean hasPendingTransition() {
        CameraLogger.logWarn("[Deprecated] hasPendingTransition");
        // No request is kept here, so none is ever pending.
        return false;
    }

    @Deprecated
    public void clearResourceLock() {
        CameraLogger.logWarn("[Deprecated] clearResorceLock");
    }

}
