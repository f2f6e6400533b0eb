/*
 * Builds and shows the outdoor camera's settings list from the JSON in
 * deviceState.outdoorSettings, and routes taps on it to other screens. onCreate sets the title and
 * binds the ListView. onResume then calls onCaptureFinished, which reads the settings, creates a
 * fresh adapter of rows with ids 1 to 4 and attaches it. onItemClick opens the motion, area or
 * brightness screen for ids 1 to 3. The sound row carries its own click listener, which writes the
 * toggled value back into the shared settings and raises an event through appController.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraSettingsAdapter.SettingsItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Settings list for the outdoor camera. Rows are rebuilt from deviceState.outdoorSettings each time the
 * screen resumes or a capture finishes.
 */
public class OutdoorCameraSettingsMainActivity extends CameraBaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * Replaced with a new instance on every rebuild in onCaptureFinished.
     */
    CameraSettingsAdapter adapter;
    /**
     * Bound in onCreate, and onCaptureFinished dereferences it, so a rebuild must not run before
     * onCreate.
     */
    private ListView listView = null;

    @Override
    public void onCaptureFinished() {
        updateSession();
        ArrayList<SettingsItem> listItem = new ArrayList<>();
        Map<String, String> labels;
        SettingsItem item;


        int PIRSensitivity;
        int imageSensitivity;
        // A missing or non-integer value for either key aborts the whole rebuild, so the list
        // keeps whatever adapter it had before, or stays empty on first show.
        try {
            PIRSensitivity = deviceState.outdoorSettings.getInt("PIRSensitivity");
            imageSensitivity = deviceState.outdoorSettings.getInt("imageSensitivity");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }


        labels = new HashMap<>();
        labels.put("main", getString(R.string.motion_detector));
        String main;

        // The level name is used only when isQualityIndexMatched accepts the pair. For example,
        // PIRSensitivity 3 with a matched imageSensitivity shows the normal label, while any
        // unmatched pair shows the advanced label whatever the PIR value is.
        if (isQualityIndexMatched(PIRSensitivity, imageSensitivity)) {
            switch (PIRSensitivity) {
                case 4:
                    main = getString(R.string.high);
                    break;
                case 3:
                    main = getString(R.string.normal);
                    break;
                case 2:
                    main = getString(R.string.low);
                    break;
                case 1:
                    main = getString(R.string.ultra_low);
                    break;
                case 0:
                    main = getString(R.string.advance);
                    break;
                default:
                    // an unknown sensitivity leaves the sub label unset
                    main = null;
            }
        }
        else {
            main = getString(R.string.advance);
        }
        if (main != null) {
            labels.put("sub", main);
        }
        item = new SettingsItem();
        item.setLabels(labels);
        item.setEnabled(true);
        item.setId(1);
        listItem.add(item);


        // The image area and brightness rows hide their sub label, so the empty string is never
        // displayed.
        labels = new HashMap<>();
        labels.put("main", getString(R.string.image_area));
        labels.put("sub", "" );
        item = new SettingsItem();
        item.setLabels(labels);
        item.setEnabled(true);
        item.setSubHidden(true);
        item.setId(2);
        listItem.add(item);

        labels = new HashMap<>();
        labels.put("main", getString(R.string.brightness));
        labels.put("sub", "" );
        item = new SettingsItem();
        item.setLabels(labels);
        item.setEnabled(true);
        item.setSubHidden(true);
        item.setId(3);
        listItem.add(item);



        // The sound row is added only when the key exists, so the list has three or four rows.
        if(deviceState.outdoorSettings.has("recordwithSound")) {
            boolean currentSound;
            // optInt yields 0 for a value that is not a number, so only a stored 1 counts as on.
            currentSound = (deviceState.outdoorSettings.optInt("recordwithSound") == 1);

            labels = new HashMap<>();
            labels.put("main", getString(R.string.recording_with_sound));
            labels.put("sub", "" );
            item = new SettingsItem();
            item.setLabels(labels);
            item.setSubHidden(true);
            item.setEnabled(true);
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int set;
                    // The value captured at rebuild time is inverted, so a stored 1 shows bt_on
                    // and a tap writes 0.
                    if (currentSound) {
                        set = 0;
                    } else {
                        set = 1;
                    }

                    try{
                        deviceState.outdoorSettings.put("recordwithSound", set);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The toggled value is stored before dialog 1 is shown and the event is
                    // raised.
                    showDialogId(1);
                    OutdoorCameraSettingsMainActivity.this.appController.selectTab(UiEvent.OUTDOOR_CAMERA_AUDIO_RECORDING_SET);
                }
            });

            item.setIconRes((currentSound) ? R.drawable.bt_on : R.drawable.bt_off);

            item.setId(4);

            listItem.add(item);
        }


        adapter = new CameraSettingsAdapter(this, 0, listItem);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup screen
        clearTitleBar();
        setActionBarTitle(R.string.outdoor_camera_settings);


        setContentView(R.layout.outdoor_camera_settings_main);
        listView = (ListView) findViewById(R.id.list_camera_settings_main);
        listView.setOnItemClickListener(this);


        try {
            this.setActionBarSubTitleText("[ " + deviceState.deviceInfo.getString("deviceName") + " ]");
            this.setSubTitleTextSize(17);
        }catch(JSONException e){
            e.printStackTrace();
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!allowQuickAction()) return;
        // The cases match ids 1 to 3 given to the rows in onCaptureFinished; any other id,
        // including 4, does nothing here.
        switch ((int) id) {
            case 1:
                appController.setView(ScreenId.OUTDOOR_CAMERA_SETTINGS_MOTION);
                break;


            case 2:
                appController.setView(ScreenId.OUTDOOR_CAMERA_SETTINGS_AREA);
                break;

            case 3:
                appController.setView(ScreenId.OUTDOOR_CAMERA_SETTINGS_BRIGHT);
                break;

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While quick actions are blocked, every key, the back key included, is reported as not
        // handled and skips both paths below.
        if (!allowQuickAction()) return false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handed to appController as an event rather than passed to super, and false
            // is still returned.
            appController.selectTab(UiEvent.OUTDOOR_CAMERA_BACK);
        } else
            return super.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes made on the screens opened from this list.
        onCaptureFinished();
    }

}
