/*
 * Lists the selectable device locations and writes the chosen one into the shared device profile.
 * Names come from the location codes in appSettings, with empty names dropped, and the row that
 * matches the profile's current location starts checked. A tap stores that row's code in the
 * profile object kept under the "HdcamDeviceProfile" extra and returns to the node detail page,
 * which reads the same object back.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.DeviceProfile;

import java.util.ArrayList;
import java.util.List;

public class DeviceLocationFragment extends BaseHdcamSettingFragment implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> locationAdapter;
    /**
     * Codes in the same order as the adapter rows, so a clicked position indexes both lists alike.
     */
    private List<Integer> locationCodes;
    private DeviceProfile profile;


    public static DeviceLocationFragment newInstance() {
        return new DeviceLocationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hnc800_hdcam_setting_device_location_activity, container, false);

        final ListView list = (ListView) v.findViewById(R.id.location_list);
        list.setOnItemClickListener(this);

        profile = (DeviceProfile) appSettings.getExtra("HdcamDeviceProfile");

        List<Integer> iconCodes = appSettings.getLocationCodes(false);
        locationCodes = new ArrayList<>();
        locationAdapter = new ArrayAdapter<String>(activity, R.layout.hnc800_row_hdcam_setting_single_choice);

        for (int i = 0; i < iconCodes.size(); i++) {
            int code = iconCodes.get(i);
            String location = appSettings.getLocationName(code);
            // A code with an empty name is dropped from both lists together; for codes 1, 2, 3
            // where 2 has no name, the rows are the names of 1 and 3, and row 1 maps to code 3.
            if (!location.isEmpty()) {
                locationCodes.add(code);
                locationAdapter.add(location);
            }
        }

        list.setAdapter(locationAdapter);

        if (profile != null) {
            for (int i = 0; i < locationAdapter.getCount(); i++) {
                String name = locationAdapter.getItem(i);
                // Matching is by name, not by code, so every row whose name equals the profile's
                // location name gets checked.
                if (name.equals(appSettings.getLocationName(profile.getLocation()))) {
                    list.setSelection(i);
                    list.setItemChecked(i, true);
                }
            }
        }

        activity.showDeviceSetting();

        return v;
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.NODE_DETAIL;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        locationAdapter.getItem(position);
        if (profile != null) {
            // Without a profile the tap changes nothing but still goes back to node detail.
            profile.setLocation(locationCodes.get(position));
        }
        switchScreen(HNC800HdcamSettingActivity.SettingPage.NODE_DETAIL);
    }
}
