/*
 * Builds the camera-settings deregistration menu as a RecyclerView of rows: smartphone, access
 * point, fixed cameras, pet and baby cameras, and HD camera. Each row is added only when the
 * stored registration state calls for it. buildItems splits the device kinds of all cameras into
 * two groups with getRegisteredTypes and getPetBabyTypes, then adds either a single-icon row or a
 * multi-icon row made by buildItem. buildCameraNames supplies each row's name text and sets the
 * shared multiLine flag as a side effect. onCreateView creates the adapter once; every later
 * status callback and onResume rebuilds the rows through refreshItems, and a tapped row's id
 * decides which deregistration screen or tab opens next.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu fragment that is also its adapter's click listener; the rows it builds carry string
 * resource ids as item ids, and onItemClick switches on those ids.
 */
public class DeregistrationSelectFragment extends BaseSettingFragment implements SettingMenuAdapter.ItemClickListener {
    /**
     * Null until onCreateView runs; refreshItems checks for null, so callbacks that arrive earlier
     * do nothing.
     */
    private SettingMenuAdapter adapter;
    /**
     * Set to true by buildCameraNames whenever it appends a second name line, and never set back
     * to false here, so once true it stays true for this instance. It is read only when the
     * adapter is constructed in onCreateView.
     */
    private boolean multiLine;
    /**
     * Divider decoration created in onCreateView and added to the list there.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Takes no arguments; onCreateView later parses getTag() into a SettingScreen, so the fragment
     * must be added under a tag that is a constant name of that enum.
     */
    public static DeregistrationSelectFragment newInstance() {
        return new DeregistrationSelectFragment();
    }

    /**
     * Rebuilds the whole row list from current state on each call, in a fixed order: smartphone,
     * access point, fixed cameras, pet and baby cameras, HD camera. Each condition reads the
     * camera and base lists again through the helpers, so one call scans getAllCameras many times.
     */
    private List<SettingMenuAdapter.MenuItem2> buildItems() {
        List<SettingMenuAdapter.MenuItem2> items = new ArrayList<>();
        // The smartphone row is always present; its enabled flag follows isProcessing, which is
        // true only when some reachable, connected base has no firmware status for itself or its
        // cameras.
        items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(R.drawable.mobile)
                .withItemId(R.string.hdcameras_smartphone)
                .withEnabled(isProcessing())
                .build());

        //If Access Point is Registered or Pending Register
        if (ModelInterface.getInstance().getBaseInfos(true).size() >= 1 && settingsStore.hasRegisteredAccessPoint()) {
            // Both branches add an identical row, so at most one access-point row appears: either
            // when a base info exists and an access point is stored, or while registration is in
            // progress.
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.dereg_access_point)
                    .withItemId(R.string.hdcameras_access_point)
                    .build());
        } else if (settingsStore.isRegistrationInProgress()) {
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.dereg_access_point)
                    .withItemId(R.string.hdcameras_access_point)
                    .build());
        }

        // The fixed-camera row is considered only when cameras exist and fewer access points are
        // counted than base stations. Each branch below tests the distinct non-pet kinds from
        // getRegisteredTypes; set membership decides the match, not list order.
        if (hasCameras() && settingsStore.countAccessPoints() < getAllBaseStations().size()) {
            // With one distinct kind, the row uses that kind's icon from getIconRes and the plain
            // camera-name label. It is enabled when isProcessing holds or when every camera shares
            // one supported kind.
            if (getRegisteredTypes().size() == 1) {
                items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                        .withMainIconRes(getIconRes())
                        .withItemId(R.string.hdcameras_porch_camera_unit)
                        .withLabel(buildCameraNames())
                        .withEnabled(isProcessing() || isAllSameType())
                        .withFwIconVisible(true)
                        .build());
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(1)) {
                // From here, each known two-, three- or four-kind set goes to buildItem in a fixed
                // icon order. For example, kinds [3, 0] match the 0-and-3 branch and give a door
                // icon then a floor icon, with -1 in the unused slots.
                items.add(buildItem(0, 1, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(3)) {
                items.add(buildItem(0, 3, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(3)) {
                items.add(buildItem(1, 3, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(4)) {
                items.add(buildItem(0, 4, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(4)) {
                items.add(buildItem(1, 4, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(4)) {
                // The icon order is not numeric: kinds {0, 3, 4} put the shelf icon (kind 4)
                // before the floor icon (kind 3).
                items.add(buildItem(0, 4, 3, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(4)) {
                items.add(buildItem(1, 4, 3, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(3)) {
                items.add(buildItem(0, 1, 3, -1, -1));
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(4)) {
                items.add(buildItem(4, 3, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(5) && getRegisteredTypes().contains(0)) {
                // Sets that include kind 5 put the window icon after the other kinds.
                items.add(buildItem(0, 5, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(5) && getRegisteredTypes().contains(1)) {
                items.add(buildItem(1, 5, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(5) && getRegisteredTypes().contains(3)) {
                items.add(buildItem(3, 5, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 2 && getRegisteredTypes().contains(5) && getRegisteredTypes().contains(4)) {
                items.add(buildItem(4, 5, -1, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(5)) {
                items.add(buildItem(0, 1, 5, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(4)) {
                items.add(buildItem(0, 1, 4, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(3)) {
                items.add(buildItem(0, 1, 3, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(5)) {
                items.add(buildItem(0, 3, 5, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(4) && getRegisteredTypes().contains(3)) {
                items.add(buildItem(0, 4, 3, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(4) && getRegisteredTypes().contains(5)) {
                items.add(buildItem(0, 4, 5, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(5)) {
                items.add(buildItem(1, 3, 5, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(4)) {
                items.add(buildItem(1, 3, 4, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(4) && getRegisteredTypes().contains(5)) {
                items.add(buildItem(1, 4, 5, -1, -1));
            } else if (getRegisteredTypes().size() == 3 && getRegisteredTypes().contains(4) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(5)) {
                items.add(buildItem(4, 3, 5, -1, -1));
            } else if (getRegisteredTypes().size() == 4 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(4) && getRegisteredTypes().contains(5)) {
                // Four-kind sets fill four slots; the fifth stays -1.
                items.add(buildItem(0, 1, 4, 5, -1));
            } else if (getRegisteredTypes().size() == 4 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(5)) {
                items.add(buildItem(0, 1, 3, 5, -1));
            } else if (getRegisteredTypes().size() == 4 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(4)) {
                items.add(buildItem(0, 1, 3, 4, -1));
            } else if (getRegisteredTypes().size() == 4 && getRegisteredTypes().contains(1) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(4) && getRegisteredTypes().contains(5)) {
                items.add(buildItem(1, 3, 4, 5, -1));
            } else if (getRegisteredTypes().size() == 4 && getRegisteredTypes().contains(0) && getRegisteredTypes().contains(3) && getRegisteredTypes().contains(4) && getRegisteredTypes().contains(5)) {
                items.add(buildItem(0, 3, 4, 5, -1));
            } else if (!settingsStore.isRegistrationInProgress()){
                items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                        .withMainIconRes(R.drawable.door)
                        .withSecondIconRes(R.drawable.outdoor)
                        .withThirdIconRes(R.drawable.ic_shelfcamera)
                        .withFourthIconRes(R.drawable.ic_floorcamera)
                        .withFifthIconRes(R.drawable.ic_window_camera)
                        .withItemId(R.string.hdcameras_porch_camera_unit)
                        .withLabel(getString(R.string.hdcameras_cameras))
                        .withSubTitleVisible()
                        .withSubTitle(buildCameraNames())
                        .withEnabled(isProcessing() || getRegisteredTypes().contains(3) || getRegisteredTypes().contains(4) || getRegisteredTypes().contains(5))
                        .withFwIconVisible(hasCameraOfType(0))
                        .withSecondIconVisible(hasCameraOfType(1))
                        .withThirdIconVisible(hasCameraOfType(4))
                        .withFourthIconVisible(hasCameraOfType(3))
                        .withFifthIconVisible(hasCameraOfType(5))
                        .build());
            }
        }
        // The pet and baby row depends only on an access point being counted, not on the
        // fixed-camera conditions above. An empty kind list lands in the final else branch, so
        // this row is added whenever countAccessPoints is above zero.
        if (settingsStore.countAccessPoints() > 0) {
            List<Integer> listCameraPetBaby = getPetBabyTypes();
            CameraLogger.logTrace("getListCameraPetBaby list = " + listCameraPetBaby);
            // For a single kind, getIconRes picks the icon, but it checks kinds 0, 1 and 4 from
            // the fixed list first, so a fixed camera's icon wins when one exists. Rows in this
            // group are always enabled, unlike the fixed-camera rows.
            if (listCameraPetBaby.size() == 1) {
                items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                        .withMainIconRes(getIconRes())
                        .withItemId(R.string.hdcameras_porch_camera_unit)
                        .withLabel(buildCameraNames())
                        .withEnabled(true)
                        .withFwIconVisible(true)
                        .build());
            } else if (listCameraPetBaby.size() == 2 && listCameraPetBaby.contains(2) && listCameraPetBaby.contains(6)) {
                // Pairs and triples of kinds 2, 6, 7 and 8 go to buildItem in ascending order; for
                // example, [8, 2] matches the 2-and-8 branch and gives a pet icon then a shelf
                // icon.
                items.add(buildItem(2, 6, -1, -1, -1));
            } else if (listCameraPetBaby.size() == 2 && listCameraPetBaby.contains(2) && listCameraPetBaby.contains(7)) {
                items.add(buildItem(2, 7, -1, -1, -1));
            } else if (listCameraPetBaby.size() == 2 && listCameraPetBaby.contains(6) && listCameraPetBaby.contains(7)) {
                items.add(buildItem(6, 7, -1, -1, -1));
            } else if (listCameraPetBaby.size() == 2 && listCameraPetBaby.contains(2) && listCameraPetBaby.contains(8)) {
                items.add(buildItem(2, 8, -1, -1, -1));
            } else if (listCameraPetBaby.size() == 2 && listCameraPetBaby.contains(6) && listCameraPetBaby.contains(8)) {
                items.add(buildItem(6, 8, -1, -1, -1));
            } else if (listCameraPetBaby.size() == 2 && listCameraPetBaby.contains(7) && listCameraPetBaby.contains(8)) {
                items.add(buildItem(7, 8, -1, -1, -1));
            } else if (listCameraPetBaby.size() == 3 && listCameraPetBaby.contains(2) && listCameraPetBaby.contains(6) && listCameraPetBaby.contains(8)) {
                items.add(buildItem(2, 6, 8, -1, -1));
            } else if (listCameraPetBaby.size() == 3 && listCameraPetBaby.contains(2) && listCameraPetBaby.contains(7) && listCameraPetBaby.contains(8)) {
                items.add(buildItem(2, 7, 8, -1, -1));
            } else if (listCameraPetBaby.size() == 3 && listCameraPetBaby.contains(6) && listCameraPetBaby.contains(7) && listCameraPetBaby.contains(8)) {
                items.add(buildItem(6, 7, 8, -1, -1));
            } else if (listCameraPetBaby.size() == 3 && listCameraPetBaby.contains(2) && listCameraPetBaby.contains(6) && listCameraPetBaby.contains(7)) {
                items.add(buildItem(2, 6, 7, -1, -1));
            } else {
                // Reached for all four kinds together or for an empty list; it shows four icons,
                // each visible only if a camera of its kind exists.
                items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                        .withMainIconRes(R.drawable.ic_petcamera)
                        .withSecondIconRes(R.drawable.ic_pet2)
                        .withThirdIconRes(R.drawable.ic_hdbaby)
                        .withFourthIconRes(R.drawable.ic_shelfcamera)
                        .withItemId(R.string.hdcameras_porch_camera_unit)
                        .withLabel(getString(R.string.hdcameras_cameras))
                        .withSubTitleVisible()
                        .withSubTitle(buildCameraNames())
                        .withEnabled(true)
                        .withFwIconVisible(hasCameraOfType(2))
                        .withSecondIconVisible(hasCameraOfType(6))
                        .withThirdIconVisible(hasCameraOfType(7))
                        .withFourthIconVisible(hasCameraOfType(8))
                        .build());
            }
        }

        // The HD camera row depends only on HdCameraManager and carries its own item id, which
        // onItemClick routes to a tab change.
        if (HdCameraManager.getInstance().hasHdcamRegistered()) {
            items.add(new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                    .withMainIconRes(R.drawable.hnc800)
                    .withItemId(R.string.hdcameras_hd_camera_unit)
                    .build());
        }
        return items;
    }

    /**
     * Collects distinct device kinds in first-seen order; for cameras of kinds [1, 0, 1, 7] it
     * returns [1, 0]. Together with getPetBabyTypes, it puts every kind into exactly one of the
     * two lists.
     */
    private List<Integer> getRegisteredTypes() {
        List<Integer> listDevice = new ArrayList<>();
        // kinds 2, 6, 7 and 8 are collected by getPetBabyTypes instead
        for (CameraInfo cameraInfo : getAllCameras()) {
            if (cameraInfo.getDeviceKind() != 2 && cameraInfo.getDeviceKind() != 6 && cameraInfo.getDeviceKind() != 8 && cameraInfo.getDeviceKind() != 7) {
                // The contains check keeps out duplicates, so size() counts distinct kinds, which
                // the size tests in buildItems rely on.
                if (!listDevice.contains(cameraInfo.getDeviceKind())) {
                    listDevice.add(cameraInfo.getDeviceKind());
                }
            }
        }
        return listDevice;
    }

    /**
     * True only when the list is non-empty, every kind is supported by CameraSettings, and all
     * kinds match the first camera's kind. [0, 0] gives true; [0, 1] or an empty list gives false.
     * Pet and baby kinds count here, unlike in getRegisteredTypes.
     */
    private boolean isAllSameType() {
        List<CameraInfo> cameraInfos = getAllCameras();
        if (cameraInfos != null) {
            if (cameraInfos.size() == 0) {
                return false;
            }
            for (CameraInfo cInfo : cameraInfos) {
                if (!CameraSettings.getInstance().isSupportedKind(cInfo.getDeviceKind())) {
                    return false;
                }
                if (cInfo.getDeviceKind() != cameraInfos.get(0).getDeviceKind()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a newline-separated list of camera names from the kinds present, naming each kind
     * once however many cameras have it. Fixed kinds come first in the order 0, 1, 4, 3, 5, then
     * the pet and baby group.
     */
    private String buildCameraNames() {
        StringBuilder sb = new StringBuilder();
        boolean hasDoor = false;
        boolean hasOutdoor = false;
        boolean hasShelf = false;
        boolean hasFloor = false;
        boolean hasWindow = false;
        boolean hasPet = false;
        boolean hasPet2 = false;
        boolean hasBaby = false;
        boolean hasShelf2 = false;
        // This first pass only records which kinds exist; the branches after the loop set the name
        // order, not the camera order.
        for (CameraInfo cameraInfo : getAllCameras()) {
            if (cameraInfo.getDeviceKind() == 0) {
                hasDoor = true;
            }
            if (cameraInfo.getDeviceKind() == 1) {
                hasOutdoor = true;
            }
            if (cameraInfo.getDeviceKind() == 4) {
                hasShelf = true;
            }

            if (cameraInfo.getDeviceKind() == 3) {
                hasFloor = true;
            }
            if (cameraInfo.getDeviceKind() == 8) {
                hasShelf2= true;
            }
            if (cameraInfo.getDeviceKind() == 5) {
                hasWindow = true;
            }
            if (cameraInfo.getDeviceKind() == 2) {
                hasPet = true;
            }
            if (cameraInfo.getDeviceKind() == 6) {
                hasPet2 = true;
            }
            if (cameraInfo.getDeviceKind() == 7) {
                hasBaby = true;
            }
        }
        // The first name found opens the string, and each later one is preceded by a newline that
        // also sets multiLine. Kinds 1 and 5 give the outdoor string, a newline, then the window
        // string. A lone kind appends one name and leaves multiLine unchanged.
        if (hasDoor) {
            sb.append(getString(R.string.hdcameras_font_door_camera));
            if (hasOutdoor) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_outdoor_camera));
                multiLine = true;
            }
            if (hasShelf) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_shelf_camera));
                multiLine = true;
            }
            if (hasFloor) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_floor_camera));
                multiLine = true;
            }
            if (hasWindow) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_device_window));
                multiLine = true;
            }
        } else if (hasOutdoor) {
            sb.append(getString(R.string.hdcameras_outdoor_camera));
            if (hasShelf) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_shelf_camera));
                multiLine = true;
            }
            if (hasFloor) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_floor_camera));
                multiLine = true;
            }
            if (hasWindow) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_device_window));
                multiLine = true;
            }
        } else if (hasShelf) {
            sb.append(getString(R.string.hdcameras_shelf_camera));
            if (hasFloor) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_floor_camera));
                multiLine = true;
            }
            if (hasWindow) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_device_window));
                multiLine = true;
            }
        } else if (hasFloor) {
            sb.append(getString(R.string.hdcameras_floor_camera));
            if (hasWindow) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_device_window));
                multiLine = true;
            }
        } else if (hasWindow) {
            sb.append(getString(R.string.hdcameras_device_window));
        }
        if (hasPet) {
        // When kinds 2 and 6 both exist, the pet-camera string appears once for the pair, and
        // multiLine is set even if nothing follows it.
        if (hasPet2) {
            sb.append(getString(R.string.hdcameras_pet_camera));
                multiLine = true;
            if (hasBaby) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_device_hd_baby));
                multiLine = true;
            }
            if (hasShelf2) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_shelf_camera));
                multiLine = true;
            }
            } else {
                sb.append(getString(R.string.hdcameras_pet_camera));
                if (hasBaby) {
                    sb.append("\n");
                    sb.append(getString(R.string.hdcameras_device_hd_baby));
                    multiLine = true;
                }
            if (hasShelf2) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_shelf_camera));
                multiLine = true;
            }
            }
        } else if (hasPet2) {
            // Kind 6 without kind 2 leads with the hd pet string instead of the pet-camera string.
            sb.append(getString(R.string.hdcameras_device_hd_pet));
            if (hasBaby) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_device_hd_baby));
                multiLine = true;
            }
            if (hasShelf2) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_shelf_camera));
                multiLine = true;
            }
        } else if (hasBaby) {
            sb.append(getString(R.string.hdcameras_device_hd_baby));
            if (hasShelf2) {
                sb.append("\n");
                sb.append(getString(R.string.hdcameras_shelf_camera));
                multiLine = true;
            }
        } else if (hasShelf2) {
            // Kind 8 uses the same shelf-camera string as kind 4.
            sb.append(getString(R.string.hdcameras_shelf_camera));
        }
        // Returns an empty string when no camera has any of the nine checked kinds.
        return sb.toString();
    }

    /**
     * Rebuilds all rows and hands them to the adapter; the multiLine value computed during the
     * rebuild is not passed on.
     */
    private void refreshItems() {
        if (adapter != null) {
            adapter.setItems(buildItems());
        }
    }

    /**
     * Picks one icon by priority: kinds 0, 1, 4, then pet kind 8, then 5, 3, 2, 6. Anything else,
     * including no cameras at all, gets the baby icon. With fixed kinds 3 and 5 both present, the
     * window icon wins because 5 is checked first.
     */
    private int getIconRes() {
        if (getRegisteredTypes().contains(0)) {
            return R.drawable.door;
        } else if (getRegisteredTypes().contains(1)) {
            return R.drawable.outdoor;
        } else if (getRegisteredTypes().contains(4)) {
            return R.drawable.ic_shelfcamera;
        } else if (getPetBabyTypes().contains(8)) {
            return R.drawable.ic_shelfcamera;
        } else if (getRegisteredTypes().contains(5)) {
            return R.drawable.ic_window_camera;
        } else if (getRegisteredTypes().contains(3)) {
            return R.drawable.ic_floorcamera;
        } else if (getPetBabyTypes().contains(2)) {
            return R.drawable.ic_petcamera;
        } else if (getPetBabyTypes().contains(6)) {
            return R.drawable.ic_pet2;
        } else {
            return R.drawable.ic_hdbaby;
        }
    }

    /**
     * Counterpart of getRegisteredTypes: distinct kinds 2, 6, 7 and 8 in first-seen order, so
     * size() is the number of pet and baby kinds present.
     */
    private List<Integer> getPetBabyTypes() {
        List<Integer> listDevice = new ArrayList<>();
        for (CameraInfo cameraInfo : getAllCameras()) {
            if (cameraInfo.getDeviceKind() == 2 || cameraInfo.getDeviceKind() == 6 || cameraInfo.getDeviceKind() == 7 || cameraInfo.getDeviceKind() == 8) {
                if (!listDevice.contains(cameraInfo.getDeviceKind())) {
                    listDevice.add(cameraInfo.getDeviceKind());
                }
            }
        }
        return listDevice;
    }

    /**
     * Stops at the first camera whose kind CameraSettings supports; returns false for an empty
     * list.
     */
    private boolean hasAnySupportedCamera() {
        for (CameraInfo cameraInfo : getAllCameras()) {
            if (CameraSettings.getInstance().isSupportedKind(cameraInfo.getDeviceKind())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan over all cameras. buildItem passes kinds mapped back from its icon slots, so its
     * empty-slot value of 0 asks about kind 0.
     */
    private boolean hasCameraOfType(int type) {
        for (CameraInfo cameraInfo : getAllCameras()) {
            if (cameraInfo.getDeviceKind() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks base stations in list order and returns true for the first one that is non-null,
     * reachable by its mapped id and connected, and that has no firmware status for itself or any
     * of its cameras. Null entries and unreachable bases are skipped.
     */
    public boolean isProcessing() {
        NetworkController controller = NetworkController.getInstance();
        FirmwareUpdateManager manager = FirmwareUpdateManager.getInstance();
        List<BaseInformation> list = getAllBaseStations();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null || !controller.isReachable(settingsStore.getVianaIdFor(list.get(i).getBaseVianaId()))) {
                continue;
            }
            // Cameras are looked up by base id; a null array leaves notInUse true, so such a base
            // counts as having no camera status.
            CameraInfo[] cams = settingsStore.getCamerasForBase(list.get(i).getBaseVianaId());
            boolean notInUse = true;
            if (cams != null) {
                for (CameraInfo camera : cams) {
                    // Any non-null camera status from the firmware manager marks the base as in
                    // use, and the break ends the scan for this base.
                    if (manager.getCameraStatus(camera.getBaseVianaId(), camera.getCameraNo()) != null) {
                        notInUse = false;
                        break;
                    }
                }
            }
            if (notInUse && manager.getBaseStatus(list.get(i).getBaseVianaId()) == null && controller.isBaseConnectedById(list.get(i).getBaseVianaId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the settings-list screen to the activity as this fragment's item.
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_LIST;
    }

    // Each argument is a device kind; it is mapped to its icon, unknown kinds show no icon.
    public SettingMenuAdapter.MenuItem2 buildItem(int icon1, int icon2, int icon3, int icon4, int icon5) {
        // Each fragmentN keeps the kind of slot N, so visibility can still be checked after iconN
        // is overwritten with a drawable id. Kinds 4 and 8 share the shelf icon. For buildItem(0,
        // 4, 3, -1, -1), the icons are door, shelf, floor, 0, 0, and the visibility checks ask
        // about kinds 0, 4, 3, 0, 0.
        int fragment1 = -1;
        int fragment2 = -1;
        int fragment3 = -1;
        int fragment4 = -1;
        int fragment5 = -1;

        switch (icon1) {
            case 3:
                fragment1 = 3;
                icon1 = R.drawable.ic_floorcamera;
                break;
            case 0:
                fragment1 = 0;
                icon1 = R.drawable.door;
                break;
            case 1:
                fragment1 = 1;
                icon1 = R.drawable.outdoor;
                break;
            case 5:
                fragment1 = 5;
                icon1 = R.drawable.ic_window_camera;
                break;
            case 4:
                fragment1 = 4;
                icon1 = R.drawable.ic_shelfcamera;
                break;
            case 2:
                fragment1 = 2;
                icon1 = R.drawable.ic_petcamera;
                break;
            case 6:
                fragment1 = 6;
                icon1 = R.drawable.ic_pet2;
                break;
            case 7:
                fragment1 = 7;
                icon1 = R.drawable.ic_hdbaby;
                break;
            case 8:
                fragment1 = 8;
                icon1 = R.drawable.ic_shelfcamera;
                break;
            // An unmatched value gets icon 0 and also kind 0, so an unfilled slot's visibility is
            // hasCameraOfType(0).
            default:
                icon1 = 0;
                fragment1 = 0;
                break;
        }
        switch (icon2) {
            case 3:
                fragment2 = 3;
                icon2 = R.drawable.ic_floorcamera;
                break;
            case 0:
                fragment2 = 0;
                icon2 = R.drawable.door;
                break;
            case 5:
                fragment2 = 5;
                icon2 = R.drawable.ic_window_camera;
                break;
            case 1:
                fragment2 = 1;
                icon2 = R.drawable.outdoor;
                break;
            case 4:
                fragment2 = 4;
                icon2 = R.drawable.ic_shelfcamera;
                break;
            case 2:
                fragment2 = 2;
                icon2 = R.drawable.ic_petcamera;
                break;
            case 6:
                fragment2 = 6;
                icon2 = R.drawable.ic_pet2;
                break;
            case 7:
                fragment2 = 7;
                icon2 = R.drawable.ic_hdbaby;
                break;
            case 8:
                fragment2 = 8;
                icon2 = R.drawable.ic_shelfcamera;
                break;
            default:
                icon2 = 0;
                fragment2 = 0;
                break;
        }
        switch (icon3) {
            case 3:
                fragment3 = 3;
                icon3 = R.drawable.ic_floorcamera;
                break;
            case 0:
                fragment3 = 0;
                icon3 = R.drawable.door;
                break;
            case 5:
                fragment3 = 5;
                icon3 = R.drawable.ic_window_camera;
                break;
            case 1:
                fragment3 = 1;
                icon3 = R.drawable.outdoor;
                break;
            case 4:
                fragment3 = 4;
                icon3 = R.drawable.ic_shelfcamera;
                break;
            case 2:
                fragment3 = 2;
                icon3 = R.drawable.ic_petcamera;
                break;
            case 6:
                fragment3 = 6;
                icon3 = R.drawable.ic_pet2;
                break;
            case 7:
                fragment3 = 7;
                icon3 = R.drawable.ic_hdbaby;
                break;
            case 8:
                fragment3 = 8;
                icon3 = R.drawable.ic_shelfcamera;
                break;
            default:
                icon3 = 0;
                fragment3 = 0;
                break;
        }
        switch (icon4) {
            case 3:
                fragment4 = 3;
                icon4 = R.drawable.ic_floorcamera;
                break;
            case 0:
                fragment4 = 0;
                icon4 = R.drawable.door;
                break;
            case 5:
                fragment4 = 5;
                icon4 = R.drawable.ic_window_camera;
                break;
            case 1:
                fragment4 = 1;
                icon4 = R.drawable.outdoor;
                break;
            case 4:
                fragment4 = 4;
                icon4 = R.drawable.ic_shelfcamera;
                break;
            case 2:
                fragment4 = 2;
                icon4 = R.drawable.ic_petcamera;
                break;
            case 6:
                fragment4 = 6;
                icon4 = R.drawable.ic_pet2;
                break;
            case 7:
                fragment4 = 7;
                icon4 = R.drawable.ic_hdbaby;
                break;
            case 8:
                fragment4 = 8;
                icon4 = R.drawable.ic_shelfcamera;
                break;
            default:
                icon4 = 0;
                fragment4 = 0;
                break;
        }
        // The fifth slot maps only kinds 0, 1, 3, 4, 5 and 8; kinds 2, 6 and 7 go to the default
        // here. Every call shown passes -1 for this slot.
        switch (icon5) {
            case 3:
                fragment5 = 3;
                icon5 = R.drawable.ic_floorcamera;
                break;
            case 0:
                fragment5 = 0;
                icon5 = R.drawable.door;
                break;
            case 1:
                fragment5 = 1;
                icon5 = R.drawable.outdoor;
                break;
            case 5:
                fragment5 = 5;
                icon5 = R.drawable.ic_window_camera;
                break;
            case 4:
                fragment5 = 4;
                icon5 = R.drawable.ic_shelfcamera;
                break;
            case 8:
                fragment5 = 8;
                icon5 = R.drawable.ic_shelfcamera;
                break;
            default:
                icon5 = 0;
                fragment5 = 0;
                break;
        }
        // Every multi-icon row shares the porch camera item id, the cameras label and the name
        // subtitle. It is enabled when isProcessing holds or when any camera has a supported kind.
        return new SettingMenuAdapter.MenuItem2.MenuItemBuilder()
                .withMainIconRes(icon1)
                .withSecondIconRes(icon2)
                .withThirdIconRes(icon3)
                .withFourthIconRes(icon4)
                .withFifthIconRes(icon5)
                .withItemId(R.string.hdcameras_porch_camera_unit)
                .withLabel(getString(R.string.hdcameras_cameras))
                .withSubTitleVisible()
                .withSubTitle(buildCameraNames())
                .withEnabled(isProcessing() || hasAnySupportedCamera())
                .withFwIconVisible(hasCameraOfType(fragment1))
                .withSecondIconVisible(hasCameraOfType(fragment2))
                .withThirdIconVisible(hasCameraOfType(fragment3))
                .withFourthIconVisible(hasCameraOfType(fragment4))
                .withFifthIconVisible(hasCameraOfType(fragment5))
                .build();
    }

    /**
     * Routes a tapped row by its item id to the next deregistration screen, logging each step with
     * the same trace prefix.
     */
    @Override
    public void onItemClick(int id, int position) {
        String logmes = "Slider [2123_52456] log id : ";
        CameraLogger.logTrace(logmes + id);
        boolean isClick = isClickEvent();
        logmes = "Slider [2123_52456] log isClickEvent : ";
        CameraLogger.logTrace(logmes + isClick);
        // The tap is dropped, after logging, when the inherited isClickEvent check fails.
        if (!isClick) {
            logmes = "Slider [2123_52456] log isClickEvent is false";
            CameraLogger.logTrace(logmes );
            return;
        }
        switch (id) {
            case R.string.hdcameras_smartphone:
                logmes = "Slider [2123_52456] log change deregister smartphone start ";
                CameraLogger.logTrace(logmes);
                // Stored in-use numbers are reset before the smartphone deregistration screen
                // opens.
                settingsStore.resetInUseNumbers();
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_MOBILE);
                logmes = "Slider [2123_52456] log change deregister smartphone end ";
                CameraLogger.logTrace(logmes);
                break;
            // Both the fixed-camera row and the pet and baby row carry this id, so either one
            // opens the camera deregistration screen.
            case R.string.hdcameras_porch_camera_unit:
                logmes = "Slider [2123_52456] log change deregister camera start ";
                CameraLogger.logTrace(logmes);
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_CAMERA);
                logmes = "Slider [2123_52456] log change deregister camera end ";
                CameraLogger.logTrace(logmes);
                break;
            case R.string.hdcameras_pet_camera:
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_CAMERA);
                break;
            case R.string.hdcameras_hd_camera_unit:
                // The HD camera is handed to ViewManager as a tab selection instead of a settings
                // screen change.
                ViewManager.getInstance().selectTab(UiEvent.HDCAM_DEREGISTRATION_FROM_SETTING);
                break;
            case R.string.hdcameras_access_point:
                logmes = "Slider [2123_52456] log change deregister base station start ";
                CameraLogger.logTrace(logmes);
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_BASE_STATION);
                logmes = "Slider [2123_52456] log change deregister base station end ";
                CameraLogger.logTrace(logmes);
                break;
            // Ids not listed are logged and otherwise ignored.
            default:
                logmes = "Slider [2123_52456] log change deregister default ";
                CameraLogger.logTrace(logmes);
                break;
        }
    }

    /**
     * Each status callback runs the base handling first, then rebuilds the rows so the visible
     * rows and their isProcessing-based enabled flags follow the new state.
     */
    @Override
    protected void onUpdateStatusChanged(UpdateStatus status) {
        super.onUpdateStatusChanged(status);
        refreshItems();
    }

    @Override
    protected void onStatusUpdate(UpdateStatus status) {
        super.onStatusUpdate(status);
        refreshItems();
    }

    @Override
    protected void onDialogMessage(String status) {
        super.onDialogMessage(status);
        refreshItems();
    }

    @Override
    protected void handleDisconnect(String status) {
        super.handleDisconnect(status);
        refreshItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up before the layout is inflated.
        new ActionBarFactory().createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.SETTING_DEREGISTRATION_SELECT);
        View v = inflater.inflate(R.layout.hdcameras_setting_deregistration_select_2, container, false);
        RecyclerView list = (RecyclerView) v.findViewById(R.id.setting_item_list);
        // Java evaluates arguments left to right, so buildItems, and with it buildCameraNames,
        // runs before multiLine is read, and the flag reflects the names just built.
        // SettingScreen.valueOf throws if the tag is not a constant name, and a null tag throws
        // too.
        adapter = new SettingMenuAdapter(settingActivity, buildItems(), multiLine, HdcamerasSettingActivity.SettingScreen.valueOf(getTag()));
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        list.setItemAnimator(new DefaultItemAnimator());
        itemDecoration = new CameraListAdapter.DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        list.addItemDecoration(itemDecoration);
        list.setAdapter(adapter);
        // Registering this fragment as the listener connects row taps to onItemClick.
        adapter.setItemClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        // Rebuilds the rows on every resume, so returning from a deregistration screen shows the
        // current registration state; this runs before super.onResume.
        refreshItems();
        super.onResume();
    }
}
