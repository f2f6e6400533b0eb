/*
 * Lists the saved wireless access points of the selected base unit, and lets the user add the
 * currently connected network or delete a chosen entry. refreshWirelessApList rebuilds the adapter
 * from networkInfo2, keeps the previous selection position and works out the button states; it
 * runs in onResume and, posted to uiHandler, through verifyLink. Adding needs fewer than 10
 * entries, a non-empty connected SSID and no entry with that SSID. Deleting needs a clicked entry
 * that is selectable and not the connected AP. The deletion itself is handed on by storing the AP
 * id as the pending value and raising DELETE.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

public class SettingSelectWirelessApActivity extends SettingActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private WirelessApListAdapter apListAdapter;
    private ListView apListView;
    private Button deleteButton;
    private Button addButton;

    @Override
    public void onGeofenceToggled() {
        super.onGeofenceToggled();
    }

    @Override
    public void onGeofenceEditClicked() {
        super.onGeofenceEditClicked();
    }

    private void refreshWirelessApList() {
        // Base number 0 means no list is fetched; the adapter then gets a null list, and the count
        // below is treated as 0.
        int hmNumber = appState.getSelectedBaseNumber();
        List<WirelessApData> apList = null;
        if (hmNumber != 0) {
            apList = networkInfo2.getWirelessApInfos(hmNumber);
        }

        // Reads the selection from the adapter being replaced, so a rebuild keeps the highlighted
        // row.
        int oldSelected = -1;
        ListAdapter adapter = apListView.getAdapter();
        if (adapter instanceof WirelessApListAdapter) {
            oldSelected = ((WirelessApListAdapter) adapter).getSelectedPosition();
        }

        apListAdapter = new WirelessApListAdapter(this, apList);
        apListAdapter.selectPosition(oldSelected);
        apListView.setAdapter(apListAdapter);

        // Disabled after every rebuild, even when the selection is kept, so the user has to click
        // an entry again before deleting.
        deleteButton.setEnabled(false);

        int apNumber = 0;
        if (apList != null) {
            apNumber = apList.size();
        }
        // 登録数が10件以上なら追加不可
        if (apNumber >= 10) {
            addButton.setEnabled(false);
            return;
        }

        // The add button needs a connected network to add.
        String ssidOfConnectedAp = ModelInterface.getInstance().getWirelessSsid();
        if (ssidOfConnectedAp.isEmpty()) {
            addButton.setEnabled(false);
            return;
        }

        // Compares exact SSID strings, so an entry that differs only in case still counts as a
        // different network.
        if (apList != null) {
            for (WirelessApData apData : apList) {
                if (apData.getSsid().equals(ssidOfConnectedAp)) {
                    addButton.setEnabled(false);
                    return;
                }
            }
        }
        addButton.setEnabled(true);
    }

    @Override
    public void onTemperatureHelpClick() {
        super.onTemperatureHelpClick();
        // Also rebuilds the list on the handler after the superclass handles the help click.
        verifyLink();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_wireless_ap_add_to_list:
                // Clears the selection before refreshing so that the rebuilt list starts
                // unselected, then starts a new search for the base unit and reports a Wi-Fi state
                // change.
                int hmNumber = appState.getSelectedBaseNumber();
                networkInfo2.addWirelessApInfoIfNothing(hmNumber);
                apListAdapter.selectPosition(-1);
                refreshWirelessApList();
                CameraLogger.logTrace("AP新規登録 -> 親機再探査");
                appState.researchFirmware();
                ControlManager.getInstance().wifiStateChanged(true);
                break;
            case R.id.btn_wireless_ap_cancel:
                screenController.selectTab(UiEvent.BACK);
                break;
            case R.id.btn_wireless_ap_delete:
                // Does nothing when no entry is selected or the selected entry is not available;
                // this check is isAvailable, while onItemClick enables the button with
                // isSelectable.
                WirelessApData selected = apListAdapter.getSelectedAp();
                if (selected == null) {
                    return;
                }
                if (!selected.isAvailable()) {
                    return;
                }

                // The id is stored before DELETE is raised so that the next step can read which AP
                // to remove.
                screenController.setPendingValue(selected.getId());
                apListAdapter.selectPosition(-1);
                screenController.selectTab(UiEvent.DELETE);
                break;
            default:
                CameraLogger.logErrorTrace("invalid viewId:" + id);
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_select_wireless);
        setActionBarTitle(R.string.wireless_access_point);

        apListView = (ListView) findViewById(R.id.list_wireless_ap);
        deleteButton = (Button) findViewById(R.id.btn_wireless_ap_delete);
        addButton = (Button) findViewById(R.id.btn_wireless_ap_add_to_list);

        apListView.setOnItemClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        findViewById(R.id.btn_wireless_ap_cancel).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long positionId) {
        // The clicked row is always highlighted, but deletion is enabled only for a selectable
        // entry that is not the connected AP; for example, same SSID with a different MAC is still
        // deletable.
        ListView lv = (ListView)parent;
        WirelessApListAdapter adapter = (WirelessApListAdapter)lv.getAdapter();
        WirelessApData ap = adapter.getApAt(position);
        adapter.selectPosition(position);
        adapter.notifyDataSetChanged();

        boolean deletable = false;
        if ((ap != null) && ap.isSelectable()) {
            boolean connectedSsid = ModelInterface.getInstance().getWirelessSsid().equals(ap.getSsid());
            boolean connectedMac = ModelInterface.getInstance().getWirelessMacAddress().equals(ap.getMacAddress());
            deletable = !((connectedSsid) && (connectedMac));
        }
        deleteButton.setEnabled(deletable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWirelessApList();
    }

    @Override
    public void verifyLink() {
        // Posted so that the rebuild runs on uiHandler whatever thread calls verifyLink.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshWirelessApList();
            }
        });
    }
}
