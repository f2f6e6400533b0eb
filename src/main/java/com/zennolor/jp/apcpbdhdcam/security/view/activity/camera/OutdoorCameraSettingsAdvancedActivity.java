/*
 * Shows the advanced outdoor camera settings as a two-row list, PIR sensitivity and image
 * sensitivity, with each row's current value as its subtitle, read from
 * deviceState.outdoorCameraSettings. Tapping a row opens a CameraDialogFragment choice list,
 * preselected from the stored value. The shared dialog onClick writes the chosen value back into
 * that same JSON object, shows dialog 1 and sends OUTDOOR_CAMERA_SETTING_SET_KEEP. The dialog id
 * routes that single callback: 4 for PIR sensitivity, 5 for image sensitivity. onCaptureFinished
 * builds the list from the settings and is first called at the end of onCreate, after listView is
 * bound.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OutdoorCameraSettingsAdvancedActivity extends CameraBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Bound in onCreate; onCaptureFinished dereferences it, so it must be set before the first
     * call to that method.
     */
    private ListView listView = null;
    /**
     * Replaced by a new adapter on every onCaptureFinished rather than updated in place.
     */
    CameraSettingsAdapter settingAdapter;

    /**
     * Opens the image sensitivity choice dialog with dialog id 5, which onClick uses to pick the
     * key it writes. If imageSensitivity cannot be read as an int, the stack trace is printed and
     * no dialog appears.
     */
    public void createLocationCallback() {
        updateSession();
        int sensitivity;
        try {
            sensitivity = this.deviceState.outdoorCameraSettings.getInt("imageSensitivity");
        } catch (JSONException exception) {
            exception.printStackTrace();
            return;
        }

        // A fresh fragment is made for each opening and kept in dialogFragment so that onClick can
        // read its id and selected index.
        this.dialogFragment = CameraDialogFragment.newInstance();
        CharSequence[] sensitivityLabels = getQualityLabels();
        // The stored value is mapped to an index here, and onClick maps the chosen index back
        // through the same mapQualityToDevice, so both directions must agree.
        this.dialogFragment.setSelectedIndex(mapQualityToDevice(sensitivity));
        this.dialogFragment.setItems(sensitivityLabels);
        this.dialogFragment.setDialogId(5);
        this.dialogFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (allowQuickAction()) {
            // Positions follow the item order built in onCaptureFinished: 0 is PIR sensitivity and
            // 1 is image sensitivity. Clicks are ignored while allowQuickAction is false.
            switch (position) {
                case 0:
                    showPirSensitivityDialog();
                    break;
                case 1:
                    createLocationCallback();
                    break;
            }
        }
    }

    /**
     * Uses the same pattern for PIR sensitivity, with dialog id 4. mapQualityToDevice also maps
     * both ways, here and in onClick.
     */
    public void showPirSensitivityDialog() {
        updateSession();
        int sensitivity;
        try {
            // As with the image dialog, a missing or non-int PIRSensitivity prints the stack trace
            // and leaves the dialog unshown.
            sensitivity = this.deviceState.outdoorCameraSettings.getInt("PIRSensitivity");
        } catch (JSONException exception) {
            exception.printStackTrace();
            return;
        }

        this.dialogFragment = CameraDialogFragment.newInstance();
        CharSequence[] sensitivityLabels = getQualityLabels();
        this.dialogFragment.setSelectedIndex(mapQualityToDevice(sensitivity));
        this.dialogFragment.setItems(sensitivityLabels);
        this.dialogFragment.setDialogId(4);
        this.dialogFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onCaptureFinished() {
        // Both values are read before any row is built, so if either key is missing the
        // JSONException skips the whole rebuild and the list keeps its previous adapter, or has
        // none on the first call.
        updateSession();
        try {
            int sensitivity = this.deviceState.outdoorCameraSettings.getInt("PIRSensitivity");
            int imageSensitivity = this.deviceState.outdoorCameraSettings.getInt("imageSensitivity");
            // Each row's map holds the row title under main and the value text under sub, where
            // sub is getQualityLabel of the stored number.
            Map<String, String> labels = new HashMap();
            labels.put("main", getString(R.string.ir_sensitivity));
            labels.put("sub", getQualityLabel(sensitivity));
            CameraSettingsAdapter.SettingsItem settingsItem = new CameraSettingsAdapter.SettingsItem();
            settingsItem.setLabels(labels);
            settingsItem.setEnabled(true);
            settingsItem.setIndent(1);
            Map<String, String> sublabels = new HashMap();
            sublabels.put("main", getString(R.string.image_sensitivity));
            sublabels.put("sub", getQualityLabel(imageSensitivity));
            CameraSettingsAdapter.SettingsItem mainItem2 = new CameraSettingsAdapter.SettingsItem();
            mainItem2.setLabels(sublabels);
            mainItem2.setEnabled(true);
            mainItem2.setIndent(1);
            List<CameraSettingsAdapter.SettingsItem> items = new ArrayList();
            items.add(settingsItem);
            items.add(mainItem2);
            this.settingAdapter = new CameraSettingsAdapter(this, 0, items);
            this.listView.setAdapter(this.settingAdapter);
            this.settingAdapter.notifyDataSetChanged();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * requestGpsUpdates sets the action bar before the layout is inflated. onCaptureFinished must
     * stay after listView and its click listener are set, because it dereferences listView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestGpsUpdates();
        setContentView(R.layout.outdoor_camera_settings_main);
        this.listView = (ListView) findViewById(R.id.list_camera_settings_main);
        this.listView.setOnItemClickListener(this);
        TextView title = (TextView) findViewById(R.id.camera_settings_title_txt);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.advance));
        onCaptureFinished();
    }

    public void requestGpsUpdates() {
        // On the advanced settings screen the title is the outdoor camera heading and the subtitle
        // is the device name in brackets; for example, deviceName Porch gives [ Porch ].
        if (this.appController.getCurrentScreen() == ScreenId.OUTDOOR_CAMERA_SETTINGS_ADVANCED) {
            clearTitleBar();
            setActionBarTitle(R.string.outdoor_camera_settings);
            try {
                setActionBarSubTitleText("[ " + this.deviceState.deviceInfo.getString("deviceName") + " ]");
                setSubTitleTextSize(17);
                // Both returns stop control from falling through to the generic title below,
                // including when deviceName is missing and the subtitle is left unset.
                return;
            } catch (JSONException exception) {
                exception.printStackTrace();
                return;
            }
        }
        // Any other current screen gets the generic device setting title, with the selected device
        // kind text from appState as the subtitle.
        setActionBarLayout(false, true);
        setActionBarTitle(R.string.setting_device_setting);
        setActionBarSubTitleText((String) this.appState.getValue("SelectDeviceKindStr"));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dispatches on the id of the dialog opened last; any id other than 4 or 5 returns without
        // saving or sending anything.
        switch (this.dialogFragment.getDialogId()) {
            case 4:
                // The selected index goes through mapQualityToDevice, the same function used to
                // preselect the index, to get the value to store.
                int sensitivity = mapQualityToDevice(this.dialogFragment.getSelectedIndex());
                try {
                    this.deviceState.outdoorCameraSettings.put("PIRSensitivity", sensitivity);
                    break;
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    // Both the try and the catch break out of the switch, so the code after it
                    // runs in either case.
                    break;
                }
            case 5:
                int imageSensitivity = mapQualityToDevice(this.dialogFragment.getSelectedIndex());
                try {
                    // The old imageSensitivity is read and passed to applyImageAreaFlags with the
                    // new value before put overwrites it; swapping these two lines would pass the
                    // new value twice.
                    applyImageAreaFlags(this.deviceState.outdoorCameraSettings.getInt("imageSensitivity"), imageSensitivity, this.deviceState.outdoorCameraSettings);
                    this.deviceState.outdoorCameraSettings.put("imageSensitivity", imageSensitivity);
                    break;
                } catch (JSONException exception2) {
                    exception2.printStackTrace();
                    break;
                }
            default:
                return;
        }

        // Shows dialog 1, then sends OUTDOOR_CAMERA_SETTING_SET_KEEP so the controller acts on the
        // edited outdoorCameraSettings.
        showDialogId(1);
        this.appController.sendEvent(UiEvent.OUTDOOR_CAMERA_SETTING_SET_KEEP);
    }
}
