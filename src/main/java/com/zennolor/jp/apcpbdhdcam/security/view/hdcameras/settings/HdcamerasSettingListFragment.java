/*
 * Builds the top-level HD camera settings menu as a RecyclerView list and handles the dialogs this
 * screen answers: renaming the smartphone on every registered base unit and saving speaker and
 * microphone volumes. buildItems derives each entry and its enabled state from the settings store,
 * the model, network accessibility and firmware update status. Every status, tag, dialog-message
 * or disconnect callback rebuilds the list through refreshItems. A rename sends request 30415 once
 * per accessible base unit and counts it in requestCount; onWebSocketResult counts replies in
 * responseCount and dismisses the progress dialog when the two match. Tapping an entry maps its
 * string resource id to a SettingScreen passed to changeSettingItem.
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

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.DspConfig;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CameraNameDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CommonInputDialog;
import com.zennolor.jp.apcpbdhdcam.view.activity.VolumeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SettingMenuAdapter.ItemClickListener so the adapter reports taps through onItemClick.
 */
public class HdcamerasSettingListFragment extends BaseSettingFragment
        implements SettingMenuAdapter.ItemClickListener {

    /**
     * Receives volume values only when the volume dialog's positive button is pressed, then saves
     * them.
     */
    private DspConfig dspConfig = new DspConfig();
    private VolumeDialog volumeDialog;
    /**
     * Gives the entered name for a rename and is set to null once the name dialog is handled.
     */
    private CommonInputDialog nameDialog;
    /**
     * Created in onCreateView; refreshItems replaces its items, so refreshing relies on the view
     * having been created first.
     */
    private SettingMenuAdapter adapter;
    /**
     * Hidden when the list cannot scroll further down and shown otherwise, by the scroll listener
     * in onCreateView.
     */
    private View gradientView;
    private RecyclerView.ItemDecoration divider;

    public static HdcamerasSettingListFragment newInstance() {
        HdcamerasSettingListFragment fragment = new HdcamerasSettingListFragment();
        return fragment;
    }

    /**
     * responseCount and requestCount are reset together at the start of each rename round.
     * Example: three base units, one not accessible, gives requestCount 2, and the progress dialog
     * closes when the second reply arrives, if that reply succeeds.
     */
    private int responseCount = 0;
    private int requestCount = 0;

    /**
     * Builds a fresh list from current state each time instead of changing single entries.
     */
    private void refreshItems() {
        adapter.setItems(buildItems());
    }

    /**
     * The mobile device entry is always first and always added. Deregistration is always last and
     * always enabled. The camera entry is left out only when HdCameraManager reports a registered
     * camera but getCameraInfos finds none in the settings store.
     */
    private List<SettingMenuAdapter.MenuItem2> buildItems() {
        List<SettingMenuAdapter.MenuItem2> items = new ArrayList<>();
        List<BaseUnitData> baseInfos = ModelInterface.getInstance().getBaseInfos(true);
        boolean existRegisteredCamera = HdCameraManager.getInstance().hasHdcamRegistered();

        //Mobile device settings
        items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.mobile_device_setting)
                .withItemId(R.string.hdcameras_mobile_device_settings)
                .build());

        //check existed base station
        if (settingsStore.hasBaseStation()) {
            //Add Access Point settings
            SettingMenuAdapter.MenuItem2.MenuItemBuilder builder = new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.access_point)
                    .withItemId(R.string.hdcameras_access_point_settings)
                    .withEnabled(hasPendingAccessPoint());
            // Attaches a firmware-update target for each base unit not marked unavailable, with 0
            // where the camera entry passes a camera number.
            for (BaseUnitData baseInfo : baseInfos) {
                if (!settingsStore.isBaseUnitUnavailable(settingsStore.getVianaIdByNo(baseInfo.getId()))) {
                    String vianaId = settingsStore.getVianaIdByNo(baseInfo.getId());
                    builder.withFwUpdateToAttach(new FirmUpdateTarget(vianaId, 0));
                }
            }
            items.add(builder.build());
        }

        //If camera existed &&  no regist camera
        if (existRegisteredCamera && getCameraInfos().length == 0) {
            //Do nothing
        } else {
            //Add Camera settings
            SettingMenuAdapter.MenuItem2.MenuItemBuilder builder =  new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.camera)
                    .withItemId(R.string.hdcameras_camera_settings)
                    .withEnabled(isCameraSettingAvailable());
            // Adds a detach target for every camera of every base unit, keyed by that base's
            // vianaId and the camera number. Bases with a null camera array add nothing.
            for(BaseUnitData baseInfo: baseInfos ){
                CameraInfo[] cameras = getCamerasForBaseUnit(baseInfo.getId());
                if( cameras != null ) {
                    for (CameraInfo cInfo : cameras ) {
                        builder.withFwUpdateToDetach(new FirmUpdateTarget(settingsStore.getVianaIdByNo(baseInfo.getId()), cInfo.getCameraNo()));
                    }
                }
            }
            items.add(builder.build());
        }

        //If alexa available & need to show
        if(hasLinkedCameras(5)) {
            // Cloud id 5 is passed as given. The entry appears when some base unit supports it and
            // is enabled when hasUnlinkedAccount finds an accessible such unit with no firmware
            // status.
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.alexa)
                    .withItemId(R.string.hdcameras_amazon_alexa)
                    .withEnabled(hasUnlinkedAccount(5))
                    .build());
        }

        //IF google home availalbe & need to show
        if(hasLinkedCameras(6)) {
            // Same rule as the entry above, applied to cloud id 6.
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.google_home)
                    .withItemId(R.string.hdcameras_google_home)
                    .withEnabled(hasUnlinkedAccount(6))
                    .build());
        }

        //Deregistration
        items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.deregistration)
                .withItemId(R.string.hdcameras_deregistration)
                .withEnabled(true)
                .build());
        return items;
    }

    /**
     * The entry is enabled only when both hasPendingBaseStation and hasCameras are true.
     */
    private boolean isCameraSettingAvailable() {
        CameraLogger.logTrace("base Connect :" + hasConnectedBaseUnit() + "existCamera :" + hasCameras());
        return hasPendingBaseStation() && hasCameras();
    }

    /**
     * The name is saved to the store before sending, so it is stored even when the base unit is
     * not accessible and no request goes out.
     */
    private void setSmartphoneName(int baseNo, String deviceName){
        //request save smartPhone Name
        settingsStore.saveSmartphoneName(deviceName);
        //send request to change smart phone name.
        sendSmartphoneName(baseNo, deviceName);
        CameraLogger.logTrace("Update smart phone name [" + deviceName + "] for baseNo: " + baseNo);
    }

    /**
     * Skips base units the network manager reports as not accessible, so those add nothing to
     * requestCount.
     */
    private void sendSmartphoneName(int baseNo, String deviceName) {
        String vianaId = settingsStore.getVianaIdByNo(baseNo);
        if (!networkManager.isAccessible(vianaId)) {
            return;
        }
        // Marks the base as updating before the request is built.
        settingsStore.markNameUpdating(baseNo);
        JSONObject param = new JSONObject();
        try {
            param.put("smartphoneName", deviceName);
            sendRequest(30415, param);
            showPleaseWait();
            // Counted only after sendRequest returns without a JSONException, so requestCount
            // matches the requests the reply handler waits for. A failed build shows error dialog
            // 1 instead and is not counted.
            requestCount++;
            CameraLogger.logTrace("Send request set smart phone name [" + deviceName + "] for baseNo: " + baseNo);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            viewController.showCommonErrorDialog(1, "Request error. : Request 30415. ");
        }
    }

    /**
     * True when at least one base id supports the given cloud id.
     */
    private boolean hasLinkedCameras(int cloud) {
        return settingsStore.getBaseIdsSupporting(cloud).size() != 0;
    }

    /**
     * Each list entry is used as a base number for getVianaIdByNo. Returns true at the first entry
     * that is accessible and has a null firmware update status, and false for an empty list or
     * when none qualify.
     */
    private boolean hasUnlinkedAccount(int cloudId) {
        List<Integer> cameraList =settingsStore.getBaseIdsSupporting(cloudId);
        if(cameraList.size() != 0){
            for(int cameraNo : cameraList){
                String vianaId = settingsStore.getVianaIdByNo(cameraNo);
                if(networkManager.isAccessible(vianaId)){
                    if(FirmwareUpdateManager.getInstance().getStatus(vianaId) == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Acts only while the dialog tagged dialogTag is still showing and that tag is the
     * CommonInputDialog name key.
     */
    @Override
    public void onSettingUpdate() {
        if(!TextUtils.isEmpty(dialogTag)) {
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager()
                    .findFragmentByTag(dialogTag);
            // The counters are reset before any request so replies from this round are compared
            // only with this round's requests.
            if(dialogFragment != null&& dialogFragment.getShowsDialog()) {
                if(CommonInputDialog.CommonInputSettingKey.SETTING_NAME.name().equals(dialogTag)) {
                    responseCount = 0;
                    requestCount = 0;
                    String deviceName = nameDialog.getInputName();
                    List<BaseUnitData> baseUnitList = ModelInterface.getInstance().getBaseInfos(true);
                    if(baseUnitList != null && !baseUnitList.isEmpty()) {
                        CameraLogger.logTrace("BaseStationRegistered size: " + baseUnitList.size());
                        for(BaseUnitData baseUnit : baseUnitList) {
                            setSmartphoneName(baseUnit.getId(), deviceName);
                        }
                    }
                    // Cleared so a later callback does not reuse the previous dialog's input.
                    nameDialog = null;
                }
            }
        }
    }

    /**
     * Flattens the cameras of every base in the store into one array. A null base list counts as
     * empty and null camera arrays are skipped, so the result is never null and may be empty.
     */
    public CameraInfo[] getCameraInfos() {
        ArrayList<CameraInfo> result = new ArrayList<>();
        List<BaseInformation> baseList = settingsStore.getBaseInformationList();
        int baseCount = baseList == null ? 0 : baseList.size();

        for (int index = 0; index < baseCount; ++index) {
            String vianaId = baseList.get(index).getBaseVianaId();
            CameraInfo[] cameras = settingsStore.getCamerasByVianaId(vianaId);
            if (cameras != null) {
                Collections.addAll(result, cameras);
            }
        }
        CameraLogger.logTrace("result.size():" +result.size());
        return result.toArray(new CameraInfo[0]);
    }

    /**
     * This menu is the top screen, so it reports EXIT as its setting item.
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.EXIT;
    }

    /**
     * Every entry except deregistration clears the camera selection before switching screens.
     */
    @Override
    public void onItemClick(int itemResId, int position) {
        HdcamerasSettingActivity.SettingScreen nextItem;
        switch (itemResId) {
            case R.string.hdcameras_mobile_device_settings:
                settingsStore.resetCameraSelection();
                nextItem = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_MOBILE_DEVICE_SETTING;
                break;

            case R.string.hdcameras_access_point_settings:
                settingsStore.resetCameraSelection();
                nextItem = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING;
                break;

            case R.string.hdcameras_camera_settings:
                settingsStore.resetCameraSelection();
                nextItem = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
                break;

            case R.string.hdcameras_amazon_alexa:
                settingsStore.resetCameraSelection();
                nextItem = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_ECHO_SHOW_ACCOUNT;
                break;

            case R.string.hdcameras_google_home:
                settingsStore.resetCameraSelection();
                nextItem = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_GOOGLE_HOME_ACCOUNT;
                break;

            case R.string.hdcameras_deregistration:
                nextItem = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_SELECT;
                break;
            // Unknown ids are logged and return without changing the screen.
            default:
                CameraLogger.logTrace("Invalid case.");
                return;
        }
        changeSettingItem(nextItem);
    }

    /**
     * Only replies to 30415 are handled; any other request code is logged as an error.
     */
    @Override
    protected void onWebSocketResult(WebSocketMessage response, int result) {
        int response_code = response.getRequestCode();
        switch (response_code) {
            case 30415:
                // Every 30415 reply is counted, successful or not. A nonzero result goes to
                // checkResponse, and only a successful reply can trigger the dismiss check.
                responseCount++;
                if(result != 0) {
                    checkResponse(response);
                } else {
                    CameraLogger.logTrace("Count response request 30415: " + responseCount);
                    // Example: requestCount 2; a failed reply makes responseCount 1, and a later
                    // successful reply makes it 2, which closes the dialog.
                    if(responseCount == requestCount) {
                        CameraLogger.logTrace("[30415] Set smartPhone name completed.");
                        //Dismiss progress dialog once every request has been answered.
                        dismissProgressDialog();
                    }
                }
                break;
            default:
                CameraLogger.logErrorTrace("Invalid case.");
                break;
        }
    }

    @Override
    protected void onUpdateStatusChanged(UpdateStatus status) {
        refreshItems();
    }

    @Override
    protected void onStatusUpdate(UpdateStatus status) {
        refreshItems();
    }

    @Override
    protected void onTagEvent(String camera) {
        refreshItems();
    }

    @Override
    protected void onDialogMessage(String vianaId) {
        refreshItems();
    }

    /**
     * The base class handles the disconnect first, then the list is rebuilt so entries that depend
     * on accessibility update.
     */
    @Override
    protected void handleDisconnect(String vianaId) {
        super.handleDisconnect(vianaId);
        refreshItems();
    }

    /**
     * Returns true only when vianaId matches the active base and the camera name dialog is
     * currently showing.
     */
    @Override
    public boolean canDialogDisplayed(String vianaId) {
        CameraLogger.logTrace("SettingList canDialogDisplayed check for " + vianaId);
        // Uses the in-use vianaId when one is set and otherwise the user-selected one.
        String inuseVianaId = settingsStore.getInUseVianaId() == null?
                settingsStore.getSelectedVianaId(): settingsStore.getInUseVianaId();
        CameraLogger.logTrace("inuseVianaId " + settingsStore.getInUseVianaId() + " UserSelected :" + settingsStore.getSelectedVianaId());
        if(inuseVianaId != null && TextUtils.equals(vianaId, inuseVianaId)) {
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(
                    CameraNameDialog.CameraNameSettingKey.SETTING_NAME.name());
            if(dialogFragment != null && dialogFragment.getShowsDialog()) {
                CameraLogger.logTrace("SettingList canDialogDisplayed check for " +vianaId +" need show");
                return true;
            }
        }
        CameraLogger.logTrace("SettingLists canDialogDisplayed check for "+ vianaId + " no need show");
        return false;
    }

    /**
     * Handles the name dialog and the volume dialog, picked by dialogTag, only while the tagged
     * dialog is still showing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(!TextUtils.isEmpty(dialogTag)) {
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
            if(dialogFragment != null&& dialogFragment.getShowsDialog()) {
                if(CameraNameDialog.CameraNameSettingKey.SETTING_NAME.name().equals(dialogTag)) {
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        responseCount = 0;
                        requestCount = 0;
                        String deviceName = nameDialog.getInputName();
                        List<BaseUnitData> baseUnitList = ModelInterface.getInstance().getBaseInfos(true);
                        if(baseUnitList != null && !baseUnitList.isEmpty()) {
                            CameraLogger.logTrace("BaseStationRegistered size: " + baseUnitList.size());
                            for(BaseUnitData baseUnit : baseUnitList) {
                                setSmartphoneName(baseUnit.getId(), deviceName);
                            }
                        }
                    }
                    // Cleared for any button, including cancel, once the name dialog is handled.
                    nameDialog = null;
                } else if(VolumeDialog.SettingKey.SET003_SETTING_DEVICE_VOLUME.name().equals(dialogTag)) {
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        // Speaker and microphone volumes are copied into dspConfig, then saved
                        // with the application context.
                        dspConfig.setSpeakerVolume(volumeDialog.getSpeakerVolume());
                        dspConfig.setMicrophoneVolume(volumeDialog.getMicrophoneVolume());
                        dspConfig.save(settingActivity.getApplicationContext());
                    }
                }
            }
        }
    }

    /**
     * Sets up the action bar, inflates the layout, then attaches a vertical list with dividers and
     * the click listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(settingActivity,
                ActionBarFactory.ActionBarScreen.SETTING_SETTING_LIST);

        View view = inflater.inflate(R.layout.hdcameras_setting_list_2, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.setting_item_list);

        // The adapter starts with the items current at view creation; later changes arrive through
        // refreshItems.
        adapter = new SettingMenuAdapter(settingActivity, buildItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        divider =  new SettingMenuAdapter.DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);

        gradientView = view.findViewById(R.id.view_gradient);

        // Keeps the bottom gradient in sync with whether more content lies below.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false when the list is already at its bottom, so the
                // gradient is hidden there.
                if (!recyclerView.canScrollVertically(1)) { // 1 for scrolling down
                    gradientView.setVisibility(View.GONE);
                } else {
                    gradientView.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }
}
