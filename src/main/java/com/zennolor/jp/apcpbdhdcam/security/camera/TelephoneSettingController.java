/*
 * Routes back presses, reset requests and command responses for the telephone setting screens.
 * onBack picks the previous screen from the current activity class and, on some exits, clears the
 * menu and mode JSON held in the shared EventJsonStore. onReset either re-requests command 910 or
 * clears the pending state. onResponse stores the JSON of successful responses in EventJsonStore
 * under fields chosen by the result code, and for some codes clears a section of the shared
 * ApiJsonStore, starts a follow-up request or switches tabs. Follow-up requests go through
 * sendNeedFlag, which adds a phone-mode flag for commands 910 and 918 before handing the request
 * to networkController; viewManager, cameraSettings and networkController come from
 * BaseApiHandler.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneAohSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneAreaCodeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneCallBlockActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneCallBlockEditActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneCallBlockListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneCountryActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneEditActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneHubPinActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneMenuActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneMenuSecondActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes the telephone setting screens and handles their API results.
 */
@Deprecated
public class TelephoneSettingController extends BaseApiHandler {
    /**
     * Shared singleton whose sections are cleared after some responses, for example resetAlarmJson
     * after code 901.
     */
    protected ApiJsonStore stateManager = ApiJsonStore.getInstance();
    /**
     * Shared singleton that keeps the latest JSON for each handled response code; onBack clears
     * its menu and mode parts.
     */
    protected EventJsonStore deviceState = EventJsonStore.getInstance();

    /**
     * Returns SETTING only when leaving the top telephone menu for device settings. Every other
     * branch returns NOT_CHANGE even after setting a new view, and an activity not matched below
     * leaves the view alone.
     */
    @Override
    public ScreenResult onBack() {
        if (viewManager.getCurrentActivityClass() == TelephoneMenuActivity.class) {
            viewManager.setView(ScreenId.DEVICE_SETTING);

            return ScreenResult.SETTING;
        } else if ((viewManager.getCurrentActivityClass() == TelephoneMenuSecondActivity.class) ||
                (viewManager.getCurrentActivityClass() == TelephoneCallBlockActivity.class)) {
            // menuJson and modeJson hold the 918 and 920 responses, so leaving these screens drops
            // them and the next visit starts without them.
            deviceState.resetMenuJson();
            deviceState.resetModeJson();
            viewManager.setView(ScreenId.START_TELEPHONE_MENU);
        } else if (viewManager.getCurrentActivityClass() == TelephoneAreaCodeActivity.class) {
            viewManager.setView(ScreenId.START_TELEPHONE_MENU);

        } else if (viewManager.getCurrentActivityClass() == TelephoneCallBlockListActivity.class) {
            viewManager.setView(ScreenId.START_TELEPHONE_CALL_BLOCK);
        } else if (viewManager.getCurrentActivityClass() == TelephoneCallBlockEditActivity.class) {
            //Check which mode we need to come back to
            switch (cameraSettings.getCallBlockMode()) {
                // Mode 0 returns to the single-number block screen and mode 1 to the range screen;
                // any other mode leaves the view unchanged.
                case 0:
                    viewManager.setView(ScreenId.START_TELEPHONE_CALL_BLOCK_SINGLE);
                    break;
                case 1:
                    viewManager.setView(ScreenId.START_TELEPHONE_CALL_BLOCK_RANGE);
                    break;
            }
        } else if (viewManager.getCurrentActivityClass() == TelephoneEditActivity.class) {
            // The item key chosen on the edit screen decides the way back: the name field key
            // keeps this screen, the phone number settings key goes to the second menu, and any
            // other key does nothing.
            int key = cameraSettings.getSelectedItemKey();
            if (key == R.id.new_msg_alert_name_edittext) {
                //Stay in the same screen
            } else if (key == R.string.telephone_menu_phone_number_settings) {
                viewManager.setView(ScreenId.START_TELEPHONE_MENU_SECOND);
            }
        } else if ((viewManager.getCurrentActivityClass() == TelephoneAohSettingActivity.class) ||
                (viewManager.getCurrentActivityClass() == TelephoneHubPinActivity.class) ||
                ((viewManager.getCurrentActivityClass() == TelephoneCountryActivity.class) &&
                        (cameraSettings.getSelectedItemKey() == R.string.telephone_menu_country))) {
            // The country screen returns to the menu only when the selected key is the country
            // entry; with any other key it stays.
            viewManager.setView(ScreenId.START_TELEPHONE_MENU);
        }

        return ScreenResult.NOT_CHANGE;
    }

    /**
     * On the three call block screens the list is fetched again with command 910, carrying the
     * phone-mode flag; elsewhere the pending state is cleared and code 0 is reported with message
     * id -1. A JSONException from building the 910 request propagates to the caller.
     */
    @Override
    public ScreenResult onReset() throws JSONException {
        switch (viewManager.getScreenState()) {
            case START_TELEPHONE_CALL_BLOCK:
            case START_TELEPHONE_CALL_BLOCK_SINGLE:
            case START_TELEPHONE_CALL_BLOCK_RANGE:
                sendNeedFlag(910, null);
                break;
            default:
                viewManager.resetPendingState();
                viewManager.notifyCodeWithData(0, -1, null, null);
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.PHONE_SETTING;
    }

    /**
     * Treats msg_id 200 with a non-null body as success and then dispatches on result as the
     * response code. Anything else reports the error to viewManager, clears the pending state and
     * returns to the device setting tab.
     */
    @Override
    public ScreenResult onResponse(int msg_id, int subId, int result, JSONObject result_json, UiEvent event) {
        if (msg_id != 200 || result_json == null) {
            viewManager.notifyCodeWithData(result, msg_id, null, event);
            viewManager.resetPendingState();
            try {
                // ResourceControl only logs a warning here and never throws.
                ResourceControl.getInstance().requestResourceControl(6, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewManager.selectTab(UiEvent.START_DEVICE_SETTING);
            return ScreenResult.NOT_CHANGE;
        }

        // Cases that break reach hideOnMainThread below, while cases that return skip it; a code
        // not listed also reaches it with nothing stored.
        switch (result) {
            case 901:
                deviceState.bannerJson = result_json;
                stateManager.resetAlarmJson();
                break;
            case 908:
                deviceState.telephoneJson = result_json;
                stateManager.resetTelephoneJson();
                break;
            case 910:
                deviceState.contactJson = result_json;
                break;
            case 911:
                // 911 stores nothing and refreshes the list by sending 910; that follow-up's
                // response comes back through case 910.
                try {
                    sendNeedFlag(910, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ScreenResult.NOT_CHANGE;
            // 912 and 913 share draftJson, so whichever answered last wins, and both open the
            // single-number call block tab.
            case 912:
            case 913:
                deviceState.draftJson = result_json;
                viewManager.selectTab(UiEvent.START_TELEPHONE_CALL_BLOCK_SINGLE);
                return ScreenResult.NOT_CHANGE;
            // Like 911, but the response is kept in exportJson before the list is fetched again
            // with 910.
            case 914:
                deviceState.exportJson = result_json;
                try {
                    sendNeedFlag(910, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ScreenResult.NOT_CHANGE;
            // 915 and 916 share inboxJson and both open the range call block tab.
            case 915:
            case 916:
                deviceState.inboxJson = result_json;
                viewManager.selectTab(UiEvent.START_TELEPHONE_CALL_BLOCK_RANGE);
                return ScreenResult.NOT_CHANGE;
            // Same pattern as 914: keep the body in linkJson, then re-request 910.
            case 917:
                deviceState.linkJson = result_json;
                try {
                    sendNeedFlag(910, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ScreenResult.NOT_CHANGE;
            case 918:
                deviceState.menuJson = result_json;
                stateManager.resetNetworkJson();
                break;
            case 920:
                deviceState.modeJson = result_json;
                stateManager.resetPresetJson();
                break;
            // Sends 920 with no flag, since sendNeedFlag adds one only for 910 and 918, then opens
            // the second menu tab and hides below.
            case 921:
                try {
                    sendNeedFlag(920, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                viewManager.selectTab(UiEvent.START_TELEPHONE_MENU_SECOND);
                break;
            case 922:
                deviceState.navJson = result_json;
                break;
            case 923:
                deviceState.packJson = result_json;
                break;
            case 924:
                deviceState.pairJson = result_json;
                stateManager.resetSettingJson();
                break;
            case 925:
                deviceState.photoJson = result_json;
                stateManager.resetStatusJson();
                break;
            case 926:
                deviceState.pingJson = result_json;
                stateManager.resetStorageJson();
                break;
            case 927:
                deviceState.pointJson = result_json;
                stateManager.resetTimerJson();
                break;
            case 929:
                deviceState.previewJson = result_json;
                break;
            case 930:
                deviceState.rateJson = result_json;
                stateManager.resetWifiJson();
                break;
            // Marks the phone data for refresh and resets setup; it returns before
            // hideOnMainThread, unlike the break cases.
            case 931:
                try {
                    ResourceControl.getInstance().requestResourceControl(6, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cameraSettings.setPhoneRefreshNeeded(true);
                viewManager.resetSetupIfNeeded();
                return ScreenResult.NOT_CHANGE;
        }
        // Uses the ViewManager singleton rather than the viewManager field.
        ViewManager.getInstance().hideOnMainThread();
        return ScreenResult.NOT_CHANGE;
    }

    // Adds the phone mode flag that the command expects, then sends it
    private ScreenResult sendNeedFlag(int phoneCmd, JSONObject jsonToSend) throws JSONException {
        // Runs before every request built here, including the 910 refreshes started from
        // onResponse.
        viewManager.resetSetupIfNeeded();
        // Example: with phone mode 1 a 910 request carries needFirstRing false, and with mode 0 or
        // any other value it carries true. A non-null jsonToSend is changed in place by put.
        if (phoneCmd == 910) {
            if (jsonToSend == null) jsonToSend = new JSONObject();
            if (cameraSettings.getPhoneMode() == 1) {
                jsonToSend.put("needFirstRing", false);
            } else {
                jsonToSend.put("needFirstRing", true);
            }
        } else if (phoneCmd == 918) {
            // For 918 the test is turned around: mode 0 gives needLineMode true and any other mode
            // gives false.
            if (jsonToSend == null) jsonToSend = new JSONObject();
            if (cameraSettings.getPhoneMode() == 0) {
                jsonToSend.put("needLineMode", true);
            } else {
                jsonToSend.put("needLineMode", false);
            }
        }
        // Other commands go out with jsonToSend exactly as given, which may be null; the result is
        // always NOT_CHANGE.
        networkController.sendRequest(0, phoneCmd, jsonToSend, (UiEvent) null);
        return ScreenResult.NOT_CHANGE;
    }
}
