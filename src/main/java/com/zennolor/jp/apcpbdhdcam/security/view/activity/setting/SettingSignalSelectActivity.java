/*
 * Lists the devices of the kind chosen earlier and passes the tapped one on to the signal-strength
 * check. onResume clears the list, reads "SelectDeviceKind" and calls loadDevices. loadDevices
 * filters the "devices" array into two lists built in step: the JSON objects in devices and the
 * two-line rows in the adapter, so a row position indexes the matching object. onItemClick stores
 * the label, kind and number in ApiRequest, where SettingSignalCheckActivity reads them. It then
 * shows progress and requests resource control 5 with START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSignalSelectActivity extends SettingActivity implements AdapterView.OnItemClickListener {
    private TwoLineSettingAdapter deviceAdapter;

    private ListView deviceList;

    /**
     * Filled in the same order as the adapter rows; onItemClick relies on this to map a position
     * to its device.
     */
    private ArrayList<JSONObject> devices;

    /**
     * Builds the row title from an area number. For kind 13 the number comes from the connected
     * device: connectedDeviceKind 255 maps to 31, which shows the name alone with no subtitle.
     * Kind 0 maps to 255, which shows the base-unit label with the name as subtitle, and any other
     * kind uses connectedDeviceAreaNo. A JSONException ends the loop before the adapter is set, so
     * the list stays empty.
     */
    private void loadDevices(int kind) {
        List<TwoLineSettingAdapter.TwoLineItem> items = new ArrayList<>();
        this.devices = new ArrayList<>();
        try {
            JSONArray deviceArray = (JSONArray) ApiRequest.getValue("devices");
            for (int index = 0; index < deviceArray.length(); index++) {
                JSONObject device = deviceArray.getJSONObject(index);
                TwoLineSettingAdapter.TwoLineItem item = new TwoLineSettingAdapter.TwoLineItem();
                int deviceKind = device.getInt("deviceKind");
                // Selecting kind 4 also lists kind-5 devices, and selecting 21 also lists kind 20.
                if (deviceKind == kind || ((kind == 4 && deviceKind == 5) || (kind == 21 && deviceKind == 20))) {
                    this.devices.add(device);
                    int deviceAreaNo;
                    if (deviceKind == 13) {
                        int connectedKind = device.getInt("connectedDeviceKind");
                        if (connectedKind == 255) {
                            deviceAreaNo = 31;
                        } else if (connectedKind == 0) {
                            deviceAreaNo = 255;
                        } else {
                            deviceAreaNo = device.getInt("connectedDeviceAreaNo");
                        }
                    } else {
                        deviceAreaNo = device.getInt("deviceAreaNo");
                    }
                    String deviceName = device.getString("deviceName");
                    if (deviceAreaNo == 31) {
                        item.title = deviceName;
                    } else {
                        if (deviceAreaNo == 255) {
                            item.title = getString(R.string.base_unit) + " :";
                        } else {
                            item.title = ApiRequest.getAreaName(deviceAreaNo) + " :";
                        }
                        item.subtitle = deviceName;
                    }
                    items.add(item);
                }
            }
            this.deviceAdapter = new TwoLineSettingAdapter(this, 0, items);
            this.deviceList.setAdapter(this.deviceAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false, true);
        setActionBarTitle(R.string.setting_signal_strength);
        setContentView(R.layout.setting_signal_select_activity);
        this.deviceList = (ListView) findViewById(R.id.device_list);
        this.deviceList.setOnItemClickListener(this);
    }

    /**
     * Both branches store the same three values; they differ only in where the area number comes
     * from. Example: deviceName "Door" in area 3 becomes the area name, " : ", then "Door". Area
     * 31 leaves the name unchanged. The stored "deviceKind" is the device's own kind, for example
     * 5 under selection 4, while "SelectDeviceKind" stays the selected kind.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            JSONObject selectItem = this.devices.get(position);
            int deviceKind = selectItem.getInt("deviceKind");
            String deviceName;
            int deviceNo;
            if (deviceKind == 13) {
                // Unlike loadDevices, this uses connectedDeviceAreaNo directly, with no mapping by
                // connectedDeviceKind.
                int connectedDeviceAreaNo = selectItem.getInt("connectedDeviceAreaNo");
                deviceName = selectItem.getString("deviceName");
                if (connectedDeviceAreaNo != 31) {
                    deviceName = ApiRequest.getAreaName(connectedDeviceAreaNo) + " : " + deviceName;
                }
                ApiRequest.putValue("SelectDevice", (Object) deviceName);
                deviceNo = selectItem.getInt("deviceNo");
                ApiRequest.putValue("deviceKind", Integer.valueOf(deviceKind));
                ApiRequest.putValue("deviceNo", Integer.valueOf(deviceNo));
                ScreenController.showProgress();
                sessionManager.requestResourceControl(5, UiEvent.START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK);
                return;
            }
            int deviceAreaNo = selectItem.getInt("deviceAreaNo");
            deviceName = selectItem.getString("deviceName");
            if (deviceAreaNo != 31) {
                deviceName = ApiRequest.getAreaName(deviceAreaNo) + " : " + deviceName;
            }
            ApiRequest.putValue("SelectDevice", (Object) deviceName);
            deviceNo = selectItem.getInt("deviceNo");
            ApiRequest.putValue("deviceKind", Integer.valueOf(deviceKind));
            ApiRequest.putValue("deviceNo", Integer.valueOf(deviceNo));
            ScreenController.showProgress();
            sessionManager.requestResourceControl(5, UiEvent.START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is cleared first, so a failed reload shows an empty list instead of old rows.
     * The subtitle follows the selected kind, and kinds 5 and 20 appear only as extra matches, so
     * they reach the default branch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.deviceList.setAdapter(null);
        int deviceKind = ((Integer) ApiRequest.getValue("SelectDeviceKind")).intValue();
        loadDevices(deviceKind);
        switch (deviceKind) {
            case 2:
                setActionBarSubTitle(R.string.setting_device_kind_camera);
                return;
            case 3:
                setActionBarSubTitle(R.string.setting_device_kind_smart_plug);
                return;
            case 4:
                setActionBarSubTitle(R.string.setting_device_kind_window_door_sensor);
                return;
            case 6:
                setActionBarSubTitle(R.string.setting_device_kind_motion_sensor);
                return;
            case 8:
                setActionBarSubTitle(R.string.setting_device_kind_keypad);
                return;
            case 10:
                setActionBarSubTitle(R.string.setting_device_kind_water_leak);
                return;
            case 11:
                setActionBarSubTitle(R.string.setting_device_kind_glass_break);
                return;
            case 12:
                setActionBarSubTitle(R.string.setting_device_kind_siren);
                return;
            case 13:
                setActionBarSubTitle(R.string.setting_device_kind_battery_box);
                return;
            case 14:
                setActionBarSubTitle(R.string.repeater);
                return;
            case 16:
                setActionBarSubTitle(R.string.setting_device_kind_garage_otherdoor_sensor);
                return;
            case 17:
                setActionBarSubTitle(R.string.setting_device_kind_garage_otherdoor_sensor);
                return;
            case 18:
                setActionBarSubTitle(R.string.setting_device_kind_outdoor_motion_light);
                return;
            case 21:
                setActionBarSubTitle(R.string.smart_switch);
                return;
            case 22:
                setActionBarSubTitle(R.string.e_fan);
                return;
            default:
                CameraLogger.logErrorTrace("invalid case:" + deviceKind);
                return;
        }
    }
}
