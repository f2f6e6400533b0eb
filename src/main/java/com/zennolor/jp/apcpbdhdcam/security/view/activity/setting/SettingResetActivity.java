/*
 * Offers four reset actions, each confirmed in a dialog, sends the matching request, and after a
 * successful reply applies local defaults and exits so the app initialises again. onClick opens a
 * confirmation dialog tagged with the clicked view id. applyTransitionParams maps a buttonId equal
 * to one of those ids either to a "maintenance" value 0–2, sent with request code 620, or to
 * request code 648 with no body. handleResetResponse reads the maintenance value back from the
 * stored "RequestData" and not from the reply, so that stored data must still be in place when the
 * reply comes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.DspConfig;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingResetActivity extends SettingActivity implements View.OnClickListener {

    /**
     * Writes a fresh DspConfig with speaker and microphone volume 0 and turns the three display
     * options back on; used only for maintenance 0 and 1.
     */
    private void resetSettingsDefaults() {
        DspConfig dspConfig = new DspConfig();
        dspConfig.setSpeakerVolume(0);
        dspConfig.setMicrophoneVolume(0);
        dspConfig.save(getApplicationContext());
        networkInfo2.setMissedCallDisplayEnabled(true);
        networkInfo2.setTamDisplayEnabled(true);
        networkInfo2.setVoiceMailDisplay(true);
    }

    private void sendResetRequest() {
        // Stores null as RequestData; if that reads back as null in handleResetResponse, the reply
        // to this request causes no local reset or navigation.
        appState.setRequestCode(648);
        appState.putRequestData("RequestData", null);
        setHttpRequestCommand();
    }

    private void handleResetResponse(int requestId, int statusCode, JSONObject data) {
        // The reply body is never read; only the status and the stored request decide what
        // happens.
        if (statusCode != 200) {
            return;
        }

        try {
            UiEvent event;
            JSONObject request = (JSONObject) appState.getRequestData("RequestData");
            if (request == null) {
                return;
            }

            // Throws when the stored request has no "maintenance"; the catch below prints the
            // exception and nothing further happens.
            int maintenance = request.getInt("maintenance");
            switch (maintenance) {
                // Values 0 and 1 take identical actions here: reset local defaults, then exit with
                // full initialisation.
                case 0:
                    resetSettingsDefaults();
                    screenController.setViewKey(ScreenId.SETTING_RESET);
                    event = UiEvent.EXIT_AND_INITIALIZE_HMDECT;
                    break;
                case 1:
                    resetSettingsDefaults();
                    screenController.setViewKey(ScreenId.SETTING_RESET);
                    event = UiEvent.EXIT_AND_INITIALIZE_HMDECT;
                    break;
                // A network reset keeps the local audio and display settings and exits with the
                // network-initialise event instead.
                case 2:
                    screenController.setViewKey(ScreenId.SETTING_RESET);
                    event = UiEvent.EXIT_AND_NETWORK_INITIALIZE_HMDECT;
                    break;
                // Any other value returns before selectTab, so the screen stays open.
                default:
                    return;
            }
            screenController.selectTab(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(final int requestId, final int statusCode, final JSONObject data,
            final UiEvent errorEvent) {
        // The superclass sees the reply first; the reset handling is then posted to uiHandler.
        super.handleResponse(requestId, statusCode, data, errorEvent);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResetResponse(requestId, statusCode, data);
            }
        });
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, final int which, final int buttonId, ViewManager.TransitionParams params) {
        // Only BUTTON_NEUTRAL with a nonzero buttonId acts; every other button returns without
        // sending anything.
        if (which != DialogInterface.BUTTON_NEUTRAL || buttonId == 0) {
            return;
        }

        int maintenance;
        // Example: reset_network_settings gives maintenance 2, which is stored with code 620, and
        // the reply then leads to EXIT_AND_NETWORK_INITIALIZE_HMDECT.
        switch (buttonId) {
            case R.id.reset_hub:
                maintenance = 0;
                break;
            case R.id.reset_hub_settings:
                maintenance = 1;
                break;
            case R.id.reset_network_settings:
                maintenance = 2;
                break;
            case R.id.reset_service:
                // The service reset does not use the 620 request and returns before the
                // maintenance value is stored.
                sendResetRequest();
                return;
            default:
                CameraLogger.logErrorTrace("error kind" + buttonId);
                return;
        }

        try {
            appState.setRequestCode(620);
            JSONObject data = new JSONObject();
            data.put("maintenance", maintenance);
            // Saved before sending so that handleResetResponse can read the same maintenance value
            // when the reply arrives.
            appState.putRequestData("RequestData", data);
            setHttpRequestCommand();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        ViewManager.TransitionRequest r;
        // Each confirmation passes the view id as its first argument, with a cancel button and an
        // OK button; the id is what applyTransitionParams later switches on.
        switch (id) {
            case R.id.reset_hub:
                r = new ViewManager.TransitionRequest(id, R.string.setting_reset_hub, R.string.setting_confirm_factory_reset,
                        new ViewManager.TransitionParams(R.string.cancel), new ViewManager.TransitionParams(R.string.ok));
                break;
            case R.id.reset_hub_settings:
                r = new ViewManager.TransitionRequest(id, R.string.setting_reset_hub_settings, R.string.setting_confirm_reset_base_unit,
                        new ViewManager.TransitionParams(R.string.cancel), new ViewManager.TransitionParams(R.string.ok));
                break;
            case R.id.reset_network_settings:
                r = new ViewManager.TransitionRequest(id, R.string.setting_reset_network_settings, R.string.setting_confirm_reset_network,
                        new ViewManager.TransitionParams(R.string.cancel), new ViewManager.TransitionParams(R.string.ok));
                break;
            case R.id.reset_service:
                r = new ViewManager.TransitionRequest(id, R.string.title_note, R.string.kakin_record_time_guide,
                        new ViewManager.TransitionParams(R.string.cancel), new ViewManager.TransitionParams(R.string.ok));
                break;
            default:
                CameraLogger.logErrorTrace("invalid case:" + id);
                return;
        }
        appController.showTransition(r);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_reset);
        setContentView(R.layout.setting_reset_activity);
        ((TextView) findViewById(R.id.reset_hub)).setOnClickListener(this);
        ((TextView) findViewById(R.id.reset_hub_settings)).setOnClickListener(this);
        ((TextView) findViewById(R.id.reset_network_settings)).setOnClickListener(this);
        ((TextView) findViewById(R.id.reset_service)).setOnClickListener(this);
    }
}
