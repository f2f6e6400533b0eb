/*
 * Shows a list of base-station access points, where each row pairs a base station's device name
 * with the Wi-Fi SSIDs built from that record's number. onCreate inflates the layout and finds the
 * list view. onResume calls verifyLink, which creates the adapter once and then re-reads the
 * database on every call. When the interval check passes, releasing the back key dispatches the
 * connection-setting event instead of running the default back handling.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.AccessPointListAdapter.AccessPointItem;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setting.SettingBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

public class HDN105HdcamAccessPointInfoActivity extends SettingBaseActivity {

    //***************************************************************************
    // Instances
    //***************************************************************************
    private List<AccessPointItem> items;
    private ListView listView;
    private AccessPointListAdapter adapter;

    //***************************************************************************
    // Private method
    //***************************************************************************
    private List<AccessPointItem> startOutsideHouseConnection () {
        List<AccessPointItem> accessPointItemList = new ArrayList<>();

        // 1: device kind of the base station
        List<ExtDeviceInfoEntry> baseStationRecords =
                SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind(getContentResolver(), 1, false);

        // Each base-station record becomes one item, in the order the query returns them; no
        // records gives an empty list and an empty screen.
        for (ExtDeviceInfoEntry record: baseStationRecords) {
            AccessPointItem item = new AccessPointItem();
            item.setName(record.deviceName);
            // The SSID list comes from the record's number through the inherited
            // buildWifiSsidList, so two stations with the same number show the same SSIDs.
            List<String> wifi_ssids = buildWifiSsidList(record.number);
            item.setSsids(wifi_ssids);
            accessPointItemList.add(item);
        }

        return accessPointItemList;
    }

    //***************************************************************************
    // Lifecycle
    //***************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdn105_hdcam_accesspoint_info);

        // Initialize controls
        listView = findViewById(R.id.list_setting_info);

        setActionBarLayout(false, false);
        setTitleText(R.string.hdn105_hdcam_show_ap);
        setTitleColor(getResources().getColor(R.color.hdn105_text_gray));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Until the interval has elapsed, the key is reported as unhandled and the base onKeyUp is
        // not called either.
        if (!isIntervalElapsed()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                uiController.dispatchEvent(UiEvent.HNC800_START_CONNECTION_SETTING);
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        verifyLink();
    }

    //***************************************************************************
    // UI handling
    //***************************************************************************
    @Override
    public void verifyLink () {
        // The adapter is created and attached only on the first call, so later resumes reuse it
        // and only swap its items; listView must already be found, so onCreate has to run before
        // this.
        if (adapter == null) {
            adapter = new AccessPointListAdapter (this);
            listView.setAdapter(adapter);
        }

        // The list is rebuilt from the database on each call, so device-info changes made on other
        // screens show up when the user returns here.
        items = startOutsideHouseConnection();
        adapter.setItems(items);
    }
}
