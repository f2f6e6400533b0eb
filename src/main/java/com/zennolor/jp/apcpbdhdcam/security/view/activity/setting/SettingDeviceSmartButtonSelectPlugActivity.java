/*
 * Lists the registered devices of one kind so the user can pick which one a smart button controls.
 * onCreate reads the kind stored under "SelectDevice" by the smart button screen. A value of 3
 * means smart plugs and maps to DeviceOption kind 1; anything else means smart switches and maps
 * to kind 3. onStart reads the camera info JSON, filters the devices, sorts them by number and
 * hands them to a KeychainRemoteAdapter, preselecting the device already stored in the
 * "SmartButton" option when its kind matches. Tapping a row stores the new DeviceOption and opens
 * the device change screen.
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
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo2;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceOption;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceSmartButtonSelectPlugActivity extends SettingActivity implements AdapterView.OnItemClickListener{

    private ListView deviceList;
    private LinearLayout listLayout;
    private TextView emptyText;
    /**
     * selectedKind is a device kind code (3, 20, 21), while smartButtonKind is the DeviceOption
     * kind code written on selection; the two use different numbering.
     */
    private int selectedKind = 0;
    private int smartButtonKind = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false,true);
        setActionBarTitle(R.string.setting_device_setting);
        setContentView(R.layout.setting_device_smart_button_select_plug_activity);

        // The cast unboxes, so "SelectDevice" must hold an Integer before this screen opens.
        selectedKind = (Integer)appSettings.getExtra2("SelectDevice");
        if(selectedKind == 3) {
            setActionBarSubTitle(R.string.plug);
            smartButtonKind = 1;
        }else {
            setActionBarSubTitle(R.string.smart_switch);
            smartButtonKind = 3;
        }
        emptyText = (TextView) findViewById(R.id.list_no_item_txt);
        deviceList = (ListView) findViewById(R.id.list_node);
        deviceList.setOnItemClickListener(this);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        deviceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
        KeychainRemoteAdapter deviceAdapter = (KeychainRemoteAdapter)deviceList.getAdapter();
        DeviceInfo2 selectedDevice = (DeviceInfo2) deviceAdapter.getItem(position);
        String name = selectedDevice.getDeviceName();
        // Rows whose device has a null or empty name are ignored, so no option is saved for them.
        if (name == null) {
            return;
        }

        if (name.equals("")) {
            return;
        }

        int deviceNo = selectedDevice.getDeviceNo();
        // Example: picking switch number 4 on a smart switch list saves DeviceOption(3, 4).
        DeviceOption deviceOption = new DeviceOption(smartButtonKind, deviceNo);
        appSettings.putProperty("SmartButton", deviceOption);
        deviceAdapter.setSelectedId(deviceNo);

        appController.openScreen(ScreenId.SETTING_DEVICE_CHANGE);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A null camera info shows the empty message; a JSONException from loadDevices is only
            // printed, leaving the list as it was.
            JSONObject obj = appSettings.getCameraInfo();
            int statusCode = 200;
            if (obj != null) {
                loadDevices(statusCode, obj);
            } else {
                CameraLogger.logErrorTrace("no devices");
                showEmptyMessage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadDevices(int statusCode, JSONObject data)
            throws JSONException {
        int result = -1;
        JSONArray devices = null;
        result = data.getInt("result");
        if (result == 0) {
            if (data.has("data") == false) {
                CameraLogger.logTrace("data key is null");
                showEmptyMessage();
                return;
            } else {
                JSONObject wireless = data.optJSONObject("data");
                if (wireless.has("devices") == false) {
                    CameraLogger.logTrace("devices key is null");
                    showEmptyMessage();
                    return;
                }
                JSONArray allDevices = wireless.getJSONArray("devices");
                JSONArray plugOnlyDevices = new JSONArray();
                for (int i = 0; i < allDevices.length(); i++) {
                    JSONObject dev = (JSONObject) allDevices.get(i);
                    int devKind = dev.getInt("deviceKind");
                    // With selectedKind 3 only kind 3 devices pass; with 21 only kinds 21 and 20
                    // pass.
                    if(selectedKind == 3) {
                        if(devKind == 3) plugOnlyDevices.put(dev);
                    }else {
                        // any other selected kind than 21 keeps every device
                        if((selectedKind != 21) || (devKind == 21) ||
                                (devKind == 20)) {
                            plugOnlyDevices.put(dev);
                        }
                    }
                }
                devices = plugOnlyDevices;

                List<DeviceInfo2> tmp = new ArrayList<DeviceInfo2>();
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject dev = (JSONObject) devices.get(i);
                    DeviceInfo2 info = new DeviceInfo2(dev);
                    tmp.add(info);
                }

                // Sorted by device number ascending; for example numbers 5, 2, 9 become 2, 5, 9.
                Collections.sort(tmp, new DeviceComparator());
                KeychainRemoteAdapter adapter = new KeychainRemoteAdapter(this, tmp);

                DeviceOption deviceOption = (DeviceOption)appSettings.getExtra2("SmartButton");
                // Preselects only when the stored option is of this screen's kind, so a stored
                // plug number is not shown as selected in a switch list.
                if(deviceOption.getKind() == smartButtonKind) {
                    adapter.setSelectedId(deviceOption.getValue());
                }

                // An empty filtered list still gets an adapter here; the empty message is shown
                // only for a missing key, a non-zero result or a null camera info.
                deviceList.setAdapter(adapter);
            }
        } else {
            CameraLogger.logErrorTrace("invalid response received:" + result);
            showEmptyMessage();
            return;
        }
    }
    /**
     * Hides the list, shows the no-item text and centres the layout; nothing here reverses this.
     */
    private void showEmptyMessage() {
        deviceList.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        listLayout.setGravity(Gravity.CENTER);
    }

    private class DeviceComparator implements Comparator<DeviceInfo2> {
        @Override
        public int compare(DeviceInfo2 lhs, DeviceInfo2 rhs) {
            return compareItems(lhs, rhs);
        }
        /**
         * Returns -1, 0 or 1 from explicit comparisons, so large device numbers cannot overflow as
         * a subtraction could; equal numbers keep their order because Collections.sort is stable.
         */
        public int compareItems(DeviceInfo2 dev1, DeviceInfo2 dev2) {
            int num1 = dev1.getDeviceNo();
            int num2 = dev2.getDeviceNo();
            if (num1 > num2) {
                return 1;
            } else if (num1 == num2) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
