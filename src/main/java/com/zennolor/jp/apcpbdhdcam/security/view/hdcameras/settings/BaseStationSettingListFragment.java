/*
 * Shows the settings screen for one base station, picked from a dropdown of all bases, with a
 * fixed menu of setting categories and a WebSocket rename flow. onCreateView loads the base list
 * from getAllAccessPoints and builds the dropdown items, each carrying firmware update targets for
 * the base and its cameras, plus the menu RecyclerView. Picking a base switches the current base
 * in settingsStore; if it is connected, request 30402 is sent. Replies arrive in
 * onWebSocketResult: a successful 30406 chains to 30402, and a successful 30402 reads baseName and
 * rebuilds the dropdown and menu through refreshContent. Back navigation sends 30407 and sets
 * awaitingBack, so that reply moves to the list screen instead of being handled as data.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CameraNameDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CommonInputDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the menu adapter's click listener, so every tap on a setting row arrives in
 * onItemClick.
 */
public class BaseStationSettingListFragment extends BaseSettingFragment implements SettingMenuAdapter.ItemClickListener {
    private SettingMenuAdapter menuAdapter;
    private CommonInputDialog commonInputDialog;
    private RecyclerView settingItemList;
    private DropdownController dropdownController;
    /**
     * Name read from the last successful 30402 reply and used to pre-fill the rename dialog; it
     * stays null until such a reply is parsed.
     */
    private String baseName;
    /**
     * Entries may be null, and their positions match the dropdown positions and the ModelInterface
     * base info list used as a fallback for null entries.
     */
    private List<BaseInformation> baseInformationList;
    private View cannotUsingView;
    private RecyclerView.ItemDecoration dividerDecoration;
    private View gradientView;
    private FrameLayout cardLayout;
    /**
     * True only between a back press on a connected base and the 30407 reply that completes it; a
     * dropdown selection clears it so its own 30407 reply is not taken as a back.
     */
    private boolean awaitingBack = false;

    public static BaseStationSettingListFragment newInstance() {
        return new BaseStationSettingListFragment();
    }

    /**
     * Builds one dropdown item per base, in list order, so a dropdown position is also an index
     * into baseInformationList.
     */
    private List<CameraListAdapter.ListItem> buildCameraItems() {
        List<CameraListAdapter.ListItem> items = new ArrayList<>();

        for (int i = 0; i < baseInformationList.size(); i++) {
            CameraListAdapter.ListItem item;
            BaseInformation info = baseInformationList.get(i);

            if (null != info) {
                CameraListAdapter.ListItem.Builder builder = new CameraListAdapter.ListItem.Builder();
                // The base's own update target uses camera number 0, which separates it from the
                // camera targets added below.
                builder.setTitle(info.getName())
                        .setResourceId(R.drawable.accsess_box)
                        .setArrowType(CameraListAdapter.ArrowType.BASE_SHOW_ARROW_TYPE.name())
                        .addBaseUpdate(new FirmUpdateTarget(info.getBaseId(), 0,true, true));
                // When the store returns no cameras for this base, the item carries only the base
                // update target.
                CameraInfo[] cameras = settingsStore.getCameraInfos(info.getBaseId());

                if (null != cameras) {
                    for (CameraInfo camera : cameras) {
                        builder.addCameraUpdate((new FirmUpdateTarget(camera.getBaseVianaId(), camera.getCameraNo(), false, true)));
                    }
                }

                item = builder.build();
            } else {
                // A null entry still takes its title from the ModelInterface base list at the same
                // index, so that list must be at least as long as baseInformationList; the item is
                // built with setEnabled2(false).
                item = new CameraListAdapter.ListItem.Builder()
                        .setTitle(((BaseUnitData)ModelInterface.getInstance().getBaseInfos(true).get(i)).getName())
                        .setEnabled2(false)
                        .setResourceId(R.drawable.accsess_box)
                        .build();
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Returns the first index whose baseId equals the current base id; with no match or an empty
     * list it returns 0, so the dropdown falls back to the first entry.
     */
    private int findCurrentIndex() {
        for (BaseInformation info : baseInformationList) {
            if (null != info && TextUtils.equals(settingsStore.getCurrentBaseId(), info.getBaseId())) {
                return baseInformationList.indexOf(info);
            }
        }
        return 0;
    }

    /**
     * When the current base is disconnected, sends 30406 (which also shows the wait dialog) and
     * hides the card, list and cannotUsingView; a successful 30406 reply makes the card and list
     * visible again. Returns the state so the caller decides whether to request 30402.
     */
    private boolean applyConnectionState() {
        boolean connected = settingsStore.isBaseConnected(settingsStore.getCurrentBaseId());
        if (connected) {
            cardLayout.setVisibility(View.VISIBLE);
            settingItemList.setVisibility(View.VISIBLE);
            cannotUsingView.setVisibility(View.GONE);
        } else {
            requestCameraStatus(30406);
            cardLayout.setVisibility(View.GONE);
            settingItemList.setVisibility(View.GONE);
            cannotUsingView.setVisibility(View.GONE);
        }
        return connected;
    }

    /**
     * Reloads the base list, then rebuilds the dropdown and the menu; the null checks let status
     * callbacks run before onCreateView has created them.
     */
    private void refreshContent() {
        baseInformationList = getAllAccessPoints();
        if (dropdownController != null) {
            dropdownController.updateItems(buildCameraItems());
            dropdownController.setSelectedIndex(findCurrentIndex());
        }
        if (menuAdapter != null) {
            menuAdapter.setItems(buildMenuItems());
        }
    }

    /**
     * Each item's id is a string resource id, and onItemClick switches on that id, so the ids here
     * and the cases there must stay in step.
     */
    private List<SettingMenuAdapter.MenuItem2> buildMenuItems() {

        List<SettingMenuAdapter.MenuItem2> menuItem = new ArrayList<>();

        // 名前
        menuItem.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder().withMainIconRes(R.drawable.name).withItemId(R.string.hdcameras_name).build());
        // ログイン設定
        menuItem.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder().withMainIconRes(R.drawable.login_settings).withItemId(R.string.hdcameras_login_settings).build());
        // 録画設定
        menuItem.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder().withMainIconRes(R.drawable.rec_ap).withItemId(R.string.hdcameras_recording).build());
        // 通知
        menuItem.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder().withMainIconRes(R.drawable.notification).withItemId(R.string.hdcameras_notification).build());
        // ネットワーク
        menuItem.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder().withMainIconRes(R.drawable.wifi).withItemId(R.string.hdcameras_network).build());
        // 自宅のWifi SSID
        menuItem.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder().withMainIconRes(R.drawable.home_wireless_net).withItemId(R.string.hdcameras_home_wifi_ssid).build());

        // システム
        SettingMenuAdapter.MenuItem2.MenuItemBuilder builder = new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.system_ap).withItemId(R.string.hdcameras_system).withEnabled(hasConnectedBaseUnit());
        // Attaches the current base's firmware target with camera number 0 to the system row only,
        // so update state for the selected base shows on that row.
        builder.withFwUpdateToAttach(new FirmUpdateTarget(settingsStore.getCurrentBaseId(),0));
        menuItem.add(builder.build());

        return menuItem;
    }

    /**
     * The dialog is pre-filled with baseName; which callback submits the name depends on the
     * dialog tag checked in onSettingUpdate and onClick.
     */
    private void showNameDialog() {
        commonInputDialog = new CommonInputDialog(getString(R.string.hdcameras_set_name)
                , getString(R.string.hdcameras_set_access_point_name_message), baseName, getString(R.string.hdcameras_ok), getString(R.string.hdcameras_cancel));
        showDialog(commonInputDialog);
    }

    /**
     * Sends {"Name":{"baseName":<input>}} as request 30402 and shows the wait dialog; the reply is
     * parsed in handleBaseSettingsResponse, which reloads baseName and dismisses the dialog. If
     * building the JSON fails, nothing is sent and error dialog 1 is shown.
     */
    private void submitName() {
        JSONObject requestJson = new JSONObject();
        JSONObject data;

        try {
            data = new JSONObject();
            data.put("baseName", commonInputDialog.getInputName());
            requestJson.put("Name", data);
            sendRequest(30402, requestJson);
            showPleaseWait();

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            viewController.showErrorDialog(1, "Response error. : Request 30402. ");
        }
    }

    /**
     * For 30406 and 30407 the body is {"kind":3}; for any other code, such as 30402, requestJson
     * stays null. The wait dialog is shown before every send.
     */
    private void requestCameraStatus(int requestCode) {

        JSONObject requestJson = null;

        try {
            switch (requestCode) {
                case 30406:
                    requestJson = new JSONObject();
                    requestJson.put("kind", 3);
                    break;
                case 30407:
                    requestJson = new JSONObject();
                    requestJson.put("kind", 3);
                default:
                    break;
            }
            showPleaseWait();
            sendRequest(requestCode, requestJson);

        } catch (JSONException e) {
            viewController.showErrorDialog(1, "Web Socket Request error");
            e.printStackTrace();
        }
    }

    /**
     * Called only for replies with errorCode 0. A 30407 reply reaches the default branch and
     * changes nothing here.
     */
    private void handleBaseSettingsResponse(WebSocketMessage msg) {
        JSONObject json;
        int requestCode = msg.getRequestCode();
        switch (requestCode) {
            case 30406:
                // A successful 30406 chains straight into 30402 and restores the card and list
                // hidden by applyConnectionState.
                requestCameraStatus(30402);
                cardLayout.setVisibility(View.VISIBLE);
                settingItemList.setVisibility(View.VISIBLE);
                cannotUsingView.setVisibility(View.GONE);
                break;
            case 30402:
            {
                try {
                    // org.json throws JSONException for a missing key at any level of
                    // data.baseSettings.Name.baseName, so a malformed reply goes to the catch and
                    // baseName keeps its previous value.
                    json = msg.getRequestJson().getJSONObject("data");
                    if(null != json) {
                        baseName = ((json.getJSONObject("baseSettings")).getJSONObject("Name")).getString("baseName");
                    }
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                    checkResponse(msg);
                }

                // The refresh and dismiss run after a parse failure as well, so the wait dialog
                // never stays open after a 30402 reply.
                refreshContent();
                dismissProgressDialog();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Submits the name only when a dialog tagged with CommonInputDialog's SETTING_NAME key is
     * found and showing.
     */
    @Override
    public void onSettingUpdate() {
        if(!TextUtils.isEmpty(dialogTag)) {
            DialogFragment df = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
            if((null != df) && (df.getShowsDialog())) {
                if(CommonInputDialog.CommonInputSettingKey.SETTING_NAME.name().equals(dialogTag)) {
                    // 名前設定
                    submitName();
                }
            }
        }
    }

    /**
     * For a connected base, sends 30407 and returns SKIP, so the screen stays until
     * onWebSocketResult sees the reply with awaitingBack set and moves to the list. For a
     * disconnected base, the current base is cleared and the list screen is returned at once.
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        awaitingBack = true;
        boolean connected = settingsStore.isBaseConnected(settingsStore.getCurrentBaseId());
        if (connected) {
            requestCameraStatus(30407);
            return HdcamerasSettingActivity.SettingScreen.SKIP;
        }
        settingsStore.clearCurrentBase();
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_LIST;
    }

    /**
     * position carries the menu item id, a string resource id set in buildMenuItems, not a row
     * index. The name row opens a dialog and returns; every other known id maps to a screen opened
     * by changeSettingItem.
     */
    @Override
    public void onItemClick(int position, int requestType) {
        HdcamerasSettingActivity.SettingScreen id;
        switch (position) {
            case R.string.hdcameras_name:
                // 名前設定
                showNameDialog();
                return;
            case R.string.hdcameras_login_settings:
                // 本体ログイン設定
                id = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_LOGIN_SETTING;
                break;
            case R.string.hdcameras_recording:
                // 録画設定
                id = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_RECORDING_SETTING;
                break;
            case R.string.hdcameras_notification:
                // 通知
                id = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_NOTIFICATION_SETTING;
                break;
            case R.string.hdcameras_network:
                // ネットワーク
                id = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_NETWORK_SETTING;
                break;
            case R.string.hdcameras_home_wifi_ssid:
                // 自宅のWifi SSID
                id = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_WIRELESS_ACCESSPOINT;
                break;
            case R.string.hdcameras_system:
                // システム
                id = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING_SYSTEM;
                break;
            default:
                CameraLogger.logTrace("Invalid case." );
                return;
        }

        changeSettingItem(id);
    }

    /**
     * The back check comes before the error check, so a 30407 reply while awaitingBack always
     * clears the current base and goes to the list, whatever its errorCode.
     */
    @Override
    public void onWebSocketResult(WebSocketMessage msg, int errorCode) {

        int requestCode = msg.getRequestCode();
        switch (requestCode) {
            case 30402:
            case 30407:
            case 30406: {
                if(30407 == msg.getRequestCode() && awaitingBack) {
                    awaitingBack = false;
                    CameraLogger.logTrace("on back");
                    settingsStore.clearCurrentBase();
                    changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_LIST);
                    return;
                }
                if (errorCode == 0) {
                    handleBaseSettingsResponse(msg);
                } else {
                    dismissProgressDialog();

                    // Error 100 on 30406 shows the card and list together with cannotUsingView and
                    // skips checkResponse; any other error goes through checkResponse after the
                    // wait dialog is dismissed.
                    if(errorCode == 100
                            && msg.getRequestCode() == 30406) {
                        cardLayout.setVisibility(View.VISIBLE);
                        settingItemList.setVisibility(View.VISIBLE);
                        cannotUsingView.setVisibility(View.VISIBLE);

                        return;
                    }
                    // エラー処理
                    checkResponse(msg);
                }
            }
            break;
            default:
                CameraLogger.logTrace("Invalid case." );
                break;
        }
    }

    /**
     * Each firmware or status callback below lets the base class handle the event first, then
     * rebuilds the dropdown and menu so update markers and enabled states follow the new state.
     */
    @Override
    protected void onUpdateStatusChanged(UpdateStatus status) {
        super.onUpdateStatusChanged(status);
        refreshContent();
    }

    @Override
    protected void onStatusUpdate(UpdateStatus status) {
        super.onStatusUpdate(status);
        refreshContent();
    }

    @Override
    protected void onTagEvent(String tag) {
        super.onTagEvent(tag);
        refreshContent();
    }

    @Override
    protected void onErrorText(String errorText) {
        super.onErrorText(errorText);
        refreshContent();
    }

    @Override
    protected void onDialogMessage(String message) {
        super.handleDisconnect(message);
        refreshContent();
    }

    /**
     * obj is compared with the current base id; if the selected base dropped, error dialog 43 is
     * shown and the dropdown is left as is. Otherwise only the dropdown is rebuilt, not the menu.
     */
    @Override
    protected void handleDisconnect(String obj) {
        super.handleDisconnect(obj);

        if (TextUtils.equals(settingsStore.getCurrentBaseId(), obj)) {
            // 選択中の本体が切断された場合
            ViewManager.getInstance().showErrorDialog(43, "base station disconnection.");
        } else {
            baseInformationList = getAllAccessPoints();
            if (null != dropdownController) {
                dropdownController.updateItems(buildCameraItems());
                dropdownController.setSelectedIndex(findCurrentIndex());
            }
        }
    }

    /**
     * Submits the name only for the positive button, and only when the showing dialog's tag equals
     * CameraNameDialog's SETTING_NAME key.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (! TextUtils.isEmpty(dialogTag)) {
            DialogFragment df = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
            if ((null != df) && (df.getShowsDialog())) {

                if(CameraNameDialog.CameraNameSettingKey.SETTING_NAME.name().equals(dialogTag)) {
                    // 名前設定
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        submitName();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An index of -1 means no base is selected yet; initCurrentBase sets one before the list,
        // dropdown and menu read it.
        if (-1 == settingsStore.getCurrentBaseIndex()) {
            settingsStore.initCurrentBase();
        }

        ActionBarFactory aaf = new ActionBarFactory();
        aaf.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_SETTING_LIST);

        // List部分の作成
        View rootView = inflater.inflate(R.layout.hdcameras_setting_base_station_setting_list_2, container, false);

        settingItemList = (RecyclerView) rootView.findViewById(R.id.setting_item_list);
        cannotUsingView = rootView.findViewById(R.id.cannot_using_view);
        cardLayout = (FrameLayout) rootView.findViewById(R.id.layout_card);


        // Loaded before buildMenuItems and buildCameraItems, since the dropdown items and the
        // selection listener index into this list.
        baseInformationList = getAllAccessPoints();
        menuAdapter = new SettingMenuAdapter(settingActivity, buildMenuItems());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        settingItemList.setLayoutManager(mLayoutManager);
        settingItemList.setItemAnimator(new DefaultItemAnimator());
        dividerDecoration = new SettingMenuAdapter.DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        settingItemList.addItemDecoration(dividerDecoration);
        settingItemList.setAdapter(menuAdapter);
        menuAdapter.setItemClickListener(this);

        dropdownController = new DropdownController(settingActivity, buildCameraItems(),
                new DropdownController.SelectionListener() {
                    @Override
                    public void onSelected(CameraListAdapter.ListItem item, int position) {
                        // If the previous base is still connected, a 30407 is sent for it before
                        // switching; awaitingBack is cleared first so that reply is handled as
                        // data and does not trigger a back.
                        if (settingsStore.isBaseConnected(settingsStore.getCurrentBaseId())) {
                            awaitingBack = false;
                            requestCameraStatus(30407);
                        }

                        // Turns the dropdown position into the store's own base index through the
                        // baseId, so the entry at that position must not be null.
                        settingsStore.setCurrentBaseIndex(settingsStore.getBaseIndex(baseInformationList.get(position).getBaseId()));

                        // The current index must be set before this call, since
                        // applyConnectionState and the 30402 request both act on the newly
                        // selected base.
                        boolean connected = applyConnectionState();
                        if (connected) {
                            requestCameraStatus(30402);
                        }
                    }
                }, 2);

        dropdownController.setupDropdown(rootView);
        // Sets the starting selection after setup, using the same lookup that refreshContent
        // repeats later.
        dropdownController.setSelectedIndex(findCurrentIndex());

        gradientView = rootView.findViewById(R.id.view_gradient);
        // The gradient is hidden once the list cannot scroll further down (direction 1) and shown
        // otherwise; it changes only on scroll events, so before the first scroll the layout's own
        // visibility applies.
        settingItemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!recyclerView.canScrollVertically(1)) {
                    gradientView.setVisibility(View.GONE);
                } else {
                    gradientView.setVisibility(View.VISIBLE);
                }
            }
        });

        return rootView;
    }
}
