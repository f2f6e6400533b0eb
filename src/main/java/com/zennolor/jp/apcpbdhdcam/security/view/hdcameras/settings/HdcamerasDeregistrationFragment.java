/*
 * Lists access points for deregistration, asks the user to confirm one, then either sends a
 * deregistration request or removes the base unit locally. Rows come from isProcessing, which
 * reads getAllBaseStations, skips device kinds 2 through 8, and attaches firmware-update targets
 * for each station and its cameras. onItemClick stores the chosen station in settingsStore, and
 * onClick and the WebSocket callbacks later read it back through getSelectedBaseId and
 * getSelectedBaseNumber. Once the completion dialog is confirmed, finishOrNavigate refreshes the
 * list or goes back, or posts INITIAL_SELECT when no base unit and no HD camera remains.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraList;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasDeregistrationFragment extends BaseSettingFragment implements CameraListAdapter.ItemClickListener {

    /**
     * Null until onCreateView creates it, and updateList dereferences it, so any callback that
     * refreshes the list must arrive after the view exists.
     */
    private CameraListAdapter adapter;
    private TextView mobileDeviceLabel;

    public static HdcamerasDeregistrationFragment newInstance() {
        return new HdcamerasDeregistrationFragment();
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // Reading the screen id also clears the selected base station in settingsStore, as a side
        // effect of this getter.
        settingsStore.clearSelectedBaseStation();
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_SELECT;
    }

    private List<BaseUnitData> getBaseUnits() {
        // The list from getBaseInfos(true) is sorted in place and then returned to the caller.
        List<BaseUnitData> baseUnitData = ModelInterface.getInstance().getBaseInfos(true);

        // sort the base units
        Collections.sort(baseUnitData, new Comparator<BaseUnitData>() {
            @Override
            public int compare(BaseUnitData left, BaseUnitData right) {
                // Ascending by id: ids 3 and 5 give -2, so the unit with id 3 comes first.
                return left.getId() - right.getId();
            }
        });

        return baseUnitData;
    }

    // get response message from server
    @Override
    public void onWebSocketResult(WebSocketMessage msg, int result) {
        // Only request code 30411, which requestDeregistration sends, is acted on, and the
        // selected base unit is removed whatever the result value is. Any other code is only
        // logged.
        if (msg.getRequestCode() == 30411) {
            settingsStore.removeBaseUnit(settingsStore.getSelectedBaseId());
        } else {
            CameraLogger.logTrace("Invalid case.");
        }
    }

    private void updateList() {
        // Rebuilds every row from current station data and hands the whole list to the adapter.
        adapter.setItems(isProcessing());
    }

    private void finishOrNavigate() {
        // get base unit data
        List<BaseUnitData> baseUnitData = getBaseUnits();

        // With base units left, the list is refreshed and the screen goes back only when no row
        // survives the device-kind filter. For example, two base units that are both of a skipped
        // kind give zero rows and navigate BACK.
        if (baseUnitData != null && baseUnitData.size() > 0) {
            // refresh the list
            updateList();

            if (isProcessing().size() == 0) {
                // change scene back to setting
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.BACK);
            }
            return;
        } else {
            // original hd cam check if any access point still exist
            if (!HdCameraManager.getInstance().hasHdcamRegistered()) {
                // show the please wait dialog
                showPleaseWait();

                // go back to the initial selection
                viewController.postEvent(UiEvent.INITIAL_SELECT);
                return;
            }
        }

        changeSettingItem(HdcamerasSettingActivity.SettingScreen.BACK);
    }

    /**
     * Builds one adapter row per entry of getAllBaseStations, in that order, and returns them as
     * the adapter's items. A non-null entry uses its own name and viana id. A null entry falls
     * back to the model's base info at the same index, so index i must also be valid in
     * getBaseInfos(true), and getBaseNumberString of that unit's id is used as the viana id.
     */
    public List<CameraListAdapter.RowItem> isProcessing() {
        List<CameraListAdapter.RowItem> deviceTitles = new ArrayList<>();

        List<BaseInformation> baseStations = getAllBaseStations();

        for (int i = 0; i < baseStations.size(); i++) {
            CameraListAdapter.RowItem row;
            BaseInformation info = baseStations.get(i);

            if (info != null) {
                // hide camera
                int deviceKind = info.getDeviceKind();
                // Every kind from 2 through 8 is excluded. Any other kind, for example 1 or 9,
                // yields a row.
                if (deviceKind == 3
                        || deviceKind == 2
                        || deviceKind == 6
                        || deviceKind == 7
                        || deviceKind == 4
                        || deviceKind == 8
                        || deviceKind == 5) {
                    continue;
                }

                row = new CameraListAdapter.RowItem(info.getBaseName(), R.drawable.dereg_access_point, info.getBaseVianaId());

                // add firm update items
                row.addFirmUpdateItem(new FirmUpdateTarget(info.getBaseVianaId(), 0));

                CameraInfo[] cameras = getCameras(settingsStore.findBaseStation(info.getBaseVianaId()));

                // When settingsStore has no matching station, getCameras returns null and the row
                // keeps only the station target.
                if (cameras != null)
                    for (CameraInfo camera : cameras) {
                        row.addFirmUpdateArrowItem(new FirmUpdateTarget(info.getBaseVianaId(), camera.getCameraNo()));
                    }
            } else {
                // fall back to the base unit data at the same position
                BaseUnitData data = (BaseUnitData) ModelInterface.getInstance().getBaseInfos(true).get(i);
                row = new CameraListAdapter.RowItem(data.getName(), R.drawable.dereg_access_point, CameraSettings.getInstance().getBaseNumberString(data.getId()));

                // add firm update items
                row.addFirmUpdateItem(new FirmUpdateTarget(CameraSettings.getInstance().getBaseNumberString(data.getId()), 0));

                CameraInfo[] cameras = getCameras(settingsStore.findBaseStation(CameraSettings.getInstance().getBaseNumberString(data.getId())));
                if (cameras != null)
                    for (CameraInfo camera : cameras) {
                        row.addFirmUpdateArrowItem(new FirmUpdateTarget(CameraSettings.getInstance().getBaseNumberString(data.getId()), camera.getCameraNo()));
                    }
            }

            deviceTitles.add(row);
        }

        return deviceTitles;
    }

    @Override
    public void onItemClick(CameraListAdapter.RowItem item) {
        // The row's serial number is used to look up the station, which then becomes the selection
        // that onClick and requestDeregistration act on.
        settingsStore.setSelectedBaseStation(settingsStore.findBaseStation(item.getSerialNumber()));
        showDialog(new ConfirmDialog(getString(R.string.hdcameras_deregistration_access_point_confirm, item.getLabel())));
    }

    @Override
    protected void onBooleanChanged(boolean closeApp) {
        // Replaces the progress dialog with the DIA027 completion dialog. Its positive button
        // leads through onClick to finishOrNavigate.
        super.onBooleanChanged(closeApp);

        // close progress dialog
        dismissProgressDialog();

        // show dialog
        HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA027_DEREGISTRATION_COMPLETE);
        showDialog(dialog);
    }

    @Override
    protected void onTagEvent(String tag) {
        super.onTagEvent(tag);

        // Any tag event refreshes the rows after the base class has handled it.
        updateList();
    }

    private void requestDeregistration() {
        try {
            // The only parameter is this phone's own number within the selected base, sent as
            // smartphoneID under request code 30411. onWebSocketResult handles the reply.
            int smartPhone = ModelInterface.getInstance().getOwnNumberInBase(settingsStore.getSelectedBaseNumber());
            JSONObject deregReqParams = new JSONObject();
            deregReqParams.put("smartphoneID", smartPhone);
            sendRequest(30411, deregReqParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onWebSocketResponse(WebSocketMessage msg) {
        CameraLogger.logTrace("HD cameras notify deregistraiton error ");
        dismissProgressDialog();
        // On this path the progress dialog is closed and the selected base unit is still removed
        // locally.
        settingsStore.removeBaseUnit(settingsStore.getSelectedBaseId());
    }

    @Override
    protected void onErrorText(String vianaId) {
        super.onErrorText(vianaId);

        updateList();
    }

    @Override
    public boolean canDialogDisplayed(String vianaId) {
        CameraLogger.logTrace("Deregistration AccessPoint canDialogDisplayed check for " + vianaId);
        // Prefers the in-use viana id and falls back to the user-selected one when it is null.
        String inUseVianaId = settingsStore.getInUseVianaId();
        if(inUseVianaId==null){
            inUseVianaId = settingsStore.getUserSelectedVianaId();
        }
        CameraLogger.logTrace("inuseVianaId " + settingsStore.getInUseVianaId() + " UserSelected :" + settingsStore.getUserSelectedVianaId());
        // Returns true only when vianaId equals that id and the SET009 wait dialog is present and
        // showing. A match with no wait dialog, or any other id, gives false.
        if (inUseVianaId!=null && TextUtils.equals(vianaId, inUseVianaId)) {
            // get dialog
            DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag(PleaseWaitDialog.PleaseWaitType.SET009_DEREGISTRATION_PLEASE_WAIT.name());

            if (prev != null && prev.getShowsDialog()) {
                CameraLogger.logTrace("Deregistration AccessPoint  canDialogDisplayed check for " + vianaId + " need show");
                return true;
            }
            CameraLogger.logTrace("Deregistration AccessPoint canDialogDisplayed check for " + vianaId + " no need show");
        } else {
            CameraLogger.logTrace("Deregistration AccessPoint  canDialogDisplayed check for " + vianaId + " no need show");
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // Any button other than positive only dismisses the current dialog.
        if (button != DialogInterface.BUTTON_POSITIVE) {
            dismissCurrentDialog();
        } else {
            // Positive on the confirm dialog: the SET009 wait dialog is shown first, under the tag
            // that canDialogDisplayed looks for. The request is sent only when the in-use access
            // point is reachable; otherwise the base unit is removed locally.
            if (ConfirmDialog.TAG.equals(this.dialogTag)) {
                dismissCurrentDialog();

                showPleaseWaitOf(PleaseWaitDialog.PleaseWaitType.SET009_DEREGISTRATION_PLEASE_WAIT);

                // check if the base unit still have access
                boolean gotAccess = networkManager.hasAccess(settingsStore.getInUseVianaId());

                if (gotAccess) {
                    // send deregistration request
                    requestDeregistration();
                } else {
                    settingsStore.removeBaseUnit(settingsStore.getSelectedBaseId());
                }


                return;
            } else if (HdcamerasDialogFactory.DialogType.DIA027_DEREGISTRATION_COMPLETE.name().equals(this.dialogTag)) {
                // back to the default state
                settingsStore.clearSelectedBaseStation();
                // Positive on the completion dialog clears the selection before finishOrNavigate
                // decides where to go.
                finishOrNavigate();
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CameraLogger.logTrace("Hdcameras onCreate View ");
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.SETTING_DEREGISTRATION_BASE_STATION);
        View v = inflater.inflate(R.layout.hdcameras_setting_deregister_fragment_2, container, false);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView_deregistration);

        // isProcessing seeds the adapter here. The fragment's tag must be a SettingScreen constant
        // name, or valueOf throws IllegalArgumentException.
        adapter = new CameraListAdapter(settingActivity, isProcessing(), HdcamerasSettingActivity.SettingScreen.valueOf(getTag()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(HdcamerasDeregistrationFragment.this);
        mobileDeviceLabel = (TextView) v.findViewById(R.id.text_mobile_device);
        // The label above the list is set to the access point heading and made visible.
        mobileDeviceLabel.setText(R.string.hdcameras_access_point);mobileDeviceLabel.setVisibility(View.VISIBLE);

        return v;
    }

    /**
     * Cameras of a base station entry; none (null) when there is no entry.
     */
    private CameraInfo[] getCameras(CameraList baseStation) {
        return (baseStation != null) ? baseStation.getCameras() : null;
    }
}
