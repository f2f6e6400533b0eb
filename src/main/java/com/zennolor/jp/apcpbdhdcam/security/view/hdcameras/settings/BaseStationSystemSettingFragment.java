/*
 * Shows and edits one base station's system settings: the LED switch, the bit rate for another
 * server account, and entries for time adjustment, reset, information, country/region and firmware
 * update. onViewCreated binds the views and fills them from the settings cache for the current
 * base station. If that cache is empty it only shows a wait dialog, and the views are filled later
 * when onStringChanged reports that station. Taps either switch to another settings screen or send
 * a request (30402 for LED and bit rate, 30406 for time adjustment, 30501 for firmware update) and
 * show a wait dialog. onWebSocketResult closes that dialog, then moves on or starts the update on
 * success, or picks an error dialog from the error code.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateImageView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStationSystemSettingFragment extends BaseSettingFragment {
    /**
     * Bit-rate codes written under bitrateOtherServer. Index i pairs with bitRateLabelIds[i], so
     * code 0 goes with the hdcameras_bit_rate_128 label and code 2 with the hdcameras_bit_rate_512
     * label.
     */
    private static final int[] bitRateValues = new int[]{0,
            1,
            2};
    private static final int[] bitRateLabelIds = new int[]{R.string.hdcameras_bit_rate_128,
            R.string.hdcameras_bit_rate_256,
            R.string.hdcameras_bit_rate_512};

    private ToggleButton ledSwitch;
    private View bitRateLayout;
    /**
     * Built anew each time the bit-rate row is tapped and kept afterwards. onIntEvent and
     * getSelectedBitRate read its selected index.
     */
    private SingleChoiceDialog2 bitRateDialog;
    /**
     * LED state as last read from the cache. A tap requests the opposite of this value rather than
     * the switch's own toggled state.
     */
    private boolean ledEnabled;
    /**
     * Settings cache for the current base station, reloaded in onViewCreated and
     * applyCachedSettings; null means nothing is cached yet.
     */
    private JSONObject cachedSystemSettings;

    public static BaseStationSystemSettingFragment newInstance() {
        Bundle bundle = new Bundle();
        BaseStationSystemSettingFragment fragment = new BaseStationSystemSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING;
    }

    @Override
    public void onWebSocketResult(WebSocketMessage message, int errCode) {
        switch (message.getRequestCode()) {
            case 30402:
            case 30406:
            case 30501:
                dismissProgressDialog();
                if (errCode == 0) {
                    // A successful 30406 (sent when the station is not registered) opens the time
                    // adjustment screen that openTimeAdjustment would otherwise open directly.
                    if (message.getRequestCode() == 30406) {
                        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_TIME_ADJUSTMENT);
                    }
                    // Request 30501 is sent only after the firmware update confirmation dialog is
                    // accepted, so success here starts the update for the current base station.
                    if (message.getRequestCode() == 30501) {
                        settingActivity.startFirmwareUpdate(settingsStore.getCurrentBaseStationId(), false);
                    }
                    return;
                } else {
                    // Each listed error code assigns a dialog, and the default branch returns
                    // after checkResponse, so showDialog below never receives null.
                    HdcamerasDialogFactory factory = null;
                    switch (errCode) {
                        case 100:
                        case 110:
                            factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE);
                            break;
                        case 614:
                            factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA044_FW_UPDATE_ERROR_SDM_COMMUNICATION_FAILED);
                            break;
                        case 610:
                            factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA041_FW_UPDATE_ERROR_RECORDING);
                            break;
                        case 611:
                            factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA042_FW_UPDATE_ERROR_WATCHING);
                            break;
                        case 612:
                            factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA043_FW_UPDATE_ERROR_PROCESSING);
                            break;
                        default:
                            checkResponse(message);
                            return;

                    }
                    showDialog(factory);
                }
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                break;
        }
    }

    @Override
    protected void onStringChanged(String propName) {
        super.onStringChanged(propName);
        // The cache is refreshed only when the changed property name equals the current base
        // station id; other property changes are ignored here.
        if (TextUtils.equals(settingsStore.getCurrentBaseStationId(), propName)) {
            isProcessing();
        }
    }

    private void isProcessing() {
        applyCachedSettings();
    }

    private void applyCachedSettings() {
        // Re-read on every call so the views show the latest cached values, for example after a
        // 30402 request has changed the LED setting.
        cachedSystemSettings = settingsStore.getCachedSettings(settingsStore.getCurrentBaseStationId());

        try {
            if (cachedSystemSettings != null) {
                // getJSONObject throws if "System" is missing, which lands in the catch and shows
                // the error dialog. The optInt calls return 0 for missing keys, so absent flags
                // read as off.
                JSONObject systemSettings = cachedSystemSettings.getJSONObject("System");
                int systemLED = systemSettings.optInt("isLEDEnable");
                int otherServer = systemSettings.optInt("isOtherServerAccount");
                ledEnabled = systemLED == 1;
                ledSwitch.setChecked(ledEnabled);
                boolean isOtherServerAccount = otherServer == 1;
                // The bit-rate row is shown only when the station reports another server account
                // and has capability 5 or 6; otherwise it is hidden entirely.
                if (isOtherServerAccount && hasOtherServerAccess()) {
                    bitRateLayout.setVisibility(View.VISIBLE);
                    // A missing bitrateOtherServer defaults to code 2, which shows the
                    // hdcameras_bit_rate_512 label.
                    int bitrateType = systemSettings.optInt("bitrateOtherServer", 2);
                    TextView bitRateTxt = (TextView) bitRateLayout.findViewById(R.id.item_bit_rate_value);
                    bitRateTxt.setText(handleRemoteLoginFailure(bitrateType));
                } else {
                    bitRateLayout.setVisibility(View.GONE);
                }
            }
            else{
                viewController.showCommonErrorDialog(1, "no cache data");
            }
        } catch (JSONException e) {
            viewController.showCommonErrorDialog(1, e.getMessage());
            CameraLogger.logErrorTrace(e.getMessage());
        }

    }

    private boolean hasOtherServerAccess() {
        return settingsStore.hasCapability(5, settingsStore.getCurrentBaseStationId())
                || settingsStore.hasCapability(6, settingsStore.getCurrentBaseStationId());
    }

    @Override
    public void onIntEvent(int buttonIdx) {
        CameraLogger.logTrace("click OK on diaglog fragment !!!" + buttonIdx);
        // If the bit-rate dialog was never opened this event is ignored. The request is sent only
        // when the current dialog tag is the bit-rate dialog's.
        if (bitRateDialog != null) {
            bitRateDialog.setSelectedIndex(buttonIdx);
            String tag = dialogTag;
            if (SingleChoiceDialog2.DialogType.SET224_SELECT_BIT_RATE_OTHER_ACCOUNT.name().equals(tag)) {
                sendBitRateSetting();
                return;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts, and only for the firmware confirmation and bit-rate
        // dialogs; every other button just dismisses the current dialog.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String tag = dialogTag;
                if (HdcamerasDialogFactory.DialogType.DIA060_FW_UPDATE_BS_CONFIRM.name().equals(tag)) {
                    showPleaseWait();
                    connectBaseUnit(30501);
                } else if (SingleChoiceDialog2.DialogType.SET224_SELECT_BIT_RATE_OTHER_ACCOUNT.name().equals(tag)) {
                    sendBitRateSetting();
                }
                break;
            default:
                dismissCurrentDialog();
        }
    }

    @Override
    public void onClick(View v) {
        HdcamerasSettingActivity.SettingScreen nextItem = null;
        switch (v.getId()) {
            case R.id.switch_system_led:
                // Undo the toggle the tap just made, so the switch keeps showing the cached state
                // until the reply refreshes the cache and applyCachedSettings sets it.
                ledSwitch.setChecked(ledEnabled);
                sendLedSetting(!ledEnabled);
                break;
            case R.id.item_bit_rate_layout:
                showBitRateDialog();
                break;
            case R.id.item_time_adjust:
                openTimeAdjustment();
                break;
            case R.id.item_reset_bs:
                nextItem = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_RESET_SETTING;
                break;
            // Listens for clicks but takes no action.
            case R.id.item_anti_flicker:
                break;
            case R.id.item_country_region:
                nextItem = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_COUNTRY_REGION;
                break;
            case R.id.item_info:
                nextItem = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_INFORMATION;
                break;
            case R.id.item_firmware_update:
                // If nothing newer is available, only an informational dialog is shown. Otherwise
                // the confirmation dialog's positive button sends 30501 through
                // onClick(DialogInterface, int).
                boolean isUpdatable = settingsStore.isFirmwareUpdatable(settingsStore.getCurrentBaseStationId());
                if(!isUpdatable){
                    showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA039_FW_UPDATE_LATEST_VERSION_IS_INSTALLED));
                }else{
                    showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA060_FW_UPDATE_BS_CONFIRM));
                }
                break;
        }
        // Only the reset, country/region and information rows set nextItem; the other cases have
        // already acted or do nothing.
        if (nextItem != null) {
            changeSettingItem(nextItem);
        }
    }

    private void showBitRateDialog() {
        bitRateDialog = new SingleChoiceDialog2(SingleChoiceDialog2.DialogType.SET224_SELECT_BIT_RATE_OTHER_ACCOUNT);
        // Sized to the three labels. Reversing them puts hdcameras_bit_rate_512 first: entries[0]
        // comes from label index 2, and entries[2] from index 0.
        CharSequence[] entries = new CharSequence[3];
        // Entries are listed in reverse order of the label ids
        for (int i = 0, j = (bitRateLabelIds.length - 1); j >= 0; i++, j--) {
            entries[i] = settingActivity.getString(bitRateLabelIds[j]);
        }
        TextView bitRateTxt = (TextView) bitRateLayout.findViewById(R.id.item_bit_rate_value);
        CharSequence currentTxt = bitRateTxt.getText();
        // Preselects the entry whose text equals the row's displayed value. If none matches, the
        // dialog keeps its own default selection.
        for (int i = 0; i < entries.length; i++) {
            if (TextUtils.equals(entries[i], currentTxt)) {
                bitRateDialog.setSelectedIndex(i);
                break;
            }
        }
        bitRateDialog.setItems(entries);
        showDialog(bitRateDialog);
    }

    private void sendBitRateSetting() {
        JSONObject request = new JSONObject();
        JSONObject system = new JSONObject();
        try {
            // Converts the dialog's reversed index back into a code before building
            // {"System":{"bitrateOtherServer":code}}.
            int selectedValue = getSelectedBitRate();
            system.put("bitrateOtherServer", selectedValue);
            request.put("System", system);
            sendRequest(30402, request);
            // The wait dialog opened here is closed by onWebSocketResult when the 30402 reply
            // arrives.
            showPleaseWait();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    private int handleRemoteLoginFailure(int bitrateType) {
        // Codes 0 to 2 index the label array directly; any other code, such as 5 or -1, falls back
        // to the last label.
        switch (bitrateType) {
            case 0:
            case 1:
            case 2:
                return bitRateLabelIds[bitrateType];
            default:
                return bitRateLabelIds[2];
        }
    }

    private int getSelectedBitRate() {
        // Undoes the reversal in showBitRateDialog: index 0 gives bitRateValues[2] = 2, and index
        // 2 gives bitRateValues[0] = 0.
        int selectedIdx = bitRateDialog.getSelectedIndex();
        return bitRateValues[bitRateValues.length - 1 - selectedIdx];
    }

    private void openTimeAdjustment() {
        // A registered station opens the time adjustment screen at once. Otherwise request 30406
        // with kind 1 is sent first, and its success reply opens the screen.
        boolean isAutoSync = settingsStore.isRegistered(settingsStore.getCurrentBaseStationId());
        if (isAutoSync) {
            changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_TIME_ADJUSTMENT);
        } else {
            JSONObject request = new JSONObject();
            try {
                request.put("kind", 1);
                showPleaseWait();
                sendRequest(30406, request);
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }
    }

    private void bindViews(View view) {
        ledSwitch = (ToggleButton) view.findViewById(R.id.switch_system_led);
        bitRateLayout = view.findViewById(R.id.item_bit_rate_layout);
        View timeAdjust = view.findViewById(R.id.item_time_adjust);
        View resetBs = view.findViewById(R.id.item_reset_bs);
        View antiFlicker = view.findViewById(R.id.item_anti_flicker);
        View countryRegion = view.findViewById(R.id.item_country_region);
        View info = view.findViewById(R.id.item_info);
        View firmwareUpdate = view.findViewById(R.id.item_firmware_update);

        ((TextView) timeAdjust.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_time_adjustment);
        ((TextView) resetBs.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_reset_access_point);
        ((TextView) antiFlicker.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_anti_flicker);
        ((TextView) countryRegion.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_country_region);
        // The row is labelled and given a click listener but hidden, so it cannot be tapped.
        countryRegion.setVisibility(View.GONE);
        ((TextView) info.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_information);

        HdcamerasFirmUpdateImageView firmwareUpdateIcon = (HdcamerasFirmUpdateImageView) firmwareUpdate.findViewById(R.id.firmware_update);
        // Clear targets
        firmwareUpdateIcon.clearTargets();
        firmwareUpdateIcon.setFwUpdateStatusListener(null);
        // Add Target
        firmwareUpdateIcon.addTarget(new FirmUpdateTarget(settingsStore.getCurrentBaseStationId(), 0, true, false));
        firmwareUpdateIcon.invalidate();
        // The badge visibility is read right after the target is set. The separate icon_update
        // view is only ever made visible here, never hidden.
        if(firmwareUpdateIcon.getBadgeVisibility() == View.VISIBLE){
            View icon_update = view.findViewById(R.id.icon_update);
            icon_update.setVisibility(View.VISIBLE);
        }

        ledSwitch.setOnClickListener(this);
        bitRateLayout.setOnClickListener(this);
        timeAdjust.setOnClickListener(this);
        resetBs.setOnClickListener(this);
        antiFlicker.setOnClickListener(this);
        countryRegion.setOnClickListener(this);
        info.setOnClickListener(this);
        firmwareUpdate.setOnClickListener(this);

        // 非排他認証ではボタンが押せない
        boolean enableXB = settingsStore.isExclusive(settingsStore.getAuthType());
        timeAdjust.setClickable(enableXB);
        resetBs.setClickable(enableXB);
        timeAdjust.findViewById(R.id.itemSettings).setEnabled(enableXB);
        resetBs.findViewById(R.id.itemSettings).setEnabled(enableXB);
    }

    private void sendLedSetting(boolean enable) {
        JSONObject request = new JSONObject();
        JSONObject system = new JSONObject();
        try {
            // The station takes the flag as 1 or 0 rather than a JSON boolean.
            system.put("isLEDEnable", enable ? 1 : 0);
            request.put("System", system);
            sendRequest(30402, request);
            showPleaseWait();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflation and action bar setup only. Views are bound in onViewCreated, after the view
        // hierarchy exists.
        View view = inflater.inflate(R.layout.hdcameras_base_station_system_setting_2, container, false);
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_SYSTEM_SETTING);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // With no cache the views stay in their layout defaults behind a wait dialog. They are
        // filled once onStringChanged reports the current base station.
        cachedSystemSettings = settingsStore.getCachedSettings(settingsStore.getCurrentBaseStationId());

        if (cachedSystemSettings == null) {
            showPleaseWait();
            return;
        }
        isProcessing();
    }
}
