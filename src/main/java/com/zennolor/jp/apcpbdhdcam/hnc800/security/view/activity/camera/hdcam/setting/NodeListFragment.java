/*
 * Lists the external devices stored for the currently selected base and opens a detail page for
 * the one tapped. onCreateView finds the list view, loadNodes fills it from the content resolver,
 * and onItemClick hands the chosen device to the detail page through the shared
 * "HdcamDeviceProfile" extra in appSettings, which getSettingType clears again when this page
 * reports EXIT.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.DeviceProfile;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.HdCamNodeAdapter;

import java.util.ArrayList;
import java.util.List;

public class NodeListFragment extends BaseHdcamSettingFragment
        implements AdapterView.OnItemClickListener {
    private ListView nodeList;
    /**
     * Kept in the same order as the adapter rows, so a click position indexes this list directly.
     */
    private List<ExtDeviceInfoEntry> nodes;

    public static NodeListFragment newInstance() {
        return new NodeListFragment();
    }

    private void loadNodes() {
        nodes = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByBaseNumber(this.activity.getContentResolver(), appSettings.getSelectedBaseNumber());
        final List<HdCamNodeAdapter.NodeItem> items = new ArrayList<HdCamNodeAdapter.NodeItem>();
        for (ExtDeviceInfoEntry node : nodes) {
            final HdCamNodeAdapter.NodeItem item = new HdCamNodeAdapter.NodeItem();
            item.title = appSettings.getLocationName(node.locationId);
            // A null device name shows as an empty value instead of reaching the adapter as null.
            item.value = node.deviceName == null ? "" : node.deviceName;
            items.add(item);
        }
        final HdCamNodeAdapter adapter = new HdCamNodeAdapter(activity, items);
        nodeList.setAdapter(adapter);
        nodeList.setOnItemClickListener(this);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        // Clears any profile a row click stored, so leaving from here does not pass a stale device
        // on to another page.
        appSettings.putExtra("HdcamDeviceProfile", null);
        return HNC800HdcamSettingActivity.SettingPage.EXIT;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hnc800_node_list_screen_activity, container, false);
        // Must be assigned before loadNodes, which attaches the adapter and the click listener to
        // this view.
        this.nodeList = (ListView) view.findViewById(R.id.node_list_screen_list_view);
        this.loadNodes();
        this.activity.sendMaxBitrateRequest();
        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        // Position n can index nodes because loadNodes added exactly one row per entry, in the
        // same order.
        final DeviceProfile profile = new DeviceProfile(this.nodes.get(n).number, this.nodes.get(n).deviceName);
        this.appSettings.putExtra("HdcamDeviceProfile", profile);
        this.switchScreen(HNC800HdcamSettingActivity.SettingPage.NODE_DETAIL);
    }
}
