/*
 * Lets the user pick which device a battery box connects to, and hands the choice back through
 * apiRequest. onStart reads the stored response and builds a list of the base unit plus devices of
 * kinds 2, 8 and 12, with an area header inserted before each group. onCreate clears
 * "BubConnectedDevice" to null, and a tap on a named row stores that DeviceInfo there and
 * dispatches BACK.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.MultiTriggerNodeAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlTriggeredSensor;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceBatteryBoxConnectedDeviceActivity extends SettingActivity implements AdapterView.OnItemClickListener {

    private TextView emptyText;
    private ListView connectedDeviceList;
    private LinearLayout listLayout;

    /**
     * A nonzero result is logged and leaves the list untouched. A missing data object switches to
     * the centered empty message.
     */
    private void loadConnectedDevices(int code, JSONObject response) throws JSONException {
        int result = response.getInt("result");
        if (result != 0) {
            CameraLogger.logErrorTrace("invalid response received:" + result);
            return;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            CameraLogger.logTrace("data is null");
            connectedDeviceList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            listLayout.setGravity(Gravity.CENTER);
            return;
        }
        JSONArray sevices = data.getJSONArray("devices");
        // The header loop below adds a header at every change of area between neighbours, so
        // devices of one area share a header only when this order places them next to each other.
        JSONArray devices = SmartControlTriggeredSensor.sortDevicesByArea(apiRequest, sevices);
        List<DeviceInfo> deviceList = new ArrayList<>();
        // The base unit is always listed first
        String json = "{\"deviceKind\"=0, \"deviceAreaNo\"=31, \"deviceNo\"=0, \"deviceName\"=\""
                + getString(R.string.base_unit) + "\"}";
        DeviceInfo di = new DeviceInfo(new JSONObject(json));
        di.setPosition(0);
        di.setSelectedIndex(0);
        deviceList.add(di);
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = (JSONObject) devices.get(i);
            int kind = device.getInt("deviceKind");
            // Only kinds 2, 8 and 12 are offered as connectable devices; every other kind is
            // dropped.
            switch (kind) {
                case 2:
                case 8:
                case 12:
                    DeviceInfo deviceInfo = new DeviceInfo(device);
                    deviceInfo.setPosition(0);
                    deviceInfo.setSelectedIndex(0);
                    deviceList.add(deviceInfo);
                    break;
                default:
                    break;
            }
        }
        List<DeviceInfo> filterList = new ArrayList<>(deviceList);
        // Trace for base(31), A(2), B(2), C(5). The base has kind 0, so it gets no header and
        // parentArea stays -1. A gets a header inserted at 1 and shifts to 2, where it then
        // matches parentArea. B matches too, and C gets a header. The result is base, H2, A, B,
        // H5, C.
        int parentArea = -1;
        // Insert an area header before each new area group
        for (int i = 0; i < filterList.size(); i++) {
            if (parentArea != filterList.get(i).getDeviceAreaNo()) {
                if (filterList.get(i).getDeviceKind() != 0) {
                    DeviceInfo di2 = new DeviceInfo();
                    di2.setEnabled(true);
                    di2.setDeviceAreaNo(filterList.get(i).getDeviceAreaNo());
                    parentArea = filterList.get(i).getDeviceAreaNo();
                    filterList.add(i, di2);
                }
            } else {
                parentArea = filterList.get(i).getDeviceAreaNo();
            }
        }
        MultiTriggerNodeAdapter adapter = new MultiTriggerNodeAdapter(this, filterList);
        connectedDeviceList.setAdapter(adapter);
        // Setting the item being selected.
        connectedDeviceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Position 1 is the row right after the base unit at position 0.
        connectedDeviceList.setItemChecked(1, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false, true);
        setActionBarTitle(R.string.setting_device_kind_battery_box);
        setActionBarSubTitle(R.string.setting_connected_device);
        setContentView(R.layout.setting_device_connected_device_activity);
        emptyText = (TextView) findViewById(R.id.list_no_item_txt);
        connectedDeviceList = (ListView) findViewById(R.id.list_node);
        connectedDeviceList.setOnItemClickListener(this);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        apiRequest.setScreenMode(2);
        // Cleared so that leaving the screen without a choice leaves no earlier selection behind.
        apiRequest.put("BubConnectedDevice", (Object) null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Save the selected device; area headers have no name
        DeviceInfo device = (DeviceInfo) connectedDeviceList.getAdapter().getItem(position);
        if (device.getName() == null) {
            return;
        }
        // The selection is stored before BACK is dispatched.
        apiRequest.put("BubConnectedDevice", device);
        // End the screen
        screenController.dispatchEvent(UiEvent.BACK);
    }

    /**
     * Loads the registered devices when the activity starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            JSONObject response =  apiRequest.getResponseJson();
            if (response != null) {
                // The code 200 argument is not used by loadConnectedDevices. A null response shows
                // the empty message but, unlike the missing data case, leaves the layout gravity
                // unchanged.
                loadConnectedDevices(200, response);
            } else {
                CameraLogger.logErrorTrace("no devices");
                connectedDeviceList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
