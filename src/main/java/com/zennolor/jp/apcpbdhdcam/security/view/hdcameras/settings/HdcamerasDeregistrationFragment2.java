/*
 * Shows a list of cameras and base units that can be deregistered, asks for confirmation when a
 * row is tapped, and then follows one of two paths chosen by the removeFromBase flag. On the
 * camera path it sends request 30412 for the selected camera. On the base path it sends request
 * 30411 for this smartphone, or completes the base deregistration in the settings store when there
 * is no connection. Results come back through onWebSocketResult and the other event callbacks,
 * which dismiss the wait dialog and show completion or failure dialogs. The positive button on the
 * completion dialog then reloads the list or leaves the screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasDeregistrationFragment2 extends BaseSettingFragment implements CameraListAdapter.ItemClickListener {
    /**
     * Set on every row tap and read when the confirm and completion dialogs are answered, so it
     * must keep its value between those two clicks. It is reset to false only when a 30412 result
     * arrives.
     */
    private boolean removeFromBase = false;
    private RecyclerView.ItemDecoration itemDecoration;
    private CameraListAdapter adapter;
    private TextView mobileDeviceView;

    public static HdcamerasDeregistrationFragment2 newInstance() {
        return new HdcamerasDeregistrationFragment2();
    }

    /**
     * Rebuilds all rows from the current store state. It needs the adapter that onCreateView
     * creates.
     */
    private void reloadList() {
        adapter.setItems(buildItems());
    }

    /**
     * If building the JSON fails, no request is sent and no wait dialog appears. Otherwise the
     * wait dialog is shown under the SET009 tag, which canDialogDisplayed later looks up.
     */
    private void requestDeregisterCamera() {
        try {
            JSONObject object = new JSONObject();
            object.put("cameraNo", settingsStore.getSelectedCameraNo());
            sendRequest(30412, object);
            showPleaseWaitOf(PleaseWaitDialog.PleaseWaitType.SET009_DEREGISTRATION_PLEASE_WAIT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // Clears the selected camera each time the screen item is queried, as a side effect of
        // answering the query.
        settingsStore.clearSelectedCamera();
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_SELECT;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int resultCode) {
        // Only the two request ids this fragment sends are handled; any other result is only
        // logged.
        if (message.getRequestId() == 30412 || message.getRequestId() == 30411) {
            if (message.getRequestId() == 30411) {
                // The base path hands completion to the store and does not dismiss the wait dialog
                // or show a dialog here.
                settingsStore.completeBaseDeregistration(settingsStore.getSelectedBaseId());
            } else {
                // Clearing the flag before the completion dialog is clicked sends that click down
                // the list-reload branch rather than base navigation.
                settingsStore.clearSelectedCamera();
                removeFromBase = false;
                dismissProgressDialog();
                // Code 0 shows the completion dialog, code 2 and code 1220 each map to their own
                // failure dialog, and any other code goes to checkResponse.
                switch (resultCode) {
                    case 0:
                        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA027_DEREGISTRATION_COMPLETE));
                        break;
                    case 2:
                        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA048_DEREGISTRATION_CAMERA_FAILED_OTHER));
                        break;
                    case 1220:
                        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA029_DEREGISTRATION_CAMERA_FAILD_RECORDING));
                        break;
                    default:
                        checkResponse(message);
                        break;
                }
            }
        } else {
            CameraLogger.logTrace("Invalid case.");
        }
    }

    @Override
    public void onItemClick(CameraListAdapter.RowItem item) {
        // Base rows also carry a serial (from getBaseSerial), so the same lookup runs for both
        // kinds of row.
        settingsStore.setSelectedCamera(settingsStore.findCamera(item.getSerialNumber()));
        settingsStore.setSelectedDeviceType(item.getModelType());
        // A non-null but empty child list forces the base path. A null list or one with entries
        // leaves the choice to the store.
        if (item.getChildTargets() != null && item.getChildTargets().isEmpty()) {
            removeFromBase = true;
        } else {
            removeFromBase = settingsStore.shouldRemoveFromBase();
        }
        showDialog(new ConfirmDialog(getString(R.string.hdcameras_deregistration_camera_confirm, item.getLabel())));
    }

    @Override
    protected void onBooleanChanged(boolean value) {
        super.onBooleanChanged(value);
        dismissProgressDialog();
        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA027_DEREGISTRATION_COMPLETE));
    }

    @Override
    protected void onTagEvent(String tag) {
        super.onTagEvent(tag);
        reloadList();

    }

    @Override
    protected void onWebSocketResponse(WebSocketMessage response) {
        // Handled the same way as a 30411 result: the store completes deregistration of the
        // selected base.
        CameraLogger.logTrace("HD cameras notify deregistraiton error ");
        settingsStore.completeBaseDeregistration(settingsStore.getSelectedBaseId());
    }

    @Override
    protected void onErrorText(String error) {
        super.onErrorText(error);
        reloadList();
    }

    /**
     * Returns true only when the tag matches the in-use id, or the user-selected id if the in-use
     * id is null, and the SET009 wait dialog exists and shows as a dialog. Example: in-use null,
     * user-selected "X", tag "X" and the wait dialog showing gives true; with no wait dialog it
     * gives false.
     */
    @Override
    public boolean canDialogDisplayed(String tag) {
        CameraLogger.logTrace("Deregistration Camera canDialogDisplayed check for " + tag);
        String inUseVianaId = settingsStore.getInUseVianaId();
        if (inUseVianaId == null) {
            inUseVianaId = settingsStore.getUserSelectedVianaId();
        }
        // Logs the raw store values, not the fallback chosen above.
        CameraLogger.logTrace("inuseVianaId " + settingsStore.getInUseVianaId() + " UserSelected :" + settingsStore.getUserSelectedVianaId());
        if (inUseVianaId != null && TextUtils.equals(tag, inUseVianaId)) {
            DialogFragment registerDlg = (DialogFragment) getFragmentManager().findFragmentByTag(PleaseWaitDialog.PleaseWaitType.SET009_DEREGISTRATION_PLEASE_WAIT.name());
            if (registerDlg != null && registerDlg.getShowsDialog()) {
                CameraLogger.logTrace("Deregistration Camera  canDialogDisplayed check for " + tag + " need show");
                return true;
            }
            CameraLogger.logTrace("Deregistration Camera canDialogDisplayed check for " + tag + " no need show");
            return false;
        }
        CameraLogger.logTrace("Deregistration Camera  canDialogDisplayed check for " + tag + " no need show");
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than positive just dismisses the current dialog, whichever dialog it
        // is.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            dismissCurrentDialog();
            return;
        }

        if (ConfirmDialog.TAG.equals(dialogTag)) {
            // The confirm dialog is dismissed before the wait dialog is shown. Whether request
            // 30411 is sent depends on the connection to the in-use id.
            if (removeFromBase) {
                dismissCurrentDialog();
                showPleaseWaitOf(PleaseWaitDialog.PleaseWaitType.SET009_DEREGISTRATION_PLEASE_WAIT);
                if (networkManager.isConnected(settingsStore.getInUseVianaId())) {
                    requestSmartphoneDeregistration();
                } else {
                    settingsStore.completeBaseDeregistration(settingsStore.getSelectedBaseId());
                }
            } else {
                requestDeregisterCamera();
            }
        } else if (HdcamerasDialogFactory.DialogType.DIA027_DEREGISTRATION_COMPLETE.name().equals(dialogTag)) {
            if (removeFromBase) {
                settingsStore.clearSelectedCamera();
                navigateAfterDeregistration();
            } else {
                if (buildItems().size() > 0) {
                    adapter.setItems(buildItems());
                } else {
                    changeSettingItem(HdcamerasSettingActivity.SettingScreen.BACK);
                }
            }

        }
    }

    /**
     * Base units present with rows left reloads the list. Base units present with no rows goes
     * back. No base units outside direct mode shows a wait dialog and sends INITIAL_SELECT. No
     * base units in direct mode goes back.
     */
    private void navigateAfterDeregistration() {
        List<BaseUnitData> baseList = getSortedBaseUnits();
        if (baseList != null && baseList.size() > 0) {
            if (buildItems().size() > 0) {
                reloadList();
                return;
            }
        } else if (!HdCameraManager.getInstance().isDirectMode()) {
            showPleaseWait();
            viewController.sendEvent(UiEvent.INITIAL_SELECT);
            return;
        }
        changeSettingItem(HdcamerasSettingActivity.SettingScreen.BACK);
    }

    /**
     * Sorts the list returned by getBaseInfos in place, in ascending id order, by subtracting ids.
     */
    private List<BaseUnitData> getSortedBaseUnits() {
        List<BaseUnitData> baseList = ModelInterface.getInstance().getBaseInfos(true);
        Collections.sort(baseList, new Comparator<BaseUnitData>() {
            public int compare(BaseUnitData o1, BaseUnitData o2) {
                return compareById(o1, o2);
            }

            private int compareById(BaseUnitData first, BaseUnitData second) {
                return first.getId() - second.getId();
            }
        });
        return baseList;
    }

    private void requestSmartphoneDeregistration() {
        try {
            // The smartphone id is this device's own number within the selected base, sent with
            // request 30411.
            int smartphoneNumber = ModelInterface.getInstance().getOwnNumberInBase(settingsStore.getSelectedBaseNumber());
            JSONObject object = new JSONObject();
            object.put("smartphoneID", smartphoneNumber);
            sendRequest(30411, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera rows come first, then one row per base unit. Base rows are added in both branches, so
     * the bases are still listed when there are no cameras.
     */
    protected List<CameraListAdapter.RowItem> buildItems() {
        List<CameraListAdapter.RowItem> rowItems = new ArrayList<>();
        final List<CameraInfo> cameras = getAllCameras();
        if (cameras != null && cameras.size() != 0) {
            for (CameraInfo info : cameras) {
                CameraListAdapter.RowItem camera = new CameraListAdapter.RowItem(info.getName(), info.getModelName(), info.getDeviceType(), info.getSerialNumber(), info.getCameraNumber(), settingsStore.getDeviceIcon(info.getDeviceType()));
                // The camera's own firmware target uses its serial with camera number 0.
                FirmUpdateTarget target= new FirmUpdateTarget(info.getSerialNumber(), 0,false,true);
                camera.addFirmUpdateItem(target);
                // Adds one arrow item, keyed by the parent serial and the child camera number, for
                // each camera attached to the base that this camera's serial maps to.
                CameraInfo[] infoChild = getCamerasForBaseUnit(settingsStore.getBaseNo(info.getSerialNumber()));
                if (infoChild != null) {
                    for (CameraInfo child : infoChild) {
                        FirmUpdateTarget target2= new FirmUpdateTarget(info.getSerialNumber(), child.getCameraNumber(),false,true);
                        camera.addFirmUpdateArrowItem(target2);
                    }
                }
                rowItems.add(camera);
            }

            if (settingsStore.hasBaseUnits()) {
                for (BaseUnitData data : settingsStore.getBaseUnits()) {
                    // Base rows use device type 1, camera number 0 and the icon for device type 4.
                    rowItems.add(new CameraListAdapter.RowItem(data.getName(), "", 1, settingsStore.getBaseSerial(data.getId()), 0, settingsStore.getDeviceIcon(4)));
                }
            }
        } else {
            if (settingsStore.hasBaseUnits()) {
                for (BaseUnitData data : settingsStore.getBaseUnits()) {
                    rowItems.add(new CameraListAdapter.RowItem(data.getName(), "", 1, settingsStore.getBaseSerial(data.getId()), 0, settingsStore.getDeviceIcon(4)));
                }
            }
        }

        return rowItems;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new ActionBarFactory().createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.SETTING_DEREGISTRATION_CAMERA);
        View listView = inflater.inflate(R.layout.hdcameras_setting_deregister_fragment_2, container, false);
        CameraLogger.logTrace("oncreateView");
        RecyclerView rvCameras = listView.findViewById(R.id.recyclerView_deregistration);
        // SettingScreen.valueOf throws IllegalArgumentException if the fragment tag is not a
        // SettingScreen name. The adapter must exist before any reloadList call.
        adapter = new CameraListAdapter(getActivity(), buildItems(), HdcamerasSettingActivity.SettingScreen.valueOf(getTag()));
        rvCameras.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        itemDecoration = new CameraListAdapter.DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        rvCameras.addItemDecoration(itemDecoration);
        rvCameras.setAdapter(adapter);
        adapter.setItemClickListener(this);
        mobileDeviceView = listView.findViewById(R.id.text_mobile_device);
        // The header above the list is set to the camera unit label and made visible.
        mobileDeviceView.setText(R.string.hdcameras_camera_unit);
        mobileDeviceView.setVisibility(View.VISIBLE);
        return listView;
    }
}
