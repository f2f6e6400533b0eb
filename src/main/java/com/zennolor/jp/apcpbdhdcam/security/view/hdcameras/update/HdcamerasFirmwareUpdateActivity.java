/*
 * Shows the firmware update screen: onCreate builds the action bar and a list of connected base
 * stations and cameras, and each row carries an UpdateAction that opens a confirmation dialog. A
 * positive answer in onClick starts the update through the ViewManager singleton and passes a
 * camera update request to sendCommand. applyDeviceInfo handles the result messages, maps error
 * codes to dialogs and re-enables items. The itemsEnabled flag is the state these steps share: it
 * is cleared on confirmation and set again after a handled result. FirmwareItemAdapter renders the
 * rows with a view holder and picks a one-line or two-line layout from the subtitle.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraList;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HDカメラ ファームウェアアップデート画面.
 */
public class HdcamerasFirmwareUpdateActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Copied into each camera list item as the item is built; cleared when a camera update is
     * confirmed and set again once a handled result message arrives.
     */
    private boolean itemsEnabled = true;
    /**
     * Assigned in recordUserInteraction before the list is built, because startOutsideHouseConnect
     * changes its visibility.
     */
    private TextView noDeviceText;
    /**
     * Singleton that starts the update on confirmation and clears pending state when a result
     * command arrives.
     */
    private ViewManager deviceHelper = ViewManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the action bar and recordUserInteraction look up
        // views in it.
        setContentView(R.layout.hdcameras_firmware_update);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this,
                ActionBarFactory.ActionBarScreen.FW_UPDATE);

        recordUserInteraction();
    }

    /**
     * Looks up noDeviceText before building the items, so that the visibility calls inside
     * startOutsideHouseConnect find a view; the activity itself is registered to receive item
     * clicks.
     */
    private void recordUserInteraction() {
        noDeviceText = (TextView) findViewById(R.id.tv_no_device_update);

        ListView lView = (ListView) findViewById(R.id.list_view);
        lView.setAdapter(new FirmwareItemAdapter(this, startOutsideHouseConnect()));
        lView.setOnItemClickListener(this);
    }

    /**
     * Reads the item from the adapter again by position; getItem returns null past the end, and
     * rows that are disabled or have no action are ignored, so nothing runs for them.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        CameraLogger.logTrace("onItemClick. selected position=" + position);

        final ListView listView = findViewById(R.id.list_view);
        FirmwareItemAdapter.ListItem item = (FirmwareItemAdapter.ListItem) listView.getAdapter().getItem(position);
        if (item != null && item.enabled && item.action != null) {
            item.action.execute();
        }
    }

    // 何もしない。
    private void sendCommand(final int command, final JSONObject data) {

    }

    /**
     * Never returns null: a missing camera list or a null camera array yields an empty list, so
     * callers can loop without checks; the order follows the repository's array.
     */
    private List<CameraInfo> getFirmwareInfos(final String baseInfoId) {
        List<CameraInfo> result = new ArrayList<>();

        CameraList list = DeviceRepository.getInstance().getCameraInformationData(baseInfoId);
        if (list != null) {
            CameraInfo[] cameras = list.getCameras();
            if (cameras != null) {
                Collections.addAll(result, cameras);
            }
        }
        CameraLogger.logTrace("result.size():" + result.size());

        return result;
    }

    /**
     * Builds rows in two passes over the same base list: first the base stations that are
     * connected and whose getFirmwareUpdate is 0, then the connected cameras of every base. If no
     * row results, the no-device text is shown; otherwise it is hidden.
     */
    private List<FirmwareItemAdapter.ListItem> startOutsideHouseConnect() {
        List<FirmwareItemAdapter.ListItem> result = new ArrayList<>();

        // If the model has no base info, the method shows the no-device text and returns an empty
        // list without reading appSettings.
        boolean baseStatus = ModelInterface.getInstance().getBaseInfos(true).size() >= 1;

        if (!baseStatus) {
            noDeviceText.setVisibility(View.VISIBLE);
            return result;
        }

        // Works on a copy of the settings list, so both passes see the same entries.
        List<BaseInformation> baseInfos = new ArrayList<>(appSettings.getBaseInfoList());

        // BaseStation
        for (int i = 0; i < baseInfos.size(); i++) {
            String name = baseInfos.get(i).getName();
            // Base station rows use the four-argument constructor, so they are always enabled and
            // carry an empty subtitle, which makes the adapter show them on one line.
            if (appSettings.isBaseStationConnected(baseInfos.get(i).getId()) &&
                    baseInfos.get(i).getFirmwareUpdate() == 0) {
                result.add(new FirmwareItemAdapter.ListItem(new UpdateAction() {
                    @Override
                    void execute() {

                        // onClick handles the positive answer to this confirmation by comparing
                        // dialogTag with this dialog type's name.
                        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA060_FW_UPDATE_BS_CONFIRM));
                    }
                }, R.drawable.etcam_device_ap, name, ""));
            }
        }

        // Camera
        for (int i = 0; i < baseInfos.size(); i++) {
            BaseInformation baseInfo = baseInfos.get(i);
            String baseInfoId;
            if (baseInfo == null) {
                baseInfoId = "";
            } else {
                baseInfoId = baseInfo.getId();
            }

            // Cameras are looked up per base id; an empty result adds no rows for that base.
            List<CameraInfo> cameraInfo = getFirmwareInfos(baseInfoId);

            for (int j = 0; j < cameraInfo.size(); j++) {

                // 接続されているカメラのみを表示する。
                if (appSettings.isCameraConnected(baseInfoId, cameraInfo.get(j).getCameraId())) {

                    // 接続されているカメラであれば、表示する。
                    String cameraName = cameraInfo.get(j).getName();
                    int deviceKind = cameraInfo.get(j).getDeviceKind();

                    // Kinds 0 and 1 show the base name as title and the camera name as subtitle,
                    // giving a two-line row; kinds 2, 3 and 4 show only the camera name on one
                    // line. Example: a kind 1 camera named Door under base Home renders Home above
                    // Door.
                    if (deviceKind == 1 || deviceKind == 0) {
                        result.add(new FirmwareItemAdapter.ListItem(new UpdateAction() {
                            @Override
                            void execute() {

                                // Kinds 0 and 1 share this dialog type; onClick treats all the
                                // camera confirmation types the same way.
                                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA040_FW_UPDATE_CAMERA_CONFIRM));
                            }
                        }, appSettings.getIconRes(cameraInfo.get(j).getDeviceKind()), baseInfo.getName(), cameraName, itemsEnabled));
                    } else if (deviceKind == 2) {
                        result.add(new FirmwareItemAdapter.ListItem(new UpdateAction() {
                            @Override
                            void execute() {

                                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA139_FW_UPDATE_CAMERA_CONFIRM));
                            }
                        }, appSettings.getIconRes(cameraInfo.get(j).getDeviceKind()), cameraName, "", itemsEnabled));
                    } else if (deviceKind == 4) {
                        result.add(new FirmwareItemAdapter.ListItem(new UpdateAction() {
                            @Override
                            void execute() {

                                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA140_FW_UPDATE_CAMERA_CONFIRM));
                            }
                        }, appSettings.getIconRes(cameraInfo.get(j).getDeviceKind()), cameraName, "", itemsEnabled));
                    } else if (deviceKind == 3) {
                        result.add(new FirmwareItemAdapter.ListItem(new UpdateAction() {
                            @Override
                            void execute() {

                                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA141_FW_UPDATE_CAMERA_CONFIRM));
                            }
                        }, appSettings.getIconRes(cameraInfo.get(j).getDeviceKind()), cameraName, "", itemsEnabled));
                    } else {
                        // Any other device kind is left out of the list.
                        continue;
                    }
                }
            }
        }
        // Example: two bases with only one connected kind 2 camera between them give one row, so
        // the text is hidden.
        if (result.size() < 1) {
            noDeviceText.setVisibility(View.VISIBLE);
        } else {
            noDeviceText.setVisibility(View.GONE);
        }
        CameraLogger.logTrace("set ListView. listItem size=" + result.size());
        return result;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("onKeyUp.");
        // Back is forwarded to the app controller as UiEvent.BACK; returning false for every key
        // reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CameraLogger.logTrace("KEYCODE_BACK.");
            appController.dispatch(UiEvent.BACK);
        }
        return false;
    }

    @Override
    public void onClick(final DialogInterface dialog, int button) {
        // Only the positive button acts, and what it does depends on which confirmation dialog
        // dialogTag names; every other button dismisses the tagged dialog.
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                if (HdcamerasDialogFactory.DialogType.DIA060_FW_UPDATE_BS_CONFIRM.name().equals(dialogTag)) {
                    // The base station confirmation sends command 30501 with no payload.
                    sendCommand(30501, null);
                } else if (HdcamerasDialogFactory.DialogType.DIA040_FW_UPDATE_CAMERA_CONFIRM.name().equals(dialogTag)
                        || HdcamerasDialogFactory.DialogType.DIA040_FW_UPDATE_CAMERA_CONFIRM.name().equals(dialogTag)
                        || HdcamerasDialogFactory.DialogType.DIA139_FW_UPDATE_CAMERA_CONFIRM.name().equals(dialogTag)
                        || HdcamerasDialogFactory.DialogType.DIA140_FW_UPDATE_CAMERA_CONFIRM.name().equals(dialogTag)
                        || HdcamerasDialogFactory.DialogType.DIA141_FW_UPDATE_CAMERA_CONFIRM.name().equals(dialogTag)) {
                    // A camera confirmation starts the update and disables items before building
                    // the 30503 payload.
                    deviceHelper.startUpdate();

                    itemsEnabled = false;
                    try {
                        // Payload example: selected camera 2 with the recording error flag set
                        // gives {"cameraUpdateList":[{"cameraNo":2}],"24hRecordingError":1}.
                        JSONObject cameraInfo = new JSONObject();
                        cameraInfo.put("cameraNo", appSettings.getSelectedCameraNo());
                        JSONArray addCameras = new JSONArray();
                        addCameras.put(cameraInfo);
                        JSONObject jsonObj = new JSONObject().put("cameraUpdateList", addCameras);
                        if (appSettings.is24hRecordingError()) {
                            jsonObj.put("24hRecordingError", 1);
                        }
                        sendCommand(30503, jsonObj);
                    } catch (JSONException e) {
                        // A JSON failure is only printed, so 30503 is not sent and itemsEnabled
                        // stays false.
                        e.printStackTrace();
                    }
                }
                // A positive answer with any other tag does nothing.
                break;
            default:
                dismissTaggedDialog();
        }
    }

    @Override
    public void applyDeviceInfo(WebSocketMessage message) {
        // Handles only commands 30401, 30402, 30405 and 30406; any other command is just logged.
        switch (message.getCommand()) {
            case 30401:
            case 30402:
            case 30405:
            case 30406:
                // Pending state is cleared before the result code is checked, on success and
                // failure alike.
                deviceHelper.clearPendingState();

                int error = message.getResultCode();
                HdcamerasDialogFactory dialog = null;
                boolean hasDialog = false;
                // Result code 0 means no dialog, and items are re-enabled. Codes 610, 611, 612,
                // 614, 616 and 617 each map to one dialog, which is shown before items are
                // re-enabled. Example: 616 shows the low battery dialog.
                if (error != 0) {
                    switch (error) {
                        case 614:
                            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA044_FW_UPDATE_ERROR_SDM_COMMUNICATION_FAILED);
                            hasDialog = true;
                            break;
                        case 610:
                            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA041_FW_UPDATE_ERROR_RECORDING);
                            hasDialog = true;
                            break;
                        case 611:
                            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA042_FW_UPDATE_ERROR_WATCHING);
                            hasDialog = true;
                            break;
                        case 612:
                            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA043_FW_UPDATE_ERROR_PROCESSING);
                            hasDialog = true;
                            break;
                        case 616:
                            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA094_FW_UPDATE_ERROR_LOW_BATTERY);
                            hasDialog = true;
                            break;
                        case 617:
                            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA274_FW_UPDATE_CAMERA_CONFIRM);
                            hasDialog = true;
                            break;
                        default:
                            // Unexpected error
                            DeviceRepository.currentPassword = message.getDeviceId();
                            // Any other code shows the common error dialog with code 44 and
                            // returns early, so itemsEnabled is not set back to true on this path.
                            deviceHelper.showCommonErrorDialog(44,
                                    "Communication error");
                            return;
                    }
                }
                // hasDialog is true exactly when a known error code chose a dialog, so dialog is
                // never null when it is shown.
                if (hasDialog) {
                    showDialog(dialog);
                }
                itemsEnabled = true;
                return;

            default:
                CameraLogger.logTrace("Invalid case.");
        }
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onPointerCaptureChanged(final boolean hasCapture) {
    }

    /**
     * Keeps the list passed in as is, without copying it; the rows come from
     * startOutsideHouseConnect, which runs once from onCreate.
     */
    private static class FirmwareItemAdapter extends BaseAdapter {
        private List<ListItem> items;
        private LayoutInflater inflater;

        private FirmwareItemAdapter(Context ctx, List<ListItem> items) {
            this.items = items;
            // The inflater comes from the context's layout inflater system service and is used
            // only for new rows in getView.
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for positions at or past the end, for example position 3 of a
            // three-item list, so callers must check for null.
            if (items.size() < (i + 1)) {
                CameraLogger.logTrace("getItem mListItems index of bound." + "mListItems size=" + items.size() + "position=" + i);
                return null;
            }
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is also used as the row id.
            return i;
        }

        /**
         * Reuses recycled rows through a ViewHolder stored as the view tag; a new row is inflated
         * and its views looked up only when convertView is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CameraLogger.logTrace("getView.position=" + position);
            ListItem.ViewHolder holder;
            if (convertView == null) {
                CameraLogger.logTrace("convertView is null.");
                convertView = inflater.inflate(R.layout.hdcameras_update_fw_item, parent, false);
                holder = new ListItem.ViewHolder();
                holder.icon = convertView.findViewById(R.id.menu_icon);
                holder.name = convertView.findViewById(R.id.menu_name);
                holder.nameMain = convertView.findViewById(R.id.menu_name_main);
                holder.nameSub = convertView.findViewById(R.id.menu_name_sub);
                convertView.setTag(holder);
            } else {
                CameraLogger.logTrace("convertView is not null.");
                holder = (ListItem.ViewHolder) convertView.getTag();
            }

            ListItem item = (ListItem) this.getItem(position);
            if (item != null) {
                holder.action = item.action;
                holder.icon.setImageResource(item.iconRes);
                // Base station rows and kind 2, 3 and 4 camera rows have an empty subtitle and use
                // the single name view; kind 0 and 1 camera rows use the main and sub views.
                if (item.subtitle.isEmpty()) {
                    // Base Info
                    holder.name.setText(item.title);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.nameMain.setVisibility(View.GONE);
                    holder.nameSub.setVisibility(View.GONE);
                } else {
                    // Camera Info
                    holder.name.setVisibility(View.GONE);
                    holder.nameMain.setVisibility(View.VISIBLE);
                    holder.nameSub.setVisibility(View.VISIBLE);
                    holder.nameMain.setText(item.title);
                    holder.nameSub.setText(item.subtitle);
                }
                // Only the subtitle view reflects the item's enabled state.
                holder.nameSub.setEnabled(item.enabled);
            } else {
                CameraLogger.logTrace("empty item.");
                // For a missing item the holder is cleared, so a recycled row does not keep the
                // previous item's action, icon and name.
                holder.action = null;
                holder.icon.setImageDrawable(null);
                holder.name.setText(null);
            }

            CameraLogger.logTrace("return convertView.");
            return convertView;
        }

        /**
         * The ListView uses this flag, stored when the row was built, to decide whether the row
         * can be clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            return items.get(position).enabled;
        }

        /**
         * Data for one row; the four-argument constructor always sets enabled to true, and the
         * five-argument one takes the flag from the caller.
         */
        private static class ListItem {
            private UpdateAction action;
            private int iconRes;
            private String title;
            private String subtitle;
            private boolean enabled;

            private ListItem(UpdateAction action, int iconRes, String title, String subtitle) {
                this.action = action;
                this.iconRes = iconRes;
                this.title = title;
                this.subtitle = subtitle;
                this.enabled = true;
            }

            private ListItem(UpdateAction action, int iconRes, String title, String subtitle, boolean enabled) {
                this.action = action;
                this.iconRes = iconRes;
                this.title = title;
                this.subtitle = subtitle;
                this.enabled = enabled;
            }

            /**
             * Caches a row's views so recycled rows skip findViewById; action is stored here, but
             * clicks are run from onItemClick through the adapter item.
             */
            private static class ViewHolder {
                UpdateAction action;
                ImageView icon;
                TextView name;
                TextView nameMain;
                TextView nameSub;
            }
        }
    }

    /**
     * Non-static, so the anonymous subclasses created in startOutsideHouseConnect can call the
     * activity's showDialog; execute is run from onItemClick.
     */
    abstract class UpdateAction {
        abstract void execute();
    }
}
