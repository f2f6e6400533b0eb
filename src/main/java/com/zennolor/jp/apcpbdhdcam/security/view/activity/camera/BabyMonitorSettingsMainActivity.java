/*
 * Shows the baby monitor settings list for one device, built from the device's settings held as
 * JSON in deviceState.G. onCreate and onResume call onCaptureFinished, which rebuilds every row
 * from the current JSON values: motion sensitivity, image area, brightness, temperature range,
 * sound sensitivity and, when the device reports it, a recording-with-sound toggle. Row taps go to
 * onItemClick, which either opens another settings screen through appController or opens the
 * sensitivity dialog. A dialog choice comes back through onClick, which writes the new value into
 * deviceState.G, shows dialog 1 and sends a keep-settings event.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BabyMonitorSettingsMainActivity extends CameraBaseActivity  implements AdapterView.OnItemClickListener {


    private ListView listView = null;
    /**
     * Replaced with a new instance on every onCaptureFinished call, so it always holds the list
     * built last.
     */
    CameraSettingsAdapter adapter;
    /**
     * The same ids are passed to setId on each row and compared against the row id in onItemClick.
     * Id 6 is set on the recording row but has no case there.
     */
    private final int itemMotion = 1;
    private final int itemArea = 2;
    private final int itemBrightness = 3;
    private final int itemTemperature = 4;
    private final int itemSound = 5;
    private final int itemRecording = 6;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearTitleBar();

        setActionBarTitle(R.string.indoor_camera_setting);

        setContentView(R.layout.outdoor_camera_settings_main);
        listView = (ListView) findViewById(R.id.list_camera_settings_main);
        listView.setOnItemClickListener(this);
        try {
            // If "deviceName" is missing, the JSONException is only logged and no subtitle is set.
            setActionBarSubTitleText("[ " + deviceState.b.getString("deviceName") + " ]");
            setSubTitleTextSize(17);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Builds the list once at creation. onResume builds it again.
        onCaptureFinished();

    }

    /**
     * Builds the temperature row's sub label. It returns the "off" string when temperatureAlert is
     * false, otherwise "lower unit - upper unit" from the formatted limits. It returns an empty
     * string on any JSONException, which onCaptureFinished then shows as the label.
     */
    public String createLocationCallback(){
        try {
            if (!deviceState.G.getBoolean("temperatureAlert")) {
                return getString(R.string.off);
            }

            // The lower bound is shown as the formatted string. Only the upper bound is shown
            // through its parsed int.
            String text = formatTemperature(deviceState.G.getString("temperatureLowerLimit")) + temperatureUnit + " - ";
            int temperatureLimitLowerInt = Integer.parseInt(formatTemperature(deviceState.G.getString("temperatureLowerLimit")));
            int temperatureLimitUpperInt = Integer.parseInt( formatTemperature(deviceState.G.getString("temperatureUpperLimit")));
            // Equal limits are shown as a one-degree range
            if (temperatureLimitLowerInt == temperatureLimitUpperInt)
                temperatureLimitUpperInt += 1;
            text = text + temperatureLimitUpperInt  + temperatureUnit;
            return text;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onCaptureFinished()
    {
        // Runs before reading deviceState.G, so the rows reflect the session state after the
        // update.
        updateSession();
        try
        {
            // Each call starts from an empty list, so rows never accumulate across refreshes.
            List<CameraSettingsAdapter.SettingsItem> items = new ArrayList<>();
            final Map<String, String> itemMotionMap = new HashMap<>();
            itemMotionMap.put("main",getString(R.string.motion_detector));

            // The stored sensitivity value is passed to getQualityLabelByIndex to pick the label
            // text.
            itemMotionMap.put("sub",getQualityLabelByIndex(deviceState.G.getInt("imageSensitivity")));

            CameraSettingsAdapter.SettingsItem motion = new CameraSettingsAdapter.SettingsItem();
            motion.setLabels(itemMotionMap);
            motion.setEnabled(true);
            motion.setId(itemMotion);
            items.add(motion);


            final Map<String, String> itemAreaMap = new HashMap<>();
            itemAreaMap.put("main",getString(R.string.image_area));

            // Area and brightness rows have no value to show, so their sub label is empty and also
            // hidden.
            itemAreaMap.put("sub","");

            CameraSettingsAdapter.SettingsItem area = new CameraSettingsAdapter.SettingsItem();
            area.setLabels(itemAreaMap);
            area.setEnabled(true);
            area.setSubHidden(true);
            area.setId(itemArea);
            items.add(area);

            final Map<String, String> itemBrightMap = new HashMap<>();
            itemBrightMap.put("main",getString(R.string.brightness));
            itemBrightMap.put("sub","");

            CameraSettingsAdapter.SettingsItem brightness = new CameraSettingsAdapter.SettingsItem();
            brightness.setLabels(itemBrightMap);
            brightness.setEnabled(true);
            brightness.setSubHidden(true);
            brightness.setId(itemBrightness);
            items.add(brightness);

            final Map<String, String> itemTempMap = new HashMap<>();
            itemTempMap.put("main",getString(R.string.setting_temperature_sensor));
            // Sub label comes from createLocationCallback, so it is either off, a range, or empty
            // on a JSON error.
            final String temperatureLocation =  createLocationCallback();
            itemTempMap.put("sub",temperatureLocation);

            CameraSettingsAdapter.SettingsItem temperature = new CameraSettingsAdapter.SettingsItem();
            temperature.setLabels(itemTempMap);
            temperature.setEnabled(true);
            temperature.setId(itemTemperature);
            items.add(temperature);

            final Map<String, String> itemSoundMap = new HashMap<>();
            itemSoundMap.put("main",getString(R.string.setting_sound_sensor));
            // Values 0 to 3 map to off, low, normal and high. Any other value leaves "sub" unset
            // in the map.
            switch (deviceState.G.getInt("soundSensitivity"))
            {
                case 0: itemSoundMap.put("sub",getString(R.string.off)); break;
                case 1: itemSoundMap.put("sub",getString(R.string.low)); break;
                case 2: itemSoundMap.put("sub",getString(R.string.normal)); break;
                case 3: itemSoundMap.put("sub",getString(R.string.high)); break;
            }

            CameraSettingsAdapter.SettingsItem sound = new CameraSettingsAdapter.SettingsItem();
            sound.setLabels(itemSoundMap);
            sound.setEnabled(true);
            sound.setId(itemSound);

            items.add(sound);

            boolean soundOn = false;
            // The recording row is added only when the device JSON has the "recordwithSound" key.
            // Any value other than 1 counts as off.
            if(deviceState.G.has("recordwithSound")) {

                if (deviceState.G.optInt("recordwithSound") == 1)
                    soundOn = true;

                final Map<String, String> itemSoundOnMap = new HashMap<>();
                itemSoundOnMap.put("main", getString(R.string.recording_with_sound));
                itemSoundOnMap.put("sub", "");

                CameraSettingsAdapter.SettingsItem recording = new CameraSettingsAdapter.SettingsItem();
                recording.setLabels(itemSoundOnMap);
                recording.setSubHidden(true);
                recording.setEnabled(true);
                // The on/off state is captured when the row is built, not read on click. If it was
                // 1, a tap writes 0, and the next rebuild captures the new state.
                final boolean recordingOn = soundOn;
                recording.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int soundOnValue = recordingOn?0:1;
                        try {
                            deviceState.G.put("recordwithSound", soundOnValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // After the local JSON is changed, dialog 1 is shown and the
                        // audio-recording event is sent to appController.
                        showDialogId(1);
                        appController.sendEvent(UiEvent.BABY_MONITOR_AUDIO_RECORDING_SET);
                    }
                });
                if (soundOn) {
                    recording.setIconRes(R.drawable.bt_on);
                } else {
                    recording.setIconRes(R.drawable.bt_off);
                }

                recording.setId(itemRecording);
                items.add(recording);
            }

            // A fresh adapter is set on each rebuild rather than updating the old one in place.
            adapter = new CameraSettingsAdapter(this, 0, items);
            listView.setAdapter(adapter);

            listView.setDividerHeight(0);
            listView.setHeaderDividersEnabled(false);
            listView.setFooterDividersEnabled(false);

            adapter.notifyDataSetChanged();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while allowQuickAction() is false.
        if (!allowQuickAction()) {
            return;
        }
        // Only ids 1 to 5 are handled. The recording row's tap is handled by its own click
        // listener.
        switch ((int) id) {
            case itemMotion:
                showSensitivityDialog();
                break;
            case itemArea:
                appController.setView(ScreenId.OUTDOOR_CAMERA_SETTINGS_AREA);
                break;
            case itemBrightness:
                appController.setView(ScreenId.OUTDOOR_CAMERA_SETTINGS_BRIGHT);
                break;
            case itemTemperature:
                appController.setView(ScreenId.BABY_MONITOR_SETTINGS_TEMP);
                break;
            case itemSound:
                appController.setView(ScreenId.BABY_MONITOR_SETTINGS_SOUND);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (!allowQuickAction()) {
            return false;
        }

        // Back does not reach super.onKeyDown; BABY_MONITOR_BACK is sent to appController instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.sendEvent(UiEvent.BABY_MONITOR_BACK);
            return false;
        }

        return  super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The temperature unit is reread from the settings store before rebuilding, with an empty
        // default, so the temperature label uses the current unit.
        temperatureUnit = SecuritySettingUtility.getStringOrDefault(getContentResolver(), "\uff54emperature_unit", "");
        onCaptureFinished();
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {


        // Only dialog 20, opened by showSensitivityDialog, is handled; other dialog ids do nothing
        // here.
        switch (dialogFragment.getDialogId()) {

            case 20:
                int value = mapQualityToDevice(dialogFragment.getSelectedIndex());
                try {
                    // applyImageAreaFlags receives the old sensitivity before it is overwritten on
                    // the next line, so this order must be kept.
                    applyImageAreaFlags(deviceState.G.getInt("imageSensitivity"), value, deviceState.G);
                    deviceState.G.put("imageSensitivity", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dialog 1 and the keep event follow even if the JSON update failed.
                showDialogId(1);
                appController.sendEvent(UiEvent.BABY_MONITOR_SETTING_SET_KEEP);
                break;
        }
    }



    public void showSensitivityDialog() {
        // Refreshes session state before reading the current sensitivity to preselect.
        updateSession();
        int selectedValue;
        try {
            selectedValue = deviceState.G.getInt("imageSensitivity");
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a stored sensitivity, no dialog is shown.
            return;
        }

        // Setup dialog
        dialogFragment = CameraDialogFragment.newInstance();

        // Items
        String[] items = getQualityLabels();
        // mapQualityToDevice turns the stored value into the list index to preselect.
        int value = mapQualityToDevice(selectedValue);
        dialogFragment.setSelectedIndex(value);
        dialogFragment.setItems(items);
        // Id 20 is what onClick switches on when the user picks an item.
        dialogFragment.setDialogId(20);
        FragmentManager fm = getFragmentManager();
        dialogFragment.show(fm, "dialog");

    }

}
