/*
 * Shows on/off notification settings for connected devices and keeps them in step with a settings
 * object fetched over HTTP. onCreate binds each row, hides the toggles and posts a request.
 * Responses pass through handleResponse and onSettingsResponse into applySettings, which treats
 * the screen id held by screenController as a small state machine: the first step stores the
 * settings, and a second request returns the device list that scanDevices turns into has* flags,
 * which decide which rows are usable. Taps reach onClick through small view ids; switching on
 * saves and requests at once, while switching off saves, records a pending item and shows a
 * warning transition.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingStatusbarNotificationActivity extends SettingActivity implements View.OnClickListener {

    /**
     * Values written into settings. Handlers put offValue when a row is switched off and onValue
     * when it is switched on, and enableItemSetting writes onValue back for the pending row.
     */
    private boolean offValue = false;
    private boolean onValue = true;
    /**
     * Device flags rebuilt by each scanDevices call. They decide which rows applyItemState greys
     * out and whether a toggle handler accepts being switched off; when the device is missing, the
     * handler forces the toggle back on. hasAnyDevice turns true once any listed kind reaches the
     * end of the switch, so kinds skipped with continue never count.
     */
    boolean hasOutdoorCamera = false;
    boolean hasIndoorCamera = false;
    boolean hasAlarmDevice = false;
    boolean hasPowerMeter = false;
    boolean hasWaterLeakSensor = false;
    boolean hasPowerOutageDevice = false;
    boolean hasAnyDevice = false;
    boolean hasGarageSensor = false;
    /**
     * Holds the "data" object from the first settings response; handlers change it in place and
     * pass it to appSettings.saveSettings. It is assigned only in applySettings's first branch, so
     * it must be set before any handler's put runs. Device toggles stay hidden until the ONDEVICE
     * branch, which is reached only after that assignment.
     */
    private JSONObject settings = null;

    /**
     * Each row layout contains a toggle and a label found by the same child ids, so the toggle and
     * text fields are looked up inside their own layout. The layouts are kept so whole rows can be
     * hidden with GONE, and mimamoriLayout also serves as a visibility flag.
     */
    private LinearLayout missedCallLayout = null;
    private LinearLayout answeringSystemLayout = null;
    private LinearLayout voiceMailLayout = null;

    private LinearLayout armAlertLayout = null;
    private LinearLayout entryDelayLayout = null;
    private LinearLayout cameraRecordLayout = null;
    private LinearLayout temperatureLayout = null;
    private LinearLayout soundLayout = null;
    private LinearLayout overCurrentLayout = null;
    private LinearLayout deviceErrorLayout = null;
    private LinearLayout armModeChangeLayout = null;
    private LinearLayout clockRecoveryLayout = null;
    private LinearLayout coldAlertLayout = null;
    private LinearLayout waterLeakLayout = null;
    private LinearLayout powerOutageLayout = null;
    private LinearLayout systemLabelLayout = null;
    private LinearLayout cameraLabelLayout = null;
    private LinearLayout smartPlugLabelLayout = null;
    private LinearLayout waterLeakSensorLabelLayout = null;
    private LinearLayout backupBatteryLabelLayout = null;
    private LinearLayout garageSensorLabelLayout = null;
    private LinearLayout phoneLabelLayout = null;
    /**
     * Its visibility is the class-wide test for whether the mimamori row is in use: applySettings,
     * setTogglesVisible and scanDevices all skip the mimamori toggle unless this layout is
     * VISIBLE.
     */
    private LinearLayout mimamoriLayout = null;

    /**
     * onCreate replaces each toggle's id with a small integer (0 to 14, or 16 for mimamori) that
     * onClick switches on; ids 3 to 14 and 16 also serve as pending indexes.
     */
    private ToggleButton missedCallToggle = null;
    private ToggleButton answeringSystemToggle = null;
    private ToggleButton voiceMailToggle = null;
    private ToggleButton armAlertToggle = null;
    private ToggleButton entryDelayToggle = null;
    private ToggleButton cameraRecordToggle = null;
    private ToggleButton temperatureToggle = null;
    private ToggleButton soundToggle = null;
    private ToggleButton overCurrentToggle = null;
    private ToggleButton deviceErrorToggle = null;
    private ToggleButton armModeChangeToggle = null;
    private ToggleButton clockRecoveryToggle = null;
    private ToggleButton coldAlertToggle = null;
    private ToggleButton waterLeakToggle = null;
    private ToggleButton powerOutageToggle = null;
    private ToggleButton mimamoriToggle = null;

    private TextView missedCallText = null;
    private TextView answeringSystemText = null;
    private TextView voiceMailText = null;
    private TextView armAlertText = null;
    private TextView entryDelayText = null;
    private TextView cameraRecordText = null;
    private TextView temperatureText = null;
    private TextView soundText = null;
    private TextView deviceErrorText = null;
    private TextView overCurrentText = null;
    private TextView armModeChangeText = null;
    private TextView clockRecoveryText = null;
    private TextView coldAlertText = null;
    private TextView waterLeakText = null;
    private TextView powerOutageText = null;
    /**
     * Has no toggle. The label itself is the click target with id 15, and it opens a separate
     * garage sensor screen instead of changing settings.
     */
    private TextView garageDoorText = null;
    private TextView mimamoriText = null;

    /**
     * Writes onValue back into settings for the row whose pending index is given, undoing the
     * offValue that a handler stored before showing its warning. The case numbers must match the
     * ids set in onCreate and the indexes passed to setPendingIndex; 0 to 2, 15 and unknown values
     * change nothing. It does not call saveSettings.
     */
    private void enableItemSetting(int itemNO) {
        try {

            switch (itemNO) {
                case 3://ITEM_ARMALERT
                    settings.put("armAlert", onValue);
                    break;
                case 4://ITEM_ENTRY_DELAY
                    settings.put("entryDelay", onValue);
                    break;
                case 5://ITEM_CAMERARECORD
                    settings.put("cameraRecord", onValue);
                    break;
                case 6://ITEM_TEMPERATURE
                    settings.put("thermoAlert", onValue);
                    break;
                case 7://ITEM_SOUND
                    settings.put("sound", onValue);
                    break;
                case 8://ITEM_OVERCURRENT
                    settings.put("overCurrent", onValue);
                    break;
                case 9://ITEM_DEVICEERROR
                    settings.put("deviceError", onValue);
                    break;
                case 10://ITEM_ARMMODECHANGE
                    settings.put("armModeChange", onValue);
                    break;
                case 11://ITEM_CLOCK_RECOVERY
                    settings.put("clockRecovery", onValue);
                    break;
                case 12://ITEM_COLD_ALERT
                    settings.put("coldAlert", onValue);
                    break;
                case 13://ITEM_WATER_LEAK_ALERT
                    settings.put("waterLeakAlert", onValue);
                    break;
                case 14://ITEM_POWER_OUTAGE
                    settings.put("powerOutage", onValue);
                    break;
                case 16:
                    settings.put("mimamori", onValue);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A failing put is only logged, and settings keeps its old value for that key.
            e.printStackTrace();
        }
    }

    /**
     * setEnabled(false) stops further clicks but keeps the toggle's checked state, drawable and
     * visibility as they were.
     */
    private void disableButton(ToggleButton button) {
        button.setEnabled(false);
    }

    /**
     * Shared off/on logic for the water leak and power outage rows, driven by a JSON key, a
     * minimum interface version and the row's pending index. Below the version it does nothing.
     * Turning off stores offValue, saves, records itemId as pending and shows the warning aimed at
     * the REFLESH screen; turning on stores onValue, saves and posts HTTP_REQUEST at once.
     * Example: water leak at version 300 passes, since 300 < 300 is false.
     */
    private void handleItemToggle(ToggleButton toggle, String jsonKey, int minInterfaceVersion, int itemId) {
        if (appSettings.getInterfaceVersion() < minInterfaceVersion) {
            return;
        }

        if (!toggle.isChecked()) {
            try {
                // If put fails, the old value stays, but the save and the warning still follow.
                settings.put(jsonKey, offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            // The pending index lets enableItemSetting restore onValue for this row when
            // recordUserInteraction later repaints in the REFLESH_CANCEL state.
            appSettings.setPendingIndex(itemId);
            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put(jsonKey, onValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            // The on path needs no confirmation. The request is posted at once, and its response
            // arrives while onClick's REFLESH screen is current, so every toggle is repainted from
            // the stored settings.
            screenController.postEvent(UiEvent.HTTP_REQUEST);
        }
    }

    /**
     * Marks a row usable or not. The label switches between the gray and disabled text colours,
     * and the toggle between VISIBLE and INVISIBLE. INVISIBLE keeps the toggle's space in the row.
     * Enabled state is not touched, so a toggle disabled earlier stays disabled when it becomes
     * visible again.
     */
    private void applyItemState(boolean featureAvailable, TextView text, ToggleButton button) {
        if (!featureAvailable) {
            text.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            button.setVisibility(View.INVISIBLE);

        } else {
            text.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets both the checked state and the matching bt_on or bt_off background, so the drawable
     * follows the value passed in rather than whatever the tap left.
     */
    private void applyToggleState(boolean isOn, ToggleButton toggle) {
        if (isOn) {
            toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_on));
            toggle.setChecked(true);
        } else {
            toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_off));
            toggle.setChecked(false);
        }
    }

    /**
     * Used on any failed or unreadable response. It disables the twelve device toggles and leaves
     * the three phone toggles and the mimamori toggle as they were.
     */
    private void disableAllToggles() {
        disableButton(armAlertToggle);
        disableButton(entryDelayToggle);
        disableButton(cameraRecordToggle);
        disableButton(temperatureToggle);
        disableButton(soundToggle);
        disableButton(overCurrentToggle);
        disableButton(deviceErrorToggle);
        disableButton(armModeChangeToggle);
        disableButton(clockRecoveryToggle);
        disableButton(coldAlertToggle);
        disableButton(waterLeakToggle);
        disableButton(powerOutageToggle);
    }

    /**
     * Called when modelInterface.enableOwnNumber() is false. It greys the three phone row labels
     * and each row's home-only label. The phone toggles stay hidden in that case, because
     * setTogglesVisible(true) never shows them.
     */
    private void grayOutLabels() {
        int grayColor = getResources().getColor(R.color.hmdect_text_disable);
        TextView homeOnlyMissedCall = (TextView) missedCallLayout.findViewById(R.id.text_setting_statusbar_notification_home_only);
        TextView homeOnlyAnswering = (TextView) answeringSystemLayout.findViewById(R.id.text_setting_statusbar_notification_home_only);
        TextView homeOnlyVoiceMail = (TextView) voiceMailLayout.findViewById(R.id.text_setting_statusbar_notification_home_only);
        missedCallText.setTextColor(grayColor);
        answeringSystemText.setTextColor(grayColor);
        voiceMailText.setTextColor(grayColor);
        homeOnlyMissedCall.setTextColor(grayColor);
        homeOnlyAnswering.setTextColor(grayColor);
        homeOnlyVoiceMail.setTextColor(grayColor);
    }

    /**
     * Runs on the handler's thread for every response. The "result" field is read and logged only.
     * The HTTP status decides the path: 200 goes to applySettings, and anything else disables the
     * device toggles.
     */
    private void onSettingsResponse(int responseCode, JSONObject json) {
        int requestCode = 0;
        try {
            // A null body yields 10002 for the log but still reaches applySettings when the status
            // is 200. There, the first and ONDEVICE branches check for null, and the REFLESH
            // branches ignore json.
            requestCode = (json != null) ? json.getInt("result") : 10002;
        } catch (JSONException e) {
            // A body without an integer "result" counts as a failure before the status is checked,
            // so even an HTTP 200 with such a body disables the toggles.
            disableAllToggles();
            e.printStackTrace();
            return;
        }
        CameraLogger.logTrace("httpStatus:" + responseCode);
        CameraLogger.logTrace("resResult:" + requestCode);

        if (responseCode == 200) {
            applySettings(json);
        } else {
            disableAllToggles();
        }
    }

    /**
     * The phone rows are local preferences. The new state goes to modelInterface and the drawable
     * is redrawn, with no settings change and no request.
     */
    private void onMissedCallToggle(ToggleButton toggle) {
        modelInterface.setMissedCallDisplayEnabled(missedCallToggle.isChecked());
        applyToggleState(missedCallToggle.isChecked(), missedCallToggle);
    }

    /**
     * Branches on the current screen id, which acts as the state of a request sequence.
     * SETTING_STATUSBAR_NOTIFICATION stores the fetched settings, moves to ONDEVICE, asks again,
     * then falls through to paint the toggles. ONDEVICE scans the device list and moves back.
     * REFLESH and REFLESH_CANCEL repaint from appSettings.getSettingsJson(). On any other screen,
     * data stays null for the painting steps.
     */
    private void applySettings(JSONObject json) {
        try {
            JSONObject data = null;
            // First response of the sequence; json carries the settings under "data".
            if (screenController.getCurrentScreen() == ScreenId.SETTING_STATUSBAR_NOTIFICATION) {
                if (json == null) {
                    disableAllToggles();
                    return;
                }
                data = json.getJSONObject("data");
                // From here, settings refers to the same object passed to saveSettings, and later
                // handler puts edit that object.
                settings = data;
                appSettings.saveSettings(data);
                // Switching to ONDEVICE before posting makes the next response take the
                // device-scanning branch. That response also goes through handler.post, so it runs
                // only after this call has finished painting the toggles below.
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_ONDEVICE);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } else if (screenController.getCurrentScreen() == ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH) {
                // After a toggle change, the stored settings are painted; the response body itself
                // is not read.
                data = appSettings.getSettingsJson();
            } else if (screenController.getCurrentScreen() == ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH_CANCEL) {
                data = appSettings.getSettingsJson();
                // enableItemSetting writes into the settings field, while the toggles below are
                // painted from data as read just above.
                enableItemSetting(appSettings.getPendingItem());
            } else if (screenController.getCurrentScreen() == ScreenId.SETTING_STATUSBAR_NOTIFICATION_ONDEVICE) {
                // Second response of the sequence; its "data" object carries the "devices" array.
                if (json == null) {
                    disableAllToggles();
                    return;
                }
                // The device toggles are shown first so that scanDevices can then hide those whose
                // device is missing; in the reverse order every toggle would end up visible.
                setTogglesVisible(true);

                // Without an own number the phone rows are greyed and their toggles stay hidden.
                // With one, the three toggles are shown here, the only place in this class where
                // they become visible.
                if (!modelInterface.enableOwnNumber()) {
                    grayOutLabels();
                } else {
                    missedCallToggle.setVisibility(View.VISIBLE);
                    answeringSystemToggle.setVisibility(View.VISIBLE);
                    voiceMailToggle.setVisibility(View.VISIBLE);
                }

                // Scan connected devices
                JSONObject deviceJson = json.getJSONObject("data");
                scanDevices(deviceJson);

                // Returning to SETTING_STATUSBAR_NOTIFICATION skips the painting below, because
                // the first response already painted the toggle states. Any response that arrives
                // later while this screen is current takes the first branch again.
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION);
                return;
            }

            // Each key is read with false as the default.
            boolean armAlertEnabled = CameraSettings.getBooleanOrDefault(data, "armAlert", false);
            boolean entryDelayEnabled = CameraSettings.getBooleanOrDefault(data, "entryDelay", false);
            boolean cameraRecordEnabled = CameraSettings.getBooleanOrDefault(data, "cameraRecord", false);
            boolean thermoAlertEnabled = CameraSettings.getBooleanOrDefault(data, "thermoAlert", false);
            boolean soundEnabled = CameraSettings.getBooleanOrDefault(data, "sound", false);
            boolean overCurrentEnabled = CameraSettings.getBooleanOrDefault(data, "overCurrent", false);
            boolean deviceErrorEnabled = CameraSettings.getBooleanOrDefault(data, "deviceError", false);
            boolean armModeChangeEnabled = CameraSettings.getBooleanOrDefault(data, "armModeChange", false);
            boolean clockRecoveryEnabled = CameraSettings.getBooleanOrDefault(data, "clockRecovery", false);
            boolean coldAlertEnabled = CameraSettings.getBooleanOrDefault(data, "coldAlert", false);
            boolean waterLeakAlertEnabled = CameraSettings.getBooleanOrDefault(data, "waterLeakAlert", false);
            boolean powerOutageEnabled = CameraSettings.getBooleanOrDefault(data, "powerOutage", false);
            // The mimamori value counts only while its layout is visible, so a hidden row paints
            // as off; the toggle itself is painted only in that case, below.
            boolean mimamoriEnabled = mimamoriLayout.getVisibility() == View.VISIBLE && CameraSettings.getBooleanOrDefault(data, "mimamori", false);

            // The phone toggles are painted from modelInterface, not from data, so their state
            // does not depend on the response.
            applyToggleState(modelInterface.getMissedCallDisplayEnabled(), missedCallToggle);
            applyToggleState(modelInterface.getTamDisplayEnabled(), answeringSystemToggle);
            applyToggleState(modelInterface.getVoiceMailDisplay(), voiceMailToggle);
            applyToggleState(armAlertEnabled, armAlertToggle);
            applyToggleState(entryDelayEnabled, entryDelayToggle);
            applyToggleState(cameraRecordEnabled, cameraRecordToggle);
            applyToggleState(thermoAlertEnabled, temperatureToggle);
            applyToggleState(soundEnabled, soundToggle);
            applyToggleState(overCurrentEnabled, overCurrentToggle);
            applyToggleState(deviceErrorEnabled, deviceErrorToggle);
            applyToggleState(armModeChangeEnabled, armModeChangeToggle);
            applyToggleState(clockRecoveryEnabled, clockRecoveryToggle);
            applyToggleState(coldAlertEnabled, coldAlertToggle);
            applyToggleState(waterLeakAlertEnabled, waterLeakToggle);
            applyToggleState(powerOutageEnabled, powerOutageToggle);
            if (mimamoriLayout.getVisibility() == View.VISIBLE) {
                applyToggleState(mimamoriEnabled, mimamoriToggle);
            }

            // Grey out settings the interface version does not support
            if (appSettings.getInterfaceVersion() < 300) {
                applyItemState(false, waterLeakText, waterLeakToggle);
            }
            if(appSettings.getInterfaceVersion()<310){
                applyItemState(false,powerOutageText,powerOutageToggle);
            }
            // The garage entry is a plain label, so it is greyed and disabled directly. A disabled
            // view receives no clicks, and onClick repeats the 330 check for id 15.
            if(appSettings.getInterfaceVersion()<330){
                garageDoorText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                garageDoorText.setEnabled(false);
            }
            // When the mimamori row is shown but isPaymentRequired() is false, the row is greyed
            // and its toggle disabled. setTogglesVisible and scanDevices then skip it, because
            // both check isEnabled().
            if (mimamoriLayout.getVisibility() == View.VISIBLE) {
                if (!appSettings.isPaymentRequired()) {
                    applyItemState(false, mimamoriText, mimamoriToggle);
                    mimamoriToggle.setEnabled(false);
                }
            }
        } catch (JSONException e) {
            // A missing "data" object or any failed JSON read ends painting part way and disables
            // the device toggles. Rows painted before the failure keep their new state.
            e.printStackTrace();
            disableAllToggles();
        }
    }

    /**
     * Shows or hides the toggles as a group. With visible=false, as in onCreate, it hides the
     * phone and device toggles, plus mimamori when its layout is visible. With visible=true it
     * shows the twelve device toggles, and mimamori only if that toggle is still enabled.
     */
    private void setTogglesVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;

        // The phone toggles are only hidden here; they are shown once the own number is known
        if (!visible) {
            missedCallToggle.setVisibility(vis);
            answeringSystemToggle.setVisibility(vis);
            voiceMailToggle.setVisibility(vis);
        }
        armAlertToggle.setVisibility(vis);
        entryDelayToggle.setVisibility(vis);
        cameraRecordToggle.setVisibility(vis);
        temperatureToggle.setVisibility(vis);
        soundToggle.setVisibility(vis);
        overCurrentToggle.setVisibility(vis);
        deviceErrorToggle.setVisibility(vis);
        armModeChangeToggle.setVisibility(vis);
        clockRecoveryToggle.setVisibility(vis);
        coldAlertToggle.setVisibility(vis);
        waterLeakToggle.setVisibility(vis);
        powerOutageToggle.setVisibility(vis);
        // Hiding always applies to a visible mimamori row. Showing is skipped once the payment
        // check has disabled the toggle, so it stays hidden.
        if (mimamoriLayout.getVisibility() == View.VISIBLE && (!visible || mimamoriToggle.isEnabled())) {
            mimamoriToggle.setVisibility(vis);
        }
    }

    /**
     * Same pattern as the missed call row, storing the answering system preference through
     * setTamDisplayEnabled.
     */
    private void onAnsweringSystemToggle(ToggleButton toggle) {
        modelInterface.setTamDisplayEnabled(answeringSystemToggle.isChecked());
        applyToggleState(answeringSystemToggle.isChecked(), answeringSystemToggle);
    }

    /**
     * Rebuilds the device flags from the "devices" array and applies them to each row. Example: a
     * list with one kind 3 entry and one kind 10 entry sets hasPowerMeter, hasWaterLeakSensor and
     * hasAnyDevice. The overcurrent, water leak and device error rows become usable, while the
     * camera, arm alert and entry delay rows are greyed.
     */
    private void scanDevices(JSONObject deviceJson) {
        // Resetting first means a device gone since the last scan no longer enables its rows.
        hasOutdoorCamera = false;
        hasIndoorCamera = false;
        hasAlarmDevice = false;
        hasPowerMeter = false;
        hasWaterLeakSensor = false;
        hasPowerOutageDevice = false;
        hasAnyDevice = false;
        hasGarageSensor = false;

        // A null object skips the loop and leaves every flag false, so each row handled below is
        // greyed.
        if (deviceJson != null) {
            try {
                JSONArray arr = deviceJson.getJSONArray("devices");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject device = arr.getJSONObject(i);
                    // getInt and getBoolean throw on a missing or mistyped key, which ends the
                    // whole scan; flags already set by earlier entries remain.
                    int deviceKind = device.getInt("deviceKind");
                    switch (deviceKind) {
                        // These kinds, and any unlisted kind, use continue, so they do not set
                        // hasAnyDevice. Every kind that breaks out does, including 8, 9, 12 and
                        // 22, which set no other flag.
                        case 0:
                        case 1:
                        case 7:
                            continue;
                        case 2: // Camera
                            // Differentiate camera types
                            if (device.getBoolean("isIndoorCamera")) {
                                hasIndoorCamera = true;
                            } else {
                                hasOutdoorCamera = true;
                            }
                            // Every camera also counts as an alarm device, which makes the arm
                            // alert, entry delay and mimamori rows usable.
                            hasAlarmDevice = true;
                            break;
                        case 3:
                            hasPowerMeter = true;
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 11:
                        case 18:
                        case 20:
                        case 21:
                            hasAlarmDevice = true;
                            break;
                        case 8:
                        case 9:
                        case 12:
                        case 22:
                            break;
                        case 10:
                            hasWaterLeakSensor = true;
                            break;
                        case 13://PowerOutage
                            hasPowerOutageDevice = true;
                            break;
                        // Both 16 and 17 make the garage label usable and also count as alarm
                        // devices.
                        case 16:
                        case 17://Garage
                            hasGarageSensor = true;
                            hasAlarmDevice = true;
                            break;
                        // Kind 132 counts as an indoor camera without reading isIndoorCamera.
                        case 132:
                            hasIndoorCamera = true;
                            hasAlarmDevice = true;
                            break;
                        default:
                            continue;
                    }
                    hasAnyDevice = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each row follows the flag for its device: any camera for recording, indoor for
        // temperature and sound, outdoor for cold alert. This runs after setTogglesVisible(true)
        // in applySettings, so a row without its device ends with an INVISIBLE toggle.
        applyItemState(hasOutdoorCamera || hasIndoorCamera, cameraRecordText, cameraRecordToggle);
        applyItemState(hasIndoorCamera, temperatureText, temperatureToggle);
        applyItemState(hasIndoorCamera, soundText, soundToggle);
        applyItemState(hasOutdoorCamera, coldAlertText, coldAlertToggle);
        applyItemState(hasAlarmDevice, armAlertText, armAlertToggle);
        applyItemState(hasAlarmDevice, entryDelayText, entryDelayToggle);
        applyItemState(hasPowerMeter, overCurrentText, overCurrentToggle);
        applyItemState(hasWaterLeakSensor, waterLeakText, waterLeakToggle);
        // With no sensor the row is only greyed, unless isSupportedKindAtVersion(8, 300) is false. In that
        // case the row and its section label are removed with GONE.
        if (!hasWaterLeakSensor) {
            if (!isSupportedKindAtVersion(8, 300)) {
                waterLeakLayout.setVisibility(View.GONE);
                waterLeakSensorLabelLayout.setVisibility(View.GONE);
            }
        }
        applyItemState(hasPowerOutageDevice, powerOutageText, powerOutageToggle);
        // Same rule as the water leak row, using isSupportedKindAtVersion(12, 310) for the power
        // outage row and its backup battery header.
        if (!hasPowerOutageDevice) {
            if (!isSupportedKindAtVersion(12, 310)) {
                powerOutageLayout.setVisibility(View.GONE);
                backupBatteryLabelLayout.setVisibility(View.GONE);
            }
        }
        applyItemState(hasAnyDevice, deviceErrorText, deviceErrorToggle);
        // The garage entry is a clickable label, so it is enabled or disabled directly. Without a
        // sensor, and when isSupportedKindAtVersion(13, 330) is false, both the label and its
        // section header are removed.
        if (hasGarageSensor) {
            garageDoorText.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
            garageDoorText.setEnabled(true);
        } else {
            garageDoorText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            garageDoorText.setEnabled(false);
            if (!isSupportedKindAtVersion(13, 330)) {
                garageSensorLabelLayout.setVisibility(View.GONE);
                garageDoorText.setVisibility(View.GONE);
            }
        }
        // Only an enabled mimamori toggle follows hasAlarmDevice here; one disabled by the payment
        // check keeps its greyed state.
        if (mimamoriLayout.getVisibility() == View.VISIBLE && mimamoriToggle.isEnabled()) {
            applyItemState(hasAlarmDevice, mimamoriText, mimamoriToggle);
        }
    }

    /**
     * Same pattern as the missed call row, storing the voice mail preference through
     * setVoiceMailDisplay.
     */
    private void onVoiceMailToggle(ToggleButton toggle) {
        modelInterface.setVoiceMailDisplay(voiceMailToggle.isChecked());
        applyToggleState(voiceMailToggle.isChecked(), voiceMailToggle);
    }

    /**
     * By the time this runs, the tap has already flipped the checked state, so !isChecked() means
     * the item is being turned off. With no alarm device the toggle is set back on and nothing is
     * saved. Otherwise offValue is saved, index 3 is recorded as pending and the warning is shown.
     * Turning on saves and requests at once.
     */
    private void onArmAlertToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            if (!hasAlarmDevice) {
                toggle.setChecked(true);
                return;
            }
            try {
                settings.put("armAlert", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            // The pending index matches this toggle's id and the case in enableItemSetting that
            // restores onValue for it.
            appSettings.setPendingIndex(3);

            // The transition targets the REFLESH screen, the same state onClick set before calling
            // this handler.
            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            // On the on path the save and the request sit inside the try, so a failing put skips
            // both. The off path saves even after a failed put.
            try {
                settings.put("armAlert", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 5. The row can be switched off only while some camera, indoor or
     * outdoor, is known.
     */
    private void onCameraRecordToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            if (!hasOutdoorCamera && !hasIndoorCamera) {
                toggle.setChecked(true);
                return;
            }
            try {
                settings.put("cameraRecord", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(5);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("cameraRecord", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 4, guarded by hasAlarmDevice like arm alert.
     */
    private void onEntryDelayToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            if (!hasAlarmDevice) {
                toggle.setChecked(true);
                return;
            }
            try {
                settings.put("entryDelay", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(4);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("entryDelay", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 6; switching off needs an indoor camera.
     */
    private void onTemperatureToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            if (!hasIndoorCamera) {
                toggle.setChecked(true);
                return;
            }
            try {
                settings.put("thermoAlert", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(6);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("thermoAlert", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 7; like the temperature row, switching off needs an indoor camera.
     */
    private void onSoundToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            if (!hasIndoorCamera) {
                toggle.setChecked(true);
                return;
            }
            try {
                settings.put("sound", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(7);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("sound", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 8; switching off needs a kind 3 device, which sets hasPowerMeter.
     */
    private void onOverCurrentToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            if (!hasPowerMeter) {
                toggle.setChecked(true);
                return;
            }
            try {
                settings.put("overCurrent", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(8);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("overCurrent", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 9, guarded by hasAnyDevice. If the list holds only skipped kinds, the
     * row cannot be switched off.
     */
    private void onDeviceErrorToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            if (!hasAnyDevice) {
                toggle.setChecked(true);
                return;
            }
            try {
                settings.put("deviceError", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(9);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("deviceError", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 10, but with no device check, so switching off always goes on to the
     * warning.
     */
    private void onArmModeChangeToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            try {
                settings.put("armModeChange", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(10);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("armModeChange", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 11, also with no device check.
     */
    private void onClockRecoveryToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            try {
                settings.put("clockRecovery", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(11);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("clockRecovery", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 12; switching off needs an outdoor camera.
     */
    private void onColdAlertToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            if (!hasOutdoorCamera) {
                toggle.setChecked(true);
                return;
            }
            try {
                settings.put("coldAlert", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(12);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("coldAlert", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow with index 16, guarded by hasAlarmDevice. It is reachable only when onCreate gave
     * the toggle a listener and id 16, which happens when family care is enabled.
     */
    private void onMimamoriToggle(ToggleButton toggle) {
        if (!toggle.isChecked()) {
            if (!hasAlarmDevice) {
                toggle.setChecked(true);
                return;
            }
            try {
                settings.put("mimamori", offValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appSettings.saveSettings(settings);
            appSettings.setPendingIndex(16);

            screenController.showTransition(new ViewManager.TransitionRequest(
                    R.string.warning,
                    R.string.setting_warnig_message,
                    ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH, true));
        } else {
            try {
                settings.put("mimamori", onValue);
                appSettings.saveSettings(settings);
                screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After super is called, this sets the REFLESH_CANCEL state and repaints without a response.
     * applySettings then writes onValue back for the pending row through enableItemSetting and
     * repaints every toggle from appSettings.getSettingsJson().
     */
    @Override
    public void recordUserInteraction() {
        super.recordUserInteraction();
        screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH_CANCEL);
        applySettings(null);
    }

    @Override
    public void handleResponse(int requestCode, final int responseCode, final JSONObject json, UiEvent event) {

        // All response handling is queued onto handler, so each response runs as its own task. In
        // the sequence in applySettings, each response is therefore handled only after the
        // previous one has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSettingsResponse(responseCode, json);
            }
        });

    }

    /**
     * Dispatches by the small ids set in onCreate. Device rows first set the REFLESH screen, so a
     * later response repaints from the stored settings. Phone rows act only when an own number is
     * enabled, and id 15 opens another screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 0:
                if (modelInterface.enableOwnNumber()) {
                    onMissedCallToggle(missedCallToggle);
                }
                break;
            case 1:
                if (modelInterface.enableOwnNumber()) {
                    onAnsweringSystemToggle(answeringSystemToggle);
                }
                break;
            case 2:
                if (modelInterface.enableOwnNumber()) {
                    onVoiceMailToggle(voiceMailToggle);
                }
                break;
            case 3:
                // The REFLESH screen is set even when the handler then refuses the change for a
                // missing device; it stays current until the next setScreen.
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onArmAlertToggle(armAlertToggle);
                break;
            case 4:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onEntryDelayToggle(entryDelayToggle);
                break;
            case 5:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onCameraRecordToggle(cameraRecordToggle);
                break;
            case 6:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onTemperatureToggle(temperatureToggle);
                break;
            case 7:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onSoundToggle(soundToggle);
                break;
            case 8:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onOverCurrentToggle(overCurrentToggle);
                break;
            case 9:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onDeviceErrorToggle(deviceErrorToggle);
                break;
            case 10:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onArmModeChangeToggle(armModeChangeToggle);
                break;
            case 11:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onClockRecoveryToggle(clockRecoveryToggle);
                break;
            case 12:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onColdAlertToggle(coldAlertToggle);
                break;
            case 13:
                // Below version 300 the tap is ignored without restoring the toggle; for the same
                // version, applySettings greys this row.
                if (appSettings.getInterfaceVersion() < 300) {
                    break;
                }
                // Without a sensor the toggle is forced back on whichever way the tap flipped it,
                // so the row cannot change, and the screen id is left as it was.
                if (!hasWaterLeakSensor) {
                    if (!waterLeakToggle.isChecked()) {
                        waterLeakToggle.setChecked(true);
                    }
                    break;
                }
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                handleItemToggle(waterLeakToggle, "waterLeakAlert", 300, 13);
                break;
            case 14:
                if (appSettings.getInterfaceVersion() < 310) {
                    break;
                }
                if (!hasPowerOutageDevice) {
                    if (!powerOutageToggle.isChecked()) {
                        powerOutageToggle.setChecked(true);
                    }
                    break;
                }
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                handleItemToggle(powerOutageToggle, "powerOutage", 310, 14);
                break;
            case 15:
                // Needs both version 330 and a garage sensor. showScreen opens a separate screen
                // instead of setting a state for applySettings.
                if (appSettings.getInterfaceVersion() < 330 || !hasGarageSensor) {
                    break;
                }
                screenController.showScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_GARAGE_SENSOR);
                break;
            // Reached only when onCreate gave the mimamori toggle id 16.
            case 16:
                screenController.setScreen(ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH);
                onMimamoriToggle(mimamoriToggle);
                break;
            default:
                break;
        }
    }

    /**
     * Binds every row, label and click id, removes rows when isFeatureDisabled(8) is true, hides
     * the toggles and starts the request sequence. The device toggles stay hidden until the
     * ONDEVICE response shows them, so no device toggle handler can run before settings is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_statusbar_notification);
        setContentView(R.layout.setting_statusbar_notification_activity);

        // Rows share the child ids button_setting_statusbar_notification and
        // text_setting_statusbar_notification_item, so each lookup goes through its own row
        // layout; a lookup on the activity would return only the first match.
        missedCallLayout = (LinearLayout) findViewById(R.id.missed_call_layout);
        missedCallToggle = (ToggleButton) missedCallLayout.findViewById(R.id.button_setting_statusbar_notification);
        missedCallText = (TextView) missedCallLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        answeringSystemLayout = (LinearLayout) findViewById(R.id.answering_system_layout);
        answeringSystemToggle = (ToggleButton) answeringSystemLayout.findViewById(R.id.button_setting_statusbar_notification);
        answeringSystemText = (TextView) answeringSystemLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        voiceMailLayout = (LinearLayout) findViewById(R.id.voice_mail_layout);
        voiceMailToggle = (ToggleButton) voiceMailLayout.findViewById(R.id.button_setting_statusbar_notification);
        voiceMailText = (TextView) voiceMailLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        armAlertLayout = (LinearLayout) findViewById(R.id.arm_alert_layout);
        armAlertToggle = (ToggleButton) armAlertLayout.findViewById(R.id.button_setting_statusbar_notification);
        armAlertText = (TextView) armAlertLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        entryDelayLayout = (LinearLayout) findViewById(R.id.entry_delay_layout);
        entryDelayToggle = (ToggleButton) entryDelayLayout.findViewById(R.id.button_setting_statusbar_notification);
        entryDelayText = (TextView) entryDelayLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        // The mimamori row is made visible, wired and given id 16 only when family care is
        // enabled. Otherwise its visibility stays as the layout file set it, and later code acts
        // on the row only if it is VISIBLE.
        mimamoriLayout = (LinearLayout) findViewById(R.id.mimamori_layout);
        mimamoriToggle = (ToggleButton) mimamoriLayout.findViewById(R.id.button_setting_statusbar_notification);
        mimamoriText = (TextView) mimamoriLayout.findViewById(R.id.text_setting_statusbar_notification_item);
        if (appSettings.isFamilyCareEnabled()) {
            mimamoriLayout.setVisibility(View.VISIBLE);
            mimamoriToggle.setOnClickListener(this);
            mimamoriToggle.setId(16);
        }

        cameraRecordLayout = (LinearLayout) findViewById(R.id.camera_record_layout);
        cameraRecordToggle = (ToggleButton) cameraRecordLayout.findViewById(R.id.button_setting_statusbar_notification);
        cameraRecordText = (TextView) cameraRecordLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        temperatureLayout = (LinearLayout) findViewById(R.id.temperature_layout);
        temperatureToggle = (ToggleButton) temperatureLayout.findViewById(R.id.button_setting_statusbar_notification);
        temperatureText = (TextView) temperatureLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        soundLayout = (LinearLayout) findViewById(R.id.sound_layout);
        soundToggle = (ToggleButton) soundLayout.findViewById(R.id.button_setting_statusbar_notification);
        soundText = (TextView) soundLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        overCurrentLayout = (LinearLayout) findViewById(R.id.overcurrent_layout);
        overCurrentToggle = (ToggleButton) overCurrentLayout.findViewById(R.id.button_setting_statusbar_notification);
        overCurrentText = (TextView) overCurrentLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        deviceErrorLayout = (LinearLayout) findViewById(R.id.device_error_layout);
        deviceErrorToggle = (ToggleButton) deviceErrorLayout.findViewById(R.id.button_setting_statusbar_notification);
        deviceErrorText = (TextView) deviceErrorLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        armModeChangeLayout = (LinearLayout) findViewById(R.id.arm_mode_change_layout);
        armModeChangeToggle = (ToggleButton) armModeChangeLayout.findViewById(R.id.button_setting_statusbar_notification);
        armModeChangeText = (TextView) armModeChangeLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        clockRecoveryLayout = (LinearLayout) findViewById(R.id.clock_recovery);
        clockRecoveryToggle = (ToggleButton) clockRecoveryLayout.findViewById(R.id.button_setting_statusbar_notification);
        clockRecoveryText = (TextView) clockRecoveryLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        coldAlertLayout = (LinearLayout) findViewById(R.id.cold_alert);
        coldAlertToggle = (ToggleButton) coldAlertLayout.findViewById(R.id.button_setting_statusbar_notification);
        coldAlertText = (TextView) coldAlertLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        waterLeakLayout = (LinearLayout) findViewById(R.id.water_Leak_alert);
        waterLeakToggle = (ToggleButton) waterLeakLayout.findViewById(R.id.button_setting_statusbar_notification);
        waterLeakText = (TextView) waterLeakLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        powerOutageLayout=(LinearLayout)findViewById(R.id.layout_power_outage);
        powerOutageToggle=(ToggleButton)powerOutageLayout.findViewById(R.id.button_setting_statusbar_notification);
        powerOutageText=(TextView)powerOutageLayout.findViewById(R.id.text_setting_statusbar_notification_item);

        // Found directly on the activity, because the garage entry is a single label, not a row
        // with a toggle.
        garageDoorText=(TextView)findViewById(R.id.layout_garage_open_alert);

        // Section headers share the child id statusbar_notification_label, so each label is found
        // inside its own header layout. Only the header layouts are kept in fields, for hiding.
        systemLabelLayout = (LinearLayout) findViewById(R.id.system_label);
        TextView systemLabel = (TextView) systemLabelLayout.findViewById(R.id.statusbar_notification_label);
        cameraLabelLayout = (LinearLayout) findViewById(R.id.camera_label);
        TextView cameraLabel = (TextView) cameraLabelLayout.findViewById(R.id.statusbar_notification_label);
        smartPlugLabelLayout = (LinearLayout) findViewById(R.id.smart_plug_label);
        TextView smartPlugLabel = (TextView) smartPlugLabelLayout.findViewById(R.id.statusbar_notification_label);
        waterLeakSensorLabelLayout = (LinearLayout) findViewById(R.id.water_leak_sensor_label);
        TextView waterLeakSensorLabel = (TextView) waterLeakSensorLabelLayout.findViewById(R.id.statusbar_notification_label);
        backupBatteryLabelLayout = (LinearLayout) findViewById(R.id.backup_battery_label);
        TextView backupBatteryLabel = (TextView) backupBatteryLabelLayout.findViewById(R.id.statusbar_notification_label);
        garageSensorLabelLayout = (LinearLayout) findViewById(R.id.garage_sensor_label);
        TextView garageSensorLabel = (TextView) garageSensorLabelLayout.findViewById(R.id.statusbar_notification_label);
        phoneLabelLayout = (LinearLayout) findViewById(R.id.phone_label);
        TextView phoneLabel = (TextView) phoneLabelLayout.findViewById(R.id.statusbar_notification_label);

        missedCallText.setText(R.string.setting_missed_call);
        answeringSystemText.setText(R.string.setting_anwsering_system);
        voiceMailText.setText(R.string.setting_voice_mail);
        armAlertText.setText(R.string.setting_arm_alert);
        entryDelayText.setText(R.string.setting_entry_delay_start);
        cameraRecordText.setText(R.string.setting_camera_record);
        temperatureText.setText(R.string.hdcam_notification_setting_temperature);
        soundText.setText(R.string.hdcam_notification_setting_sound);
        overCurrentText.setText(R.string.setting_power);
        deviceErrorText.setText(R.string.setting_device_error);
        armModeChangeText.setText(R.string.setting_arm_mode_change);
        clockRecoveryText.setText(R.string.setting_clock_recovery);
        coldAlertText.setText(R.string.setting_cold_alert);
        waterLeakText.setText(R.string.setting_water_leak_alert);
        powerOutageText.setText(R.string.setting_power_outage_notification);
        garageDoorText.setText(R.string.setting_garage_door_left_open_alert);
        mimamoriText.setText(appSettings.getStringRes(R.string.family_care));

        systemLabel.setText(R.string.system_label);
        cameraLabel.setText(R.string.camera);
        smartPlugLabel.setText(R.string.plug);
        waterLeakSensorLabel.setText(R.string.setting_device_kind_water_leak);
        backupBatteryLabel.setText(R.string.setting_device_kind_battery_box);
        phoneLabel.setText(R.string.phone);
        garageSensorLabel.setText(R.string.setting_device_kind_garage_otherdoor_sensor);

        // These ids replace the shared layout ids after all lookups are done, so a later
        // findViewById for the shared toggle id will not find these views. The numbers must stay
        // in step with onClick's cases, setPendingIndex and enableItemSetting.
        missedCallToggle.setOnClickListener(this);
        missedCallToggle.setId(0);
        answeringSystemToggle.setOnClickListener(this);
        answeringSystemToggle.setId(1);
        voiceMailToggle.setOnClickListener(this);
        voiceMailToggle.setId(2);
        armAlertToggle.setOnClickListener(this);
        armAlertToggle.setId(3);
        entryDelayToggle.setOnClickListener(this);
        entryDelayToggle.setId(4);
        cameraRecordToggle.setOnClickListener(this);
        cameraRecordToggle.setId(5);
        temperatureToggle.setOnClickListener(this);
        temperatureToggle.setId(6);
        soundToggle.setOnClickListener(this);
        soundToggle.setId(7);
        overCurrentToggle.setOnClickListener(this);
        overCurrentToggle.setId(8);
        deviceErrorToggle.setOnClickListener(this);
        deviceErrorToggle.setId(9);
        armModeChangeToggle.setOnClickListener(this);
        armModeChangeToggle.setId(10);
        clockRecoveryToggle.setOnClickListener(this);
        clockRecoveryToggle.setId(11);
        coldAlertToggle.setOnClickListener(this);
        coldAlertToggle.setId(12);
        waterLeakToggle.setOnClickListener(this);
        waterLeakToggle.setId(13);
        powerOutageToggle.setOnClickListener(this);
        powerOutageToggle.setId(14);
        garageDoorText.setOnClickListener(this);
        garageDoorText.setId(15);

        // When isFeatureDisabled(8) is true, the arm alert, entry delay, arm mode change, camera,
        // backup battery, garage and phone rows and headers are removed with GONE. Rows not
        // listed, such as overcurrent, device error, clock recovery and water leak, stay.
        if (appSettings.isFeatureDisabled(8)) {
            armAlertLayout.setVisibility(View.GONE);
            armModeChangeLayout.setVisibility(View.GONE);
            entryDelayLayout.setVisibility(View.GONE);
            cameraLabelLayout.setVisibility(View.GONE);
            cameraRecordLayout.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.GONE);
            soundLayout.setVisibility(View.GONE);
            coldAlertLayout.setVisibility(View.GONE);
            backupBatteryLabelLayout.setVisibility(View.GONE);
            powerOutageLayout.setVisibility(View.GONE);
            garageSensorLabelLayout.setVisibility(View.GONE);
            garageDoorText.setVisibility(View.GONE);
            phoneLabelLayout.setVisibility(View.GONE);
            missedCallLayout.setVisibility(View.GONE);
            answeringSystemLayout.setVisibility(View.GONE);
            voiceMailLayout.setVisibility(View.GONE);
        }

        // Starts with every toggle hidden so nothing can be tapped before the first response has
        // filled settings; the ONDEVICE branch of applySettings shows the toggles.
        setTogglesVisible(false);
        // If finish() was already requested during setup, no request is posted.
        if (isFinishing()) {
            return;
        }
        // First request. Its response takes whichever applySettings branch matches the current
        // screen id; the sequence begins at SETTING_STATUSBAR_NOTIFICATION.
        screenController.postEvent(UiEvent.HTTP_REQUEST);
    }
}
