package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONObject;

/**
 * Handles the phone screen responses and its store.
 */
@Deprecated
public class PhoneHandler extends BaseApiHandler {
    /**
     * Event state storage
     */
    protected EventJsonStore appState = EventJsonStore.getInstance();
    /**
     * JSON deviceState storage
     */
    protected ApiJsonStore deviceState = ApiJsonStore.getInstance();

    /**
     * Returns type of this screen.
     *
     * @return Type of current screen
     */
    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.PHONE;
    }

    /**
     * Handles the response of a request.
     *
     * @param status    HTTP status
     * @param errorCode Error code
     * @param requestId Request id
     * @param json      Json info
     * @param uievent   UiEvent info
     * @return Result
     */
    @Override
    public ScreenResult onResponse(int status, int errorCode, int requestId, JSONObject json, UiEvent uievent) {
        // The do/while(false) lets each error path break out to the shared dismissProgress below.
        // The success path returns early instead.
        do {
            // A non-200 status or a missing body is passed to the view with null data. The
            // progress is then dismissed.
            if ((status != 200)
                    || json == null) {
                viewManager.notifyCodeWithData(requestId, status, null, uievent);
                break;
            }
            // optInt yields 0 when "result" is absent, so a response without it takes the default
            // branch.
            int result = json.optInt("result");
            switch (result) {
                case 1:
                    // fall through
                case 2:
                    // fall through
                case 10000:
                    // fall through
                case 10002:
                    // fall through
                case 10003:
                    // Force the connection to be reset
                    NetworkController.getInstance().resetConnection();
                    break;
                default:
                    // Any result not listed above returns without dismissing the progress.
                    switch (requestId) {
                        case 932:
                            appState.trackJson = json;
                            deviceState.resetProfileJson();
                            viewManager.notifyResume();
                            break;

                        case 933:
                            // A 933 response is followed by a fresh 932 request, so track data and
                            // the profile reset come from that reply.
                            sendRequest(932, null);
                            break;
                        default:
                            break;
                    }
                    return ScreenResult.NOT_CHANGE;
            }
        } while (false);
        viewManager.dismissProgress();

        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Back processing
     */
    @Override
    public ScreenResult onBack() {
        CameraLogger.logVerbose("[TEST]getView : " + viewManager.getScreenState());
        // On DIAL_ADDVIEW, back is ignored and the screen stays.
        if (viewManager.getScreenState() != ScreenId.DIAL_ADDVIEW) {
            viewManager.setView(ScreenId.START_HOME);
            return ScreenResult.HOME;
        }
        return ScreenResult.NOT_CHANGE;
    }
}
