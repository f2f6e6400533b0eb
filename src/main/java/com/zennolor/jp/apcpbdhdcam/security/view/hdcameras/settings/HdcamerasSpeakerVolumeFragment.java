/*
 * Shows sliders for a camera's talk volume, warning volume, shutter notification volume and
 * microphone sensitivity, filled from settings that settingsStore caches for the in-use access
 * point and current camera. onViewCreated binds the views, reads that cache and calls
 * isProcessing, which copies the cached values into the bars and labels. onStringIntChanged
 * replaces the cache when a change matches the current access point and camera. Releasing a slider
 * records which one in the static selector, and handleRemoteLoginFailure sends the value as
 * request 30401 under that slider's JSON key. Replies for 30401 close the progress dialog, and
 * non-zero results go to checkResponse.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CounterHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setting menu, camera/speaker/microphone/mic level.<br>
 */
public class HdcamerasSpeakerVolumeFragment extends BaseSettingFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Index of the seek bar last released: 0 talk, 1 warning, 2 shutter, 3 microphone.
     * selectSeekBar writes it and handleRemoteLoginFailure reads it. Being static, it is shared by
     * every instance and replaced each time newInstance runs.
     */
    private static CounterHolder selector;
    private TextView talkVolumeValue;
    private TextView warningVolumeValue;
    private TextView shutterVolumeValue;
    private TextView micSensitivityValue;

    private SeekBar talkVolumeBar;
    private SeekBar warningVolumeBar;
    private SeekBar shutterVolumeBar;
    private SeekBar micSensitivityBar;

    /**
     * Current camera's settings, holding SpeakerVolume, shutter and mic sections. While it is
     * null, every getter asks viewController for an error dialog and yields 0.
     */
    private JSONObject cacheData;

    public static HdcamerasSpeakerVolumeFragment newInstance() {
        Bundle args = new Bundle();

        HdcamerasSpeakerVolumeFragment fragment = new HdcamerasSpeakerVolumeFragment();
        // selector starts null, so newInstance must have run at least once before selectSeekBar or
        // handleRemoteLoginFailure is called.
        selector = new CounterHolder();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bars and labels are filled from the same getters. With no cache all volumes show 0 and the
     * mic label reads low.
     */
    private void isProcessing() {
        talkVolumeBar.setProgress(getSpeakerVolume("cameraVolume"));
        warningVolumeBar.setProgress(getSpeakerVolume("warningVolume"));
        shutterVolumeBar.setProgress(getShutterSoundVolume());
        micSensitivityBar.setProgress(getMicSensitivity());

        talkVolumeValue.setText(String.valueOf(getSpeakerVolume("cameraVolume")));
        warningVolumeValue.setText(String.valueOf(getSpeakerVolume("warningVolume")));
        shutterVolumeValue.setText(String.valueOf(getShutterSoundVolume()));

        // Any value above 1 shows high, which covers the 0 to 2 range of the mic bar.
        switch (getMicSensitivity()) {
            case 0:
                micSensitivityValue.setText(R.string.hdcameras_low);
                break;
            case 1:
                micSensitivityValue.setText(R.string.hdcameras_normal);
                break;
            default:
                micSensitivityValue.setText(R.string.hdcameras_high);
                break;
        }
    }

    /**
     * Reads shutter.soundVolume. A missing section or key is logged and leaves 0.
     */
    private int getShutterSoundVolume() {
        int volume = 0;

        // load from cached data
        if (cacheData != null) {
            try {
                JSONObject shutter = cacheData.getJSONObject("shutter");
                volume = shutter.getInt("soundVolume");
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }

        } else {
            viewController.showCommonErrorDialog(1, "no cache data");
        }

        return volume;
    }

    private int getMicSensitivity() {
        int inputLevel = 0;

        if (cacheData != null) {
            try {
                JSONObject mic = cacheData.getJSONObject("mic");
                // optInt gives 0 for a missing key, but a missing mic section throws, is logged,
                // and also leaves 0.
                inputLevel = mic.optInt("micSensitivity");
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }

            // Clamps the level to 0 through 2: any value other than 0 or 1 becomes 2, negatives
            // included, so 5 and -1 both give 2.
            switch (inputLevel) {
                case 0:
                    return 0;

                case 1:
                    return 1;
                default:
                    return 2;
            }

        } else {
            viewController.showCommonErrorDialog(1, "no cache data");
        }

        // Reached only when there is no cache, giving 0 after the error dialog.
        return inputLevel;
    }

    /**
     * Builds {SpeakerVolume:{volumeType:value}, cameraNo:n}. For example, 4 on the talk bar gives
     * {SpeakerVolume:{cameraVolume:4}, cameraNo:current}, sent as request 30401 with no wait
     * dialog.
     */
    private void sendSpeakerVolume(int value, String volumeType) {
        JSONObject json = new JSONObject();
        JSONObject speakerVolume = new JSONObject();
        try {
            json.put(volumeType, value);

            speakerVolume.put("SpeakerVolume", json);
            // add cameraNo
            speakerVolume.put("cameraNo", settingsStore.getCurrentCameraNo());

            int requestCode = 30401;
            sendRequest(requestCode, speakerVolume);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    // remember which seek bar was changed
    private void selectSeekBar(SeekBar seekBar) {
        // View.equals is identity here. Any bar other than the first three, including the mic bar,
        // is recorded as 3.
        if (seekBar.equals(talkVolumeBar)) {
            selector.setValue(0);
        } else if (seekBar.equals(warningVolumeBar)) {
            selector.setValue(1);
        } else if (seekBar.equals(shutterVolumeBar)) {
            selector.setValue(2);
        } else {
            selector.setValue(3);
        }
    }

    private void bindViews(View view) {

        // Each row reuses the same child ids, so every later lookup is scoped to its own row view.
        View talkVolumeItem = view.findViewById(R.id.itemTalkVolume);
        View warningVolumeItem = view.findViewById(R.id.itemWarningVolume);
        View shutterVolumeItem = view.findViewById(R.id.itemShutterOpeningClosingNotificationVolume);
        View micSensitivityItem = view.findViewById(R.id.itemMicrophoneSensitivity);

        View divider_below_warning = view.findViewById(R.id.line_below_warning);
        View divider_below_shutter = view.findViewById(R.id.last_line_speaker);

        // set title
        ((TextView) talkVolumeItem.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_talk_volume);
        ((TextView) warningVolumeItem.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_warning_volume);
        ((TextView) shutterVolumeItem.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_shutter_opening_closing_notification_volume);
        ((TextView) micSensitivityItem.findViewById(R.id.itemSettings)).setText(R.string.hdcameras_microphone_sensitivity);

        // get seek bar on the row
        talkVolumeBar = (SeekBar) talkVolumeItem.findViewById(R.id.speaker_slider);
        warningVolumeBar = (SeekBar) warningVolumeItem.findViewById(R.id.speaker_slider);
        shutterVolumeBar = (SeekBar) shutterVolumeItem.findViewById(R.id.speaker_slider);
        micSensitivityBar = (SeekBar) micSensitivityItem.findViewById(R.id.speaker_slider);

        // Volume bars run from 0 to 6 and the mic bar from 0 to 2, one step per mic label.
        talkVolumeBar.setMax(6);
        warningVolumeBar.setMax(6);
        shutterVolumeBar.setMax(6);
        micSensitivityBar.setMax(2);

        // register on seek bar change listener
        talkVolumeBar.setOnSeekBarChangeListener(this);
        warningVolumeBar.setOnSeekBarChangeListener(this);
        shutterVolumeBar.setOnSeekBarChangeListener(this);
        micSensitivityBar.setOnSeekBarChangeListener(this);

        // get volume value view
        talkVolumeValue = (TextView) talkVolumeItem.findViewById(R.id.speaker_value);
        warningVolumeValue = (TextView) warningVolumeItem.findViewById(R.id.speaker_value);
        shutterVolumeValue = (TextView) shutterVolumeItem.findViewById(R.id.speaker_value);
        micSensitivityValue = (TextView) micSensitivityItem.findViewById(R.id.speaker_value);

        // hide the shutter and microphone rows, their seek bars and dividers by default
        shutterVolumeItem.setVisibility(View.GONE);
        micSensitivityItem.setVisibility(View.GONE);
        divider_below_shutter.setVisibility(View.GONE);
        divider_below_warning.setVisibility(View.GONE);
        shutterVolumeBar.setVisibility(View.GONE);
        micSensitivityBar.setVisibility(View.GONE);

        // hide the warning volume row when it is not available
        if (CameraSettings.getInstance().isVolumeLimitedModel() || CameraSettings.getInstance().isWarningVolumeHidden()) {
            warningVolumeItem.setVisibility(View.GONE);
            warningVolumeBar.setVisibility(View.GONE);
            divider_below_warning.setVisibility(View.GONE);
        }

        // show the microphone row and, if available, the shutter row
        if (CameraSettings.getInstance().isMicSettingSupported()) {
            if (CameraSettings.getInstance().isVolumeLimitedModel()) {
                shutterVolumeItem.setVisibility(View.GONE);
                shutterVolumeBar.setVisibility(View.GONE);

                divider_below_shutter.setVisibility(View.GONE);
            } else {
                shutterVolumeItem.setVisibility(View.VISIBLE);
                shutterVolumeBar.setVisibility(View.VISIBLE);

                divider_below_shutter.setVisibility(View.VISIBLE);
            }

            micSensitivityItem.setVisibility(View.VISIBLE);
            divider_below_warning.setVisibility(View.VISIBLE);

            shutterVolumeBar.setOnSeekBarChangeListener(this);
            micSensitivityBar.setVisibility(View.VISIBLE);
            micSensitivityBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
    }

    // get response message from server
    @Override
    public void onWebSocketResult(WebSocketMessage msg, int requestCode) {
        // Only code 30401 is handled. A second argument of 0 is logged as success, and any other
        // value goes to checkResponse.
        if (msg.getRequestCode() == 30401) {

            // close progress dialog
            dismissProgressDialog();

            if (requestCode == 0) {
                CameraLogger.logTrace("HdcamerasNetworkInterface.RESULT_SUCCESS.");

            } else {
                checkResponse(msg);
            }
        } else {
            CameraLogger.logTrace("Invalid case.");
        }
    }

    @Override
    protected void onStringIntChanged(String vianaId, int cameraNo) {
        super.onStringIntChanged(vianaId, cameraNo);

        String cVianaId = settingsStore.getInUseVianaId();
        int cCameraNo = settingsStore.getCurrentCameraNo();

        // Only a change for the in-use access point and current camera replaces cacheData. The
        // bars are not redrawn here.
        if (TextUtils.equals(cVianaId, vianaId) && cCameraNo == cameraNo) {
            cacheData = settingsStore.getCacheData(vianaId, cameraNo);
        }
    }

    /**
     * Routes the released slider's value by the stored index. 0 and 1 send cameraVolume or
     * warningVolume through sendSpeakerVolume, 2 calls sendShutterVolume and 3 calls
     * sendMicSensitivity. Any other index falls back to cameraVolume.
     */
    public void handleRemoteLoginFailure(int value) {
        String volumeType = "cameraVolume";
        int selected = selector.getValue();

        switch (selected) {
            case 0:
                volumeType = "cameraVolume";
                break;

            case 1:
                volumeType = "warningVolume";
                break;

            case 2:
                sendShutterVolume(value);
                return;

            case 3:
                sendMicSensitivity(value);
                return;

            default:
                break;
        }

        sendSpeakerVolume(value, volumeType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_setting_speaker_volume, container, false);
        // Views are bound later, in onViewCreated, after this returns.
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_SPEAKER_VOLUME);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Labels follow the bar on every change, including programmatic setProgress. Sending waits
        // for onStopTrackingTouch.
        updateValueText(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        updateValueText(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateValueText(seekBar);

        // The bar must be recorded before sending, because handleRemoteLoginFailure picks the JSON
        // key from selector.
        selectSeekBar(seekBar);

        // send the selected value
        int number = seekBar.getProgress();
        handleRemoteLoginFailure(number);
    }

    private void updateValueText(SeekBar seekBar) {
        // Mic levels map to text: 0 is low, 1 is normal and anything else is high.
        if (seekBar.equals(micSensitivityBar)) {
            if (seekBar.getProgress() == 0) {
                micSensitivityValue.setText(R.string.hdcameras_low);
            } else if (seekBar.getProgress() == 1) {
                micSensitivityValue.setText(R.string.hdcameras_normal);
            } else {
                micSensitivityValue.setText(R.string.hdcameras_high);
            }
        } else if (seekBar.equals(talkVolumeBar) || seekBar.equals(warningVolumeBar) || seekBar.equals(shutterVolumeBar)) {
            TextView valueText = getValueView(seekBar);
            if (valueText != null) {
                valueText.setText(String.valueOf(seekBar.getProgress()));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        /// setup speaker volumes
        cacheData = settingsStore.getCacheData(settingsStore.getInUseVianaId(), settingsStore.getCurrentCameraNo());

        // show dialog
        if (cacheData == null) {
            // Without a cache a wait dialog is shown, yet isProcessing still runs, so the getters
            // request error dialogs and the bars show 0.
            showPleaseWait();
        }

        isProcessing();
    }

    /**
     * Compares by reference and returns null for any view that is none of the four bars.
     */
    private TextView getValueView(SeekBar seekBar) {
        if (seekBar == talkVolumeBar) {
            return talkVolumeValue;
        } else if (seekBar == shutterVolumeBar) {
            return shutterVolumeValue;
        } else if (seekBar == warningVolumeBar) {
            return warningVolumeValue;
        } else if (seekBar == micSensitivityBar) {
            return micSensitivityValue;
        }
        return null;
    }

    /**
     * Builds {shutter:{soundVolume:value}, cameraNo:n} under request 30401. Unlike the mic path,
     * it shows no wait dialog.
     */
    private void sendShutterVolume(int value) {
        JSONObject json = new JSONObject();
        JSONObject shutterJson = new JSONObject();

        try {
            json.put("soundVolume", value);

            shutterJson.put("shutter", json);
            // add cameraNo
            shutterJson.put("cameraNo", settingsStore.getCurrentCameraNo());

            int requestCode = 30401;
            sendRequest(requestCode, shutterJson);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Same shape under mic.micSensitivity, but it also shows a wait dialog after sending. The
     * 30401 reply dismisses that dialog as a progress dialog.
     */
    private void sendMicSensitivity(int value) {
        JSONObject json = new JSONObject();
        JSONObject micJson = new JSONObject();
        try {
            json.put("micSensitivity", value);

            micJson.put("mic", json);

            // add cameraNo
            micJson.put("cameraNo", settingsStore.getCurrentCameraNo());

            int requestCode = 30401;
            sendRequest(requestCode, micJson);

            // open dialog
            showPleaseWait();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * key selects cameraVolume or warningVolume inside SpeakerVolume. Missing data is logged and
     * yields 0.
     */
    private int getSpeakerVolume(String key) {
        int volume = 0;

        // load from cached data
        if (cacheData != null) {
            try {
                JSONObject talkVolume = cacheData.getJSONObject("SpeakerVolume");
                volume = talkVolume.getInt(key);
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }

        } else {
            viewController.showCommonErrorDialog(1, "no cache data");
        }

        return volume;
    }
}
