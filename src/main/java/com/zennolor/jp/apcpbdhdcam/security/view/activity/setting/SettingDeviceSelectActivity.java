/*
 * Lists the devices of the kind picked on an earlier screen and sends taps on them, or on the
 * common settings entry, to the matching settings screens. The device-list JSON comes either from
 * a cached response read in onResume or from a reply to setHttpRequestCommand. handleResponse
 * posts each reply to the UI thread and passes request id 326 to handleOverWriteResponse and every
 * other id to handleDeviceList. handleDeviceList filters the devices by kind and fills
 * deviceObjects in step with the adapter rows, so onItemClick can map a row back to its JSON; kind
 * 13 is handed to showPowerOutageList for a three-line list. Choices are written into apiRequest
 * values before the screen changes, and onCreate must bind the views before any reply is handled.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.ThreeLineSettingAdapter.ThreeLineItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.TwoLineSettingAdapter.TwoLineItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setting device select activity.
 */
public class SettingDeviceSelectActivity extends SettingActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /** Device object. */
    private ArrayList<JSONObject> deviceObjects;

    /**
     * Common settings entry; onClick picks its target from deviceKind. It is hidden for kind 10
     * when apiRequest reports a kind 8 device, and for kind 14.
     */
    private TextView commonSettingsView;
    /**
     * Selected kind, copied from apiRequest "SelectDeviceKind" by handleDeviceList; until a list
     * reply is handled it stays 0, which matches no branch in onClick.
     */
    private int deviceKind;
    /**
     * deviceNo of each listed two-line row in row order, passed to the fan common screen for kind
     * 22; showPowerOutageList does not rebuild it.
     */
    private ArrayList<Integer> deviceNoList;
    /**
     * Receives a fresh adapter on every handled list reply, replacing the earlier rows.
     */
    private ListView deviceListView;

    /**
     * Handle device list.
     * @param id int
     * @param data JSONObject
     * @throws JSONException JSONException
     */
    private void handleDeviceList(int id, JSONObject data) throws JSONException {
        // Only result 0 fills the list; any other value is just logged in the else branch.
        int result = data.getInt("result");
        if (result == 0) {
            setActionBarSubTitleText((String) apiRequest.getValue("SelectDeviceKindStr"));
            JSONObject responses = data.getJSONObject("data");
            if (null == responses) {
                CameraLogger.logErrorTrace("data is null");
                return;
            }
            // Set before the kind 13 branch because showPowerOutageList filters on this field.
            deviceKind = (int) apiRequest.getValue("SelectDeviceKind");

            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
            if (deviceKind == 13) {
                // Kind 13 returns here, so none of the two-line setup below runs for it.
                showPowerOutageList(data);
                return;
            }
            List<TwoLineItem> items = new ArrayList<TwoLineItem>();
            // The adapter wraps the same items list that the loop fills, so the rows added later
            // show once it is attached.
            TwoLineSettingAdapter adapter = new TwoLineSettingAdapter(this, 0, items);
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 7 LINE
            if (deviceKind == 10) {
                ((LinearLayout)findViewById(R.id.common_layout)).setVisibility(View.VISIBLE);
                // When apiRequest reports a kind 8 device, the common settings entry and its
                // divider line are hidden for kind 10.
                if (apiRequest.hasDeviceKind(8)) {
                    commonSettingsView.setVisibility(View.GONE);
                    findViewById(R.id.common_settings_line).setVisibility(View.GONE);
                }
                TextView commonSettingsText = (TextView)findViewById(R.id.device_list_title);
                if (null != commonSettingsText) {
                    commonSettingsText.setText(getString(R.string.sensor_list) + " :");
                }
            }
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 5 LINE
            if (deviceKind == 2) {
                ((LinearLayout)findViewById(R.id.common_layout)).setVisibility(View.VISIBLE);
                TextView commonSettingsText = (TextView)findViewById(R.id.device_list_title);
                if (null != commonSettingsText) {
                    commonSettingsText.setText(getString(R.string.camera_list) + " :");
                }
            }
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 6 LINE
            if (deviceKind == 14) {
                ((LinearLayout)findViewById(R.id.common_layout)).setVisibility(View.VISIBLE);
                TextView commonSettingsText = (TextView)findViewById(R.id.device_list_title);
                if (null != commonSettingsText) {
                    commonSettingsText.setText(getString(R.string.device_list) + " :");
                    ((TextView)findViewById(R.id.common_settings)).setVisibility(View.GONE);
                }
            }
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 5 LINE
            if (deviceKind == 22) {
                ((LinearLayout)findViewById(R.id.common_layout)).setVisibility(View.VISIBLE);
                TextView commonSettingsText = (TextView)findViewById(R.id.device_list_title);
                if (null != commonSettingsText) {
                    commonSettingsText.setText(getString(R.string.e_fan_list) + " :");
                }
            }
            // Both lists are rebuilt on each call, so a repeated reply replaces the rows rather
            // than adding to them.
            deviceObjects = new ArrayList<JSONObject>();
            JSONArray devices = responses.getJSONArray("devices");
            deviceNoList = new ArrayList<Integer>();
            for (int i = 0; i < devices.length(); i ++) {
                JSONObject deviceObject = devices.getJSONObject(i);
                int deviceKindSrc = deviceObject.getInt("deviceKind");
                // CHECKSTYLE IGNORE MagicNumber FOR NEXT 2 LINE
                if ((deviceKindSrc != deviceKind)
                    && !((deviceKind == 4) && (deviceKindSrc == 5))
                        // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
                    && !((deviceKind == 21) && (deviceKindSrc == 20))) {
                    continue;
                }
                // deviceObjects, items and deviceNoList grow together, so index i in each refers
                // to the same device; onItemClick depends on this.
                deviceObjects.add(deviceObject);
                int area = deviceObject.getInt("deviceAreaNo");
                String name = deviceObject.getString("deviceName");
                TwoLineItem item = new TwoLineItem();
                // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
                if ((area == 31) || (deviceKind == 9)) {
                    item.title = name;
                } else {
                    item.title = apiRequest.getAreaName(area) + " :";
                    item.subtitle = name;
                }
                // CHECKSTYLE IGNORE MagicNumber FOR NEXT 4 LINE
                if ((deviceKind == 10) || (deviceKind == 2) || (deviceKind == 14)
                        || (deviceKind == 22)) {
                    // Indents rows for the four kinds whose common layout header was shown above.
                    item.indented = true;
                }
                items.add(item);
                int deviceNo = deviceObject.getInt("deviceNo");
                deviceNoList.add(deviceNo);
            }
            // Attached after the loop; an empty devices array leaves the list empty.
            deviceListView.setAdapter(adapter);
        } else {
            CameraLogger.logErrorTrace("invalid response received:" + result);
        }
    }

    /**
     * Show the power outage notification device list.
     * @param data JSONObject
     * @throws JSONException JSONException
     */
    private void showPowerOutageList(JSONObject data) throws JSONException {
        ((LinearLayout)findViewById(R.id.common_layout)).setVisibility(View.VISIBLE);
        TextView commonSettingsText = (TextView)findViewById(R.id.common_settings);
        if (null != commonSettingsText) {
            commonSettingsText.setText(R.string.setting_power_outage_notification);
            // A disabled feature greys the entry but keeps it clickable; onClick then shows a
            // notice instead of changing screen.
            if (!featureCheck.isEnabled()) {
                commonSettingsText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            }
        }

        TextView commonSettingsTitleText = (TextView)findViewById(R.id.device_list_title);
        if (null != commonSettingsTitleText) {
            commonSettingsTitleText.setText(getString(R.string.device_list) + " :");
        }
        List<ThreeLineItem> items = new ArrayList<ThreeLineItem>();
        ThreeLineSettingAdapter adapter = new ThreeLineSettingAdapter(this, 0, items);

        // No null check here because handleDeviceList has already read "data" before calling.
        JSONObject responses = data.getJSONObject("data");
        deviceObjects = new ArrayList<JSONObject>();
        JSONArray devices = responses.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject deviceObject = devices.getJSONObject(i);
            int bubKind = deviceObject.getInt("deviceKind");
            // Exact kind match only, unlike the two-line filter.
            if (bubKind != deviceKind) {
                continue;
            }
            deviceObjects.add(deviceObject);
            String deviceName = deviceObject.getString("deviceName");
            int connectedDeviceKind = deviceObject.getInt("connectedDeviceKind");
            String connectedDeviceName =
                    deviceObject.getString("connectedDeviceName");
            int connectedAreaNo = deviceObject.getInt("connectedDeviceAreaNo");
            ThreeLineItem item = new ThreeLineItem();
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 3 LINE
            if (connectedDeviceKind == 0) {
                item.line2 = getString(R.string.base_unit);
            } else if (connectedDeviceKind != 255) {
                item.line2 = connectedDeviceName;
                // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
                if (connectedAreaNo != 31) {
                    item.line3 = apiRequest.getAreaName(connectedAreaNo) + " :";
                }
            }
            item.line1 = deviceName;
            item.indented = true;
            items.add(item);
        }
        deviceListView.setAdapter(adapter);

    }

    /**
     * Handle over write response.
     * @param id int
     * @param data JSONObject
     * @throws JSONException JSONException
     */
    private void handleOverWriteResponse(int id, JSONObject data) throws JSONException {
        // A non-zero result is dropped without a log or a screen change.
        int result = data.getInt("result");
        if (result == 0) {
            JSONObject responses = data.getJSONObject("data");
            if (null == responses) {
                CameraLogger.logErrorTrace("data is null");
                return;
            }
            boolean isOverWrite = responses.getBoolean("isOverWrite");
            // Stored for the camera common screen opened next.
            apiRequest.putValue("isOverWrite", Boolean.valueOf(isOverWrite));
            screenController.changeScreen(ScreenId.SETTING_DEVICE_CAMERA_COMMON);
        }
    }

    @Override
    public void handleResponse(final int id, final int status, final JSONObject data,
            final UiEvent event) {
        // The base class runs first, on the calling thread, before the UI work is queued.
        super.handleResponse(id, status, data, event);
        // Posted because the handlers touch views; the work runs later on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
                if ((status == 200) && (data != null)) {
                    try {
                        // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
                        if (id == 326) {
                            handleOverWriteResponse(status, data);
                        } else {
                            handleDeviceList(status, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the common settings entry is handled; other ids fall through to default.
        switch (v.getId()) {
        case R.id.common_settings:
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 11 LINE
            if (deviceKind == 10) {
                screenController.changeScreen(ScreenId.SETTING_DEVICE_WATERLEAK_SENSOR);
            } else if (deviceKind == 2) {
                // Kind 2 resets the controller state and sends the common-setting request instead
                // of changing screen directly.
                screenController.resetState();
                screenController.sendEvent(UiEvent.CAMERA_COMMON_SETTING_GET);
            } else if (deviceKind == 13) {
                // Matches the greyed-out state set in showPowerOutageList.
                if (!featureCheck.isEnabled()) {
                    appController.showTransition(new TransitionRequest(R.string.dialog_title_notice,
                            R.string.setting_error_not_available, new TransitionParams(
                                    R.string.ok)));
                } else {
                    screenController.changeScreen(ScreenId.SETTING_DEVICE_BUB_NOTIFICATION);
                }
            } else if (deviceKind == 22) {
                // Kind 22 passes every listed fan number so the common screen can act on all of
                // them.
                apiRequest.putValue("deviceNoList", deviceNoList);
                screenController.changeScreen(ScreenId.SETTING_DEVICE_FAN_COMMON);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false, true);
        setActionBarTitle(R.string.setting_device_setting);

        setContentView(R.layout.setting_device_select_activity);
        // Looked up after setContentView; both views are needed before any response handler runs.
        commonSettingsView = (TextView)findViewById(R.id.common_settings);
        deviceListView = (ListView)findViewById(R.id.device_list);
        commonSettingsView.setOnClickListener(this);
        deviceListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 4 LINE
            JSONObject deviceObject = deviceObjects.get(position);
            // Local variable shadowing the field; it holds the device's own kind, e.g. 5 when 4
            // was selected.
            int deviceKind = deviceObject.getInt("deviceKind");
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
            int deviceArea = deviceKind != 13 ? deviceObject.getInt("deviceAreaNo") :
                deviceObject.getInt("connectedDeviceAreaNo");
            int deviceNo = deviceObject.getInt("deviceNo");
            String name = deviceObject.getString("deviceName");
            // A missing "LEDSetting" defaults to true.
            boolean ledSettingFlg = deviceObject.optBoolean("LEDSetting", true);
            apiRequest.putValue("deviceKind", Integer.valueOf(deviceKind));
            apiRequest.putValue("deviceAreaNo", Integer.valueOf(deviceArea));
            apiRequest.putValue("deviceNo", Integer.valueOf(deviceNo));
            apiRequest.putValue("deviceName", (Object) name);
            apiRequest.putValue("LEDSetting", Boolean.valueOf(ledSettingFlg));
            // The branch below follows the selected kind, not the tapped device's kind.
            int selectDeviceKind = (int) apiRequest.getValue("SelectDeviceKind");
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
            if (selectDeviceKind == 2) {
                // getBoolean throws if the key is missing; the catch then aborts the whole tap and
                // the screen does not change.
                boolean isIndoorCamera = deviceObject.getBoolean("isIndoorCamera");
                apiRequest.putValue("isIndoorCamera", Boolean.valueOf(isIndoorCamera));
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
            } else if (selectDeviceKind == 13) {
                int connectedDK = deviceObject.getInt("connectedDeviceKind");
                int connectedAreaNo = deviceObject.getInt("connectedDeviceAreaNo");
                int connectedDeviceNo = deviceObject.getInt("connectedDeviceNo");
                String connectedDeviceName =
                        deviceObject.getString("connectedDeviceName");
                DeviceInfo connectedDevice = new DeviceInfo();
                connectedDevice.setDeviceKind(connectedDK);
                connectedDevice.setDeviceAreaNo(connectedAreaNo);
                connectedDevice.setDeviceNo(connectedDeviceNo);
                connectedDevice.setName(connectedDeviceName);
                // Packs the connected device of a kind 13 entry into a DeviceInfo for the next
                // screen.
                apiRequest.putValue("BubConnectedDevice", connectedDevice);
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
            } else if (selectDeviceKind == 8) {
                // Stores null under "ShowArm" for kind 8.
                apiRequest.putValue("ShowArm", (Object) null);
            }
            // Every successful tap leads to the same screen, which reads the values stored above.
            screenController.changeScreen(ScreenId.SETTING_DEVICE_GET);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cached response is reused; only when none is cached is a new request sent.
        JSONObject response = apiRequest.getResponseJson();
        if (null == response) {
            setHttpRequestCommand();
        } else {
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
            int status = 200;
            try {
                // Calls handleDeviceList directly, skipping the status check and UI posting in
                // handleResponse, since onResume already runs on the UI thread.
                handleDeviceList(status, response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
