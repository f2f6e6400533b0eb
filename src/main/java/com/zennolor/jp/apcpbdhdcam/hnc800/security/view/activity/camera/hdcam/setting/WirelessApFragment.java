/*
 * Lists the wireless access points stored for the current camera and lets the user delete one.
 * loadAccessPoints queries the database through the content resolver by camera number, strips
 * surrounding quotes from each SSID, prefixes each entry with "N. " and skips empty SSIDs. Tapping
 * a row stores two values from that row in selectedId and selectedSlot. It enables Delete unless
 * the row's SSID equals the connection manager's getWifiBssid value. Delete passes the two stored
 * values to setApInfo, reloads the list and disables the button. Cancel returns to the general
 * settings page.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtWirelessApInfoTable.ExtWirelessApEntry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityExtWirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;

import java.util.ArrayList;
import java.util.List;

public class WirelessApFragment extends BaseHdcamSettingFragment implements View.OnClickListener {

    /**
     * ListView for wireless access points.
     */
    private ListView listView;

    /**
     * Wireless access point adapter.
     */
    private WirelessAccessPointAdapter adapter;

    /**
     * A button to delete selected wireless access point.
     */
    private Button deleteButton;

    /**
     * Signal value of the selected item.
     */
    private int selectedId;

    /**
     * Security value of the selected item.
     */
    private int selectedSlot;

    /**
     * Creates a new instance of this fragment.
     *
     * @return a new {@link WirelessApFragment} instance.
     */
    public static WirelessApFragment newInstance() {
        WirelessApFragment fragment = new WirelessApFragment();

        return fragment;
    }

    /**
     * Loads the access point list.
     *
     * @return a list of numbered access point items.
     */
    public List<WirelessAccessPointAdapter.AccessPointItem> loadAccessPoints() {
        List<ExtWirelessApEntry> records = SecurityExtWirelessApInfoUtility.getSecurityExtWirelessApInfo(getActivity().getContentResolver(), HdCameraManager.getInstance().getHdcamNumber());
        ArrayList<WirelessAccessPointAdapter.AccessPointItem> itemList = new ArrayList<WirelessAccessPointAdapter.AccessPointItem>();
        String ssid;
        String textSSID;
        int slot;
        int signal;
        if (records != null) {
            // The number comes from the record index, so a skipped empty SSID leaves a gap, e.g.
            // records 1 and 3 appear as "1." and "3.".
            for (int i = 0; i < records.size(); i++) {
                ssid = records.get(i).ssid;

                // Strip surrounding quotes.
                if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    // Removes one quote from each end, e.g. "\"Home\"" becomes "Home".
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                textSSID = ssid;
                slot = records.get(i).number;
                signal = records.get(i).apNumber;

                if (textSSID != null && !textSSID.isEmpty()) {
                    itemList.add(new WirelessAccessPointAdapter.AccessPointItem((i + 1) + ". " + textSSID, slot, signal));
                }
            }

        }
        return itemList;
    }


    public void deleteSelected() {
        SecurityExtWirelessApInfoUtility.setApInfo(getActivity().getContentResolver(), selectedId,selectedSlot);

    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wireless_access_point_cancel_fragment:
                goToGeneralSettings();
                break;
            case R.id.wireless_access_point_delete_fragment:
                // Order matters here: the entry is written first, the list is then reloaded from
                // the database, and the button is disabled because no row is selected afterward.
                deleteSelected();
                refreshList();
                deleteButton.setEnabled(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hnc800_row_wireless_ap_fragment, container, false);

        listView = (ListView) v.findViewById(R.id.wireless_access_point_list_view_fragment);
        deleteButton = (Button) v.findViewById(R.id.wireless_access_point_delete_fragment);
        deleteButton.setOnClickListener(this);

        v.findViewById(R.id.wireless_access_point_cancel_fragment).setOnClickListener(this);


        adapter = new WirelessAccessPointAdapter(getActivity(), loadAccessPoints());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is looked up in a freshly loaded list at the adapter's position, not in
                // the adapter itself.
                final String SsidText = loadAccessPoints().get(position).getSsid();

                // Drop the "N. " numbering prefix.
                final String SsidSub = SsidText.substring(SsidText.indexOf(". ") + 2);

                selectedId = loadAccessPoints().get(position).getSignal();
                selectedSlot = loadAccessPoints().get(position).getSecurity();

                // The matching row is shown unselected and Delete is disabled; any other row is
                // selected and enables Delete.
                if (SsidSub.equals(cameraInfo.getWifiBssid())) {
                    view.setSelected(false);


                    deleteButton.setEnabled(false);

                } else {
                    view.setSelected(true);
                    deleteButton.setEnabled(true);

                }


            }
        });

        activity.getCheckIntervalMillis();

        return v;
    }

    public void refreshList() {

        // Replaces the adapter's items with a new database query, so the view reflects the latest
        // stored entries.
        adapter.setItems(loadAccessPoints());


    }

}
