/*
 * Reacts to replies and back or menu events for the answering-device screens. onResponse stores
 * each successful reply's JSON in EventJsonStore, calls reset methods on both stores and chains
 * the next fetch through sendCommand. A failed reply selects the START_DEVICE_SETTING tab instead.
 * sendCommand and the follow-up replies toggle the shared cameraSettings enabled state, so each
 * enable is matched only when the follow-up reply actually arrives. onBack and onReturnToMenu
 * choose the previous screen from the screen state, the current activity class, the action code or
 * the security TAM id, and set it on viewManager.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.AnsweringDeviceActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the answering-device screens. Each settings reply triggers a follow-up request (905→904,
 * 907→906, 909→908). sendCommand turns cameraSettings on, and the reply to the follow-up turns
 * it off again.
 */
@Deprecated
public class AnsweringDeviceHandler extends BaseApiHandler {

    /**
     * Obtained through getInstance when the handler is built. onResponse calls one reset method on
     * this store for every tag it handles, next to the write into answeringSettings.
     */
    protected ApiJsonStore settings = ApiJsonStore.getInstance();
    /**
     * Receives the reply bodies: 905 into shareJson, 904 into scanJson, 907 into widgetJson, 906
     * into viewJson, 909 into themeJson and 908 into tokenJson.
     */
    protected EventJsonStore answeringSettings = EventJsonStore.getInstance();

    @Override
    public ScreenResult getScreenType() { return ScreenResult.ANSWERING_DEVICE; }

    @Override
    public ScreenResult onResponse(int resultCode, int resultStatus, int requestTag, JSONObject data, UiEvent operation) {
        // Success needs both a 200 code and a non-null body. A 200 with null data, or any other
        // code, takes the error branch below.
        if (resultCode == 200 && data != null) {

            switch (requestTag) {
                case 905:
                    answeringSettings.shareJson = data;
                    settings.resetFileJson();
                    // Clears scanJson before asking for it, so until the 904 reply arrives it
                    // holds the reset value rather than a copy from an earlier fetch.
                    answeringSettings.resetScanJson();
                    try {
                        // This chains the follow-up fetch. cameraSettings stays enabled until
                        // the 904 reply arrives.
                        sendCommand(904, null);
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 904:
                    // Turns off the state that sendCommand(904) turned on. Example: a 905 reply
                    // with code 200 stores shareJson, sends 904 with cameraSettings enabled and
                    // hides the progress; the later 904 reply lands here, disables it and stores
                    // scanJson.
                    cameraSettings.setEnabled(false);
                    answeringSettings.scanJson = data;
                    settings.resetErrorJson();
                    break;
                case 907:
                    answeringSettings.widgetJson = data;
                    settings.resetDeviceInfoJson();
                    // As in the 905 case, viewJson is cleared here and refilled only when the 906
                    // reply comes back.
                    answeringSettings.resetViewJson();
                    try {
                        sendCommand(906, null);
                    }
                    catch (JSONException ex) {
                        // ignored
                    }
                    // The dialog dismissal and tab switch run right after the 906 request goes
                    // out, without waiting for its reply. They also run if that send threw,
                    // because its exception is swallowed above.
                    viewManager.dismissDialog();
                    viewManager.selectTab(UiEvent.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING);
                    break;
                case 906:
                    cameraSettings.setEnabled(false);
                    answeringSettings.viewJson = data;
                    settings.resetChannelJson();
                    break;
                case 909:
                    answeringSettings.themeJson = data;
                    settings.resetAccessJson();
                    answeringSettings.resetThemeJson();
                    try {
                        sendCommand(908, null);
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 908:
                    cameraSettings.setEnabled(false);
                    answeringSettings.tokenJson = data;
                    settings.resetAccessCache();
                    break;
                // Other tags with a 200 reply store nothing, but they still reach the hide call
                // below.
                default:
                    break;
            }
            // Runs once for every successful reply, including each chained one.
            viewManager.hideOnMainThread();
        }
        else {
            // Unexpected error. Show alert then go to device settings screen
            cameraSettings.setEnabled(false);
            // Passes the failing tag and code with null data, whether or not a body arrived,
            // together with the caller's UiEvent.
            viewManager.notifyCodeWithData(requestTag, resultCode, null, operation);
            viewManager.dismissDialog();
            ResourceControl resourceControl = ResourceControl.getInstance();
            try {
                // Makes the same resource-control call with argument 6 that onBack makes before
                // leaving the answering-device screens. Its JSONException is only printed, and the
                // tab switch below still runs.
                resourceControl.requestResourceControl(6, null);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            viewManager.selectTab(UiEvent.START_DEVICE_SETTING);
        }
        // Both branches return NOT_CHANGE, even when selectTab has moved the UI.
        return ScreenResult.NOT_CHANGE;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears the id that onReturnToMenu switches on.
        viewManager.clearSecurityTamId();
    }

    @Override
    public ScreenResult onBack() {
        CameraLogger.logTrace("eventUiBack() ViewKey = " + viewManager.getScreenState());
        // Read once and used for every comparison below. The logged value comes from a separate
        // call.
        ScreenId viewKey = viewManager.getScreenState();
        // Checked first: while AnsweringDeviceActivity is the current activity, back always goes
        // to DEVICE_SETTING and returns SETTING, whatever the screen state.
        if ((viewManager.getCurrentActivityClass() == AnsweringDeviceActivity.class)) {
            viewManager.setView(ScreenId.DEVICE_SETTING);
            CameraLogger.logTrace("eventUiBack() DEVICE_SETTING");
            return ScreenResult.SETTING;
        }
        else if (viewKey == ScreenId.START_ANS_DEV_GREETING) {
            CameraLogger.logTrace("eventUiBack() START_ANS_DEV_GREETING");
            viewManager.setView(ScreenId.START_ANSWERING_DEVICE);
            return ScreenResult.ANSWERING_DEVICE;
        }
        else if (viewKey == ScreenId.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL) {
            CameraLogger.logTrace("eventUiBack() START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL");
            viewManager.setView(ScreenId.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING);
            return ScreenResult.ANSWERING_DEVICE;
        }
        else if (viewKey == ScreenId.START_ANS_DEV_EDIT) {
            // The action code picks where an edit screen came from. The two alert edit fields lead
            // back to the alert detail, and the remote-code entry leads back to the settings
            // screen. Any other code leaves the view unchanged but still returns ANSWERING_DEVICE.
            final int id = cameraSettings.getActionCode();
            switch (id) {
                case R.id.new_msg_alert_name_edittext:
                case R.id.new_msg_alert_number_edittext:
                    CameraLogger.logTrace("eventUiBack() START_ANS_DEV_EDIT(new message alert)");
                    viewManager.setView(ScreenId.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL);
                    break;
                case R.string.settings_menu_remote_code:
                    CameraLogger.logTrace("eventUiBack() START_ANS_DEV_EDIT(remote code)");
                    viewManager.setView(ScreenId.START_ANS_DEV_SETTINGS);
                    break;
                default:
                    break;
            }
            return ScreenResult.ANSWERING_DEVICE;
        }
        else if (viewKey == ScreenId.START_ANS_DEV_TELNUMBER_EDIT) {
            CameraLogger.logTrace("eventUiBack() START_ANS_DEV_TELNUMBER_EDIT(new message alert)");
            viewManager.setView(ScreenId.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL);
            return ScreenResult.ANSWERING_DEVICE;
        }
        else if (viewKey == ScreenId.START_ANS_DEV_GREETING_RECORD || viewKey == ScreenId.START_ANS_DEV_GREETING_CHECK) {
            CameraLogger.logTrace("eventUiBack() START_ANS_DEV_GREETING(RECORD/CHECK)");
            viewManager.setView(ScreenId.START_ANS_DEV_GREETING);
            return ScreenResult.ANSWERING_DEVICE;
        }
        else {
            // Also reached from START_ANSWERING_DEVICE itself and from any screen not matched
            // above.
            CameraLogger.logTrace("eventUiBack() SECURITY_RESOURCE_RELEASE");
            ResourceControl resourceControl = ResourceControl.getInstance();
            try {
                resourceControl.requestResourceControl(6, null);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // give the resource release a moment before switching the view
            try {
                synchronized (this) {
                    // wait needs this object's monitor, hence the synchronized block, and it
                    // releases the monitor while waiting. It returns after about 100 ms, or sooner
                    // on a notify on this handler, and it blocks the calling thread. An interrupt
                    // is only printed, and the view switch still follows.
                    this.wait(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            viewManager.setView(ScreenId.START_ANSWERING_DEVICE);
            return ScreenResult.ANSWERING_DEVICE;
        }
    }

    @Override
    public ScreenResult onReturnToMenu() {
        // The three greeting menu ids return to the greeting screen. Any other id falls back to
        // START_ANSWERING_DEVICE.
        switch (viewManager.getSecurityTamId()) {
            case R.string.greeting_menu_pre_recorded:
            case R.string.greeting_menu_record_greeting:
            case R.string.greeting_menu_check_greeting:
                viewManager.setView(ScreenId.START_ANS_DEV_GREETING);
                break;
            default:
                viewManager.setView(ScreenId.START_ANSWERING_DEVICE);
               break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Enables cameraSettings before sending, so the state is already on when the reply is
     * dispatched. sendRequest gets 0 as its first argument and busyCmds as the body, which every
     * call in this class passes as null.
     */
    public ScreenResult sendCommand(int tag, JSONObject busyCmds) throws JSONException {
        cameraSettings.setEnabled(true);
        networkController.sendRequest(0, tag, busyCmds, null);
        return ScreenResult.NOT_CHANGE;
    }
}
