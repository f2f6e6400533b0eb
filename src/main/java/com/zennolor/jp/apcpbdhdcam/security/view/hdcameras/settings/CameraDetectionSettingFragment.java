/*
 * Shows and edits one camera's detection settings: motion sensitivity, sound sensitivity,
 * temperature range and the out-going motion direction switch, with links to the detection test
 * and detection area screens. The settings JSON that settingsStore caches for the current device
 * and camera is held in cacheData. updateViews turns it into row labels. Each edit is sent as
 * request 30401 with a partial JSON body plus cameraNo. The rows refresh when onStringIntChanged
 * reports new cache for the same device and camera. onViewCreated must build the static motion and
 * sound tables before updateViews reads them. Dialog results arrive through
 * onClick(DialogInterface, int) and onIntEvent, which use dialogTag to decide what to send.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.HdCameraModel;
import com.zennolor.jp.apcpbdhdcam.security.settings.SoundSensitivityLevel;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DurationDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * settingsStore, viewController, networkManager and dialogTag are not declared here, so they come
 * from the superclass chain.
 */
public class CameraDetectionSettingFragment extends BaseSettingFragment {
    private View temperatureLine;
    private View detectionTestLine;
    private DurationDialog temperatureDialog;
    private TextView temperatureRangeText;
    private View soundLine;
    private TextView soundSensitivityText;
    private SingleChoiceDialog2 soundSensitivityDialog;
    private View outGoingItem;
    private ToggleButton outGoingSwitch;
    /**
     * Last direction state read from cache. A switch click resets the toggle to this value and
     * sends its opposite, so the toggle moves only after new cache arrives and updateViews runs.
     */
    private boolean outGoingChecked;
    private TextView motionAreaSubtitle;
    private TextView motionSensitivityText;
    /**
     * Destination picked by a row click: 0 for the detection test and 1 for the motion area. It is
     * read later in goToRemoteConnectNext, once requestCameraInfo has run.
     */
    private int selectedItem;
    /**
     * Settings JSON for the current device and camera, or null until settingsStore has it. The
     * "Detection", "sound" and "temperature" objects are read from it.
     */
    private JSONObject cacheData;

    /**
     * Raw sound sensitivity value. It stays 1 until loadSoundSensitivity finds a cached value.
     */
    private int soundSensitivity = 1;
    /**
     * Array index doubles as the dialog item index and the SoundSensitivityLevel.TABLE index, so
     * this order must match initSoundSensitivityOptions.
     */
    private int[] sensitivityLabels = {
            R.string.hdcameras_high,
            R.string.hdcameras_normal,
            R.string.hdcameras_low,
    };
    private boolean dialogShowing = false;

    public CameraDetectionSettingFragment() {
    }

    /**
     * Arguments start empty. The fragment reads device and camera from settingsStore, not from the
     * bundle.
     */
    public static CameraDetectionSettingFragment newInstance() {
        Bundle args = new Bundle();
        CameraDetectionSettingFragment fragment = new CameraDetectionSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_setting_camera_detection_2, container, false);
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_MOTION_DETECTION);
        // Only under this view key is a fresh settings request sent; onWebSocketResult resets
        // the key on success, so it happens once.
        if (viewController.getViewKey() == ScreenId.HDCAMERAS_CAMERA_SETTING_WITH_DETECTION) {
            CameraLogger.debug("VIEW_KEY is HDCAMERAS_CAMERA_SETTING_WITH_DETECTION. request ID_REQ_SET_CAMERA_ALL_SETTINGS.");
            // Request 30401 sent through requestSettings carries only cameraNo.
            requestSettings(30401);
        }
        return view;
    }

    /**
     * The registry is static shared state, so clearing it drops any entries made elsewhere.
     * getSettingItem clears it again.
     */
    private void initMotionSensitivityOptions() {
        HdCameraModel.Registry.clear();
        HdCameraModel.Registry.register(new HdCameraModel(-1, R.string.hdcameras_very_low, -1, 1));
        HdCameraModel.Registry.register(new HdCameraModel(1, R.string.hdcameras_low, 1, 2));
        HdCameraModel.Registry.register(new HdCameraModel(2, R.string.hdcameras_normal, 2, 3));
        HdCameraModel.Registry.register(new HdCameraModel(3, R.string.hdcameras_high, 3, 4));
    }

    /**
     * The sound and temperature labels refresh only when settingsStore reports support for them.
     * Whether those rows are visible at all is decided separately in initViews.
     */
    private void updateViews() {
        if (isOutGoingAvailable()) {
            outGoingItem.setVisibility(View.VISIBLE);
            // Refreshing outGoingChecked here makes the next switch click send the opposite of the
            // stored state.
            outGoingChecked = isMotionDirectionEnabled();
            outGoingSwitch.setChecked(outGoingChecked);
        } else {
            outGoingItem.setVisibility(View.GONE);
        }
        motionSensitivityText.setText(getMotionSensitivityText());
        if (settingsStore.isSoundAndTemperatureSupported()) {
            loadSoundSensitivity();
            soundSensitivityText.setText(SoundSensitivityLevel.TABLE.getLabel(
                    SoundSensitivityLevel.TABLE.indexOfValue(soundSensitivity)));
            temperatureRangeText.setText(getTemperatureRangeText());
        }
    }

    /**
     * True only when cached camera info exists and its out-going type is 0. Missing info shows an
     * error dialog and hides the row.
     */
    private boolean isOutGoingAvailable() {
        CameraInfo info = settingsStore.findCameraByIndex(settingsStore.getCurrentDeviceId(), settingsStore.getCurrentCameraNo());
        if (info != null) {
            return info.getOutGoingType() == 0;
        }
        viewController.showCommonErrorDialog(1, "camera cache info is null");
        return false;
    }

    /**
     * optInt yields 0 for a missing key, so an absent flag counts as off. A missing "Detection"
     * object throws, shows an error and returns false.
     */
    private boolean isMotionDirectionEnabled() {
        try {
            if (cacheData != null) {
                return cacheData.getJSONObject("Detection").optInt("isMotionDirection") == 1;
            }
            viewController.showCommonErrorDialog(1, "no cache data");
            return false;
        } catch (JSONException e) {
            viewController.showCommonErrorDialog(1, e.getMessage());
            return false;
        }
    }

    /**
     * If no label matches the dialog's selected item, "sound" is sent as an empty object.
     */
    private void sendSoundSensitivity() {
        try {
            JSONObject sound = new JSONObject();
            JSONObject params = new JSONObject();
            // Map the label chosen in the dialog back to its sensitivity value
            for (int index = 0; index < sensitivityLabels.length; index++) {
                if (TextUtils.equals(getString(sensitivityLabels[index]), soundSensitivityDialog.getSelectedItem())) {
                    sound.put("soundsensitivity", SoundSensitivityLevel.TABLE.getValue(index));
                    break;
                }
            }
            params.put("sound", sound);
            params.put("cameraNo", settingsStore.getCurrentCameraNo());
            // Progress is shown before the send. onWebSocketResult dismisses it when a 30401 or
            // 30315 reply arrives.
            showPleaseWait();
            sendRequest(30401, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown for result 1221 on request 30315.
     */
    private void showOtherInUseDialog() {
        dialogShowing = false;
        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
    }

    private void showOutGoingHelpDialog() {
        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA075_EXCLUDE_OUT_GOING_HELP));
    }

    /**
     * Rows are added in sensitivityLabels order, so a label's position, its dialog index and its
     * TABLE index are the same number.
     */
    private void initSoundSensitivityOptions() {
        SoundSensitivityLevel.TABLE.clear();
        SoundSensitivityLevel.TABLE.add(new SoundSensitivityLevel(0, sensitivityLabels[0], 2));
        SoundSensitivityLevel.TABLE.add(new SoundSensitivityLevel(1, sensitivityLabels[1], 1));
        SoundSensitivityLevel.TABLE.add(new SoundSensitivityLevel(2, sensitivityLabels[2], 0));
    }

    /**
     * Both limits arrive already converted to the raw device scale by onClick(DialogInterface,
     * int).
     */
    private void sendTemperatureRange(int lowerLimit, int upperLimit) {
        JSONObject temperature = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            temperature.put("lowerLimit", lowerLimit);
            temperature.put("upperLimit", upperLimit);
            params.put("temperature", temperature);
            params.put("cameraNo", settingsStore.getCurrentCameraNo());
            showPleaseWait();
            sendRequest(30401, params);
        } catch (JSONException e) {
            viewController.showCommonErrorDialog(1, e.getMessage());
        }
    }

    /**
     * Items are copied into an array in list order, so selectedIndex refers to that order.
     */
    private void showSingleChoiceDialog(SingleChoiceDialog2.DialogType type, int selectedIndex,
            ArrayList<CharSequence> items) {
        // Kept in a field because onIntEvent and sendSoundSensitivity read the selection from this
        // instance later.
        soundSensitivityDialog = new SingleChoiceDialog2(type);
        soundSensitivityDialog.setSelectedIndex(selectedIndex);
        soundSensitivityDialog.setItems(items.toArray(new CharSequence[0]));
        showDialog(soundSensitivityDialog);
    }

    /**
     * Every clickable row, help icon and the switch route to onClick(View). Visibility changes
     * only under extended detection support. Without info help, the sound and temperature rows
     * show, and the area row is disabled when the area state is 1. With info help, the detection
     * test row is hidden.
     */
    private void initViews(View view) {
        View motionSensitivityItem = view.findViewById(R.id.itemMotionDetectionSensitivity);
        View soundSensitivityItem = view.findViewById(R.id.itemSoundDetectionSensitivity);
        View temperatureRangeItem = view.findViewById(R.id.itemTemperatureDetectionRange);
        motionSensitivityText = (TextView) motionSensitivityItem.findViewById(R.id.motionSensitivitySubtitle);
        soundSensitivityText = (TextView) soundSensitivityItem.findViewById(R.id.soundSensitivitySubtitle);
        temperatureRangeText = (TextView) temperatureRangeItem.findViewById(R.id.temperatureDetectionRangeSubtitle);
        outGoingSwitch = (ToggleButton) view.findViewById(R.id.switchOutGoing);
        outGoingItem = view.findViewById(R.id.itemOutGoing);
        View motionAreaItem = view.findViewById(R.id.itemMotionDetectionArea);
        ((TextView) motionAreaItem.findViewById(R.id.itemSettings)).setText(getString(R.string.hdcameras_motion_detection_area));
        ImageView helpDetectIcon = (ImageView) motionAreaItem.findViewById(R.id.imgHelpDetect);
        ImageView helpMotionIcon = (ImageView) view.findViewById(R.id.imgHelpMotion);
        if (settingsStore.isInfoHelpSupported()) {
            helpDetectIcon.setVisibility(View.VISIBLE);
            helpMotionIcon.setVisibility(View.VISIBLE);
        } else {
            helpDetectIcon.setVisibility(View.GONE);
            helpMotionIcon.setVisibility(View.GONE);
        }
        helpDetectIcon.setOnClickListener(this);
        helpMotionIcon.setOnClickListener(this);
        View detectionTestItem = view.findViewById(R.id.itemDetectionTest);
        ((TextView) detectionTestItem.findViewById(R.id.itemSettings)).setText(getString(R.string.hdcameras_detection_test));
        // This is the same itemSettings TextView whose text was set just above, now kept as the
        // area subtitle.
        motionAreaSubtitle = (TextView) motionAreaItem.findViewById(R.id.itemSettings);
        motionSensitivityItem.setOnClickListener(this);
        soundSensitivityItem.setOnClickListener(this);
        temperatureRangeItem.setOnClickListener(this);
        detectionTestItem.setOnClickListener(this);
        motionAreaItem.setOnClickListener(this);
        // This help icon opens the out-going help dialog.
        view.findViewById(R.id.imgHelpIcon).setOnClickListener(this);
        outGoingSwitch.setOnClickListener(this);
        soundLine = view.findViewById(R.id.line_sound);
        temperatureLine = view.findViewById(R.id.line_temperature);
        detectionTestLine = view.findViewById(R.id.line_detection_test);
        if (settingsStore.isExtendedDetectionSupported()) {
            if (!settingsStore.isInfoHelpSupported()) {
                soundSensitivityItem.setVisibility(View.VISIBLE);
                soundLine.setVisibility(View.VISIBLE);
                temperatureRangeItem.setVisibility(View.VISIBLE);
                temperatureLine.setVisibility(View.VISIBLE);
                if (settingsStore.getDetectionAreaState(settingsStore.getCurrentDeviceId(), settingsStore.getCurrentCameraNo()) == 1) {
                    motionAreaItem.setEnabled(false);
                    motionAreaSubtitle.setEnabled(false);
                    disableView((TextView) motionAreaItem.findViewById(R.id.itemSettings));
                }
            } else {
                detectionTestItem.setVisibility(View.GONE);
                detectionTestLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only request 30401 gets a body with cameraNo. Any other id is sent with null params.
     */
    private void requestSettings(int requestId) {
        try {
            JSONObject params = requestId == 30401
                    ? new JSONObject().put("cameraNo", settingsStore.getCurrentCameraNo())
                    : null;
            showPleaseWait();
            sendRequest(requestId, params);
        } catch (JSONException e) {
            viewController.showCommonErrorDialog(1, "Web Socket Request error");
            e.printStackTrace();
        }
    }

    /**
     * Sends Detection.isMotionDirection as 1 or 0 for the current camera.
     */
    private void sendMotionDirection(boolean enabled) {
        JSONObject detection = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            detection.put("isMotionDirection", enabled ? 1 : 0);
            params.put("Detection", detection);
            params.put("cameraNo", settingsStore.getCurrentCameraNo());
            showPleaseWait();
            sendRequest(30401, params);
        } catch (JSONException e) {
            viewController.showCommonErrorDialog(1, e.getMessage());
        }
    }

    /**
     * If the registry holds a model for the PIR and image pair, its name is shown. Otherwise the
     * label is "advanced" when neither simple motion setting nor info help is supported, and "very
     * low" in all other cases.
     */
    public String getMotionSensitivityText() {
        int imageSensitivity = getMotionDetectionValue("imageSensitivity");
        int pirSensitivity = getMotionDetectionValue("PIRSensitivity");
        return getString(HdCameraModel.Registry.hasModel(pirSensitivity, imageSensitivity)
                ? HdCameraModel.Registry.getNameResId(pirSensitivity)
                : !settingsStore.isSimpleMotionSetting() && !settingsStore.isInfoHelpSupported()
                        ? R.string.hdcameras_motion_detection_advanced
                        : R.string.hdcameras_very_low);
    }

    /**
     * Both limits are 0 when there is no cache. The unit string from settingsStore is appended
     * after each number.
     */
    public String getTemperatureRangeText() {
        String unit = settingsStore.getTemperatureUnit();
        int lowerLimit = getLowerLimit();
        int upperLimit = getUpperLimit();
        return getString(R.string.hdcameras_temperature_under) + " " + lowerLimit + unit + " / "
                + getString(R.string.hdcameras_temperature_over) + " " + upperLimit + unit;
    }

    /**
     * The previous value is kept when there is no cache or no "sound" object. A missing key inside
     * "sound" gives 0 through optInt.
     */
    public void loadSoundSensitivity() {
        if (cacheData != null) {
            try {
                soundSensitivity = cacheData.getJSONObject("sound").optInt("soundsensitivity");
            } catch (JSONException e) {
            }
        }
    }

    public int getLowerLimit() {
        if (cacheData != null) {
            try {
                String unit = settingsStore.getTemperatureUnit();
                // The cast keeps the low 16 bits as a signed value, so a stored 65526 reads as -10
                // before conversion.
                short rawValue = (short) cacheData.getJSONObject("temperature").optInt("lowerLimit");
                // The conversion is Fahrenheit only when the unit string equals the Fahrenheit
                // label, otherwise Celsius. The result is rounded to whole degrees.
                return Math.round(unit.equals(getString(R.string.hdcameras_temperature_f_unit))
                        ? settingsStore.toFahrenheit(rawValue)
                        : settingsStore.toCelsius(rawValue));
            } catch (JSONException e) {
            }
        }
        // 0 is returned when there is no cache or no "temperature" object.
        return 0;
    }

    /**
     * Mirrors getLowerLimit for "upperLimit", except that a JSON error also prints the stack
     * trace.
     */
    public int getUpperLimit() {
        if (cacheData != null) {
            try {
                String unit = settingsStore.getTemperatureUnit();
                short rawValue = (short) cacheData.getJSONObject("temperature").optInt("upperLimit");
                return Math.round(unit.equals(getString(R.string.hdcameras_temperature_f_unit))
                        ? settingsStore.toFahrenheit(rawValue)
                        : settingsStore.toCelsius(rawValue));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void showTemperatureDialog() {
        // The dialog is kept in a field so onClick(DialogInterface, int) can read the edited
        // values back. Its preset values are in the display unit.
        temperatureDialog = new DurationDialog(getActivity(), DurationDialog.CorrectionOption.SET133_TEMPERATURE_SETTING);
        temperatureDialog.setLowerValue(getLowerLimit());
        temperatureDialog.setUpperValue(getUpperLimit());
        showDialog(temperatureDialog);
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // The shared motion registry is cleared whenever this screen reports its setting item.
        HdCameraModel.Registry.clear();
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int result) {
        int requestId = message.getRequestId();
        // Other request ids return early and leave any progress dialog up.
        if (requestId != 30315 && requestId != 30401) {
            CameraLogger.debug("Invalid case.");
            return;
        }
        dismissProgressDialog();
        if (result != 0) {
            // Result 1221 on request 30315 shows the in-use dialog. On request 30401 it only
            // dismisses progress. Every other error code goes to checkResponseError.
            if (result != 1221) {
                checkResponseError(message, true);
                return;
            }
            if (message.getRequestId() == 30315) {
                showOtherInUseDialog();
            }
        } else if (message.getRequestId() == 30401
                && viewController.getViewKey() == ScreenId.HDCAMERAS_CAMERA_SETTING_WITH_DETECTION) {
            CameraLogger.debug("VIEW_KEY is HDCAMERAS_CAMERA_SETTING_WITH_DETECTION. receive ID_REQ_SET_CAMERA_ALL_SETTINGS.");
            viewController.setViewKey(ScreenId.HDCAMERAS_CAMERA_SETTING);
            CameraLogger.debug("change VIEW_KEY from HDCAMERAS_CAMERA_SETTING_WITH_DETECTION to HDCAMERAS_CAMERA_SETTING.");
            updateViews();
        }
    }

    @Override
    protected void onStringIntChanged(String deviceId, int cameraNo) {
        super.onStringIntChanged(deviceId, cameraNo);
        String currentDeviceId = settingsStore.getCurrentDeviceId();
        int currentCameraNo = settingsStore.getCurrentCameraNo();
        if (TextUtils.equals(currentDeviceId, deviceId) && currentCameraNo == cameraNo) {
            cacheData = settingsStore.getCameraSettings(settingsStore.getCurrentDeviceId(), settingsStore.getCurrentCameraNo());
            updateViews();
        }
    }

    @Override
    public void onIntEvent(int selectedIndex) {
        CameraLogger.debug("click OK on diaglog fragment !!!" + selectedIndex);
        dialogShowing = false;
        // The index is stored on the dialog first because sendSoundSensitivity reads the selection
        // from it. Sending happens only for the sound sensitivity tag.
        if (soundSensitivityDialog != null) {
            soundSensitivityDialog.setSelectedIndex(selectedIndex);
            if (SingleChoiceDialog2.DialogType.SET132_SOUND_SENSITIVITY.name().equals(dialogTag)) {
                sendSoundSensitivity();
            }
        }
    }

    /**
     * Reads Detection.MotionDetection.<key>. Returns 2 when there is no cache, or when those
     * objects are missing (after an error dialog). A missing key gives 0.
     */
    public int getMotionDetectionValue(String key) {
        if (cacheData != null) {
            try {
                return cacheData.getJSONObject("Detection").getJSONObject("MotionDetection").optInt(key);
            } catch (JSONException e) {
                viewController.showCommonErrorDialog(1, e.getMessage());
                return 2;
            }
        }
        return 2;
    }

    @Override
    protected void goToRemoteConnectNext() {
        super.goToRemoteConnectNext();
        // Nothing opens unless the current device is connected.
        if (networkManager.isConnected(settingsStore.getCurrentDeviceId())) {
            HdcamerasSettingActivity.SettingScreen screen;
            switch (selectedItem) {
                case 0:
                    screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DETECTION_TEST;
                    changeSettingItem(screen);
                    break;
                case 1:
                    // Camera status 5 selects the testing variant of the area screen.
                    screen = settingsStore.getCameraStatus(settingsStore.getCurrentDeviceId(), settingsStore.getCurrentCameraNo()) == 5
                            ? HdcamerasSettingActivity.SettingScreen.SETTING_TESTING_CAMERA_MOTION_DETECTION_AREA
                            : HdcamerasSettingActivity.SettingScreen.SETTING_CAMERA_MOTION_DETECTION_AREA;
                    changeSettingItem(screen);
                    break;
                default:
                    break;
            }
        }
        dialogShowing = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogShowing = false;
        // -1 is DialogInterface.BUTTON_POSITIVE. Any other button only dismisses the dialog.
        if (which != -1) {
            dismissDialog();
            return;
        }
        super.onClick(dialog, which);
        if (SingleChoiceDialog2.DialogType.SET132_SOUND_SENSITIVITY.name().equals(dialogTag)) {
            sendSoundSensitivity();
        }
        if (DurationDialog.CorrectionOption.SET133_TEMPERATURE_SETTING.name().equals(dialogTag)) {
            int lowerLimit;
            int upperLimit;
            // Fahrenheit input is turned into Celsius first. Celsius input goes straight to the
            // raw scale.
            if (settingsStore.getTemperatureUnit().equals(getString(R.string.hdcameras_temperature_f_unit))) {
                float lowerCelsius = settingsStore.fahrenheitToCelsius((float) temperatureDialog.getLowerValue());
                float upperCelsius = settingsStore.fahrenheitToCelsius((float) temperatureDialog.getUpperValue());
                lowerLimit = settingsStore.toRawTemperature(lowerCelsius);
                upperLimit = settingsStore.toRawTemperature(upperCelsius);
            } else {
                lowerLimit = settingsStore.toRawTemperature((float) temperatureDialog.getLowerValue());
                upperLimit = settingsStore.toRawTemperature((float) temperatureDialog.getUpperValue());
            }
            sendTemperatureRange(lowerLimit, upperLimit);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that isClickEvent rejects are ignored entirely.
        if (!isClickEvent()) {
            return;
        }
        CameraLogger.debug("onClick view = " + view.getId());
        ArrayList<CharSequence> items = new ArrayList<>();
        int id = view.getId();
        int index = 0;
        HdcamerasDialogBuilder infoDialog;
        // The two info icons fall through to showDialog below. Every other case returns on its
        // own.
        switch (id) {
            case R.id.imgHelpDetect:
                infoDialog = new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.DIA269_INFO_DETECTION);
                break;
            case R.id.imgHelpIcon:
                showOutGoingHelpDialog();
                return;
            case R.id.imgHelpMotion:
                infoDialog = new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.DIA270_INFO_MOTION);
                break;
            case R.id.itemDetectionTest:
                // selectedItem must be set before requestCameraInfo so goToRemoteConnectNext opens
                // the right screen.
                selectedItem = 0;
                requestCameraInfo();
                return;
            case R.id.itemMotionDetectionArea:
                selectedItem = 1;
                requestCameraInfo();
                return;
            case R.id.itemMotionDetectionSensitivity:
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.SETTING_CAMERA_MOTION_DETECTION_SENSITIVITY);
                return;
            case R.id.itemSoundDetectionSensitivity: {
                SingleChoiceDialog2.DialogType type = SingleChoiceDialog2.DialogType.SET132_SOUND_SENSITIVITY;
                for (; index < sensitivityLabels.length; index++) {
                    items.add(getString(sensitivityLabels[index]));
                }
                // The dialog opens preselected at the TABLE index of the current raw value.
                showSingleChoiceDialog(type, SoundSensitivityLevel.TABLE.indexOfValue(soundSensitivity), items);
                return;
            }
            case R.id.itemTemperatureDetectionRange:
                showTemperatureDialog();
                return;
            case R.id.switchOutGoing:
                // Keep the current state until the camera confirms the change
                outGoingSwitch.setChecked(outGoingChecked);
                sendMotionDirection(!outGoingChecked);
                return;
            default:
                return;
        }
        showDialog(infoDialog);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tables must be built before updateViews reads them. With no cache yet, progress
        // stays up until onStringIntChanged supplies data.
        cacheData = settingsStore.getCameraSettings(settingsStore.getCurrentDeviceId(), settingsStore.getCurrentCameraNo());
        initViews(view);
        initMotionSensitivityOptions();
        initSoundSensitivityOptions();
        if (cacheData == null) {
            showPleaseWait();
            return;
        }
        updateViews();
    }
}
