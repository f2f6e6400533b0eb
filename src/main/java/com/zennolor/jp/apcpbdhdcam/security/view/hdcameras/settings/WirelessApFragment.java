/*
 * Settings screen that lists the stored wireless access points of the current camera's base
 * station and lets the user delete one or ask for a new scan. isProcessing refills apList and
 * checkedList in place from the content resolver. The adapter created in bindViews holds those
 * same two lists, so each refill followed by notifyDataSetChanged updates the ListView. Selecting
 * a row checks only that row and enables Delete. A delete, or a finished update reported to
 * onSsidListUpdated, disables Delete and reloads the list. onCreateView applies one theme and
 * onPause applies another.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.WirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is representing wireless access point item on setting screen
 */
public class WirelessApFragment extends BaseSettingFragment implements AdapterView.OnItemClickListener {

    private Button updateButton;
    private Button deleteButton;
    /**
     * Made visible when the stored list is non-empty and hidden when it is empty.
     */
    private LinearLayout shadowLayout;

    private WirelessApAdapter adapter;

    /**
     * These are parallel lists: entry i of checkedList is the selection state of apList entry i.
     * Both go to the adapter by reference, so they are only cleared and refilled, never replaced.
     */
    private List<WirelessApData> apList = new ArrayList<>();
    private List<Boolean> checkedList = new ArrayList<>();

    /**
     * Get instance of WirelessApFragment
     *
     * @return instance
     */
    public static WirelessApFragment newInstance() {
        return new WirelessApFragment();
    }


    /**
     * Update status to main screen of wireless access point settings.
     */
    private void isProcessing() {
        // Clearing both lists first keeps them the same length, because the loop adds to each in
        // step.
        apList.clear();
        checkedList.clear();

        // Entries are looked up by the base station id of the current camera.
        List<DataContract.SettingsContract.WirelessApInfoTable.WirelessApInfo> listData = WirelessApInfoUtility
                .getWirelessApInfoByMacAddress(getActivity().getContentResolver(),
                        settingsStore.getBaseStationId(settingsStore.getCurrentCameraId()));

        // An empty or missing result hides the shadow layout and leaves both lists empty.
        if (listData == null || listData.isEmpty()) {
            shadowLayout.setVisibility(View.GONE);
            return;
        }
        for (DataContract.SettingsContract.WirelessApInfoTable.WirelessApInfo modelWirelessAp : listData) {
            String ssid = modelWirelessAp.ssid;

            // strip surrounding quotes from the SSID
            if ((ssid != null) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                // For example, "\"Home\"" becomes "Home". A value made only of two quotes becomes
                // empty and is skipped below.
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            // Entries without a usable SSID are left out, so list positions can differ from the
            // stored rows.
            if (ssid == null || ssid.isEmpty()) {
                continue;
            }
            WirelessApData entity = new WirelessApData(modelWirelessAp.baseIndex, ssid, modelWirelessAp.macAddress,
                    modelWirelessAp.recordId);
            apList.add(entity);
            checkedList.add(false);
        }

        shadowLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Request to update wireless access point
     */
    private void requestUpdate() {
        // The manual background search is started through selectTab. Its result arrives in
        // onSsidListUpdated, which dismisses this wait dialog.
        this.showPleaseWaitOf(PleaseWaitDialog.PleaseWaitType.SET225_PLEASE_WAIT_UPDATE_WIRELESS_NETWORK);
        viewController.selectTab(UiEvent.HDCAMERAS_BS_BACKGROUND_SEARCH_MANUAL);
    }

    /**
     * Delete wireless access point selected
     */
    private void deleteSelected() {
        // Each checked entry is removed from storage by its record id; onItemClick leaves at most
        // one entry checked.
        for (int i = 0; i < checkedList.size(); i++) {
            if (checkedList.get(i)) {
                CameraLogger.logTrace("APWireless deleteItemSelected : "
                        + apList.get(i).getSsid());
                WirelessApInfoUtility.clearById(getActivity().getContentResolver(), apList.get(i).getId());
            }
        }
        // The reload clears every selection, so Delete is disabled before the list is rebuilt from
        // storage.
        deleteButton.setEnabled(false);
        isProcessing();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reset list
     */
    private void resetList() {
        deleteButton.setEnabled(false);
        isProcessing();
        adapter.notifyDataSetChanged();
    }

    /**
     * Initialize views
     *
     * @param view object holds create view
     */
    private void bindViews(final View view) {
        deleteButton = (Button) view
                .findViewById(R.id.wireless_access_point_delete_fragment);
        deleteButton.setOnClickListener(this);
        updateButton = (Button) view
                .findViewById(R.id.wireless_access_point_update_fragment);
        updateButton.setOnClickListener(this);
        // Update can be used only if the network manager reports a network when the views are
        // bound.
        updateButton.setEnabled(networkManager.isNetworkAvailable());

        // shadowLayout must be bound before isProcessing, which sets its visibility.
        shadowLayout = (LinearLayout) view.findViewById(R.id.layout_shadow);

        isProcessing();
        // The adapter receives the same list objects that isProcessing fills.
        adapter = new WirelessApAdapter(getActivity(), apList, checkedList);
        ListView listSSID = (ListView) view
                .findViewById(R.id.wireless_access_point_list_view_fragment);
        listSSID.setAdapter(adapter);
        listSSID.setOnItemClickListener(this);

        // Nothing is selected at first, so Delete starts disabled.
        deleteButton.setEnabled(false);
    }

    /**
     * Get id of setting item
     *
     * @return id
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // The parent item is the camera settings screen for a camera device and the base station
        // settings screen otherwise.
        return (settingsStore.isCameraDevice()) ? HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING
                : HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING;
    }

    /**
     * Listening event when the SSID list update has finished.
     *
     * @param isSuccess true for success else false
     */
    @Override
    public void onSsidListUpdated(final boolean isSuccess) {
        dismissProgressDialog();
        // A dialog reports success or failure, and the list is reloaded in either case.
        showDialog(isSuccess ?
                new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA147_UPDATE_SSID_COMPLETED)
                : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA148_UPDATE_SSID_UNCOMPLETED));
        resetList();
    }

    /**
     * Event of delete text and update text button when clicked.
     *
     * @param v View which is clicked.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.wireless_access_point_delete_fragment:
                deleteSelected();
                break;
            case R.id.wireless_access_point_update_fragment:
                requestUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * On create view
     *
     * @param inflater Layout Inflater
     * @param container View Group
     * @param savedInstanceState Bundle
     * @return View
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        // HdcamerasTheme3 applies while this screen is shown; onPause sets HdcamerasTheme2.
        getActivity().setTheme(R.style.HdcamerasTheme3);
        View view = inflater.inflate(R.layout.hdcameras_wireless_ap_fragment_2, container, false);
        new ActionBarFactory().createActionBar(settingActivity,
                ActionBarFactory.ActionBarScreen.SETTING_WIRELESS_ACCESS_POINT);
        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Single selection: all flags are cleared before the tapped row is checked, so tapping row
        // 2 after row 0 leaves only row 2 checked.
        for (int i = 0; i < checkedList.size(); i++) {
            checkedList.set(i, false);
        }
        checkedList.set(position, true);
        deleteButton.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().setTheme(R.style.HdcamerasTheme2);
    }

    /**
     * On View Created
     *
     * @param view View
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Posted so each button's text is shrunk after the buttons have been laid out.
        updateButton.post(new Runnable() {
            @Override
            public void run() {
                viewController.shrinkButtonText(updateButton);
            }
        });
        deleteButton.post(new Runnable() {
            @Override
            public void run() {
                viewController.shrinkButtonText(deleteButton);
            }
        });
    }
}
