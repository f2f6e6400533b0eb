/*
 * Shows and edits the settings of one device chosen elsewhere, reading its kind, number, area and
 * name from appSettings and sending each change as a numbered request through
 * setHttpRequestCommand. onStart picks a fetch code by device kind while the screen state is
 * SETTING_DEVICE_GET, handleResponse posts each reply to the handler, and handleSettingResponse
 * copies fetched values into fields and redraws the panel for that kind. Edits arrive through
 * click, toggle and radio listeners, through dialogs built here, and through base-class dialogs
 * whose content onPrepareDialog supplies and whose OK reaches applyTransitionParams. The fields
 * updateKind and switchSettingKind tell buildSettingRequest which single value a 727 or 730
 * request carries, so they must be set before it is called. Siren and glass sound tests share
 * soundTestPlaying and a delayed stop runnable.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceOption;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * デバイス設定変更画面
 *
 */
public class SettingDeviceChangeActivity extends SettingActivity implements DialogInterface.OnClickListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    // location
    private LinearLayout defaultSettingLayout;

    /**
     * Tapping it opens the location screen; onResume and showDeviceHeader fill it from
     * deviceAreaNo through getAreaName, so a change made on that screen shows on return.
     */
    private TextView locationText;

    /**
     * Shows deviceName from appSettings, the same value every save request reads and passes
     * through truncateUtf8.
     */
    private TextView nameText;

    // window door
    private LinearLayout windowDoorSettingLayout;

    /**
     * Its listener rewrites deviceKind in appSettings to 4 or 5, so the chosen sensor type travels
     * with the next save rather than through a field of this class.
     */
    private RadioGroup windowDoorRadioGroup;

    // camera
    private LinearLayout ledSettingLayout;

    private TextView ledText;

    /**
     * Shared by the camera and smart-plug panels. Its listener writes LEDSetting, and request 736
     * reads its checked state directly at send time.
     */
    private ToggleButton ledButton;

    private LinearLayout motionSensLayout;

    private LinearLayout temperatureSensLayout;

    private LinearLayout soundSensLayout;

    private TextView motionMainText;

    private TextView motionSubText;

    private TextView tempMainText;

    private TextView tempSubText;

    private TextView soundMainText;

    private TextView soundSubText;

    /**
     * Stays hidden unless the camera's 709 reply contains recordwithSound; submitDeviceSettings
     * sends that value only while this row is visible.
     */
    private LinearLayout recordingSoundLayout;

    private ToggleButton recordingSoundButton;

    // glass sensor
    private LinearLayout glassSettingLayout;

    private TextView glassTestText;

    // siren
    private LinearLayout sirenSettingLayout;

    private TextView lightAndSoundText;

    private TextView installationTestText;

    /**
     * Writes the same LEDSetting key as ledButton and bubLedButton, so whichever toggle belongs to
     * the shown panel decides the value that is saved.
     */
    private ToggleButton sirenLedButton;

    // keypad
    private LinearLayout keyPadSettingLayout;

    private TextView keyPadSettingItem;

    /**
     * Keypad flags filled from the 716 reply and copied into appSettings when the keypad item is
     * tapped, unless ShowArm is already present there.
     */
    private boolean showArm = false;

    private boolean ttsSetting = false;

    private boolean keyTone = false;

    // smart button
    private LinearLayout kcrSettingLayout;

    private LinearLayout smartButtonLayout;

    private TextView kcrSettingNameText;

    private ImageView smartButtonImage;

    private TextView smartButtonLocationText;

    private TextView smartButtonNameText;

    /**
     * Smart-button assignment: 0 shows as not assigned, 1 and 3 name a device found by
     * smartButtonPlugNo, and any other value shows the alert-call label.
     */
    private int smartButtonFunction;

    /**
     * Device number matched against deviceNo in the cached device list to find the name and area
     * shown beside the button; sent as plugNo in request 724.
     */
    private int smartButtonPlugNo;

    // BUB
    private LinearLayout bubSettingLayout;

    private LinearLayout connectedDeviceLayout;

    private TextView connectedDeviceEditText;

    private TextView connectedDeviceLocationText;

    private TextView bubSettingNameText;

    private ToggleButton powerOutageDetectionButton;

    private ToggleButton bubLedButton;

    private ImageView connectedDeviceImage;

    /**
     * Sent in request 721; set by its toggle and by the 722 reply, which forces it to true when
     * the reply reports a failure.
     */
    private boolean powerOutageDetection;

    /**
     * Kind loaded in onStart while the screen state is SETTING_DEVICE_GET. It picks the panel in
     * onResume and is never changed by the window/door radio, which edits the appSettings copy
     * instead.
     */
    private int deviceKind;

    /**
     * Connected device from the 722 reply, used in request 721 only when appSettings holds no
     * BubConnectedDevice.
     */
    private int connectedDeviceKind;

    private int connectedDeviceNo;

    /**
     * Request code of the last 200 reply with a body; the tail of handleSettingResponse uses it to
     * tell a camera 709 fetch from other replies.
     */
    private int lastActionCode;

    // garage sensor
    private LinearLayout garageSensLayout;

    private RadioGroup installationStateGroup;

    private ImageView installationStateHelpImage;

    /**
     * 0 for the vertical radio and 1 for horizontal; read from the 726 reply and sent in request
     * 725.
     */
    private int mountingDirection = 0;

    // motion light
    private LinearLayout motionLightSensLayout;

    private LinearLayout illuminanceSensorLayout;

    private TextView illuminanceSensorValueText;

    /**
     * Illuminance level 1 gloomy, 2 normal, 3 bright, as updateMotionLightView labels it; a 728
     * reply overwrites the starting value.
     */
    private int illuminanceSensor = 2;

    private LinearLayout lightingPatternLayout;

    private TextView lightingPatternValueText;

    /**
     * 1 is continuous and 2 is flash, per the labels in updateMotionLightView and the pattern
     * dialog.
     */
    private int lightingPattern = 1;

    private LinearLayout motionSensitivityLayout;

    private TextView motionSensitivityValueText;

    /**
     * 1 to 4, from ultra low to high; the motion-light dialog lists them in reverse, so index 0
     * means 4.
     */
    private int motionSensitivity = 3;

    private LinearLayout lightBrightnessLayout;

    private TextView lightBrightnessValueText;

    /**
     * 1 gloomy, 2 middle, 3 bright.
     */
    private int brightness = 3;

    private LinearLayout lightingDurationLayout;

    private TextView lightingDurationValueText;

    /**
     * Lighting duration split into minutes, 0 to 3, and seconds in steps of 5, as the picker
     * dialog allows; both are sent together as lightingDurationTimeM and lightingDurationTimeS.
     */
    private int lightingDurationMin = 0;

    private int lightingDurationSec = 20;

    /**
     * Negative button of the lighting-duration dialog, captured in onDialogShown and enabled when
     * the minute picker reaches 3; it stays null until that dialog has been shown once.
     */
    private Button lightingDurationDialogButton;

    // smart switch
    private LinearLayout smartSwitchLayout;

    private TextView switchModeText;

    private TextView switchOffDelayText;

    private TextView switchMotionSensitivityText;

    private TextView switchIrSensorText;

    private TextView switchIlluminanceSensorText;

    private LinearLayout dimmerSettingLayout;

    private TextView dimmerBrightnessText;

    private TextView lightBulbTypeText;

    private ToggleButton statusLedButton;

    /**
     * Mode 0 manual, 1 occupancy, 2 vacancy, 3 custom, as labelled in updateSmartSwitchView;
     * onStart compares it with the mode stored by the mode screen to decide whether to fetch
     * again.
     */
    private int switchMode = 1;

    /**
     * Filled from the 731 reply and handed unchanged to the mode screen through appSettings when
     * the mode row is tapped.
     */
    private int autoOnByMotionSensor;

    private int autoOffByMotionSensor;

    /**
     * Off delay of up to 30 minutes; when minutes are 0 the OK path raises any seconds value below
     * 10 to 10.
     */
    private int offDelayMinutes = 15;

    private int offDelaySeconds = 0;

    private int switchMotionSensitivity = 3;

    /**
     * Seconds, 5 to 60, as limited by its picker.
     */
    private int irSensorTimer = 5;

    /**
     * 1 ultra dim, 2 gloomy, 3 normal, 4 bright.
     */
    private int switchIlluminanceSensor = 3;

    /**
     * 1 to 7, or 241, which both the view and the dimmer picker treat as the last-time entry.
     */
    private int dimmerBrightness = 241;

    /**
     * 0 incandescent, 1 dimmable CFL, 2 dimmable LED; the value equals the dialog item index.
     */
    private int lightBulbType = 0;

    /**
     * 1 when the switch status LED toggle is on, else 0; sent only with the MODE_SETTING save.
     */
    private int statusLed = 1;

    /**
     * Which single value a 730 request carries, one of the constants below. It is set just before
     * buildSettingRequest(730); on a successful reply any kind other than MODE_SETTING keeps the
     * screen open.
     */
    private int switchSettingKind = 0;

    /**
     * Pickers are rebuilt every time a dialog view is created. secondPicker is shared by the
     * off-delay, IR-sensor and dimmer dialogs, so applyTransitionParams must read it only for the
     * dialog that was last built.
     */
    private NumberPicker minutePicker, secondPicker;

    /**
     * Created by setLightingDurationDialogView and read by applyTransitionParams when that
     * dialog's OK is pressed.
     */
    private NumberPicker lightingDurationMinPicker, lightingDurationSecPicker;

    /**
     * Values of switchSettingKind, each selecting the keys of a 730 request in
     * buildSettingRequest.
     */
    private static final int MODE_SETTING = 0;

    private static final int OFF_DELAY_SETTING = 1;

    private static final int MOTION_SENSITIVITY_SETTING = 2;

    private static final int IR_SENSOR_SETTING = 3;

    private static final int ILLUMI_SENSOR_SETTING = 4;

    private static final int DIMMER_BRIGHTNES_SETTING = 5;

    private static final int LIGHT_BULB_SETTING = 6;

    /**
     * Values of updateKind, each selecting the keys of a 727 request; POSITION_SETTING is the full
     * save made by the OK button.
     */
    private static final int POSITION_SETTING = 0;

    private static final int ILLUMINACE_SENSOR = 1;

    private static final int LIGHTING_PATTERN = 2;

    private static final int MOTION_SENSITIVY = 3;

    private static final int LIGHT_BRIGHTNESS = 4;

    private static final int LIGHTING_DURATION = 5;

    /**
     * Set before each 727 request; the reply handler stays on this screen for any value but
     * POSITION_SETTING.
     */
    private int updateKind = 0;

    /**
     * Index of the "last time" entry in the dimmer picker. setDimmerBrightnessDialogView sets it,
     * and applyTransitionParams needs it to convert the picker index back.
     */
    private int dimmerMaxIndex;

    /**
     * Values saved when a switch dialog view is built, so that onDialogCanceled can undo the live
     * updates made by its single-choice listener.
     */
    private int savedMotionSensitivity;

    private int savedIlluminanceSensor;

    private int savedLightBulbType;

    /**
     * Unit text as stored in settings. convertTemperature compares it with the localized Celsius
     * string, which is why onCreate replaces a stored plain C with a localized unit string.
     */
    private String temperatureUnit;

    /**
     * Created when the indoor camera's motion row is tapped; onClick(DialogInterface, int) reads
     * its dialog id and chosen index.
     */
    private CameraDialogFragment imageSensDialog;

    /**
     * Siren mode as an index into the light-and-sound dialog items: 0 light and sound, 1 sound, 2
     * light.
     */
    private int lightSoundSetting = 0;

    /**
     * True from the siren dialog's OK until the 713 reply, making that request carry only
     * lightSoundSetting and keeping the screen open on success.
     */
    private boolean sirenConfirmPending = false;

    /**
     * Status LED of kind 14: filled from the 737 reply and recomputed from ledButton for request
     * 736.
     */
    private int statusLedSetting = 1;

    private Button okButton;

    // sound test
    private Handler handler3 = new Handler();

    /**
     * Delayed stop for the running sound test; created by the play button and removed by
     * stopTestSound or releaseSoundPool.
     */
    private Runnable stopSoundRunnable = null;

    private int soundResId;

    /**
     * Created on each glass-test play and released by releaseSoundPool, either on the second tap
     * or by the delayed stop.
     */
    private SoundPool soundPool;

    /**
     * Music stream volume read when the glass test starts and passed as both channel volumes to
     * SoundPool.play.
     */
    private int savedStreamVolume = 0;

    /**
     * True while a siren or glass test sound runs; the play buttons use it to decide between start
     * and stop, and stopTestSound or releaseSoundPool clear it.
     */
    private boolean soundTestPlaying = false;

    /**
     * Play button of the sound-test dialog built last; its text switches between play and stop as
     * the test starts and ends.
     */
    private Button soundTestPlayButton;

    /**
     * Request codes for starting and stopping the siren test, also used as case labels in
     * handleSettingResponse.
     */
    private static final int RING_CHECK_INDEX = 711;

    private static final int STOP_CHECK_INDEX = 712;

    /**
     * Read from isIndoorCamera in onStart for kind 2. It picks settingsG and the local sensitivity
     * dialog for indoor cameras, and upsideDown with the outdoor screens otherwise.
     */
    private boolean indoorCamera;

    /**
     * Handles the base-class OK button for dialogs built in onPrepareDialog. Each case
     * copies the picker values into fields and sends one setting change before passing on to the
     * base class.
     */
    @Override
    public void applyTransitionParams(final DialogInterface dialog, final int which, final int id,
            final TransitionParams param) {

        // Every case ends with the base method, after its own request has been started, so the
        // fields are updated before the base class handles the button.
        switch (id) {
        case R.id.text_installation_test:
            // OK on the installation-test dialog stops a running siren test with request 712.
            if (soundTestPlaying) {
                buildSettingRequest(STOP_CHECK_INDEX);
                super.applyTransitionParams(dialog, which, id, param);
                break;
            }
            super.applyTransitionParams(dialog, which, id, param);
            break;
        case R.id.layout_lighting_duration:
            // The seconds picker holds an index into 5-second labels, so index 4 gives 20 s.
            lightingDurationMin = lightingDurationMinPicker.getValue();
            lightingDurationSec = (lightingDurationSecPicker.getValue() * 5);
            // A 5-second duration is raised to 10 s: 0 min with index 1 is sent as 0 min 10 s.
            if ((lightingDurationMin == 0) && (lightingDurationSec == 5)) {
                lightingDurationSec = 10;
            }
            updateKind = LIGHTING_DURATION;
            buildSettingRequest(727);
            super.applyTransitionParams(dialog, which, id, param);
            break;

        // update switch settings values
        case R.id.layout_switch_off_delay:
            // These pickers are the ones setOffDelayDialogView built last; at 30 min it has
            // already forced the seconds to 0.
            offDelayMinutes = minutePicker.getValue();
            offDelaySeconds = secondPicker.getValue();
            // With no minutes the delay cannot go below 10 s: 0 min 7 s is sent as 0 min 10 s.
            if ((offDelayMinutes == 0) && (offDelaySeconds < 10)) {
                offDelaySeconds = 10;
            }
            switchSettingKind = OFF_DELAY_SETTING;
            buildSettingRequest(730);
            super.applyTransitionParams(dialog, which, id, param);
            break;
        // The single-choice listener has already written switchMotionSensitivity as the user
        // tapped, so only the kind needs setting here.
        case R.id.layout_switch_motion_sensitivity:
            switchSettingKind = MOTION_SENSITIVITY_SETTING;
            buildSettingRequest(730);
            super.applyTransitionParams(dialog, which, id, param);
            break;
        case R.id.layout_switch_ir_sensor:
            // The IR dialog limits secondPicker to 5 through 60, so its value is the timer in
            // seconds without conversion.
            irSensorTimer = secondPicker.getValue();
            switchSettingKind = IR_SENSOR_SETTING;
            buildSettingRequest(730);
            super.applyTransitionParams(dialog, which, id, param);
            break;
        // As with motion sensitivity, the illuminance and light-bulb values were stored live by
        // their list listeners.
        case R.id.layout_switch_illumi_sensor:
            switchSettingKind = ILLUMI_SENSOR_SETTING;
            buildSettingRequest(730);
            super.applyTransitionParams(dialog, which, id, param);
            break;
        case R.id.layout_switch_dimmer_brightness:
            // Picker indices run from label 7 at index 0 down to label 1 at index 6; the last
            // index means last time and is sent as 241.
            if (secondPicker.getValue() == dimmerMaxIndex) {
                dimmerBrightness = 241;
            } else {
                // With dimmerMaxIndex 7, index 0 gives 7 and index 6 gives 1.
                dimmerBrightness = dimmerMaxIndex - secondPicker.getValue();
            }
            switchSettingKind = DIMMER_BRIGHTNES_SETTING;
            buildSettingRequest(730);
            super.applyTransitionParams(dialog, which, id, param);
            break;
        case R.id.layout_switch_light_bulb:
            switchSettingKind = LIGHT_BULB_SETTING;
            buildSettingRequest(730);
            super.applyTransitionParams(dialog, which, id, param);
            break;
        default:
            super.applyTransitionParams(dialog, which, id, param);
            break;
        }
    }

    /**
     * Undoes live edits from the switch list dialogs by restoring the values saved when their
     * views were built; the number-picker dialogs change fields only on OK and need nothing here.
     * A cancelled installation test still stops a running siren with request 712.
     */
    @Override
    public void onDialogCanceled(final DialogInterface dialog, final int id) {

        switch (id) {
        case R.id.layout_switch_illumi_sensor:
            switchIlluminanceSensor = savedIlluminanceSensor;
            break;
        case R.id.layout_switch_motion_sensitivity:
            switchMotionSensitivity = savedMotionSensitivity;
            break;
        case R.id.layout_switch_light_bulb:
            lightBulbType = savedLightBulbType;
            break;
        case R.id.text_installation_test:
            if (soundTestPlaying) {
                buildSettingRequest(STOP_CHECK_INDEX);
            }
            break;
        }
    }

    /**
     * Runs after a base-class dialog appears, to adjust the shown dialog in ways the builder
     * filled in onPrepareDialog does not.
     */
    @Override
    public void onDialogShown(final int id, final AlertDialog alertDialog) {
        switch (id) {
        case R.id.layout_lighting_duration:
            // No break: the lighting-duration dialog also gets the touch-outside setting below
            // after its negative button is stored.
            lightingDurationDialogButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        case R.id.layout_switch_light_bulb:
        case R.id.layout_switch_illumi_sensor:
        case R.id.layout_switch_dimmer_brightness:
        case R.id.layout_switch_ir_sensor:
        case R.id.layout_switch_motion_sensitivity:
        case R.id.layout_switch_off_delay:
            // Touching outside these dialogs dismisses them as a cancel, which onDialogCanceled
            // undoes.
            alertDialog.setCanceledOnTouchOutside(true);
            break;
        case R.id.glass_test:
            // Hardware volume keys then act on the music stream that the glass test's SoundPool
            // plays on.
            alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            break;
        default:
            break;
        }
    }

    /**
     * Fills the builder of a base-class dialog with content for the view id that opened it. The
     * picker builders also reset the picker fields and saved values that applyTransitionParams and
     * onDialogCanceled rely on, so each dialog must be prepared before its OK or cancel arrives.
     */
    @Override
    public void onPrepareDialog(final int id, final AlertDialog.Builder dialog) {
        switch (id) {
        case R.id.img_installation_state_help:
            setGarageSensorDialogView(dialog);
            break;
        case R.id.layout_lighting_duration:
            setLightingDurationDialogView(dialog);
            break;
        case R.id.layout_switch_off_delay:
            setOffDelayDialogView(dialog);
            break;
        case R.id.layout_switch_light_bulb:
            setLightBulbDialogView(dialog);
            break;
        case R.id.layout_switch_illumi_sensor:
            setIlluminanceDialogView(dialog);
            break;
        case R.id.layout_switch_ir_sensor:
            setIrSensorDialogView(dialog);
            break;
        case R.id.layout_switch_dimmer_brightness:
            setDimmerBrightnessDialogView(dialog);
            break;
        case R.id.layout_switch_motion_sensitivity:
            setMotionSensitivityDialogView(dialog);
            break;
        case R.id.glass_test:
        // The siren installation test and the glass test share one builder, which wires its play
        // button by the device kind in appSettings.
        case R.id.text_installation_test:
            setSoundTestDialogView(id, dialog);
            break;
        default:
            CameraLogger.error("invalid dialog kind:" + id);
            break;
        }
    }

    /**
     * Binds the views of every device panel, because the panel shown is only chosen in onResume,
     * and registers this activity as the listener for each of them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false, true);
        setActionBarTitle(R.string.setting_device_setting);
        setContentView(R.layout.setting_device_change_activity);

        // location
        defaultSettingLayout = (LinearLayout) findViewById(R.id.default_setting);

        locationText = (TextView) findViewById(R.id.location_text);

        nameText = (TextView) findViewById(R.id.name_text);

        // window door sensor
        windowDoorSettingLayout = (LinearLayout) findViewById(R.id.Window_door_setting);

        windowDoorRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        // camera
        ledSettingLayout = (LinearLayout) findViewById(R.id.led_setting);

        ledText = (TextView) findViewById(R.id.led);

        ledButton = (ToggleButton) findViewById(R.id.led_button);

        motionSensLayout = (LinearLayout) findViewById(R.id.motion_sens);

        temperatureSensLayout = (LinearLayout) findViewById(R.id.tmperature_sens);

        soundSensLayout = (LinearLayout) findViewById(R.id.sound_sens);

        motionMainText = (TextView) findViewById(R.id.motion_main);

        motionSubText = (TextView) findViewById(R.id.motion_sub);

        tempMainText = (TextView) findViewById(R.id.temp_main);

        tempSubText = (TextView) findViewById(R.id.temp_sub);

        soundMainText = (TextView) findViewById(R.id.sound_main);

        soundSubText = (TextView) findViewById(R.id.sound_sub);

        recordingSoundLayout = (LinearLayout) findViewById(R.id.recording_sound_setting);
        recordingSoundButton = (ToggleButton) findViewById(R.id.recording_sound_button);

        // glass sensor
        glassSettingLayout = (LinearLayout) findViewById(R.id.glass_setting);

        glassTestText = (TextView) findViewById(R.id.glass_test);

        // siren
        sirenSettingLayout = (LinearLayout) findViewById(R.id.siren_setting);

        lightAndSoundText = (TextView) findViewById(R.id.text_light_and_sound);

        installationTestText = (TextView) findViewById(R.id.text_installation_test);

        sirenLedButton = (ToggleButton) findViewById(R.id.siren_led_button);

        // smart button
        kcrSettingLayout = (LinearLayout) findViewById(R.id.kcr_setting);

        smartButtonLayout = (LinearLayout) findViewById(R.id.layout_smart_button);

        kcrSettingNameText = (TextView) findViewById(R.id.kcr_setting_name_text);

        smartButtonImage = (ImageView) findViewById(R.id.img_smart_button);

        smartButtonLocationText = (TextView) findViewById(R.id.smart_button_location);

        smartButtonNameText = (TextView) findViewById(R.id.smart_button_name);

        // keypad
        keyPadSettingLayout = (LinearLayout) findViewById(R.id.keyPad_setting);

        keyPadSettingItem = (TextView) findViewById(R.id.keypad_setting_item);

        // BUB
        bubSettingLayout = (LinearLayout) findViewById(R.id.bub_setting);

        connectedDeviceLayout = (LinearLayout) findViewById(R.id.layout_connected_device);

        connectedDeviceEditText = (TextView) findViewById(R.id.connected_device_edit);

        connectedDeviceLocationText = (TextView) findViewById(R.id.connected_device_edit_location);

        bubSettingNameText = (TextView) findViewById(R.id.bub_setting_name_edit);

        powerOutageDetectionButton = (ToggleButton) findViewById(R.id.power_outage_detection_button);

        bubLedButton = (ToggleButton) findViewById(R.id.bub_led_button);

        connectedDeviceImage = (ImageView) findViewById(R.id.img_connected_device);

        // garage sensor
        garageSensLayout = (LinearLayout) findViewById(R.id.garage_sens);

        installationStateGroup = (RadioGroup) findViewById(R.id.installation_state_radiogroup);

        installationStateHelpImage = (ImageView) findViewById(R.id.img_installation_state_help);

        // motion light
        motionLightSensLayout = (LinearLayout) findViewById(R.id.motionlight_sens);

        illuminanceSensorLayout = (LinearLayout) findViewById(R.id.layout_illuminance_sensor);

        illuminanceSensorValueText = (TextView) findViewById(R.id.illuminance_sensor_vaalue);

        lightingPatternLayout = (LinearLayout) findViewById(R.id.layout_lighting_pattern);

        lightingPatternValueText = (TextView) findViewById(R.id.lighting_pattern_vaalue);

        motionSensitivityLayout = (LinearLayout) findViewById(R.id.layout_motion_sensitivity);

        motionSensitivityValueText = (TextView) findViewById(R.id.motion_sensitivity_value);

        lightBrightnessLayout = (LinearLayout) findViewById(R.id.layout_light_brightness);

        lightBrightnessValueText = (TextView) findViewById(R.id.light_brightness_value);

        lightingDurationLayout = (LinearLayout) findViewById(R.id.layout_lighting_duration);

        lightingDurationValueText = (TextView) findViewById(R.id.lighting_duration_value);

        // smart switch
        smartSwitchLayout = (LinearLayout) findViewById(R.id.smart_switch_setting);

        switchModeText = (TextView) findViewById(R.id.switch_mode_value);

        switchOffDelayText = (TextView) findViewById(R.id.switch_off_delay_value);

        switchMotionSensitivityText = (TextView) findViewById(R.id.switch_motion_sensitivity_value);

        switchIrSensorText = (TextView) findViewById(R.id.switch_ir_sensor_value);

        switchIlluminanceSensorText = (TextView) findViewById(R.id.switch_illumi_sensor_value);

        dimmerSettingLayout = (LinearLayout) findViewById(R.id.layout_switch_dimmer_setting);

        dimmerBrightnessText = (TextView) findViewById(R.id.switch_dimmer_brightness_value);

        lightBulbTypeText = (TextView) findViewById(R.id.switch_light_bulb_value);

        statusLedButton = (ToggleButton) findViewById(R.id.switch_status_led_button);

        okButton = (Button) findViewById(R.id.ok);

        locationText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        windowDoorRadioGroup.setOnCheckedChangeListener(this);
        ledButton.setOnCheckedChangeListener(this);
        motionSensLayout.setOnClickListener(this);
        temperatureSensLayout.setOnClickListener(this);
        soundSensLayout.setOnClickListener(this);
        locationText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        recordingSoundButton.setOnCheckedChangeListener(this);
        glassTestText.setOnClickListener(this);
        lightAndSoundText.setOnClickListener(this);
        installationTestText.setOnClickListener(this);
        sirenLedButton.setOnCheckedChangeListener(this);
        keyPadSettingItem.setOnClickListener(this);
        smartButtonLayout.setOnClickListener(this);
        kcrSettingNameText.setOnClickListener(this);
        connectedDeviceLayout.setOnClickListener(this);
        bubSettingNameText.setOnClickListener(this);
        powerOutageDetectionButton.setOnCheckedChangeListener(this);
        bubLedButton.setOnCheckedChangeListener(this);
        installationStateHelpImage.setOnClickListener(this);
        installationStateGroup.setOnCheckedChangeListener(this);
        illuminanceSensorLayout.setOnClickListener(this);
        lightingPatternLayout.setOnClickListener(this);
        motionSensitivityLayout.setOnClickListener(this);
        lightBrightnessLayout.setOnClickListener(this);
        lightingDurationLayout.setOnClickListener(this);

        // Smart-switch rows are kept as locals because only their click ids are needed later in
        // onClick.
        LinearLayout layoutSwMode = (LinearLayout) findViewById(R.id.layout_switch_mode);
        LinearLayout layoutOffDelay = (LinearLayout) findViewById(R.id.layout_switch_off_delay);
        LinearLayout layoutMotionSens = (LinearLayout) findViewById(R.id.layout_switch_motion_sensitivity);
        LinearLayout layoutIrSensor = (LinearLayout) findViewById(R.id.layout_switch_ir_sensor);
        LinearLayout layoutIlluminance = (LinearLayout) findViewById(R.id.layout_switch_illumi_sensor);
        LinearLayout layoutDimmerBrightness = (LinearLayout) findViewById(R.id.layout_switch_dimmer_brightness);
        LinearLayout layoutLightBulb = (LinearLayout) findViewById(R.id.layout_switch_light_bulb);
        ImageButton irSensorHelpButton = (ImageButton) findViewById(R.id.switch_ir_sensor_help_btn);
        ImageButton illuminanceSensorHelpButton = (ImageButton) findViewById(R.id.switch_illumi_sensor_help_btn);

        layoutSwMode.setOnClickListener(SettingDeviceChangeActivity.this);
        layoutOffDelay.setOnClickListener(SettingDeviceChangeActivity.this);
        layoutMotionSens.setOnClickListener(SettingDeviceChangeActivity.this);
        layoutIrSensor.setOnClickListener(SettingDeviceChangeActivity.this);
        layoutIlluminance.setOnClickListener(SettingDeviceChangeActivity.this);
        layoutDimmerBrightness.setOnClickListener(SettingDeviceChangeActivity.this);
        layoutLightBulb.setOnClickListener(SettingDeviceChangeActivity.this);
        irSensorHelpButton.setOnClickListener(SettingDeviceChangeActivity.this);
        illuminanceSensorHelpButton.setOnClickListener(SettingDeviceChangeActivity.this);
        statusLedButton.setOnCheckedChangeListener(SettingDeviceChangeActivity.this);
        okButton.setOnClickListener(SettingDeviceChangeActivity.this);

        // App flag 8 hides the location label, its value and the divider line.
        if (appSettings.isFlagSet(8)) {
            final TextView location = (TextView) findViewById(R.id.location);
            location.setVisibility(View.GONE);
            locationText.setVisibility(View.GONE);
            findViewById(R.id.location_line).setVisibility(View.GONE);
        }

        // temperature unit adjust
        temperatureUnit = SecuritySettingUtility.getStringOrDefault(getContentResolver(), "\uff54emperature_unit", "");
        CameraLogger.debug("unit:" + temperatureUnit);

        // A stored C is replaced by a localized unit string, Fahrenheit for the USA area code and
        // Celsius otherwise, then read back so the field matches what was stored.
        if (temperatureUnit.equals("C")) {
            String unit;
            if (appSettings.getAreaCode() == AREA_CODE.USA.getCode()) {
                unit = getString(R.string.temp_f);
            }
            else {
                unit = getString(R.string.temp_c);
            }
            SecuritySettingUtility.setString(getContentResolver(), "\uff54emperature_unit", unit);
            temperatureUnit = SecuritySettingUtility.getStringOrDefault(getContentResolver(), "\uff54emperature_unit", ""); // update
        }

    }

    /**
     * Redraws the panel for the kind loaded in onStart, which runs first. It also runs on return
     * from the name, location and other sub-screens, so area, name and LED state are read from
     * appSettings again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        final String deviceKindText = (String) appSettings.get("SelectDeviceKindStr");
        // LEDSetting must hold a Boolean here; unboxing a missing value throws
        // NullPointerException.
        boolean ledSetting = (Boolean) appSettings.get("LEDSetting");
        setActionBarSubTitleText(deviceKindText);

        // Read before the switch because checking a window/door radio below fires the listener
        // that overwrites deviceKind in appSettings.
        final int selectedKind = (Integer) appSettings.get("deviceKind");
        switch (deviceKind) {
        case 2:
            showCameraLedView();
            ledButton.setChecked(ledSetting);
            // The camera panel starts with recording sound on and stores 1; a 709 reply holding
            // recordwithSound later sets the real value.
            recordingSoundButton.setChecked(true);
            appSettings.put("recordwithSound", Integer.valueOf(1));
            break;
        case 3:
            showSmartPlugLedView();
            ledButton.setChecked(ledSetting);
            break;
        case 4:
            showWindowDoorView();
            // For kind 4 the door radio wins only if the kind was already changed to 5 in this
            // session; kind 5 mirrors this, so a choice made before leaving for a sub-screen
            // survives the return.
            if (selectedKind == 5) {
                windowDoorRadioGroup.check(R.id.door_check);
            } else {
                windowDoorRadioGroup.check(R.id.window_check);
            }
            break;
        case 5:
            showWindowDoorView();
            if (selectedKind == 4) {
                windowDoorRadioGroup.check(R.id.window_check);
            } else {
                windowDoorRadioGroup.check(R.id.door_check);
            }
            break;
        case 8:
            showKeyPadView();
            break;
        case 9:
            updateSmartButtonView();
            break;
        case 10:
            showDefaultView();
            break;
        case 11:
            showGlassTestView();
            break;
        case 12:
            showSirenView();
            sirenLedButton.setChecked(ledSetting);
            break;
        case 13:
            showConnectedDeviceView();
            bubLedButton.setChecked(ledSetting);
            break;
        case 16:
        case 17:
            updateInstallationStateView();
            break;
        case 18:
            updateMotionLightView();
            break;
        case 20:
        case 21:
            updateSmartSwitchView();
            break;
        default:
            showDeviceHeader();
            break;
        }

        // Kind 14 labels the LED row as a status LED; kinds other than 2, 3 and 14 hide that row.
        if (deviceKind == 14) {
            ledText.setText(R.string.status_led);
        }
        else {
            switch (deviceKind) {
            case 2:
                ledText.setText(R.string.setting_device_camera_led);
                refreshSensorView(); // indoor or outdoor camera
                break;
            case 3:
                ledText.setText(R.string.setting_device_smartplug_led);
                break;
            default:
                ledSettingLayout.setVisibility(View.GONE);
                break;
            }
        }

        final int deviceAreaNo = (Integer) appSettings.get("deviceAreaNo");
        locationText.setText(appSettings.getAreaName(deviceAreaNo));

        final String deviceName = (String) appSettings.get("deviceName");
        nameText.setText(deviceName);
    }

    /**
     * Starts the fetch for the selected device, choosing the request code by kind, but only while
     * the screen state is SETTING_DEVICE_GET. On any other start, such as coming back from a
     * sub-screen, only smart switches may fetch again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (appController.getScreenState() != ScreenId.SETTING_DEVICE_GET) {
            final int selectedKind = (Integer) appSettings.get("deviceKind");
            if ((selectedKind == 21) || (selectedKind == 20)) {
                final int mode = (Integer) appSettings.get("mode");
                // Skips the refetch when the mode is unchanged and not custom: switchMode 1 with
                // stored mode 1 returns, while switchMode 3 always fetches again.
                if ((switchMode != 3) && (switchMode == mode)) {
                    return;
                }
                // Putting the state back to GET makes the 731 reply take the initial-load path at
                // the tail of handleSettingResponse.
                appController.setViewKey(ScreenId.SETTING_DEVICE_GET);
                buildSettingRequest(731);
            }
            return;
        }

        deviceKind = (Integer) appSettings.get("deviceKind");
        final int deviceNo = (Integer) appSettings.get("deviceNo");
        if (deviceKind == 2) {
            indoorCamera = (Boolean) appSettings.get("isIndoorCamera");
            final CameraSettings2 cameraSettings = CameraSettings2.getInstance();
            // Fresh JSON objects drop the values of any camera shown earlier before the 709 reply
            // leads on to the camera settings fetch.
            cameraSettings.settingsG = new JSONObject();
            cameraSettings.upsideDown = new JSONObject();
        }
        // Cameras and plugs send request 709 built here under the RequestData key, so
        // buildSettingRequest and its empty-name check are not used for them.
        if ((deviceKind == 2) || (deviceKind == 3)) {
            try {
                appSettings.setRequestCode(709);
                JSONObject data = new JSONObject();
                data.put("deviceKind", deviceKind);
                data.put("deviceNo", deviceNo);
                appSettings.put("RequestData", data);
                setHttpRequestCommand();
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Each remaining kind maps to its own fetch code; the replies come back through
        // handleResponse.
        if (deviceKind == 12) {
            buildSettingRequest(714);
        } else if (deviceKind == 8) {
            buildSettingRequest(716);
        } else if (deviceKind == 9) {
            buildSettingRequest(723);
        } else if (deviceKind == 13) {
            buildSettingRequest(722);
        }
        else if ((deviceKind == 16) || (deviceKind == 17)) {
            buildSettingRequest(726);
        } else if (deviceKind == 18) {
            buildSettingRequest(728);
        } else if ((deviceKind == 21) || (deviceKind == 20)) {
            buildSettingRequest(731);
        } else if (deviceKind == 14) {
            buildSettingRequest(737);
        }
        else {
            // Kinds without a fetch move straight to the change state, so their later replies take
            // the save path.
            appController.setViewKey(ScreenId.SETTING_DEVICE_CHANGE);
        }
    }

    /**
     * Runs the reply on the activity's handler so views are changed on its thread. Only 200
     * replies with a body reach the handlers; others just hide the progress indicator.
     */
    @Override
    public void handleResponse(final int requestCode, final int httpStatus, final JSONObject jsondata,
            final UiEvent event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Progress stays up only for a successful camera 709 reply, which leads on to the
                // camera settings fetch; for a camera whose fetch reports a failure, the tail of
                // handleSettingResponse hides it.
                if (requestCode != 709 || deviceKind != 2 || httpStatus != 200 || jsondata == null) {
                    appController.hideProgress();
                }
                if (httpStatus == 200 && jsondata != null) {
                    try {
                        lastActionCode = requestCode;
                        // These four codes only redraw the camera sensor rows.
                        if ((requestCode == 329) || (requestCode == 319) || (requestCode == 328)
                                || (requestCode == 318)) {
                            refreshSensorView();
                        } else {
                            handleSettingResponse(requestCode, httpStatus, jsondata);
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 設定要求リクエスト作成
     *
     * @param state
     *            要求コード
     */
    private void buildSettingRequest(final int state) {
        // Each case sets the request code and fills the JSON for that code from appSettings and
        // fields, then the data is stored and sent with setHttpRequestCommand. Callers must set
        // updateKind, switchSettingKind or sirenConfirmPending first wherever the content depends
        // on them.
        CameraLogger.debug("makeRequestData_state_" + state);

        final String deviceName = (String) appSettings.get("deviceName");
        // Any request, including fetches and sound-test stops, is refused with an error dialog
        // while the device name is empty.
        if (deviceName.isEmpty()) {
            appController.showTransition(new TransitionRequest(R.string.setting_error,
                    R.string.setting_device_name_not_entered, new TransitionParams(R.string.ok)));
            return;
        }

        // The name sent is passed through truncateUtf8 with limit 40.
        final String devicename = truncateUtf8(deviceName, 40);
        final int devicekind = (Integer) appSettings.get("deviceKind");
        final int deviceareano = (Integer) appSettings.get("deviceAreaNo");
        final int deviceno = (Integer) appSettings.get("deviceNo");
        final int lightSoundSetting1 = lightSoundSetting;
        final JSONObject json = new JSONObject();
        try {
            switch (state) {
            case 744:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceAreaNo", deviceareano);
                json.put("deviceNo", deviceno);
                json.put("deviceName", devicename);
                break;
            case RING_CHECK_INDEX:
            case STOP_CHECK_INDEX:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                break;
            case 713:
                appSettings.setRequestCode(713);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                // After the siren dialog's OK only the light-and-sound mode is sent; the OK button
                // path sends area, name and LED instead.
                if (sirenConfirmPending) {
                    json.put("lightSoundSetting", lightSoundSetting1);
                } else {
                    json.put("deviceAreaNo", deviceareano);
                    json.put("deviceName", devicename);
                    final boolean ledSetting = (Boolean) appSettings.get("LEDSetting");
                    json.put("LEDSetting", ledSetting);
                }
                break;
            case 715:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                json.put("deviceAreaNo", deviceareano);
                json.put("deviceName", devicename);
                break;
            case 721:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                json.put("deviceName", devicename);

                // A device picked on the connected-device screen takes priority over the values
                // the 722 reply stored in the fields.
                final DeviceInfo connectedDevice = (DeviceInfo) appSettings.get("BubConnectedDevice");
                if (connectedDevice == null) {
                    json.put("connectedDeviceKind", connectedDeviceKind);
                    json.put("connectedDeviceNo", connectedDeviceNo);
                } else {
                    json.put("connectedDeviceKind", connectedDevice.getDeviceKind());
                    json.put("connectedDeviceNo", connectedDevice.getDeviceNo());
                }

                json.put("powerOutageDetection", powerOutageDetection);

                final boolean bubLedSetting = (Boolean) appSettings.get("LEDSetting");
                json.put("LEDSetting", bubLedSetting);
                break;
            case 723:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                // With SmartButton null, updateSmartButtonView uses the function and plug number
                // from the 723 reply instead of an older stored DeviceOption.
                appSettings.put("SmartButton", null);
                break;
            case 724:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                json.put("deviceName", devicename);
                json.put("function", smartButtonFunction);
                json.put("plugNo", smartButtonPlugNo);
                break;
            case 725:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                json.put("deviceAreaNo", deviceareano);
                json.put("deviceName", devicename);
                json.put("mountingDirection", mountingDirection);
                break;
            // Fetch codes carry only kind and device number.
            case 714:
            case 716:
            case 722:
            case 726:
            case 728:
            case 731:
            case 737:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                break;
            case 727:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                // Only the key named by updateKind is added, so each motion-light dialog sends
                // just its own value alongside kind and number.
                switch (updateKind) {
                case POSITION_SETTING:
                    json.put("deviceAreaNo", deviceareano);
                    json.put("deviceName", devicename);
                    break;
                case ILLUMINACE_SENSOR:
                    json.put("illuminanceSensor", illuminanceSensor);
                    break;
                case LIGHTING_PATTERN:
                    json.put("lightingPattern", lightingPattern);
                    break;
                case MOTION_SENSITIVY:
                    json.put("motionSensitivity", motionSensitivity);
                    break;
                case LIGHT_BRIGHTNESS:
                    json.put("brightness", brightness);
                    break;
                case LIGHTING_DURATION:
                    json.put("lightingDurationTimeM", lightingDurationMin);
                    json.put("lightingDurationTimeS", lightingDurationSec);
                    break;
                default:
                    break;
                }
                break;
            case 730:
                appSettings.setRequestCode(state);
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                // Same single-value scheme as 727, keyed by switchSettingKind; MODE_SETTING is the
                // OK-button save carrying area, name and status LED.
                switch (switchSettingKind) {
                case MODE_SETTING:
                    json.put("deviceAreaNo", deviceareano);
                    json.put("deviceName", devicename);
                    json.put("statusLED", statusLed);
                    break;
                case OFF_DELAY_SETTING:
                    json.put("offDelayTimeM", offDelayMinutes);
                    json.put("offDelayTimeS", offDelaySeconds);
                    break;
                case MOTION_SENSITIVITY_SETTING:
                    json.put("motionSensitivity", switchMotionSensitivity);
                    break;
                case IR_SENSOR_SETTING:
                    json.put("irSensorTimer", irSensorTimer);
                    break;
                case ILLUMI_SENSOR_SETTING:
                    json.put("illuminanceSensor", switchIlluminanceSensor);
                    break;
                case DIMMER_BRIGHTNES_SETTING:
                    json.put("dimmerBrightness", dimmerBrightness);
                    break;
                case LIGHT_BULB_SETTING:
                    json.put("lightBulbType", lightBulbType);
                    break;
                default:
                    break;
                }
                break;
            case 736:
                appSettings.setRequestCode(736);
                // The status LED is taken from ledButton at send time: 1 when checked, 0
                // otherwise.
                if (ledButton.isChecked()) {
                    statusLedSetting = 1;
                } else {
                    statusLedSetting = 0;
                }
                json.put("deviceKind", devicekind);
                json.put("deviceNo", deviceno);
                json.put("deviceAreaNo", deviceareano);
                json.put("deviceName", devicename);
                json.put("statusLED", statusLedSetting);
                break;
            default:
                break;
            }
            if (json != null) {
                appSettings.setRequestData(json);
                setHttpRequestCommand();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic save, request 707, for kinds the OK button maps to no other code, such as cameras,
     * plugs and window/door sensors. deviceKind comes from appSettings, so a window/door radio
     * change is what gets saved.
     */
    private void submitDeviceSettings() {
        final String deviceName = (String) appSettings.get("deviceName");
        if (deviceName.isEmpty()) {
            appController.showTransition(new TransitionRequest(R.string.setting_error,
                    R.string.setting_device_name_not_entered, new TransitionParams(R.string.ok)));
            return;
        }

        final String devicename = truncateUtf8(deviceName, 40);
        final int devicekind = (Integer) appSettings.get("deviceKind");
        final int deviceareano = (Integer) appSettings.get("deviceAreaNo");
        final int deviceno = (Integer) appSettings.get("deviceNo");
        final boolean ledSetting = (Boolean) appSettings.get("LEDSetting");
        try {
            final JSONObject json = new JSONObject();
            appSettings.setRequestCode(707);
            json.put("deviceKind", devicekind);
            json.put("deviceAreaNo", deviceareano);
            json.put("deviceNo", deviceno);
            json.put("deviceName", devicename);
            json.put("LEDSetting", ledSetting);
            // recordwithSound is sent only when its row was made visible, that is, when the 709
            // reply contained it.
            if (recordingSoundLayout.getVisibility() == View.VISIBLE) {
                json.put("recordwithSound", ((Integer) appSettings.get("recordwithSound")).intValue());
            }
            appSettings.put("RequestData", json);
            setHttpRequestCommand();
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the keypad settings screen; onClick has put the keypad flags into appSettings just
     * before.
     */
    private void requestKeypadSettings() {
        appController.setView(ScreenId.SETTING_DEVICE_KEYPAD_GET);
    }

    /**
     * Builds the temperature row's subtitle from settingsG: empty when temperatureAlert is missing
     * or null, off when it is false, otherwise the lower and upper limit in the current unit.
     */
    public String getTemperatureRangeText() {
        final CameraSettings2 cameraSettings = CameraSettings2.getInstance();
        try {
            if (cameraSettings.settingsG.isNull("temperatureAlert")) {
                return "";
            }
            if (!cameraSettings.settingsG.getBoolean("temperatureAlert")) {
                return getString(R.string.off);
            }
            // The unit is read again on each call, so a change made on another screen shows here.
            temperatureUnit = SecuritySettingUtility.getStringOrDefault(getContentResolver(), "\uff54emperature_unit", "");

            String lowerLimit = convertTemperature(cameraSettings.settingsG.getString("temperatureLowerLimit"))
                    + temperatureUnit + " - ";
            // A limit that is not an integer string makes parseInt throw NumberFormatException,
            // which this catch does not cover.
            int lowerInt = Integer.parseInt(convertTemperature(cameraSettings.settingsG.getString("temperatureLowerLimit")));
            int upperInt = Integer.parseInt(convertTemperature(cameraSettings.settingsG.getString("temperatureUpperLimit")));
            // Equal limits after conversion show the upper one raised by 1: two limits converting
            // to 20 give 20 - 21, each followed by the unit.
            if (lowerInt == upperInt) {
                upperInt++;
            }
            final String upperLimit = String.valueOf(upperInt) + temperatureUnit;
            return lowerLimit + upperLimit;
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Routes taps on all panels: most rows open a sub-screen with setView or a base-class dialog
     * with showTransition, motion-light rows open dialogs built here, and OK picks the save
     * request for the current kind.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        TransitionRequest request;
        final DeviceOption smart_button_data;
        switch (id) {
        case R.id.name_text:
            this.appController.setView(ScreenId.SETTING_DEVICE_NAME);
            break;
        case R.id.location_text:
            this.appController.setView(ScreenId.SETTING_DEVICE_LOCATION);
            break;
        case R.id.img_installation_state_help:
            // The view id given to TransitionRequest is the id later passed to onPrepareDialog,
            // onDialogShown, applyTransitionParams and onDialogCanceled.
            request = new TransitionRequest(id, R.string.setting_garage_installation_state_title, -1,
                    new TransitionParams(R.string.ok));
            appController.showTransition(request);
            break;
        case R.id.motion_sens:
            // Indoor cameras pick image sensitivity in a local dialog; outdoor cameras use a
            // separate screen.
            if (indoorCamera) {
                imageSensDialog = CameraDialogFragment.newInstance();
                showImageSensitivityDialog();
            } else {
                this.appController.setView(ScreenId.OUT_SETTINGS_MOTION_PROFILE); // outdoor
            }
            break;
        case R.id.tmperature_sens:
            this.appController.setView(ScreenId.BABY_SETTINGS_TEMP_PROFILE);
            break;
        case R.id.sound_sens:
            this.appController.setView(ScreenId.BABY_SETTINGS_SOUND_PROFILE);
            break;
        case R.id.glass_test:   // glass
            request = new TransitionRequest(id, R.string.setting_glass_detection_test, -1, new TransitionParams(
                    R.string.cancel));
            appController.showTransition(request);
            break;
        case R.id.text_light_and_sound:
            showSirenSoundDialog();
            break;
        case R.id.text_installation_test:
            request = new TransitionRequest(id, R.string.setting_device_installation_test,
                    R.string.setting_device_installation_test_notice, new TransitionParams(R.string.ok));
            appController.showTransition(request);
            break;
        case R.id.keypad_setting_item:      // keypad
            // The keypad flags are copied only when ShowArm is absent; a failed 716 reply puts
            // null under ShowArm.
            if (appSettings.get("ShowArm") == null) {
                appSettings.put("ShowArm", Boolean.valueOf(showArm));
                appSettings.put("TTSSetting", Boolean.valueOf(ttsSetting));
                appSettings.put("KeyTone", Boolean.valueOf(keyTone));
            }
            requestKeypadSettings();
            break;
        case R.id.kcr_setting_name_text:    // smartButton
            this.appController.setView(ScreenId.SETTING_DEVICE_NAME);
            break;
        case R.id.layout_smart_button:
            // The current assignment travels to the smart-button screen as a DeviceOption;
            // updateSmartButtonView reads SmartButton back when this screen resumes.
            smart_button_data = new DeviceOption(smartButtonFunction, smartButtonPlugNo);
            appSettings.put("SmartButton", smart_button_data);
            this.appController.setView(ScreenId.SETTING_KCR_GET_SMART_BUTTON);
            break;
        case R.id.layout_connected_device:      // bub
            this.appController.setView(ScreenId.SETTING_BUB_CONNECTED_DEVICE);
            break;
        case R.id.bub_setting_name_edit:
            this.appController.setView(ScreenId.SETTING_DEVICE_NAME);
            break;
        case R.id.layout_illuminance_sensor:
            showIlluminanceSensorDialog();
            break;
        case R.id.layout_lighting_pattern:
            showLightingPatternDialog();
            break;
        case R.id.layout_motion_sensitivity:
            showMotionSensitivityDialog();
            break;
        case R.id.layout_light_brightness:
            showLightBrightnessDialog();
            break;
        case R.id.layout_lighting_duration:
            request = new TransitionRequest(id, R.string.setting_light_on_time, -1, new TransitionParams(R.string.ok));
            appController.showTransition(request);
            break;
        case R.id.layout_switch_mode:
            // The mode screen receives the current mode values; onStart compares the stored mode
            // afterwards to decide on a refetch.
            appSettings.put("mode", Integer.valueOf(switchMode));
            appSettings.put("autoOnByMotionSensor", Integer.valueOf(autoOnByMotionSensor));
            appSettings.put("autoOffByMotionSensor", Integer.valueOf(autoOffByMotionSensor));
            this.appController.setView(ScreenId.SETTING_SMARTSWITCH_MODE);
            break;
        case R.id.layout_switch_off_delay:
            request = new TransitionRequest(id, R.string.smartswitch_off_delay_title, -1, new TransitionParams(
                    R.string.ok));
            appController.showTransition(request);
            break;
        case R.id.layout_switch_motion_sensitivity:
            request = new TransitionRequest(id, R.string.motion_detector, -1, new TransitionParams(R.string.ok));
            appController.showTransition(request);
            break;
        case R.id.layout_switch_ir_sensor:
            request = new TransitionRequest(id, R.string.smartswitch_ir_sensor_title, -1, new TransitionParams(
                    R.string.ok));
            appController.showTransition(request);
            break;
        case R.id.switch_ir_sensor_help_btn:
            final TransitionRequest request1 = new TransitionRequest(v.getId(), R.string.smartswitch_ir_sensor_title,
                    R.string.switch_ir_sensor_timer_help_message, new TransitionParams(R.string.ok));
            appController.showTransition(request1);
            break;
        case R.id.layout_switch_illumi_sensor:
            request = new TransitionRequest(id, R.string.setting_illuminance_sensor, -1, new TransitionParams(
                    R.string.ok));
            appController.showTransition(request);
            break;
        case R.id.switch_illumi_sensor_help_btn:
            final TransitionRequest request2 = new TransitionRequest(v.getId(), R.string.setting_illuminance_sensor,
                    R.string.switch_illumi_sensor_help_message, new TransitionParams(R.string.ok));
            appController.showTransition(request2);
            break;
        case R.id.layout_switch_dimmer_brightness:
            request = new TransitionRequest(id, R.string.smartswitch_dimer_brightness_title, -1, new TransitionParams(
                    R.string.ok));
            appController.showTransition(request);
            break;
        case R.id.layout_switch_light_bulb:
            request = new TransitionRequest(id, R.string.smartswitch_light_bulb_title, -1, new TransitionParams(
                    R.string.ok));
            appController.showTransition(request);
            break;
        case R.id.ok:
            // Kind is read from appSettings, so for window/door sensors it reflects the radio
            // selection rather than the loaded kind.
            int selectedKind = (Integer) appSettings.get("deviceKind");
            int cmd;
            if (selectedKind == 12) {
                cmd = 713;
            } else if (selectedKind == 8) {
                cmd = 715;
            } else if (selectedKind == 13) {
                cmd = 721;
            } else if (selectedKind == 9) {
                cmd = 724;
            } else if ((selectedKind == 16) || (selectedKind == 17)) {
                cmd = 725;
                // Garage sensors send 725 at once; the return has the same effect as the shared
                // call below.
                buildSettingRequest(cmd);
                return;
            } else if (selectedKind == 18) {
                // Motion lights and smart switches save area and name through their single-value
                // codes, using the kind that carries those keys.
                updateKind = POSITION_SETTING;
                cmd = 727;
            } else if (selectedKind == 14) {
                cmd = 736;
            } else if ((selectedKind == 21) || (selectedKind == 20)) {
                switchSettingKind = MODE_SETTING;
                cmd = 730;
            } else if (selectedKind == 22) {
                cmd = 744;
            } else {
                // Any other kind, such as camera, plug or window/door sensor, uses the generic 707
                // save.
                submitDeviceSettings();
                break;
            }
            buildSettingRequest(cmd);
            break;
        default:
            CameraLogger.error("invalid case:" + id);
            break;
        }
    }

    /**
     * Opens the indoor camera's sensitivity dialog preselected from imageSensitivity in settingsG.
     * imageSensDialog must already exist, as onClick ensures; id 20 is the value the dialog's
     * click handler checks.
     */
    public void showImageSensitivityDialog() {
        CameraLogger.debug("showDialogFragmentImageSens");

        int imageSens;

        try {
            imageSens = CameraSettings2.getInstance().settingsG.getInt("imageSensitivity");
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a stored imageSensitivity no dialog is shown.
            return;
        }
        final String[] sensitivity = getQualityLabels();

        imageSensDialog.setSelectedIndex(mapQualityToDevice(imageSens));
        imageSensDialog.setItems((CharSequence[]) sensitivity);
        imageSensDialog.setDialogId(20);
        imageSensDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Toggles update the state read at save time; the LED toggles of cameras, plugs, sirens and
     * BUBs all write LEDSetting. These listeners also run when code calls setChecked with a new
     * state, as onResume and the reply handlers do.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.led_button:
        case R.id.siren_led_button:
            appSettings.put("LEDSetting", isChecked);
            break;
        case R.id.recording_sound_button:
            appSettings.put("recordwithSound", isChecked ? 1 : 0);
            break;
        case R.id.switch_status_led_button:
            statusLed = (isChecked ? 1 : 0);
            break;
        case R.id.power_outage_detection_button:
            powerOutageDetection = isChecked;
            break;
        case R.id.bub_led_button:
            appSettings.put("LEDSetting", isChecked);
            break;
        default:
            break;
        }
    }

    /**
     * The window radio stores kind 4 and the door radio 5 in appSettings; the garage radio stores
     * 0 for vertical and 1 otherwise. RadioGroup.check calls made in code arrive here too.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        int selectedKind;
        switch (group.getId()) {
        case R.id.radiogroup:
            if (R.id.window_check == checkedId) {
                selectedKind = 4;
            } else {
                selectedKind = 5;
            }
            appSettings.put("deviceKind", Integer.valueOf(selectedKind));
            break;
        case R.id.installation_state_radiogroup:
            mountingDirection = (R.id.vertical_check == checkedId) ? 0 : 1;
            break;
        default:
            break;
        }
    }

    /**
     * Receives the choice from the indoor image sensitivity dialog. The picked index is mapped
     * with mapQualityToDevice, written into settingsG for indoor or upsideDown otherwise, and the
     * settings are handed on with a SET_KEEP tab event.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final CameraSettings2 cameraSettings = CameraSettings2.getInstance();
        switch (imageSensDialog.getDialogId()) {
        case 20:
            final int sens = mapQualityToDevice(imageSensDialog.getSelectedIndex());
            try {
                JSONObject json;
                if (indoorCamera) {
                    // Indoor cameras also pass the old and new sensitivity to applyImageAreaFlags
                    // on settingsG before the new value is stored.
                    applyImageAreaFlags(cameraSettings.settingsG.getInt("imageSensitivity"), sens,
                            cameraSettings.settingsG);
                    json = cameraSettings.settingsG;
                } else {
                    json = cameraSettings.upsideDown;
                }
                json.put("imageSensitivity", sens);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            appController.resetSetupIfNeeded();
            if (indoorCamera) {
                appController.selectTab(UiEvent.BABY_MONITOR_SETTING_SET_KEEP);
            } else {
                appController.selectTab(UiEvent.OUTDOOR_CAMERA_SETTING_SET_KEEP); // outdoor
            }
            break;
        default:
            break;
        }
    }

    /**
     * Turns a raw limit string into whole degrees: with the localized Celsius unit it decodes and
     * rounds, otherwise it converts to Fahrenheit.
     */
    public String convertTemperature(final String temperature) {
        return String.valueOf(temperatureUnit.equals(getString(R.string.temp_c))
                ? Math.round(CameraBaseActivity.decodeTemperature(Integer.parseInt(temperature)))
                : CameraBaseActivity.toFahrenheit(Integer.parseInt(temperature)));
    }

    /**
     * Shows the location and name rows used by all panels except the smart-button and BUB ones.
     */
    private void showDeviceHeader() {
        defaultSettingLayout.setVisibility(View.VISIBLE);
        final int deviceAreaNo = (Integer) appSettings.get("deviceAreaNo");
        locationText.setText(appSettings.getAreaName(deviceAreaNo));

        final String deviceName = (String) appSettings.get("deviceName");
        nameText.setText(deviceName);
    }

    private void showCameraLedView() {
        showDeviceHeader();
        ledText.setText(R.string.setting_device_camera_led);
        ledSettingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also sets the LED toggle, which onResume repeats after this call.
     */
    private void showSmartPlugLedView() {
        showDeviceHeader();
        final boolean ledSetting = (Boolean) appSettings.get("LEDSetting");
        ledText.setText(R.string.setting_device_smartplug_led);
        ledSettingLayout.setVisibility(View.VISIBLE);
        ledButton.setChecked(ledSetting);
    }

    private void showWindowDoorView() {
        showDeviceHeader();
        windowDoorSettingLayout.setVisibility(View.VISIBLE);
        // Window is only a starting choice; onResume checks the kind-specific radio right after.
        windowDoorRadioGroup.check(R.id.window_check);
    }

    private void showDefaultView() {
        showDeviceHeader();
    }

    private void showGlassTestView() {
        showDeviceHeader();
        glassTestText.setText(R.string.setting_glass_detection_test);
        glassSettingLayout.setVisibility(View.VISIBLE);
    }

    private void showSirenView() {
        showDeviceHeader();
        sirenSettingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the smart-button panel. A DeviceOption stored in appSettings replaces the fetched
     * function and plug number, then the icon and labels follow the function value.
     */
    private void updateSmartButtonView() {

        final String _deviceName = (String) appSettings.get("deviceName");
        kcrSettingNameText.setText(_deviceName);

        final DeviceOption smart_button_data = ((DeviceOption) appSettings.get("SmartButton"));
        if (smart_button_data != null) {
            smartButtonFunction = smart_button_data.getKind();
            smartButtonPlugNo = smart_button_data.getValue();
        }
        if (smartButtonFunction == 0) {
            smartButtonImage.setVisibility(View.INVISIBLE);
            smartButtonLocationText.setVisibility(View.GONE);
            smartButtonNameText.setText(R.string.setting_not_assigned);
        } else if ((smartButtonFunction == 1) || (smartButtonFunction == 3)) {
            // Functions 1 and 3 name a device from the cached response, searched by device number;
            // with no match the name text keeps its previous value.
            if (smartButtonFunction == 1) {
                smartButtonImage.setImageResource(R.drawable.top_plug);
            } else {
                smartButtonImage.setImageResource(R.drawable.sal_smartswitch_3);
            }
            smartButtonImage.setVisibility(View.VISIBLE);

            final JSONObject json = appSettings.getCachedResponse().optJSONObject("data");
            JSONArray devices;
            JSONObject obj;
            try {
                devices = json.getJSONArray("devices");
                for (int i = 0; i < devices.length(); i++) {
                    obj = (JSONObject) devices.get(i);

                    if (obj.getInt("deviceNo") == smartButtonPlugNo) {
                        final String plugName = obj.getString("deviceName");
                        smartButtonNameText.setText(plugName);

                        final int area = obj.getInt("deviceAreaNo");
                        if (area == 31) {   // location unassigned
                            smartButtonLocationText.setVisibility(View.GONE);
                        } else {
                            final String areaName = appSettings.getAreaName(area) + " :";
                            smartButtonLocationText.setText(areaName);
                            smartButtonLocationText.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any other function shows the alert-call label without a target device.
            smartButtonImage.setImageResource(R.drawable.sal_kcr);
            smartButtonImage.setVisibility(View.VISIBLE);
            smartButtonLocationText.setVisibility(View.GONE);
            smartButtonNameText.setText(getString(R.string.alert_call));
        }
        kcrSettingLayout.setVisibility(View.VISIBLE);
    }

    private void showKeyPadView() {
        showDeviceHeader();
        keyPadSettingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the BUB panel from a connected device stored in appSettings, if any; fetched values
     * arrive later through the 722 reply.
     */
    private void showConnectedDeviceView() {
        final DeviceInfo connectedDevice = (DeviceInfo) appSettings.get("BubConnectedDevice");
        if (connectedDevice != null) {
            updateConnectedDeviceView(connectedDevice.getDeviceKind(), connectedDevice.getDeviceAreaNo(),
                    connectedDevice.getName());
        }

        final String deviceName = (String) appSettings.get("deviceName");
        if (deviceName != null) {
            bubSettingNameText.setText(deviceName);
        }

        bubSettingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a reply. The switch handles what is specific to each code; replies that reach the
     * tail are either the initial fetch, while the state is still SETTING_DEVICE_GET, or a save,
     * which goes back on success. Cases that return early keep the user on this screen.
     */
    private void handleSettingResponse(final int resCode, final int httpStatus, final JSONObject jsondata)
            throws JSONException {

        TransitionRequest request = null;
        final int state = resCode;
        int resResult;
        // A reply without a result field is dropped after printing the exception.
        if (jsondata != null) {
            try {
                resResult = jsondata.getInt("result");
            } catch (final JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            resResult = 10002;
        }
        CameraLogger.debug("httpStatus:" + httpStatus);
        CameraLogger.debug("resResult:" + resResult);

        switch (state) {
        // receive response to start sound
        case RING_CHECK_INDEX:
            // Success marks the siren as playing and schedules the stop runnable, created by the
            // play button, to run after 5000 ms.
            if (resResult == 0) {
                soundTestPlaying = true;
                handler3.postDelayed(stopSoundRunnable, 5000);
                return;
            }
            CameraLogger.error("invalid response received:" + resResult);
            // Result 100 is ignored silently; any other failure resets the play button and shows a
            // toast.
            if (resResult == 100) { return; }
            showSoundPlayAlert();
            return;
        // receive response to halt sound
        case STOP_CHECK_INDEX:
            // A successful stop resets the test state and cancels the scheduled stop.
            if (resResult == 0) {
                stopTestSound();
                return;
            }
            CameraLogger.error("invalid response received:" + resResult);
            if (resResult == 100) { return; }
            showSoundPlayAlert();
            return;
        case 713:
            if (resResult == 0) {
                // A confirmed siren mode change keeps the screen open; a full save continues to
                // the tail, which goes back on success.
                if (sirenConfirmPending) {
                    sirenConfirmPending = false;
                    return;
                }
                break;  // continue
            }
            CameraLogger.error("invalid response received:" + resResult);
            sirenConfirmPending = false;
            request = new TransitionRequest(R.string.error, R.string.setting_error_setting_change, new TransitionParams(R.string.ok));
            appController.showTransition(request);
            break;
        case 721:
        case 724:
            // Only failures are handled here; these replies then reach the tail like any save.
            if (resResult != 0) {
                CameraLogger.error("invalid response received:" + resResult);
                request = new TransitionRequest(R.string.error, R.string.setting_error_setting_change, new TransitionParams(R.string.ok));
                appController.showTransition(request);
            }
            break;
        case 716:    // here we receive ShowArm, TTSSetting and KeyTone attributes
            // On failure the three flags are set true and ShowArm is set to null; if the reply
            // then lacks data or a key, the JSONException thrown ends handling with those values.
            if (resResult != 0) {
                // default values apply
                showArm = true;
                ttsSetting = true;
                keyTone = true;
                appSettings.put("ShowArm", null);
            }

            final JSONObject dataJson = jsondata.getJSONObject("data");
            if (dataJson == null) {
                CameraLogger.error("data is null");
                return;
            }

            showArm = dataJson.getBoolean("ShowArm");
            ttsSetting = dataJson.getBoolean("TTSSetting");
            keyTone = dataJson.getBoolean("KeyTone");
            break;
        case 714:
            // A failure resets the siren mode to 0 and the LED to on before data is read.
            if (resResult != 0) {
                lightSoundSetting = 0;
                appSettings.put("LEDSetting", Boolean.valueOf(true));
                sirenLedButton.setChecked(true);
            }
            // Without data the state moves to SETTING_DEVICE_CHANGE and the tail is skipped.
            if (jsondata.has("data")) {
                final JSONObject dataJson2 = jsondata.getJSONObject("data");
                if (dataJson2 == null) {
                    CameraLogger.error("data is null");
                    this.appController.setViewKey(ScreenId.SETTING_DEVICE_CHANGE);
                    return;
                }
                lightSoundSetting = dataJson2.getInt("lightSoundSetting");
            } else {
                this.appController.setViewKey(ScreenId.SETTING_DEVICE_CHANGE);
                return;
            }
            break;
        case 722:
            // A failure resets power-outage detection and the LED to on before data is read.
            if (resResult != 0) {
                powerOutageDetection = true;
                powerOutageDetectionButton.setChecked(powerOutageDetection);
                appSettings.put("LEDSetting", Boolean.valueOf(true));
                bubLedButton.setChecked(true);
            }

            final JSONObject dataJson3 = jsondata.getJSONObject("data");
            if (dataJson3 == null) {
                CameraLogger.error("data is null");
                final DeviceInfo connectedDevice = (DeviceInfo) appSettings.get("BubConnectedDevice");
                if (connectedDevice != null) {
                    connectedDeviceNo = connectedDevice.getDeviceNo();
                    connectedDeviceKind = connectedDevice.getDeviceKind();
                    updateConnectedDeviceView(connectedDeviceKind, connectedDevice.getDeviceAreaNo(),
                            connectedDevice.getName());
                }
                return;
            }
            powerOutageDetection = dataJson3.getBoolean("powerOutageDetection");

            powerOutageDetectionButton.setChecked(powerOutageDetection);

            // The connected device is kept in fields for the 721 fallback and drawn at once.
            connectedDeviceNo = dataJson3.getInt("connectedDeviceNo");
            connectedDeviceKind = dataJson3.getInt("connectedDeviceKind");
            final int connectedDeviceAreaNo = dataJson3.getInt("connectedDeviceAreaNo");
            final String connectedDeviceName = dataJson3.getString("connectedDeviceName");
            updateConnectedDeviceView(connectedDeviceKind, connectedDeviceAreaNo, connectedDeviceName);
            break;
        case 723:
            final JSONObject dataJson4 = jsondata.getJSONObject("data");
            if (dataJson4 == null) {
                CameraLogger.error("data is null");
                return;
            }
            // The fetched name replaces deviceName in appSettings, which the name row and every
            // save request read.
            appSettings.put("deviceName", dataJson4.getString("deviceName"));
            smartButtonFunction = dataJson4.getInt("function");
            smartButtonPlugNo = dataJson4.getInt("plugNo");
            updateSmartButtonView();
            break;
        case 726:
            final JSONObject dataJson5 = jsondata.getJSONObject("data");
            if (dataJson5 == null) {
                CameraLogger.error("data is null");
                return;
            }

            mountingDirection = dataJson5.getInt("mountingDirection");
            updateInstallationStateView();
            break;
        case 728:
            final JSONObject dataJson6 = jsondata.getJSONObject("data");
            if (dataJson6 == null) {
                CameraLogger.error("data is null");
                return;
            }
            illuminanceSensor = dataJson6.getInt("illuminanceSensor");
            lightingPattern = dataJson6.getInt("lightingPattern");
            motionSensitivity = dataJson6.getInt("motionSensitivity");
            brightness = dataJson6.getInt("brightness");
            // The duration keys are optional; without them the fields keep their current values, 0
            // min 20 s by default.
            if (dataJson6.has("lightingDurationTimeM")) {
                lightingDurationMin = dataJson6.getInt("lightingDurationTimeM");
            }
            if (dataJson6.has("lightingDurationTimeS")) {
                lightingDurationSec = dataJson6.getInt("lightingDurationTimeS");
            }
            updateMotionLightView();
            break;
        case 727:
            // A successful single-value update redraws and stays; a position save falls through to
            // the tail, which goes back.
            if ((resResult == 0) && (updateKind != POSITION_SETTING)) {
                updateMotionLightView();
                return;
            }
            break;
        case 731:
            final JSONObject dataJson7 = jsondata.getJSONObject("data");
            if (dataJson7 == null) {
                CameraLogger.error("data is null");
                return;
            }
            // The fetched mode is also stored in appSettings, giving onStart a baseline to compare
            // with after the mode screen.
            switchMode = dataJson7.getInt("mode");
            appSettings.put("mode", Integer.valueOf(switchMode));

            autoOnByMotionSensor = dataJson7.getInt("autoOnByMotionSensor");
            autoOffByMotionSensor = dataJson7.getInt("autoOffByMotionSensor");

            offDelayMinutes = dataJson7.getInt("offDelayTimeM");
            offDelaySeconds = dataJson7.getInt("offDelayTimeS");
            switchMotionSensitivity = dataJson7.getInt("motionSensitivity");
            irSensorTimer = dataJson7.getInt("irSensorTimer");
            switchIlluminanceSensor = dataJson7.getInt("illuminanceSensor");
            dimmerBrightness = dataJson7.getInt("dimmerBrightness");
            lightBulbType = dataJson7.getInt("lightBulbType");

            statusLed = dataJson7.getInt("statusLED");

            updateSmartSwitchView();
            break;
        case 730:
            // As with 727: single-value successes redraw and stay, while MODE_SETTING saves fall
            // through to the tail.
            if ((resResult == 0) && (switchSettingKind != 0)) {
                updateSmartSwitchView();
                return;
            }
            break;
        case 737:
            // 0 unchecks the LED toggle and any other value checks it.
            statusLedSetting = jsondata.getJSONObject("data").getInt("statusLED");
            if (statusLedSetting == 0) {
                ledButton.setChecked(false);
            } else {
                ledButton.setChecked(true);
            }
            break;
        default:
            CameraLogger.error("invalid case:" + state);
            break;
        }

        // ----------- common jump process -----------
        if (this.appController.getScreenState() == ScreenId.SETTING_DEVICE_GET) {

            // The first reply of the fetch moves the state on, so every later reply takes the save
            // path below.
            this.appController.setViewKey(ScreenId.SETTING_DEVICE_CHANGE);
            if (resResult == 0) {
                final JSONObject dataJson = jsondata.getJSONObject("data");
                if (dataJson == null) {
                    CameraLogger.error("data is null");
                    return;
                }

                int responseKind;
                if (dataJson.has("deviceKind")) {
                    responseKind = dataJson.getInt("deviceKind");
                } else {
                    // Replies without deviceKind fall back to the kind loaded in onStart.
                    responseKind = this.deviceKind;
                }
                if ((responseKind == 2) || (responseKind == 3)) {
                    // The LED defaults to on when the reply has no LEDSetting key.
                    final boolean serverLedSetting = dataJson.optBoolean("LEDSetting", true);
                    ledButton.setChecked(serverLedSetting);
                    appSettings.put("LEDSetting", Boolean.valueOf(serverLedSetting));
                }
                if (responseKind == 12) {
                    final boolean serverLedSetting = dataJson.optBoolean("LEDSetting", true);
                    sirenLedButton.setChecked(serverLedSetting);
                }
                // A successful camera 709 fetch leads to the camera settings fetch. The request is
                // written to babyMonitorSettingsGetRequest or outdoorSettingsGetRequest, depending on the camera type.
                if ((responseKind == 2) && (lastActionCode == 709)) {
                    if (dataJson.has("recordwithSound")) {
                        recordingSoundLayout.setVisibility(View.VISIBLE);
                        final boolean record_with_sound = (dataJson.optInt("recordwithSound", 1) == 1);
                        recordingSoundButton.setChecked(record_with_sound);
                    }
                    this.appController.resetSetupIfNeeded();
                    CameraSettings2 cameraSettings = CameraSettings2.getInstance();
                    final int deviceNo = (Integer) appSettings.get("deviceNo");

                    UiEvent event;
                    if (indoorCamera) {
                        cameraSettings.babyMonitorSettingsGetRequest.put("deviceKind", 2);
                        cameraSettings.babyMonitorSettingsGetRequest.put("deviceNo", deviceNo);
                        event = UiEvent.BABY_MONITOR_SETTING_GET;
                    } else {
                        cameraSettings.outdoorSettingsGetRequest.put("deviceKind", 2);
                        cameraSettings.outdoorSettingsGetRequest.put("deviceNo", deviceNo);
                        event = UiEvent.OUTDOOR_CAMERA_SETTING_GET;
                    }
                    this.appController.selectTab(event);
                }
                if (responseKind == 13) {
                    final boolean serverLedSetting = dataJson.optBoolean("LEDSetting", true);
                    bubLedButton.setChecked(serverLedSetting);
                    return;
                }
            } else if (deviceKind == 2) {
                // A failed camera fetch hides the progress that handleResponse left shown and
                // draws the sensor rows disabled.
                this.appController.hideProgress();
                refreshSensorView();
                motionSensLayout.setEnabled(false);
                temperatureSensLayout.setEnabled(false);
                soundSensLayout.setEnabled(false);
            }

            return;
        }
        // ----------- common jump process end -----------

        resResult = jsondata.getInt("result");
        // Save replies: success goes back and clears the cached response, failure shows the change
        // error.
        if (resResult == 0) {
            this.appController.selectTab(UiEvent.BACK);
            appSettings.setCachedResponse(null);
            return;
        }
        CameraLogger.error("invalid response received:" + resResult);
        request = new TransitionRequest(R.string.error, R.string.setting_error_setting_change, new TransitionParams(R.string.ok));
        appController.showTransition(request);
    }

    /**
     * Draws the camera sensor rows from CameraSettings2: the motion row always, the temperature
     * and sound rows only for indoor cameras.
     */
    private void refreshSensorView() {
        CameraLogger.debug("refreshView");
        final CameraSettings2 cameraSettings = CameraSettings2.getInstance();

        motionSensLayout.setVisibility(View.VISIBLE);

        motionMainText.setText(getString(R.string.motion_detector));

        final int imageDefault, imageSensitivity;
        int pirSensitivity = 5;
        // The image default is 5 when returnHomeIfNeeded() is true and 4 otherwise.
        imageDefault = returnHomeIfNeeded() ? 5 : 4;
        if (indoorCamera) {
            imageSensitivity = cameraSettings.settingsG.optInt("imageSensitivity", imageDefault);
        }
        else {
            // Outdoor cameras read from upsideDown, with PIR sensitivity defaulting to 5.
            imageSensitivity = cameraSettings.upsideDown.optInt("imageSensitivity", imageDefault); // outdoor
            pirSensitivity = cameraSettings.upsideDown.optInt("PIRSensitivity", 5);
        }
        motionSubText.setText(getQualityLabel(imageSensitivity));
        // For outdoor cameras the label becomes advance when PIR is 0 or isQualityIndexMatched
        // rejects the PIR and image pair.
        if (!indoorCamera && (!isQualityIndexMatched(pirSensitivity, imageSensitivity) || (pirSensitivity == 0))) {
            motionSubText.setText(getString(R.string.advance));
        }

        if (indoorCamera) {   // check if device is indoor or outdoor
            CameraLogger.debug("indoor route");

            temperatureSensLayout.setVisibility(View.VISIBLE);

            tempMainText.setText(getString(R.string.setting_temperature_sensor));

            tempSubText.setText(getTemperatureRangeText());

            soundSensLayout.setVisibility(View.VISIBLE);

            soundMainText.setText(getString(R.string.setting_sound_sensor));

            int soundSensitivity = 0;
            try {
                // A null or missing soundSensitivity becomes 4, which no case below matches, so
                // the sound subtitle keeps its previous text; 0 to 3 map to off, low, normal and
                // high.
                if (cameraSettings.settingsG.isNull("soundSensitivity")) {
                    soundSensitivity = 4;
                } else {
                    soundSensitivity = cameraSettings.settingsG.getInt("soundSensitivity");
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            switch (soundSensitivity) {
            case 0:
                soundSubText.setText(getString(R.string.off));
                break;
            case 1:
                soundSubText.setText(getString(R.string.low));
                break;
            case 2:
                soundSubText.setText(getString(R.string.normal));
                break;
            case 3:
                soundSubText.setText(getString(R.string.high));
                break;
            }
        }
    }

    /**
     * Builds the installation-state help content, with the vertical and horizontal labels wrapped
     * in double quotes.
     */
    private void setGarageSensorDialogView(final AlertDialog.Builder builder) {
        final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View numerPickerView = factory.inflate(R.layout.dialog_garage_sensor_position, null);
        final TextView verticalText = (TextView) numerPickerView.findViewById(R.id.vertical_text);
        final TextView horizontalText = (TextView) numerPickerView.findViewById(R.id.horizontal_text);

        final String verticalStr = "\"" + getResources().getString(R.string.setting_garage_vertical) + "\"";
        final String horizontalStr = "\"" + getResources().getString(R.string.setting_garage_horizontal) + "\"";
        verticalText.setText(verticalStr);
        horizontalText.setText(horizontalStr);

        builder.setView(numerPickerView);
    }

    /**
     * Checking the radio runs its listener, which writes the same mountingDirection back.
     */
    private void updateInstallationStateView() {
        showDeviceHeader();
        installationStateGroup.check(mountingDirection == 0 ? R.id.vertical_check : R.id.horizontal_check);
        garageSensLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Item order matches the stored value, so lightSoundSetting is the checked index. Taps change
     * the field at once; cancel or the negative button restore the value held when the dialog
     * opened, and OK sends it as a confirmed 713 request.
     */
    private void showSirenSoundDialog() {
        final Resources res = getResources();
        final CharSequence[] items = { res.getString(R.string.setting_device_siren_light_and_sound),
                res.getString(R.string.setting_device_siren_sound), res.getString(R.string.setting_device_siren_light) };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.setting_device_siren_light_and_sound));
        final int lastLightSound = lightSoundSetting;
        builder.setSingleChoiceItems(items, lightSoundSetting, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                lightSoundSetting = which;
            }
        });

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                sirenConfirmPending = true;
                buildSettingRequest(713);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                lightSoundSetting = lastLightSound;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                lightSoundSetting = lastLightSound;
            }
        });
        builder.show();
    }

    /**
     * Draws the BUB's connected device. Kind 255 shows not assigned with no icon, kind 0 shows the
     * base-unit name with no location, and other kinds show the area unless it is 31. The
     * deviceKind parameter shadows the field.
     */
    public void updateConnectedDeviceView(final int deviceKind, final int deviceAreaNo, String deviceName) {
        if (deviceKind == 255) {
            connectedDeviceLocationText.setVisibility(View.GONE);
            connectedDeviceEditText.setText(getString(R.string.setting_not_assigned));
            connectedDeviceImage.setVisibility(View.INVISIBLE);
            return;
        }

        if (deviceKind == 0) {
            connectedDeviceLocationText.setVisibility(View.GONE);
            deviceName = getString(R.string.base_unit);
        } else {
            if (deviceAreaNo == 31) {
                connectedDeviceLocationText.setVisibility(View.GONE);
            } else {
                connectedDeviceLocationText.setVisibility(View.VISIBLE);
                final String areaName = appSettings.getAreaName(deviceAreaNo);
                connectedDeviceLocationText.setText(areaName + " :");
            }
        }
        connectedDeviceEditText.setText(deviceName);
        connectedDeviceImage.setImageResource(getDeviceIconResId(deviceKind));
        connectedDeviceImage.setVisibility(View.VISIBLE);
    }

    /**
     * Kinds 2, 8 and 12 have their own icons; every other kind, including 0, uses the hub icon.
     */
    private int getDeviceIconResId(final int deviceKind) {

        int resId;

        switch (deviceKind) {
        case 2:
            resId = R.drawable.top_camera;
            break;
        case 8:
            resId = R.drawable.sal_akp;
            break;
        case 12:
            resId = R.drawable.sal_siren;
            break;
        default:
            resId = R.drawable.sal_motherhub;
            break;
        }

        return resId;
    }

    /**
     * Maps each motion-light value to its label; a value outside the known range leaves that label
     * unchanged.
     */
    private void updateMotionLightView() {
        showDeviceHeader();

        switch (illuminanceSensor) {
        case 1:
            illuminanceSensorValueText.setText(R.string.setting_gloomy);
            break;
        case 2:
            illuminanceSensorValueText.setText(R.string.normal);
            break;
        case 3:
            illuminanceSensorValueText.setText(R.string.setting_bright);
            break;
        default:
            break;
        }

        switch (lightingPattern) {
        case 1:
            lightingPatternValueText.setText(R.string.setting_continuous);
            break;
        case 2:
            lightingPatternValueText.setText(R.string.setting_flash);
            break;
        default:
            break;
        }

        switch (motionSensitivity) {
        case 1:
            motionSensitivityValueText.setText(R.string.ultra_low);
            break;
        case 2:
            motionSensitivityValueText.setText(R.string.low);
            break;
        case 3:
            motionSensitivityValueText.setText(R.string.normal);
            break;
        case 4:
            motionSensitivityValueText.setText(R.string.high);
            break;
        default:
            break;
        }

        switch (brightness) {
        case 1:
            lightBrightnessValueText.setText(R.string.setting_gloomy);
            break;
        case 2:
            lightBrightnessValueText.setText(R.string.setting_middle);
            break;
        case 3:
            lightBrightnessValueText.setText(R.string.setting_bright);
            break;
        default:
            break;
        }

        // Minutes appear only when above zero: 1 min 30 s shows 1, the minute unit, 30 and the
        // second unit, while 0 min 20 s shows only the seconds.
        StringBuilder lightingDuration = new StringBuilder();
        if (lightingDurationMin > 0) {
            lightingDuration.append(lightingDurationMin);
            lightingDuration.append(getResources().getString(R.string.setting_min));
        }
        lightingDuration.append(lightingDurationSec);
        lightingDuration.append(getResources().getString(R.string.setting_sec));

        lightingDurationValueText.setText(lightingDuration.toString());

        motionLightSensLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws every smart-switch row from the fields; used after the 731 fetch, after single-value
     * saves and on resume.
     */
    private void updateSmartSwitchView() {
        showDeviceHeader();

        // Kind 21 has no dimmer rows, so they are hidden; kind 20 shows them.
        if (this.deviceKind == 21) {
            dimmerSettingLayout.setVisibility(View.GONE);
        } else {
            dimmerSettingLayout.setVisibility(View.VISIBLE);
        }

        switch (switchMode) {
        case 0:
            switchModeText.setText(R.string.mode_manual);
            break;
        case 1:
            switchModeText.setText(R.string.mode_occupancy);
            break;
        case 2:
            switchModeText.setText(R.string.mode_vacancy);
            break;
        case 3:
            switchModeText.setText(R.string.mode_custom);
            break;
        default:
            break;
        }

        // Parts at zero are left out: 15 min 0 s shows 15 and the minute unit with a trailing
        // space, and 0 min 0 s gives empty text.
        StringBuilder offDelayValue = new StringBuilder();
        if (offDelayMinutes > 0) {
            offDelayValue.append(offDelayMinutes);
            offDelayValue.append(getResources().getString(R.string.setting_min));
            offDelayValue.append(" ");
        }
        if (offDelaySeconds > 0) {
            offDelayValue.append(offDelaySeconds);
            offDelayValue.append(getResources().getString(R.string.setting_sec));
        }

        switchOffDelayText.setText(offDelayValue.toString());

        switch (switchMotionSensitivity) {
        case 1:
            switchMotionSensitivityText.setText(R.string.ultra_low);
            break;
        case 2:
            switchMotionSensitivityText.setText(R.string.low);
            break;
        case 3:
            switchMotionSensitivityText.setText(R.string.normal);
            break;
        case 4:
            switchMotionSensitivityText.setText(R.string.high);
            break;
        default:
            break;
        }

        // The same builder is cleared and reused for the IR timer, which is always shown in
        // seconds.
        offDelayValue.setLength(0);
        offDelayValue.append(irSensorTimer);
        offDelayValue.append(getResources().getString(R.string.setting_sec));
        switchIrSensorText.setText(offDelayValue.toString());

        switch (switchIlluminanceSensor) {
        case 1:
            switchIlluminanceSensorText.setText(R.string.ultra_dim);
            break;
        case 2:
            switchIlluminanceSensorText.setText(R.string.setting_gloomy);
            break;
        case 3:
            switchIlluminanceSensorText.setText(R.string.normal);
            break;
        case 4:
            switchIlluminanceSensorText.setText(R.string.setting_bright);
            break;
        default:
            break;
        }

        if (dimmerBrightness == 241) {
            dimmerBrightnessText.setText(R.string.last_time);
        } else {
            dimmerBrightnessText.setText(String.valueOf(dimmerBrightness));
        }

        switch (lightBulbType) {
        case 0:
            lightBulbTypeText.setText(R.string.type_incandescent);
            break;
        case 1:
            lightBulbTypeText.setText(R.string.type_dimmable_cfl);
            break;
        case 2:
            lightBulbTypeText.setText(R.string.type_dimmable_led);
            break;
        default:
            break;
        }

        // Setting the toggle runs its listener, which writes the same statusLed value back.
        statusLedButton.setChecked(this.statusLed == 1);

        smartSwitchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the two-column picker for the lighting duration and stores both pickers in fields for
     * applyTransitionParams.
     */
    private void setLightingDurationDialogView(final AlertDialog.Builder builder) {
        final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View motionLightNumPickerView = factory.inflate(R.layout.dialog_number_picker_motion_light_minute, null);
        lightingDurationMinPicker = (NumberPicker) motionLightNumPickerView.findViewById(R.id.light_duration_min);
        lightingDurationSecPicker = (NumberPicker) motionLightNumPickerView.findViewById(R.id.light_duration_sec);

        lightingDurationMinPicker.setMaxValue(3);
        lightingDurationMinPicker.setMinValue(0);
        lightingDurationMinPicker.setValue(lightingDurationMin);
        lightingDurationMinPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                // At 3 minutes the seconds are forced to 0 and locked, so the longest duration is
                // 3 min 0 s; the negative button stored by onDialogShown is enabled at that point.
                if (newVal == 3) {
                    lightingDurationSecPicker.setValue(0);
                    lightingDurationSecPicker.setEnabled(false);
                    lightingDurationDialogButton.setEnabled(true);
                } else {
                    lightingDurationSecPicker.setEnabled(true);
                }
            }
        });

        // Twelve labels from 0 to 55 in steps of 5; the picker index times 5 is the seconds value.
        final String[] displayedValues = new String[] { "0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50",
                "55" };
        lightingDurationSecPicker.setDisplayedValues(displayedValues);
        if (lightingDurationMin == 3) {
            lightingDurationSecPicker.setEnabled(false);
        }
        lightingDurationSecPicker.setMinValue(0);
        lightingDurationSecPicker.setMaxValue(displayedValues.length - 1);
        // Seconds map to an index by integer division: 20 gives 4, and an unaligned 23 would also
        // give 4.
        lightingDurationSecPicker.setValue(lightingDurationSec / 5);

        builder.setView(motionLightNumPickerView);
    }


    /**
     * Wires the test dialog's play button by the kind in appSettings: kind 12 runs the siren
     * remotely with requests 711 and 712, kind 11 plays a sound locally through SoundPool. Each
     * tap toggles between start and stop using soundTestPlaying.
     */
    private void setSoundTestDialogView(final int id, final AlertDialog.Builder builder) {
        final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertSoundTestView = factory.inflate(R.layout.dialog_alert_test_play, null);
        final int selectedKind = (Integer) appSettings.get("deviceKind");
        this.soundTestPlayButton = (Button) alertSoundTestView.findViewById(R.id.sound_test_play_button);
        if (selectedKind == 12) {
            soundTestPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!soundTestPlaying) {
                        // Marked playing before the request goes out, so a second tap sends a
                        // stop; a failed reply resets it through showSoundPlayAlert.
                        soundTestPlaying = true;
                        buildSettingRequest(RING_CHECK_INDEX);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e1) { e1.printStackTrace(); }

                        // The stop runnable is created here and scheduled only when the 711 reply
                        // succeeds.
                        stopSoundRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                stopTestSound();
                            }
                        };
                        soundTestPlayButton.setText(R.string.stop);
                    } else {
                        buildSettingRequest(STOP_CHECK_INDEX);
                    }
                }
            });
        }

        if (selectedKind == 11) {
            // The glass test shows an extra message line.
            alertSoundTestView.findViewById(R.id.glass_test_message).setVisibility(View.VISIBLE);
            soundTestPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!soundTestPlaying) {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        savedStreamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // One stream on the music stream type, matching the volume control set in
                        // onDialogShown.
                        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                                // Plays only when loading succeeded with status 0, after a 500 ms
                                // pause, and then marks the test playing.
                                if (status == 0) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) { e.printStackTrace(); }
                                    playTestSound();
                                    soundTestPlaying = true;
                                }
                            }
                        });

                        // Releases the pool and resets the button after 3000 ms unless the user
                        // stops first.
                        stopSoundRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (soundPool != null) {
                                    releaseSoundPool();
                                    soundTestPlayButton.setText(R.string.play);
                                }
                            }
                        };

                        handler3.postDelayed(stopSoundRunnable, 3000);
                        soundTestPlayButton.setText(R.string.stop);
                    } else {
                        // A second tap releases the pool early, which also removes the pending
                        // stop.
                        releaseSoundPool();
                        soundTestPlayButton.setText(R.string.play);
                        soundTestPlaying = false;
                    }
                }
            });
        }

        builder.setView(alertSoundTestView);
    }

    /**
     * Plays the loaded sample once at normal rate, using the saved stream volume for both
     * channels, and only in normal ringer mode; silent or vibrate modes play nothing.
     */
    private void playTestSound() {
        getApplicationContext();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        CameraLogger.info("RingerMode:" + am.getRingerMode());
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundPool.play(soundResId, savedStreamVolume, savedStreamVolume, 0, 0, 1.0F);
        }
    }

    /**
     * Ends a glass test: clears the playing flag, drops the scheduled stop and releases the pool,
     * which must exist by then.
     */
    private void releaseSoundPool() {
        soundTestPlaying = false;
        if (handler3 != null) {
            handler3.removeCallbacks(stopSoundRunnable);
        }
        soundPool.release();
    }

    /**
     * Resets the siren test state and button; the runnable is dropped so the next play creates a
     * new one.
     */
    private void stopTestSound() {
        soundTestPlaying = false;
        soundTestPlayButton.setText(R.string.play);
        if (handler3 != null) {
            handler3.removeCallbacks(stopSoundRunnable);
        }
        stopSoundRunnable = null;
    }

    /**
     * Resets the test and shows a short toast at the screen centre, offset 50 pixels down.
     */
    private void showSoundPlayAlert() {
        stopTestSound();
        final Toast toast = Toast.makeText(this, R.string.setting_sound_play_alert, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }

    /**
     * Builds the minute and second pickers for the off delay and stores both in the shared fields
     * read by applyTransitionParams.
     */
    private void setOffDelayDialogView(final AlertDialog.Builder builder) {
        final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View numerPickerView = factory.inflate(R.layout.dialog_number_picker, null);
        minutePicker = (NumberPicker) numerPickerView.findViewById(R.id.number_picker_min);
        secondPicker = (NumberPicker) numerPickerView.findViewById(R.id.number_picker_sec);

        minutePicker.setMaxValue(30);
        minutePicker.setMinValue(0);
        minutePicker.setValue(offDelayMinutes);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                // At 30 minutes the seconds are forced to 0 and locked, giving a 30 min 0 s
                // maximum.
                if (newVal == 30) {
                    secondPicker.setValue(0);
                    secondPicker.setEnabled(false);
                } else {
                    secondPicker.setEnabled(true);
                }
            }
        });

        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        secondPicker.setValue(offDelaySeconds);
        // An opening value of 30 minutes locks the seconds at once, since the change listener
        // fires only on later changes.
        if (offDelayMinutes == 30) {
            secondPicker.setEnabled(false);
        }

        builder.setView(numerPickerView);
    }

    /**
     * Reuses the number-picker layout with the minute column and its unit hidden, leaving one
     * picker ranging over 5 to 60 seconds.
     */
    private void setIrSensorDialogView(final AlertDialog.Builder builder) {
        final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View numerPickerView = factory.inflate(R.layout.dialog_number_picker, null);
        final NumberPicker minutePicker1 = (NumberPicker) numerPickerView.findViewById(R.id.number_picker_min);
        final TextView unitMin = (TextView) numerPickerView.findViewById(R.id.number_picker_min_text);
        secondPicker = (NumberPicker) numerPickerView.findViewById(R.id.number_picker_sec);

        minutePicker1.setVisibility(View.GONE);
        unitMin.setVisibility(View.GONE);

        secondPicker.setMaxValue(60);
        secondPicker.setMinValue(5);
        secondPicker.setValue(irSensorTimer);

        builder.setView(numerPickerView);
    }

    /**
     * Shows dimmer levels 7 down to 1 followed by last time, and records the last index in
     * dimmerMaxIndex for the OK path.
     */
    private void setDimmerBrightnessDialogView(final AlertDialog.Builder builder) {
        final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View numerPickerView = factory.inflate(R.layout.dialog_number_picker, null);
        final NumberPicker minutePicker1 = (NumberPicker) numerPickerView.findViewById(R.id.number_picker_min);
        final TextView unitMin = (TextView) numerPickerView.findViewById(R.id.number_picker_min_text);
        final TextView unitSec = (TextView) numerPickerView.findViewById(R.id.number_picker_sec_text);
        secondPicker = (NumberPicker) numerPickerView.findViewById(R.id.number_picker_sec);

        minutePicker1.setVisibility(View.GONE);
        unitMin.setVisibility(View.GONE);
        unitSec.setVisibility(View.GONE);

        final String[] displayedValues = new String[] { "7", "6", "5", "4", "3", "2", "1", getString(R.string.last_time) };
        dimmerMaxIndex = displayedValues.length - 1;
        secondPicker.setDisplayedValues(displayedValues);
        secondPicker.setMaxValue(dimmerMaxIndex);
        secondPicker.setMinValue(0);
        int index = dimmerMaxIndex;
        // The loop skips the last label, which is not a number; 241 or a value not found keeps the
        // last-time index, while dimmerBrightness 3 selects index 4.
        for (int i = 0; i < displayedValues.length - 1; i++) {
            if (Integer.parseInt(displayedValues[i]) == dimmerBrightness) {
                index = i;
                break;
            }
        }
        secondPicker.setValue(index);

        builder.setView(numerPickerView);
    }

    /**
     * Motion-light illuminance dialog listing bright, normal and gloomy, the reverse of stored
     * values 3, 2 and 1. Taps change the field at once; cancel restores the opening value and OK
     * sends a 727 request with only this key.
     */
    private void showIlluminanceSensorDialog() {
        final Resources res = getResources();
        final CharSequence[] items = { res.getString(R.string.setting_bright),
                res.getString(R.string.normal), res.getString(R.string.setting_gloomy) };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int checkedItem = 0;
        // 1 checks index 2 and 2 checks index 1; 3 or any other value keeps index 0.
        switch (illuminanceSensor) {
        case 1:
            checkedItem = 2;
            break;
        case 2:
            checkedItem = 1;
            break;
        default:
            break;
        }
        builder.setTitle(res.getString(R.string.setting_illuminance_sensor));
        final int lastIlluminanceSensitivity = illuminanceSensor;
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                case 0:
                    illuminanceSensor = 3;
                    break;
                case 1:
                    illuminanceSensor = 2;
                    break;
                case 2:
                    illuminanceSensor = 1;
                    break;
                default:
                    return;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                updateKind = ILLUMINACE_SENSOR;
                buildSettingRequest(727);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                illuminanceSensor = lastIlluminanceSensitivity;
            }
        });
        builder.show();
    }

    /**
     * Flash comes first as value 2 and continuous second as value 1; only value 1 moves the check
     * off index 0. Taps edit live, cancel restores and OK sends request 727.
     */
    private void showLightingPatternDialog() {
        final Resources res = getResources();
        final CharSequence[] items = { res.getString(R.string.setting_flash), res.getString(R.string.setting_continuous) };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.setting_lighting_pattern));
        final int lastLightingPattern = lightingPattern;
        int checkedItem = 0;
        switch (lightingPattern) {
            case 1:
                checkedItem = 1;
                break;
            default:
                break;
        }
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                case 0:
                    lightingPattern = 2;
                    break;
                case 1:
                    lightingPattern = 1;
                    break;
                default:
                    return;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                updateKind = LIGHTING_PATTERN;
                buildSettingRequest(727);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                lightingPattern = lastLightingPattern;
            }
        });
        builder.show();
    }

    /**
     * Lists high to ultra low, the reverse of values 4 to 1; value 4 or an unknown value checks
     * index 0. Taps edit live, cancel restores and OK sends request 727.
     */
    private void showMotionSensitivityDialog() {
        final Resources res = getResources();
        final CharSequence[] items = { res.getString(R.string.high), res.getString(R.string.normal),
                res.getString(R.string.low), res.getString(R.string.ultra_low) };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.motion_detector));
        final int lastMotionSensitivity = motionSensitivity;
        int checkedItem = 0;
        switch (motionSensitivity) {
            case 1:
                checkedItem = 3;
                break;
            case 2:
                checkedItem = 2;
                break;
            case 3:
                checkedItem = 1;
                break;
            default:
            break;
        }
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                case 0:
                    motionSensitivity = 4;
                    break;
                case 1:
                    motionSensitivity = 3;
                    break;
                case 2:
                    motionSensitivity = 2;
                    break;
                case 3:
                    motionSensitivity = 1;
                    break;
                default:
                    return;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                updateKind = MOTION_SENSITIVY;
                buildSettingRequest(727);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                motionSensitivity = lastMotionSensitivity;
            }
        });
        builder.show();
    }

    /**
     * Bright, middle and gloomy map to 3, 2 and 1; 3 or an unknown value checks the first item.
     * Taps edit live, cancel restores and OK sends request 727.
     */
    private void showLightBrightnessDialog() {
        final Resources res = getResources();
        final CharSequence[] items = { res.getString(R.string.setting_bright), res.getString(R.string.setting_middle),
                res.getString(R.string.setting_gloomy) };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int checkedItem = 0;
        switch (brightness) {
            case 1:
                checkedItem = 2;
                break;
            case 2:
                checkedItem = 1;
                break;
            default:
                break;
        }
        builder.setTitle(res.getString(R.string.setting_light_brightness));
        final int lastBrightness = brightness;
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                case 0:
                    brightness = 3;
                    break;
                case 1:
                    brightness = 2;
                    break;
                case 2:
                    brightness = 1;
                    break;
                default:
                    return;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                updateKind = LIGHT_BRIGHTNESS;
                buildSettingRequest(727);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                brightness = lastBrightness;
            }
        });
        builder.show();
    }

    /**
     * No button is set here. OK comes from the base-class dialog and reaches applyTransitionParams.
     * The value is saved first so that a cancel can restore it.
     */
    private void setMotionSensitivityDialogView(final AlertDialog.Builder builder) {
        final Resources res = getResources();
        // Same order as the motion-light dialog: index 0 high is 4 and index 3 ultra low is 1; 4
        // or an unknown value checks index 0.
        final CharSequence[] items = { res.getString(R.string.high), res.getString(R.string.normal),
                res.getString(R.string.low), res.getString(R.string.ultra_low) };
        int checkedItem = 0;

        savedMotionSensitivity = switchMotionSensitivity;
        switch (switchMotionSensitivity) {
        case 1:
            checkedItem = 3;
            break;
        case 2:
            checkedItem = 2;
            break;
        case 3:
            checkedItem = 1;
            break;
        default:
            break;
        }
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                case 0:
                    switchMotionSensitivity = 4;
                    break;
                case 1:
                    switchMotionSensitivity = 3;
                    break;
                case 2:
                    switchMotionSensitivity = 2;
                    break;
                case 3:
                    switchMotionSensitivity = 1;
                    break;
                default:
                    return;
                }
            }
        });
    }

    /**
     * Adds ultra dim as a fourth step, so indices 0 to 3 map to values 4 down to 1. The value is
     * saved before the listener can change it, so onDialogCanceled can restore it.
     */
    private void setIlluminanceDialogView(final AlertDialog.Builder builder) {
        final Resources res = getResources();
        final CharSequence[] items = { res.getString(R.string.setting_bright),
                res.getString(R.string.normal), res.getString(R.string.setting_gloomy),
                res.getString(R.string.ultra_dim) };
        int checkedItem = 0;
        // 4 or an unknown value checks index 0.
        switch (switchIlluminanceSensor) {
            case 1:
                checkedItem = 3;
                break;
            case 2:
                checkedItem = 2;
                break;
            case 3:
                checkedItem = 1;
                break;
            default:
                break;
        }
        savedIlluminanceSensor = switchIlluminanceSensor;
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                case 0:
                    switchIlluminanceSensor = 4;
                    break;
                case 1:
                    switchIlluminanceSensor = 3;
                    break;
                case 2:
                    switchIlluminanceSensor = 2;
                    break;
                case 3:
                    switchIlluminanceSensor = 1;
                    break;
                default:
                    return;
                }
            }
        });
    }

    /**
     * Item index equals the stored bulb type, so no mapping is needed; the saved copy lets a
     * cancel restore it.
     */
    private void setLightBulbDialogView(final AlertDialog.Builder builder) {
        final Resources res = getResources();
        final CharSequence[] items = { res.getString(R.string.type_incandescent),
                res.getString(R.string.type_dimmable_cfl), res.getString(R.string.type_dimmable_led) };
        savedLightBulbType = lightBulbType;
        builder.setSingleChoiceItems(items, lightBulbType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                lightBulbType = which;
            }
        });
    }
}
