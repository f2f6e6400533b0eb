/*
 * Shows a camera's system settings screen, fills it from cached JSON settings and sends each
 * change to the camera as a numbered web-socket request. onViewCreated reads the camera id and
 * number from settingsStore, initViews decides from the camera's device kind which rows are
 * visible, and applyCachedSettings copies cached values into the switches and labels. Clicks open
 * dialogs or build request payloads, and dialog confirmations come back through onIntEvent or
 * onClick(DialogInterface), keyed by dialogTag. onWebSocketResult closes the progress dialog and
 * maps result codes to error dialogs or navigation. A cache-change event for the current camera id
 * reruns applyCachedSettings.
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
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateImageView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.TemperatureUnitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DurationDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for one camera; the dialog fields stay set after they are shown so that the
 * confirm callbacks can read back what was picked.
 */
public class CameraSystemSettingFragment extends BaseSettingFragment {

    private SingleChoiceDialog2 bitRateDialog;
    private DurationDialog temperatureCorrectionDialog;
    private View bitRateItem;
    private SingleChoiceDialog2 optionPickerDialog;
    private TemperatureUnitDialog temperatureUnitDialog;
    private ToggleButton ledSwitch;
    private TextView batteryInfoText;
    /**
     * True when the stored safety-notice setting is "0"; it is flipped locally on each tap of the
     * maintenance switch.
     */
    private boolean safetyNoticeEnabled;
    private boolean ledEnabled;
    /**
     * Cached settings for cameras that are not advanced models; advanced models read systemInfo
     * instead, and only one of the two is used for a given camera.
     */
    private JSONObject cachedSettings;
    private boolean isAdvancedModel;
    /**
     * Cached System settings for advanced models, read again on every refresh;
     * showAntiFlickerDialog takes its current selection from it.
     */
    private JSONObject systemInfo;
    private String cameraId;
    private int cameraNo;
    private ToggleButton maintenanceSwitch;
    private CameraInfo cameraStatus;
    /**
     * Stays 0 when the camera cannot be found, so none of the kind-specific rows (battery,
     * temperature correction, safety notice) are shown.
     */
    private int modelType = 0;
    /**
     * Ordered by the value the camera uses: index 0, 1 and 2 are the labels for bit-rate values 0,
     * 1 and 2.
     */
    private static final int[] bitRateLabels = {
            R.string.hdcameras_bit_rate_128,
            R.string.hdcameras_bit_rate_256,
            R.string.hdcameras_bit_rate_512
    };
    /**
     * Maps a position in bitRateLabels to the value sent to the camera; here each position is its
     * own value, so the table only takes part in reversing the order shown in the dialog.
     */
    private static final int[] bitRateIndexes = {
            0,
            1,
            2
    };

    /**
     * Creates the fragment with an empty argument bundle; the camera it shows comes from
     * settingsStore in onViewCreated, not from the arguments.
     */
    public static CameraSystemSettingFragment newInstance() {
        Bundle bundle = new Bundle();
        CameraSystemSettingFragment fragment = new CameraSystemSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called by the cache-change callbacks below and simply applies the current cache again.
     */
    private void refresh() {
        applyCachedSettings();
    }

    /**
     * Reads the cache for the current camera and updates the LED switch and, for advanced models,
     * the bit-rate row; a missing cache shows an error dialog, and a cache without a "System"
     * object throws JSONException, which is shown and logged.
     */
    private void applyCachedSettings() {
        try {
            if (isAdvancedModel) {
                // Only kind 3 has the battery row, so only that kind reads dryCellStatus, which
                // defaults to 0 when absent.
                if (modelType == 3) {
                    cameraStatus = settingsStore.findCameraByIndex(cameraId, cameraNo);
                    if(cameraStatus != null) {
                        int status = cameraStatus.optInt("dryCellStatus", 0);
                        handleRemoteLoginFailure(status);
                    }
                }
                // Read again here rather than reusing the field, so a refresh after a cache-change
                // event sees the new values.
                systemInfo = settingsStore.getSystemSettings(cameraId);
                if (systemInfo != null) {
                    JSONObject system = systemInfo.getJSONObject("System");
                    ledEnabled = (system.optInt("isLEDEnable") == 1);
                    ledSwitch.setChecked(ledEnabled);

                    // The bit-rate row appears only when the account flag is 1 and at least one of
                    // options 5 and 6 is on; updateBitRateInfo also writes the matching info text
                    // as a side effect.
                    boolean isOtherServerAccount = system.optInt("isOtherServerAccount") == 1;
                    if (isOtherServerAccount && updateBitRateInfo()) {
                        bitRateItem.setVisibility(View.VISIBLE);
                        // Defaults to 2 when the key is missing; getBitRateLabel turns it into a
                        // label, for example 2 gives bitRateLabels[2].
                        int bitrateOtherServer = system.optInt("bitrateOtherServer", 2);
                        ((TextView)bitRateItem.findViewById(R.id.item_bit_rate_value)).setText(getBitRateLabel(bitrateOtherServer));
                        bitRateItem.setOnClickListener(this);
                    } else {
                        bitRateItem.setVisibility(View.GONE);
                    }
                } else {
                    viewController.showCommonErrorDialog(1, "no cache data");
                }
            } else {
                // Non-advanced models cache per camera number, so the number is passed as well as
                // the id.
                cachedSettings = settingsStore.getCachedSettings(cameraId, cameraNo);
                if (cachedSettings != null) {
                    JSONObject system = cachedSettings.getJSONObject("System");
                    ledEnabled = (system.optInt("isLEDEnable") == 1);
                    ledSwitch.setChecked(ledEnabled);
                } else {
                    viewController.showCommonErrorDialog(1, "no cache data");
                }
            }
        } catch (JSONException exception) {
            viewController.showCommonErrorDialog(1, exception.getMessage());
            CameraLogger.logErrorTrace(exception.getMessage());
        }
    }

    /**
     * Sets the bit-rate info text from options 5 and 6 of the current camera; when neither is on,
     * the text is left unchanged and false is returned, which hides the row.
     */
    private boolean updateBitRateInfo() {
        boolean useAmazon = settingsStore.isOptionEnabled(5,settingsStore.getCameraId());
        boolean useGoogle = settingsStore.isOptionEnabled(6,settingsStore.getCameraId());
        // The combined label is checked first so that it wins when both options are on.
        if (useAmazon && useGoogle) {
            ((TextView)bitRateItem.findViewById(R.id.item_bit_rate_info)).setText(R.string.hdcameras_amazon_google);
        } else if (useAmazon) {
            ((TextView)bitRateItem.findViewById(R.id.item_bit_rate_info)).setText(R.string.hdcameras_amazon);
        } else if (useGoogle) {
            ((TextView)bitRateItem.findViewById(R.id.item_bit_rate_info)).setText(R.string.hdcameras_google);
        }
        return useAmazon || useGoogle;
    }

    /**
     * Opens the bit-rate picker with the labels in reverse order and preselects the entry whose
     * text equals the value now shown in the row.
     */
    private void showBitRateDialog() {
        final int DEFAULT_INDEX = 0;

        bitRateDialog = new SingleChoiceDialog2(SingleChoiceDialog2.DialogType.SET224_SELECT_BIT_RATE_OTHER_ACCOUNT);

        int selectedIndex = DEFAULT_INDEX;
        // Labels are listed from the highest bit rate to the lowest
        CharSequence items[] = new CharSequence[bitRateLabels.length];
        // Fills items back to front: with three labels, items[0] is bitRateLabels[2], items[1] is
        // bitRateLabels[1] and items[2] is bitRateLabels[0].
        for(int i = items.length - 1, j = 0; i >= 0; i--, j++) {
            items[j] = settingActivity.getString(bitRateLabels[i]);
        }
        CharSequence value = ((TextView)bitRateItem.findViewById(R.id.item_bit_rate_value)).getText();
        // Matches by displayed text; if nothing matches, for example when the row has not been
        // filled yet, selection stays at index 0, the top item.
        for(int i = 0; i < items.length; i++) {
            if (TextUtils.equals(items[i], value)) {
                selectedIndex = i;
                bitRateDialog.setSelectedIndex(selectedIndex);
                break;
            }
        }
        bitRateDialog.setItems(items);

        // The picker actually shown is the one built by showOptionDialog and kept in
        // optionPickerDialog, which is the one getSelectedBitRate reads later.
        showOptionDialog(SingleChoiceDialog2.DialogType.SET224_SELECT_BIT_RATE_OTHER_ACCOUNT, selectedIndex, items);
    }

    /**
     * Preselects the cached antiFlicker value as the list index; with no cache or no value, index
     * 0 is used.
     */
    private void showAntiFlickerDialog() {
        int selectedIndex = 0;
        try {
            if (systemInfo != null) {
                JSONObject system = systemInfo.getJSONObject("System");
                // The stored value is used directly as a position in the hdcameras_anti_flicker
                // string array, so the array order must match the values the camera uses.
                selectedIndex = system.optInt("antiFlicker", 0);
            }
        } catch (JSONException exception) {
            viewController.showCommonErrorDialog(1, exception.getMessage());
            CameraLogger.logErrorTrace(exception.getMessage());
        }

        showOptionDialog(SingleChoiceDialog2.DialogType.SET217_ANTI_FLICKER, selectedIndex, getResources().getStringArray(R.array.hdcameras_anti_flicker));
    }

    /**
     * A registered camera goes straight to the time-adjustment screen; otherwise request 30406 is
     * sent first, and onWebSocketResult opens that screen when it succeeds.
     */
    private void openTimeAdjustment() {
        if (settingsStore.isRegistered(cameraId)) {
            changeSettingItem(HdcamerasSettingActivity.SettingScreen. HDCAMERAS_SETTING_TIME_ADJUSTMENT);
        } else {
            // showPleaseWait comes before the send, so the wait indicator is already up when the
            // response arrives and dismissProgressDialog runs.
            JSONObject sendData = new JSONObject();
            try {
                sendData.put("kind", 1);
                showPleaseWait();
                sendRequest(30406, sendData);
            } catch (JSONException exception) {
                CameraLogger.logErrorTrace(exception.getMessage());
            }
        }
    }

    /**
     * Sends the chosen bit rate as request 30401, nested as data30402 → System →
     * bitrateOtherServer, together with the camera number.
     */
    private void sendBitRateSetting() {
        JSONObject system = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject sendData = new JSONObject();
        try {
            system.put("bitrateOtherServer", getSelectedBitRate());
            data.put("System", system);
            // This nesting under data30402 is the same shape used for the LED and anti-flicker
            // changes on advanced models.
            sendData.put("data30402", data);
            sendData.put("cameraNo", settingsStore.getCameraNo());
            sendRequest(30401, sendData);
            showPleaseWait();
        } catch (JSONException exception) {
            viewController.showCommonErrorDialog(1, exception.getMessage());
            CameraLogger.logErrorTrace(exception.getMessage());
        }
    }

    /**
     * Undoes the reversed dialog order: dialog index 0 gives bitRateIndexes[3 - 1 - 0] =
     * bitRateIndexes[2] = 2, and dialog index 2 gives 0. It must run while optionPickerDialog is
     * the bit-rate picker.
     */
    private int getSelectedBitRate() {
        return bitRateIndexes[bitRateLabels.length - 1 - optionPickerDialog.getSelectedIndex()];
    }

    /**
     * Opens the temperature-unit dialog with the stored unit preselected; the choice is saved in
     * onClick(DialogInterface) under the SETTING_TEMPERATURE tag.
     */
    private void showTemperatureUnitDialog() {
        temperatureUnitDialog = new TemperatureUnitDialog(getActivity());
        // Index 1 means Fahrenheit and 0 means Celsius; any stored string other than the
        // Fahrenheit one counts as Celsius.
        temperatureUnitDialog.selectUnit(settingsStore.getTemperatureUnit().equals(getString(R.string.hdcameras_temperature_f_unit)) ? 1 : 0);
        showDialog(temperatureUnitDialog);
    }

    /**
     * Opens the correction picker with the camera's decoded current temperature as its starting
     * value; the result is read back when the positive button is pressed.
     */
    private void showTemperatureCorrectionDialog() {
        temperatureCorrectionDialog = new DurationDialog(settingActivity, DurationDialog.CorrectionOption.SET135_TEMPERATURE_CORRECTION);
        // isProcessing returns the decoded temperature of the selected camera, not a processing
        // flag.
        temperatureCorrectionDialog.setValue(isProcessing());
        showDialog(temperatureCorrectionDialog);
    }

    private void showTemperatureCorrectionMessage() {
        HdcamerasDialogFactory dialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA260_TEMPERATURE_CORRECTION);
        showDialog(dialogFactory);
    }

    /**
     * Every single-choice picker goes through here and replaces optionPickerDialog, so the confirm
     * callbacks always read the picker opened most recently.
     */
    private void showOptionDialog(SingleChoiceDialog2.DialogType dialogType, int selectedIndex, CharSequence[] contentItems) {
        optionPickerDialog = new SingleChoiceDialog2(dialogType);
        optionPickerDialog.setSelectedIndex(selectedIndex);
        optionPickerDialog.setItems(contentItems);
        showDialog(optionPickerDialog);
    }

    /**
     * Finds the rows, works out the camera's device kind, and uses it to decide which rows are
     * visible and clickable; it must run before applyCachedSettings because that method uses
     * ledSwitch, bitRateItem and batteryInfoText.
     */
    private void initViews(View view) {
        bitRateItem = view.findViewById(R.id.item_bit_rate);

        // Determine the model type of the selected camera.
        cameraStatus = settingsStore.findCameraByIndex(cameraId, cameraNo);
        // modelType has to be set before isSupportedKind is asked about it and before any of the
        // visibility checks below.
        if(cameraStatus != null) {
            modelType = cameraStatus.getDeviceKind();
        }
        // This flag chooses between the two cache sources and payload shapes in the rest of the
        // class.
        isAdvancedModel = settingsStore.isSupportedKind(modelType);

        ledSwitch = view.findViewById(R.id.switch_system_led);

        View firmwareController = view.findViewById(R.id.item_firmware_update);
        HdcamerasFirmUpdateImageView firmwareUpdate = firmwareController.findViewById(R.id.firmware_update);
        // Clears earlier targets and the listener before adding this camera, so the badge reflects
        // only the selected camera.
        firmwareUpdate.clearTargets();
        firmwareUpdate.setFwUpdateStatusListener(null);
        // The badge is checked right after invalidate, and the icon_update mark is only ever
        // turned on here, never hidden.
        firmwareUpdate.addCameraTarget(new FirmUpdateTarget(settingsStore.getCameraId(), settingsStore.getCameraNo(), true,false));
        firmwareUpdate.invalidate();
        //Check enable firmware_update_badge image view's visibility in setting item
        if (firmwareUpdate.getBadgeVisibility() == View.VISIBLE) {
            view.findViewById(R.id.icon_update).setVisibility(View.VISIBLE);
        }
        View battery = view.findViewById(R.id.item_battery);
        view.findViewById(R.id.item_anti_flicker);
        view.findViewById(R.id.item_country_region);
        View temperatureUnit = view.findViewById(R.id.item_temperature_unit);
        View timeAdjustment = view.findViewById(R.id.item_time_adjust);
        View systemInfo = view.findViewById(R.id.item_system_info);
        View temperatureCorrection = view.findViewById(R.id.item_temperature_correction);
        View resetCam = view.findViewById(R.id.item_reset_cam);
        batteryInfoText = battery.findViewById(R.id.tv_battery_info);
        View safetyNotice = view.findViewById(R.id.item_maintenance_reminder);
        maintenanceSwitch = safetyNotice.findViewById(R.id.switch_maintenance);

        // The stored string "0" means the notice is on, so the switch is checked when the value is
        // "0".
        safetyNoticeEnabled = settingsStore.getSafetyNoticeValue().equals("0");
        maintenanceSwitch.setChecked(safetyNoticeEnabled);
        maintenanceSwitch.setOnClickListener(this);

        // Only kind 3 has a battery status row; applyCachedSettings fills its text from
        // dryCellStatus.
        if (modelType == 3) {
            battery.setVisibility(View.VISIBLE);
        } else {
            battery.setVisibility(View.GONE);
        }

        ((TextView) temperatureCorrection.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_temperature_compensation);

        // Temperature correction is offered only for kinds 6 and 7; the listener is attached
        // either way, but a hidden row cannot be tapped.
        if (modelType == 6 || modelType == 7) {
            temperatureCorrection.setVisibility(View.VISIBLE);
        } else {
            temperatureCorrection.setVisibility(View.GONE);
        }
        temperatureCorrection.setOnClickListener(this);

        if (isAdvancedModel) {
            ((TextView) temperatureUnit.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_temperature);
            ((TextView) timeAdjustment.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_time_adjustment);
            ((TextView) systemInfo.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_information);

            // Among advanced models, kind 5 shows the safety-notice row in place of the
            // temperature-unit row, and every other kind does the opposite.
            if (modelType == 5) {
                temperatureUnit.setVisibility(View.GONE);
                safetyNotice.setVisibility(View.VISIBLE);
            } else {
                temperatureUnit.setVisibility(View.VISIBLE);
                safetyNotice.setVisibility(View.GONE);
            }

            timeAdjustment.setVisibility(View.VISIBLE);
            systemInfo.setVisibility(View.VISIBLE);

            temperatureUnit.setOnClickListener(this);
            timeAdjustment.setOnClickListener(this);
            systemInfo.setOnClickListener(this);
        } else {
            temperatureUnit.setVisibility(View.GONE);
            timeAdjustment.setVisibility(View.GONE);
            systemInfo.setVisibility(View.GONE);
        }
        ((TextView) resetCam.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_reset_camera_settings);

        ledSwitch.setOnClickListener(this);
        firmwareController.setOnClickListener(this);
        resetCam.setOnClickListener(this);

        // The reset row stays visible but does not react when access to the current base is not
        // allowed, and its label is greyed to match.
        boolean isEnabled = networkManager.isAccessAllowed(settingsStore.getCurrentBaseId());
        resetCam.setClickable(isEnabled);
        resetCam.findViewById(R.id.itemSettings).setEnabled(isEnabled);
    }

    /**
     * Shows battery text for dryCellStatus values 0, 1 and 2; any other value leaves the previous
     * text in place.
     */
    private void handleRemoteLoginFailure(int status) {
        switch (status) {
            case 0:
                batteryInfoText.setText(R.string.hdcameras_battery_not_inserted);
                break;
            case 1:
                batteryInfoText.setText(R.string.hdcameras_battery_remaining);
                break;
            case 2:
                batteryInfoText.setText(R.string.hdcameras_battery_exchange);
                break;
        }
    }

    /**
     * Sends the new LED state as request 30401 with the camera number; true is sent as 1 and false
     * as 0.
     */
    private void sendLedEnabled(boolean enabled) {
        JSONObject data = new JSONObject();
        JSONObject system = new JSONObject();
        JSONObject sendData = new JSONObject();

        try {
            sendData.put("cameraNo", settingsStore.getCameraNo());
            system.put("isLEDEnable", enabled ? 1 : 0);
            data.put("System", system);
            // Advanced models expect System nested under data30402, while other models take System
            // at the top level of the payload.
            if (isAdvancedModel) {
                sendData.put("data30402", data);
            } else {
                sendData.put("System", system);
            }
            sendRequest(30401, sendData);
            showPleaseWait();
        } catch (JSONException exception) {
            CameraLogger.logErrorTrace(exception.getMessage());
        }
    }

    /**
     * Turns a camera bit-rate value into its label resource; values 0 to 2 pick their own label,
     * and anything else falls back to the label at index 2.
     */
    private int getBitRateLabel(int bitRate) {
        switch (bitRate){
            case 0:
                return bitRateLabels[0];
            case 1:
                return bitRateLabels[1];
            case 2:
                return bitRateLabels[2];
            default:
                return bitRateLabels[2];
        }
    }

    /**
     * Stores "0" when passed true and "1" when passed false, then mirrors the same boolean into
     * safetyNoticeEnabled, so the field stays true whenever the stored value is "0".
     */
    private void setSafetyNoticeEnabled(boolean disabled) {
        String curStr = disabled ? "0" : "1";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(),
                "setting_safety_notice", curStr);
        safetyNoticeEnabled = disabled;
    }

    /**
     * Index 0 saves the Celsius unit string and any other index saves the Fahrenheit string;
     * showTemperatureUnitDialog compares against that same string.
     */
    private void setTemperatureUnit(int selectedIndex) {
        String unit = selectedIndex == 0 ?
                getString(R.string.hdcameras_temperature_c_unit) :
                getString(R.string.hdcameras_temperature_f_unit);
        SecuritySettingUtility.setString(settingActivity.getContentResolver(), "hdcam_temperature_unit", unit);
    }

    /**
     * Builds a small payload for the follow-up commands: 30405 (reset) carries initType 0 and the
     * camera number, and 30401 carries only the camera number.
     */
    private void sendRequest(int command) {
        JSONObject inner;
        JSONObject data = null;

        try {
            switch (command) {
                case 30405 : {
                    inner = new JSONObject();
                    // put returns the same JSONObject, so data and inner are one object, and
                    // cameraNo is added to it.
                    data = inner.put("initType", 0);
                    data.put("cameraNo", settingsStore.getCameraNo());
                    break;
                }
                case 30401 :
                    data = new JSONObject();
                    data.put("cameraNo", settingsStore.getCameraNo());
                    break;
            }

            // For any command other than 30405 and 30401, data stays null and is passed on as
            // null.
            showPleaseWait();
            sendRequest(command, data);
        } catch (JSONException exception) {
            viewController.showCommonErrorDialog(1, "Web Socket Request error");
            exception.printStackTrace();
        }
    }

    /**
     * Sends an already encoded correction value as request 30401 under TemperatureSensor; unlike
     * the System changes, there is no data30402 wrapper here.
     */
    private void sendTemperatureCorrection(int correctionValue) {
        JSONObject data = new JSONObject();
        JSONObject temperatureSensor = new JSONObject();
        CameraLogger.logTrace("temperatureCorrection = " + correctionValue);

        try {
            temperatureSensor.put("temperatureCorrection", correctionValue);
            data.put("TemperatureSensor", temperatureSensor);
            data.put("cameraNo", settingsStore.getCameraNo());
            showPleaseWait();
            sendRequest(30401, data);
        } catch (JSONException e) {
            viewController.showCommonErrorDialog(1, e.getMessage());
        }
    }

    /**
     * Looks up the selected camera and returns its temperature reading decoded by settingsStore,
     * which is used as the starting value of the correction picker.
     */
    public int isProcessing() {
        CameraInfo selectedCameraInfo = settingsStore.findCameraByIndex(settingsStore.getCameraId(), settingsStore.getCameraNo());
        boolean isFahrenheit = settingsStore.getTemperatureUnit().equals(getString(R.string.hdcameras_temperature_f_unit));
        return settingsStore.decodeTemperature(selectedCameraInfo.getTemperature());
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
    }

    /**
     * Handles replies to this screen's four request codes; any other code is only logged.
     */
    @Override
    public void onWebSocketResult(WebSocketMessage response, int resultCode) {
        int requestCode = response.getRequestCode();
        switch (requestCode) {
            case 30401:
            case 30503:
            case 30405:
            case 30406: {
                // A successful reset (30405) is followed at once by a 30401 request carrying the
                // camera number, and the wait indicator stays up until that reply comes back.
                if (resultCode == 0 && response.getRequestCode() == 30405) {
                    sendRequest(30401);
                    return;
                }

                // Dismissed before any error or navigation so the wait indicator never stays over
                // a result dialog.
                dismissProgressDialog();
                if (resultCode != 0) {
                    HdcamerasDialogFactory dialogFactory;
                    switch (resultCode) {
                        case 100:
                            dialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE);
                            break;
                        case 612:
                            if (settingsStore.hasBaseStation(cameraId)) {
                                dialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA142_FW_NO_BS_UPDATE_ERROR_PROCESSING);
                            } else {
                                dialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA043_FW_UPDATE_ERROR_PROCESSING);
                            }
                            break;
                        case 610:
                            dialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA041_FW_UPDATE_ERROR_RECORDING);
                            break;
                        case 611:
                            dialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA042_FW_UPDATE_ERROR_WATCHING);
                            break;
                        case 616:
                            dialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA094_FW_UPDATE_ERROR_LOW_BATTERY);
                            break;
                        case 614:
                            dialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA044_FW_UPDATE_ERROR_SDM_COMMUNICATION_FAILED);
                            break;
                        case 617:
                            dialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA274_FW_UPDATE_CAMERA_CONFIRM);
                            break;
                        // Result codes without their own dialog go to checkResponse, and the
                        // return skips the showDialog call below.
                        default:
                            checkResponse(response);
                            return;
                    }
                    showDialog(dialogFactory);
                } else {
                    //Proceed to next step to set Time in Selected screen.
                    if (response.getRequestCode() == 30406) {
                        // A successful 30406 is the registration step started by
                        // openTimeAdjustment, so the screen moves on to time adjustment now.
                        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_TIME_ADJUSTMENT);
                    }
                    // Firmware update submitted. Back to SecurityHome Screen.
                    if (response.getRequestCode() == 30503) {
                        viewController.openSecurityHome();
                    }
                }
                return;
            }
            default:
                CameraLogger.logTrace("Invalid case.");
        }
    }

    /**
     * Refreshes only when the changed tag equals the current camera id; events for other cameras
     * are ignored.
     */
    @Override
    protected void onStringChanged(String tag) {
        super.onStringChanged(tag);
        if (TextUtils.equals(settingsStore.getCameraId(), tag)) refresh();
    }

    /**
     * Refreshes on the same camera-id match as onStringChanged; the int argument is not used.
     */
    @Override
    protected void onStringIntChanged(String tag, int no) {
        super.onStringChanged(tag);
        if (TextUtils.equals(settingsStore.getCameraId(), tag)) refresh();
    }

    @Override
    protected void onTagEvent(String tag) {
        super.onTagEvent(tag);
        if (TextUtils.equals(settingsStore.getCameraId(), tag)) refresh();
    }

    /**
     * Called with the picked index when a single-choice picker is confirmed; nothing happens if no
     * picker has been opened yet.
     */
    @Override
    public void onIntEvent(int value) {
        CameraLogger.logTrace("click OK on diaglog fragment !!!" + value);
        if (optionPickerDialog != null) {
            optionPickerDialog.setSelectedIndex(value);

            // dialogTag names the dialog now open, so the bit-rate, anti-flicker and
            // temperature-unit pickers each take their own branch.
            if (SingleChoiceDialog2.DialogType.SET224_SELECT_BIT_RATE_OTHER_ACCOUNT.name().equals(dialogTag)) {
                sendBitRateSetting();
            } else if (SingleChoiceDialog2.DialogType.SET217_ANTI_FLICKER.name().equals(dialogTag)) {
                int selectedIndex = optionPickerDialog.getSelectedIndex();
                JSONObject data = new JSONObject();
                JSONObject system = new JSONObject();
                JSONObject sendData = new JSONObject();
                try {
                    sendData.put("cameraNo", settingsStore.getCameraNo());
                    system.put("antiFlicker", selectedIndex);
                    data.put("System", system);
                    sendData.put("data30402", data);
                    sendRequest(30401, sendData);
                    showPleaseWait();
                } catch (JSONException exception) {
                    CameraLogger.logErrorTrace(exception.getMessage());
                }
            } else if (SingleChoiceDialog2.DialogType.SET134_TEMPERATURE_UNIT_SETTING.name().equals(dialogTag)) {
                setTemperatureUnit(optionPickerDialog.getSelectedIndex());
            }
        }
    }

    /**
     * Handles buttons on confirmation and picker dialogs; anything but the positive button closes
     * the dialog and returns, and the positive button acts according to dialogTag.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        {
            // The actions below run only for BUTTON_POSITIVE, so cancel or neutral never sends a
            // request.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                dismissCurrentDialog();
                return;
            }

            if (HdcamerasDialogFactory.DialogType.DIA054_RESET_CAMERAS_SETTINGS.name().equals(dialogTag)) {
                sendRequest(30405);
            }

            // The correction picker value is turned into Celsius, encoded, and then sent with
            // sendTemperatureCorrection.
            if (DurationDialog.CorrectionOption.SET135_TEMPERATURE_CORRECTION.name().equals(dialogTag)) {
                int encodedTemperature;
                // When the stored unit is Fahrenheit, the picker value is converted to Celsius
                // before encoding.
                if(settingsStore.getTemperatureUnit().equals(getString(R.string.hdcameras_temperature_f_unit))) {
                    CameraLogger.logTrace("Temperature F picker get value = " + temperatureCorrectionDialog.getValue());
                    encodedTemperature = settingsStore.encodeTemperature(settingsStore.fahrenheitToCelsius((float) temperatureCorrectionDialog.getValue()));
                } else {
                    // The Celsius picker is offset by 10, so a picker value of 12 sends 2.0
                    // degrees and a value of 0 sends -10.0 degrees.
                    CameraLogger.logTrace("Temperature C picker get value = " + (temperatureCorrectionDialog.getValue() - 10));
                    encodedTemperature = settingsStore.encodeTemperature((float) (temperatureCorrectionDialog.getValue() - 10));
                }
                sendTemperatureCorrection(encodedTemperature);
            }

            // Any of the four firmware confirmation dialogs sends update request 30503 for this
            // one camera; a successful reply returns to the security home screen.
            if (HdcamerasDialogFactory.DialogType.DIA040_FW_UPDATE_CAMERA_CONFIRM.name().equals(dialogTag)||
                    HdcamerasDialogFactory.DialogType.DIA139_FW_UPDATE_CAMERA_CONFIRM.name().equals(dialogTag)||
                    HdcamerasDialogFactory.DialogType.DIA140_FW_UPDATE_CAMERA_CONFIRM.name().equals(dialogTag)||
                    HdcamerasDialogFactory.DialogType.DIA141_FW_UPDATE_CAMERA_CONFIRM.name().equals(dialogTag)) {
                showPleaseWait();
                try {
                    JSONObject update = new JSONObject();
                    update.put("cameraNo", settingsStore.getCameraNo());
                    JSONArray cameraUpdateList = new JSONArray();
                    cameraUpdateList.put(update);
                    JSONObject sendData = new JSONObject().put("cameraUpdateList", cameraUpdateList);
                    // The 24hRecordingError flag is added only when the store reports that error;
                    // otherwise the key is left out.
                    if (settingsStore.has24hRecordingError()) {
                        sendData.put("24hRecordingError", 1);
                    }
                    sendRequest(30503, sendData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (SingleChoiceDialog2.DialogType.SET224_SELECT_BIT_RATE_OTHER_ACCOUNT.name().equals(dialogTag)) {
                sendBitRateSetting();
            } else if (SingleChoiceDialog2.DialogType.SET217_ANTI_FLICKER.name().equals(dialogTag)) {
                int selectedIndex = optionPickerDialog.getSelectedIndex();
                JSONObject data = new JSONObject();
                JSONObject system = new JSONObject();
                JSONObject sendData = new JSONObject();
                try {
                    sendData.put("cameraNo", settingsStore.getCameraNo());
                    system.put("antiFlicker", selectedIndex);
                    data.put("System", system);
                    sendData.put("data30402", data);
                    sendRequest(30401, sendData);
                    showPleaseWait();
                } catch (JSONException exception) {
                    CameraLogger.logErrorTrace(exception.getMessage());
                }
            } else if (TemperatureUnitDialog.TemperatureSettingKey.SETTING_TEMPERATURE.name().equals(dialogTag)) {
                setTemperatureUnit(temperatureUnitDialog.getSelectedIndex());
                dismissCurrentDialog();
            }
        }
    }

    /**
     * Sends each row tap to its action by view id.
     */
    @Override
    public void onClick(View view) {
        HdcamerasSettingActivity.SettingScreen settingScreen;
        switch (view.getId()) {
            case R.id.item_anti_flicker:
                showAntiFlickerDialog();
                break;
            case R.id.item_bit_rate:
                showBitRateDialog();
                break;
            // Puts the switch back to the known state and sends the opposite; the switch only
            // changes when applyCachedSettings later reads a new isLEDEnable from the cache.
            case R.id.switch_system_led:
                ledSwitch.setChecked(ledEnabled);
                sendLedEnabled(!ledEnabled);
                break;
            case R.id.item_country_region:
                settingsStore.setCountryRegionFlag(true);
                settingScreen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_COUNTRY_REGION;
                changeSettingItem(settingScreen);
                break;
            case R.id.item_temperature_unit:
                showTemperatureUnitDialog();
                break;
            // Shows the temperature-correction message dialog instead of the picker when the
            // camera reports 32767.
            case R.id.item_temperature_correction:
                CameraInfo cameraInfo = settingsStore.findCameraByIndex(settingsStore.getCameraId(), settingsStore.getCameraNo());
                // 32767 means no temperature value is available
                if (cameraInfo.getTemperature() == 32767) {
                    showTemperatureCorrectionMessage();
                } else {
                    showTemperatureCorrectionDialog();
                }
                break;
            case R.id.item_time_adjust:
                openTimeAdjustment();
                break;
            // Flips both the switch and the stored value together, so the switch and
            // safetyNoticeEnabled stay in step.
            case R.id.switch_maintenance:
                maintenanceSwitch.setChecked(!safetyNoticeEnabled);
                setSafetyNoticeEnabled(!safetyNoticeEnabled);
                break;
            case R.id.item_system_info:
                settingScreen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_INFORMATION;
                changeSettingItem(settingScreen);
                break;
            // Advanced models open a separate reset screen; other models confirm with DIA054, and
            // the positive button then sends 30405.
            case R.id.item_reset_cam:
                if (isAdvancedModel) {
                    settingScreen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_RESET_CAMERA_SYSTEM_SETTING;
                    changeSettingItem(settingScreen);
                } else {
                    HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA054_RESET_CAMERAS_SETTINGS);
                    showDialog(dialog);
                }
                break;
            // No update flag for the camera shows the already-latest dialog, a camera not yet
            // confirmed shows DIA040, and otherwise the confirmation depends on the camera's
            // thumbnail index.
            case R.id.item_firmware_update: {
                if (!settingsStore.isCameraFlagSet(settingsStore.getCameraId(), settingsStore.getCameraNo())) {
                    HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA039_FW_UPDATE_LATEST_VERSION_IS_INSTALLED);
                    showDialog(dialog);
                } else if (!settingsStore.isCameraConfirmed()) {
                    HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA040_FW_UPDATE_CAMERA_CONFIRM);
                    showDialog(dialog);
                } else {
                    // If the camera info cannot be found, no dialog is shown and the tap does
                    // nothing.
                    if (settingsStore.findCameraInfo(settingsStore.getCameraId()) != null){
                        int iconId = (int) settingsStore.findCameraInfo(settingsStore.getCameraId()).getThumbnailIndex();
                        HdcamerasDialogFactory.DialogType dialogType;
                        // Thumbnail indexes 2, 6 and 7 show DIA139, indexes 4, 5 and 8 show
                        // DIA140, and any other index shows DIA141.
                        switch (iconId){
                            case 2:
                            case 7:
                            case 6:
                                dialogType = HdcamerasDialogFactory.DialogType.DIA139_FW_UPDATE_CAMERA_CONFIRM;
                                break;
                            case 4:
                            case 8:
                            case 5:
                                dialogType = HdcamerasDialogFactory.DialogType.DIA140_FW_UPDATE_CAMERA_CONFIRM;
                                break;
                            default:
                                dialogType = HdcamerasDialogFactory.DialogType.DIA141_FW_UPDATE_CAMERA_CONFIRM;
                        }
                        HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(dialogType);
                        showDialog(dialog);
                    }
                }
            }
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and sets up the action bar here; reading the store and binding
        // the views wait for onViewCreated.
        View view = inflater.inflate(R.layout.hdcameras_camera_system_setting_2, container, false);
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_SYSTEM_SETTING);
        return view;
    }

    /**
     * Reads the camera id and number once, so later cache events are matched against these values.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraId = settingsStore.getCameraId();
        cameraNo = settingsStore.getCameraNo();
        initViews(view);
        // The same cache source chosen by isAdvancedModel is checked first; applyCachedSettings is
        // called only when it exists and reads it again itself.
        if (isAdvancedModel) {
            systemInfo = settingsStore.getSystemSettings(cameraId);
            if (systemInfo != null) {
                applyCachedSettings();
                return;
            }
        } else {
            cachedSettings = settingsStore.getCachedSettings(cameraId, cameraNo);
            if (cachedSettings != null) {
                applyCachedSettings();
                return;
            }
        }
        // With no cached data, the wait indicator is shown and the screen is filled later, when a
        // cache-change event for this camera calls refresh.
        showPleaseWait();
    }
}
