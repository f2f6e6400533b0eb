/*
 * Shows the list of device kinds the user can register and routes a tapped row either into a
 * search or registration flow or into a limit dialog. onCreate builds the rows from RegionResolver
 * flags, with one set of rows for the setup screen state and another for the home screen state,
 * then always appends a UUID row showing this device's MAC address. A row click goes to
 * onDeviceTypeSelected, which stores a device kind in appSettings and checks stored entries
 * through countRegisteredDevices against per-kind caps (4 base units, 32 for each camera kind).
 * When a cap is hit it shows a dialog and records limitReason, which onClick reads and then resets
 * to NONE. onKeyUp turns the back key into finishing, the country region screen or the home
 * screen, depending on the current screen state.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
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
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.ActionBarCallbacks;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFitTextView;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 機器の選択画面.
 * */
public class HdcamerasSetupDeviceSelectActivity extends BaseActivity implements DialogInterface.OnClickListener, ActionBarCallbacks.HelpListener {
    /**
     * 登録台数上限種類
     */
    private RegistrationLimit limitReason = RegistrationLimit.NONE;
    /**
     * Set only in the home branch of onCreate, and only when at least one access point is stored;
     * DeviceListAdapter.getView reads it when drawing the front door row.
     */
    private boolean hasFrontDoorCamera;
    /**
     * Same rule as hasFrontDoorCamera, but for the out door row.
     */
    private boolean hasOutDoorCamera;
    /**
     * Written by onKeyUp from the SIM operator code and read right after, in the same back key
     * press.
     */
    private boolean isSpecialRegion = false;
    /**
     * Holds the last count from countRegisteredDevices; it is set and compared within the same
     * onDeviceTypeSelected call.
     */
    private int registeredCount;

    /**
     * Kept after onCreate looks it up; its click handler and visibility depend on the help URL.
     */
    private ImageView helpImage;

    /**
     * 機器選択.
     *
     * @param type 選択された機種
     */
    private void onDeviceTypeSelected(final SetupDeviceType type) {
        CameraLogger.logDebug("type:" + type);

        // Resets the device kind first, so kinds that never set their own (PORCH_CAMERA,
        // BASE_UNIT, HD_CAMERA_UNIT) and any selection refused by a cap leave 0 behind.
        appSettings.setDeviceKind(0);

        // The UUID row only shows the MAC address, so tapping it does nothing, not even the wifi
        // check.
        if (type == SetupDeviceType.UUID) {
            return;
        }

        // Without a registered camera on the network manager, every kind except the two porch
        // camera units goes to the wifi error screen and skips the count check. For example,
        // HDCAM18_PET_UNIT while unregistered shows the error and returns.
        if ((!networkManager.isRegisteredHdcam()
            && type != SetupDeviceType.PORCH_CAMERA_UNIT_FRONT_DOOR
            && type != SetupDeviceType.PORCH_CAMERA_UNIT_OUT_DOOR)) {
            showWifiError(true);
            return;
        }

        // Becomes true only when the screen state is one of the two select screens, and only then
        // does HD_CAMERA_UNIT start a search.
        boolean flg = false;
        switch (type) {
            case PORCH_CAMERA:
                appController.selectTab(UiEvent.HDCAMERAS_SEARCH_FIRST);
                break;
            case BASE_UNIT:
                // Base units are capped at 4. With 3 entries counted the search starts; with 4 the
                // release dialog is shown.
                if(countRegisteredDevices(SetupDeviceType.BASE_UNIT) < 4) {
                    appController.selectTab(UiEvent.HDCAMERAS_SEARCH_FIRST);
                } else {
                    // 次のモード用に替えておく
                    limitReason = RegistrationLimit.MAX_REGISTERED_BS;
                    // The dialog gets this activity, which implements
                    // DialogInterface.OnClickListener; the limitReason set just above is what lets
                    // onClick dismiss it.
                    new DialogPresenter(this, new HdcamerasDialogFactory(DialogType.DIA010_RELEASE_ACCESS_POINT)).show();
                    // Uploads the logs with the same message string the user sees as the reason.
                    LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcameras_release_existing_access_point_and_try_again));
                }
                break;
            case PORCH_CAMERA_UNIT_FRONT_DOOR:
                // Porch camera units skip the search and the count check and open the registration
                // screen directly, with kind 0 for front door.
                appSettings.setDeviceKind(0);
                appController.openScreen(false, ScreenId.HDCAMERAS_REGISTRATION);
                break;
            case PORCH_CAMERA_UNIT_OUT_DOOR:
                // Kind 1 marks the out door unit for the registration screen.
                appSettings.setDeviceKind(1);
                appController.openScreen(false, ScreenId.HDCAMERAS_REGISTRATION);
                break;
            case HD_CAMERA_UNIT:
                // In the HOME state the manager's connect flag is set to 4 before the search. In
                // any other screen state flg stays false and nothing happens.
                ScreenId moveHomeScreen = appController.getScreenState();
                switch(moveHomeScreen) {
                    case HDCAMERAS_SETUP_DEVICE_SELECT:
                        flg = true;
                        break;
                    case HDCAMERAS_SETUP_DEVICE_SELECT_HOME:
                        HdCameraManager.getInstance().setConnectFlag(4);
                        flg = true;
                        break;
                }
                if (flg) {
                    appController.selectTab(UiEvent.HNC800_HDCAM_SEARCH_FIRST);
                }
                break;
            case HDCAM18_WINDOW_UNIT:
                // For every HDCAM18 kind, countRegisteredDevices returns the same number: all
                // entries minus those with onceLogged disabled. The caps are therefore checked
                // against one shared total.
                registeredCount = countRegisteredDevices(SetupDeviceType.HDCAM18_WINDOW_UNIT);
                // Cap of 32 with kind 5. For example, 40 entries with 5 disabled gives 35, which
                // is at least 32, so the shelf limit reason and dialog are used instead of the
                // search.
                if(registeredCount < 32) {
                    appSettings.setDeviceKind(5);
                    appController.selectTab(UiEvent.HDCAM18_SEARCH_FIRST);
                } else {
                    // 次のモード用に替えておく
                    limitReason = RegistrationLimit.MAX_REGISTERED_SHELF;
                    new DialogPresenter(this, new HdcamerasDialogFactory(DialogType.DIA164_SHELF_CAM_MAX_REGISTRATION)).show();
                    LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcamera_setup_failed_shelf_max));
                }
                break;
            case HDCAM18_PET_UNIT:
                registeredCount = countRegisteredDevices(SetupDeviceType.HDCAM18_PET_UNIT);
                // Pet unit uses kind 2 and the pet limit dialog at 32.
                if(registeredCount < 32) {
                    appSettings.setDeviceKind(2);
                    appController.selectTab(UiEvent.HDCAM18_SEARCH_FIRST);
                } else {
                    limitReason = RegistrationLimit.MAX_REGISTERED_PET;
                    new DialogPresenter(this, new HdcamerasDialogFactory(DialogType.DIA163_PET_CAM_MAX_REGISTRATION)).show();
                    LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcamera_setup_failed_pet_max));
                }
                break;
            case HDCAM18_FLOOR_UNIT:
                registeredCount = countRegisteredDevices(SetupDeviceType.HDCAM18_FLOOR_UNIT);
                // Floor unit uses kind 3 and its own floor limit reason and dialog.
                if(registeredCount < 32) {
                    appSettings.setDeviceKind(3);
                    appController.selectTab(UiEvent.HDCAM18_SEARCH_FIRST);
                } else {
                    limitReason = RegistrationLimit.MAX_REGISTERED_FLOOR;
                    new DialogPresenter(this, new HdcamerasDialogFactory(DialogType.DIA165_FLOOR_CAM_MAX_REGISTRATION)).show();
                    LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcamera_setup_failed_floor_max));
                }
                break;
            case HDCAM18_SHELF_UNIT:
                registeredCount = countRegisteredDevices(SetupDeviceType.HDCAM18_SHELF_UNIT);
                // Shelf unit uses kind 4. It shares MAX_REGISTERED_SHELF and the shelf dialog with
                // the window unit.
                if(registeredCount < 32) {
                    appSettings.setDeviceKind(4);
                    appController.selectTab(UiEvent.HDCAM18_SEARCH_FIRST);
                } else {
                    // 次のモード用に替えておく
                    limitReason = RegistrationLimit.MAX_REGISTERED_SHELF;
                    new DialogPresenter(this, new HdcamerasDialogFactory(DialogType.DIA164_SHELF_CAM_MAX_REGISTRATION)).show();
                    LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcamera_setup_failed_shelf_max));
                }
                break;
            case HDCAM18_PET_UNIT_2:
                registeredCount = countRegisteredDevices(SetupDeviceType.HDCAM18_PET_UNIT_2);
                // Second pet unit uses kind 6 and reuses the pet limit reason and dialog.
                if(registeredCount < 32) {
                    appSettings.setDeviceKind(6);
                    appController.selectTab(UiEvent.HDCAM18_SEARCH_FIRST);
                } else {
                    limitReason = RegistrationLimit.MAX_REGISTERED_PET;
                    new DialogPresenter(this, new HdcamerasDialogFactory(DialogType.DIA163_PET_CAM_MAX_REGISTRATION)).show();
                    LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcamera_setup_failed_pet_max));
                }
                break;
            case HDCAM18_HD_BABY_UNIT:
                registeredCount = countRegisteredDevices(SetupDeviceType.HDCAM18_HD_BABY_UNIT);
                // The baby unit uses kind 7, and when the cap is reached it shows the same pet
                // limit reason and dialog.
                if(registeredCount < 32) {
                    appSettings.setDeviceKind(7);
                    appController.selectTab(UiEvent.HDCAM18_SEARCH_FIRST);
                } else {
                    limitReason = RegistrationLimit.MAX_REGISTERED_PET;
                    new DialogPresenter(this, new HdcamerasDialogFactory(DialogType.DIA163_PET_CAM_MAX_REGISTRATION)).show();
                    LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcamera_setup_failed_pet_max));
                }
                break;
        }
    }

    /**
     * wifi切断用エラー画面の表示切り替え.
     *
     * @param visible 表示切り替えの是非
     */
    private void showWifiError(boolean visible) {
        // Only a true argument changes the view. A false argument leaves the current view as it
        // is.
        if (visible) {
            appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_ERROR_WIFI);
        }
    }

    /**
     * 自端末のMACアドレス.
     */
    private String stopBlinkTimer() {
        // Reads the MAC address from the ModelInterface singleton. The UUID row shows the result
        // as text.
        return ModelInterface.getInstance().getOwnMacAddress();
    }

    /**
     * 機器の選択肢を表現する列挙型.
     */
    private enum SetupDeviceType {
        /**
         * The declaration order is not the display order, because onCreate appends rows in its own
         * sequence. PORCH_CAMERA is added only in the setup screen state and BASE_UNIT only in the
         * home state.
         */
        PORCH_CAMERA,
        BASE_UNIT, /* アクセス点 */
        PORCH_CAMERA_UNIT_OUT_DOOR, /* ポーチカメラユニット */
        HD_CAMERA_UNIT, /* HDカメラ */
        HDCAM18_PET_UNIT, /* ペットAIユニット */
        HDCAM18_FLOOR_UNIT, /* 床AIユニット */
        HDCAM18_SHELF_UNIT, /* 置き場AIユニット */
        PORCH_CAMERA_UNIT_FRONT_DOOR,
        /**
         * Always the last row of the list. getView shows it as the MAC address text, and
         * onDeviceTypeSelected ignores taps on it.
         */
        UUID,
        HDCAM18_WINDOW_UNIT, /* 窓AIユニット */
        HDCAM18_HD_BABY_UNIT,
        HDCAM18_PET_UNIT_2
    }

    /**
     * 機器登録可能台数上限.
     */
    private enum RegistrationLimit {
        /**
         * NONE means no limit dialog is pending. The other values are set when a cap is reached
         * and go back to NONE in onClick.
         */
        NONE, MAX_REGISTERED_BS, /* アクセス点最大登録台数 */
        MAX_REGISTERED_PET, /* ペットAIユニット最大登録台数 */
        MAX_REGISTERED_SHELF, /* 置き場AIユニット最大登録台数 */
        MAX_REGISTERED_FLOOR /* 床AIユニット最大登録台数 */
    }

    /**
     * リストの内容を表示するためのアダプター.
     */
    private class DeviceListAdapter extends BaseAdapter {
        /**
         * ビューを生成するためのインフレータ.
         */
        private LayoutInflater inflater;
        /**
         * 行のレイアウト定義.
         */
        private int layoutResId;
        /**
         * 表示リスト.
         */
        private List<SetupDeviceType> devices;
        /**
         * コンテキスト.
         */
        private Context context;

        /**
         * リストの初期化.
         *
         * @param context    コンテキスト
         * @param deviceList 表示リスト
         */
        DeviceListAdapter(Context context, int layoutResId, List<SetupDeviceType> deviceList) {
            // The inflater comes from the activity context, so the rows use the activity's theme.
            this.inflater = LayoutInflater.from(context);
            this.layoutResId = layoutResId;
            // Keeps a reference to the caller's list rather than a copy, so the rows follow that
            // list.
            this.devices = deviceList;
            this.context = context;
        }

        /**
         * 指定位置の機器種別.
         */
        public SetupDeviceType getDeviceType(int position) {
            // A null list yields a null type here and 0 from getCount, so the list shows no device
            // rows.
            if (devices == null) {
                return null;
            }
            // Positions are adapter positions, with the header already excluded by ListView. A
            // position outside the list throws.
            return devices.get(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            if (devices == null) {
                return 0;
            }
            return devices.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            return getDeviceType(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            // The row index doubles as the id, since the rows are fixed enum values with no other
            // key.
            return position;
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder pattern: child views are looked up once per inflated row and cached in
            // the tag, which the else branch reads back on reuse.
            ViewHolder holder = null;
            if (convertView == null) {
                // ビュー生成
                convertView = this.inflater.inflate(layoutResId, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text_view);
                holder.backgroundImage = (ImageView) convertView.findViewById(R.id.image_background);
                holder.uuidText = (HdcamerasFitTextView) convertView.findViewById(R.id.tv_uuid);
                holder.radioButton = (ImageView) convertView.findViewById(R.id.img_bt_radio);
                convertView.setTag(holder);
            } else {
                // ビュー再利用
                holder = (ViewHolder) convertView.getTag();
            }

            SetupDeviceType deviceType = getDeviceType(position);
            // Recycled rows may come from the UUID row, where these views were hidden. Restoring
            // the defaults here keeps a reused row from staying blank.
            holder.backgroundImage.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.uuidText.setVisibility(View.GONE);

            // 機器種別のイメージ
            switch (deviceType) {
                // Both kinds use the same image and the access point label.
                case PORCH_CAMERA:
                case BASE_UNIT:
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                    holder.backgroundImage.setImageResource(R.drawable.homehowkkit);
                    holder.textView.setText(R.string.hdcameras_setup_type_accesspoint_cam);
                    break;
                case HD_CAMERA_UNIT:
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                    holder.backgroundImage.setImageResource(R.drawable.add_hnc800);
                    holder.textView.setText(R.string.hdcameras_device_hnc800_camera_name_code_product);
                    break;
                case PORCH_CAMERA_UNIT_FRONT_DOOR:
                    // onCreate adds this row only when the flag is true. The else branch would
                    // return the view with just the default visibility set above.
                    if (hasFrontDoorCamera) {
                        holder.backgroundImage.setVisibility(View.VISIBLE);
                        holder.backgroundImage.setImageResource(R.drawable.front_camera);
                        holder.textView.setText(R.string.hdcameras_font_door_camera);
                    } else
                        return convertView;
                    break;
                case PORCH_CAMERA_UNIT_OUT_DOOR:
                    // Same gating as the front door case, using the out door flag.
                    if (hasOutDoorCamera) {
                        holder.backgroundImage.setVisibility(View.VISIBLE);
                        holder.backgroundImage.setImageResource(R.drawable.add_out_door_camera);
                        holder.textView.setText(R.string.hdcameras_outdoor_camera);
                    } else
                        return convertView;

                    break;
                case HDCAM18_PET_UNIT:
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                    holder.backgroundImage.setImageResource(R.drawable.pet_camera);
                    holder.textView.setText(R.string.hdcameras_device_pet_camera);
                    break;
                case HDCAM18_WINDOW_UNIT:
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                    holder.backgroundImage.setImageResource(R.drawable.window_camera);
                    holder.textView.setText(R.string.hdcameras_device_window);
                    break;
                case HDCAM18_FLOOR_UNIT:
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                    holder.backgroundImage.setImageResource(R.drawable.floor_camera);
                    holder.textView.setText(R.string.hdcameras_device_floor);
                    break;
                case HDCAM18_SHELF_UNIT:
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                    holder.backgroundImage.setImageResource(R.drawable.shelf_camera);
                    holder.textView.setText(R.string.hdcameras_device_shelf);
                    break;
                case HDCAM18_PET_UNIT_2:
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                    holder.backgroundImage.setImageResource(R.drawable.add_pet2camera);
                    holder.textView.setText(R.string.hdcameras_device_pet2_camera);
                    break;
                case HDCAM18_HD_BABY_UNIT:
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                    holder.backgroundImage.setImageResource(R.drawable.add_hdbabycamera);
                    holder.textView.setText(R.string.hdcameras_device_pet_camera_name_code_product);
                    break;
                // Replaces the usual image, label and radio icon with a single fitting text view
                // that holds the MAC address.
                case UUID:
                    holder.backgroundImage.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.GONE);
                    holder.radioButton.setVisibility(View.GONE);
                    holder.uuidText.setVisibility(View.VISIBLE);
                    holder.uuidText.setText(stopBlinkTimer());
                    break;
                // Every current constant has its own case, so this runs only for a constant added
                // without one. It hides the label and the image.
                default:
                    holder.textView.setText("");
                    holder.textView.setVisibility(View.GONE);
                    holder.backgroundImage.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * 再利用向け保持情報.
         *
         */
        private class ViewHolder {
            /**
             * 表示テキスト.
             */
            TextView textView;
            /**
             * 背景画像.
             */
            ImageView backgroundImage;
            /**
             * 右ボタン
             */
            ImageView radioButton;
            /**
             * UUID
             */
            HdcamerasFitTextView uuidText;
        }
    }

    /**
     * エラーメッセージ用ダイアログのOKボタン押下時処理
     *
     * */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Any limit reason dismisses the dialog, while NONE leaves it open. limitReason is then
        // cleared in both cases, so the next selection starts from NONE.
        switch(limitReason){
            case NONE:
                break;
            case MAX_REGISTERED_BS:
            case MAX_REGISTERED_PET:
            case MAX_REGISTERED_SHELF:
            case MAX_REGISTERED_FLOOR:
                dialog.dismiss();
                break;
        }

        //もう一度、選択画面へ
        limitReason = RegistrationLimit.NONE;
    }

    /**
     * These action bar callbacks are left empty; this screen does not act on them.
     */
    @Override
    public void onGeofenceToggled() {

    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public void onTemperatureHelpClick() {

    }

    public void onActionBarClose() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The base activity runs first, so appController, networkManager and appSettings are ready
        // for the code below.
        super.onCreate(savedInstanceState);

        // Logs the SSID connected at the time the screen opens.
        LogUploadHelper.logConnectedSsid(networkManager.getSsid());
        // The action bar is created before setContentView, matching the order this screen depends
        // on.
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT_WHITE_TEXT);
        setContentView(R.layout.hdcameras_setup_device_select_int_005);

        // リージョン制限
        RegionResolver regionResolver = new RegionResolver();
        // The resolver gets its context before any flag or SIM query.
        regionResolver.setContext(this);
        CameraSettings cameraSettings = CameraSettings.getInstance();

        ListView listView = (ListView) findViewById(R.id.list_view);

        List<SetupDeviceType> deviceList = new ArrayList<SetupDeviceType>();

        // リストに機種を追加
        Integer[] country = new Integer[]{0};
        // In the setup state the country array holds one code taken from codeForIndex on the
        // stored index. In the home state it is replaced with the stored country array. Other
        // screen states add only the UUID row. Each flag check adds at most one row, and the
        // contains guards stop duplicates.
        switch(appController.getScreenState()) {
            case HDCAMERAS_SETUP_DEVICE_SELECT:
                country[0] = regionResolver.codeForIndex(cameraSettings.getRetryLimit());
                if (regionResolver.hasFlagEight(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_WINDOW_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_WINDOW_UNIT);
                }
                if (regionResolver.hasFlagSeven(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_FLOOR_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_FLOOR_UNIT);
                }
                if (regionResolver.hasFlagNine(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_SHELF_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_SHELF_UNIT);
                }
                if (regionResolver.hasFlagTen(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_PET_UNIT_2))
                        deviceList.add(SetupDeviceType.HDCAM18_PET_UNIT_2);
                }
                if (regionResolver.hasFlagNine(country)) {
                    if(!deviceList.contains(SetupDeviceType.HDCAM18_SHELF_UNIT))
                        deviceList.contains(SetupDeviceType.HDCAM18_SHELF_UNIT);
                }
                if (regionResolver.hasFlagEleven(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_HD_BABY_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_HD_BABY_UNIT);
                }
                if (regionResolver.hasFlagSix(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_PET_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_PET_UNIT);
                }
                // PORCH_CAMERA needs flag one and flag two together. It has no contains guard, but
                // this branch adds it only once.
                if (regionResolver.isFlagOne(country) && regionResolver.isFlagTwo(country)) {
                    deviceList.add(SetupDeviceType.PORCH_CAMERA);
                }
                if (regionResolver.isFlagFour(country)) {
                    if (!deviceList.contains(SetupDeviceType.HD_CAMERA_UNIT))
                        deviceList.add(SetupDeviceType.HD_CAMERA_UNIT);
                }
                break;
            // Uses the same camera flags as the setup branch, but flag one adds BASE_UNIT instead
            // of PORCH_CAMERA, and the porch units also need a stored access point.
            case HDCAMERAS_SETUP_DEVICE_SELECT_HOME:
                country = cameraSettings.getCountryArray();
                if (regionResolver.hasFlagEight(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_WINDOW_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_WINDOW_UNIT);
                }
                if (regionResolver.hasFlagSeven(country)) {
                    if(!deviceList.contains(SetupDeviceType.HDCAM18_FLOOR_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_FLOOR_UNIT);
                }
                if (regionResolver.hasFlagNine(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_SHELF_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_SHELF_UNIT);
                }
                if (regionResolver.hasFlagTen(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_PET_UNIT_2))
                        deviceList.add(SetupDeviceType.HDCAM18_PET_UNIT_2);
                }
                if (regionResolver.hasFlagNine(country)) {
                    if(!deviceList.contains(SetupDeviceType.HDCAM18_SHELF_UNIT))
                        deviceList.contains(SetupDeviceType.HDCAM18_SHELF_UNIT);
                }
                if (regionResolver.hasFlagEleven(country)) {
                    if(!deviceList.contains(SetupDeviceType.HDCAM18_HD_BABY_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_HD_BABY_UNIT);
                }
                if (regionResolver.hasFlagSix(country)) {
                    if (!deviceList.contains(SetupDeviceType.HDCAM18_PET_UNIT))
                        deviceList.add(SetupDeviceType.HDCAM18_PET_UNIT);
                }
                if (regionResolver.isFlagOne(country)) {
                    if (!deviceList.contains(SetupDeviceType.BASE_UNIT))
                        deviceList.add(SetupDeviceType.BASE_UNIT);
                }
                if (regionResolver.isFlagFour(country)) {
                    if (!deviceList.contains(SetupDeviceType.HD_CAMERA_UNIT))
                        deviceList.add(SetupDeviceType.HD_CAMERA_UNIT);
                }

                // アクセスポイント登録済みの場合のみポーチカメラを表示する
                if (CameraSettings.getInstance().getAllAccessPoints().size() > 0) {

                    // These fields are set only here. In the setup state they stay false, which
                    // also controls how getView draws the porch rows.
                    hasFrontDoorCamera = regionResolver.isFlagTwo(country);
                    hasOutDoorCamera = regionResolver.isFlagThree(country);

                    if (hasOutDoorCamera) {
                        if (!deviceList.contains(SetupDeviceType.PORCH_CAMERA_UNIT_OUT_DOOR)) {
                            deviceList.add(SetupDeviceType.PORCH_CAMERA_UNIT_OUT_DOOR);
                        }
                    }
                    if (hasFrontDoorCamera) {
                        if (!deviceList.contains(SetupDeviceType.PORCH_CAMERA_UNIT_FRONT_DOOR)) {
                            deviceList.add(SetupDeviceType.PORCH_CAMERA_UNIT_FRONT_DOOR);
                        }
                    }
                }
                break;
        }

        // 自端末のMACアドレス表示行.
        deviceList.add(SetupDeviceType.UUID);

        // The header is added before setAdapter and takes position 0. getItemAtPosition then
        // returns the header's data rather than an enum value, and the instanceof check below
        // drops that tap.
        listView.addHeaderView((ViewGroup) getLayoutInflater().inflate(R.layout.listview_device_header, listView, false));
        // The adapter holds deviceList by reference, with the UUID row already appended as its
        // last item.
        listView.setAdapter(new DeviceListAdapter(this, R.layout.row_item_hdcameras_setup_device_select_int_005, deviceList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CameraLogger.logDebug("position:" + position);

                ListView listView = (ListView) parent;
                // getItemAtPosition accounts for the header offset, so position 1 maps to the
                // first device type.
                Object item = listView.getItemAtPosition(position);
                if (!(item instanceof SetupDeviceType)) {
                    CameraLogger.logDebug("item instance of not SETUP_DEVICE_TYPE.");
                    return;
                }
                onDeviceTypeSelected((SetupDeviceType) item);
            }
        });


        helpImage = (ImageView) findViewById(R.id.img_help);
        // The help URL is read once and captured for the check below.
        final String url = getHelpUrl();
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the HDCAM18_INITIAL connection state the inherited setChecked(true) runs
                // before the help action.
                if (ConnectionEventHandler.getInstance().getCurrentState().getState() != ScreenResult.HDCAM18_INITIAL) {
                    setChecked(true);
                }

                onHelpClick();
            }
        });
        // The help icon is hidden, but still holds its layout space, when the URL does not start
        // with "http".
        if (helpImage != null && !(url.startsWith("http"))) {
            helpImage.setVisibility(View.INVISIBLE);
        }

    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        CameraLogger.logDebug("keyCode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // While the error layout is visible, back is consumed and the screen stays as it is.
            if (findViewById(R.id.error_layout).getVisibility() == View.VISIBLE) {
                showWifiError(false);
                return true;
            }

            ScreenId screenId = appController.getScreenState();
            switch (screenId) {
                case HDCAMERAS_SETUP_DEVICE_SELECT:
                    RegionResolver regionResolver = new RegionResolver();

                    regionResolver.setContext(this);
                    // The SIM operator code is compared against the listed codes to decide
                    // isSpecialRegion.
                    String spCode = regionResolver.diagnoseSimOperator();

                    // SPコード判定
                    String[] spCodeAry = {"302", "310", "311", "312", "313", "314", "315", "316"};
                    if (spCode != null) {
                        // A match sets true and stops the loop, and each mismatch before it sets
                        // false. For example "311" matches the third entry and sets true. With a
                        // null code the field keeps its earlier value, false at first.
                        for (int i = 0; i < spCodeAry.length; i++) {
                            if (spCode.equals(spCodeAry[i])) {
                                isSpecialRegion = true;
                                break;
                            }
                            isSpecialRegion = false;
                        }
                    }
                    // Reduces to: finish when there is only one region or the code matched.
                    // Otherwise back leads to the country region screen.
                    if (!regionResolver.hasMultipleRegions() ||
                        (regionResolver.hasMultipleRegions() && isSpecialRegion)
                    ) {
                        this.finish();
                        return true;
                    } else {
                        appController.setView(ScreenId.HDCAM_COUNTRY_REGION);
                        return true;
                    }
                // From the home state, back goes to the start home view instead of closing the
                // activity.
                case HDCAMERAS_SETUP_DEVICE_SELECT_HOME:
                    appController.setView(ScreenId.START_HOME);
                    return true;
                // Returning false leaves the key unhandled in the error state. Screen states not
                // listed fall through to the superclass.
                case HDCAMERAS_SETUP_DEVICE_SELECT_ERROR_WIFI:
                    return false;
            }
        }


        return super.onKeyUp(keyCode, event);
    }

    /**
     * Loads every base info entry through the content resolver and keeps those whose onceLogged
     * setting is not enabled. BASE_UNIT gets the kept count, the six HDCAM18 kinds get the total
     * minus it, and any other kind gets 0. For example, 10 entries with 3 kept gives 3 for
     * BASE_UNIT and 7 for each camera kind.
     */
    public int countRegisteredDevices(SetupDeviceType type) {
        ArrayList<BaseInfoEntry> result = new ArrayList<BaseInfoEntry>();

        SparseArray<BaseInfoEntry> list = SecurityBaseInfoUtility.getAllSecurityBaseInfo(modelInterface.getAppContext().getContentResolver());
        // A null result is treated as an empty set, so every count becomes 0 and no cap is
        // reached.
        if (list == null) {
            list = new SparseArray<BaseInfoEntry>();
            list.clear();
        }

        // The size is read once. The loop and the camera count both use this total.
        int SIZE = list.size();
        for (int i = 0; i < SIZE; i++) {
            BaseInfoEntry baseInfo = list.valueAt(i);
            // onceLogged is passed to appSettings.isSettingEnabled, and only entries where that is
            // false are kept.
            final int once_setting = baseInfo.onceLogged;
            if (!appSettings.isSettingEnabled(once_setting)) {
                Collections.addAll(
                    result,
                    baseInfo);
            }
        }

        int count = 0;
        switch (type) {
            case BASE_UNIT:
                count = result.size();
                break;
            case HDCAM18_WINDOW_UNIT:
            case HDCAM18_PET_UNIT_2:
            case HDCAM18_HD_BABY_UNIT:
            case HDCAM18_SHELF_UNIT:
            case HDCAM18_FLOOR_UNIT:
            case HDCAM18_PET_UNIT:
                // The complement of the kept entries, so the camera kinds share one count instead
                // of counting per kind.
                count = SIZE - result.size();
                break;
        }

        CameraLogger.logDebug("result.size():" + result.size());
        return count;
    }

    @Override
    public String getHelpUrl() {
        // The help URL comes from a string resource. onCreate hides the help icon unless this
        // value starts with "http".
        String url = getString(R.string.hdcameras_faq_link_setup_device);
        return url;
    }

}
