/*
 * Adapter for a RecyclerView that shows a mixed list of base stations, HD camera entries, an add
 * button and a trailing app-icon stub. getItemViewType maps each object in items to a view type
 * from 0 to 3 by its class. createItemViewHolder inflates the layout for that type, and
 * ItemViewHolder looks up only that layout's views. bindItem then sends each row to the binder for
 * its type. A base-station row nests a CameraListAdapter2 in its own RecyclerView, or shows a
 * notice or a firmware progress bar instead. The modeType and modeName fields are shared:
 * bindBaseStation writes them before getModeIconRes and getModeLabel read them. getItemName writes
 * selectedPosition as a side effect.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.MultiNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.PairNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraList;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateProgressBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder has to cast. The cast holds because
 * onCreateViewHolder returns only ItemViewHolder instances built by createItemViewHolder.
 */
class CameraListAdapter extends RecyclerView.Adapter {
    /**
     * Taken from the activity's layout inflater service in the constructor; createItemViewHolder
     * uses it for every row layout.
     */
    private final LayoutInflater inflater;
    /**
     * Receives the row clicks: the mode icon of a base station, a camera thumbnail or its video
     * button, the setting button, and the add button or app icon.
     */
    private ActionListener listener;
    /**
     * Not used by this adapter's own rows; it is handed to each CameraListAdapter2 that
     * showCameraList creates.
     */
    private CameraListAdapter2.CameraItemListener cameraItemListener;
    private CameraListAdapter2.CameraItemListener channelItemListener;
    private PresetListAdapter.PresetListener presetListener;
    /**
     * Holds objects of several classes, and the class of each object decides its view type. The
     * constructor and setItems add entries to the list they were given rather than to a copy, so
     * the caller's list grows as well.
     */
    private List<Object> items;
    HdcamerasHomeActivity activity;
    /**
     * Position most recently resolved by getItemName. Both binders compare the adapter position
     * with it, but both of those branches make the name visible.
     */
    private int selectedPosition = 0;

    /**
     * HD camera entries that the constructor and setItems append after the given items.
     * updateCameraList refills this same list object in place.
     */
    private List<HdCameraData> cameraItems;

    /**
     * Text of the mode label of the base station bound most recently. The disconnected branches of
     * getModeIconRes and getModeLabel read it, so it is only valid after bindBaseStation has run
     * for the current row.
     */
    private String modeName;
    /**
     * Device kind of the base station bound most recently. It picks the icon set in the connected
     * branch of getModeIconRes.
     */
    private int modeType;

    /**
     * Builds the row list from the given items. Camera entries are appended only when an HD camera
     * is registered, and the stub only when the launcher app is installed.
     */
    CameraListAdapter(HdcamerasHomeActivity activity, List<Object> items, ActionListener listener,
                      CameraListAdapter2.CameraItemListener cameraItemListener, PresetListAdapter.PresetListener listener2, List<HdCameraData> cameraItems) {
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.cameraItemListener = cameraItemListener;
        this.presetListener = listener2;
        this.activity = activity;
        this.cameraItems = cameraItems;

        if (HdCameraManager.getInstance().hasHdcamRegistered()) {
            // Appends every camera entry after whatever the caller's list already held, so cameras
            // follow base stations.
            this.items.addAll(cameraItems);
        }

        if (HmdectLauncher.isInstalled(this.activity)) {
            // Added last, so the app-icon row appears at the end of the list.
            this.items.add(new HdCameraStub());
        }
    }

    /**
     * viewType comes from getItemViewType. Any value outside 0 to 3 inflates a different
     * base-station layout, and ItemViewHolder's switch then finds no matching case and leaves all
     * of its view fields null.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ItemViewHolder(inflater.inflate(R.layout.hdcameras_gran_top_base_station_list_item_2, parent, false), viewType);

            case 1:
                return new ItemViewHolder(inflater.inflate(R.layout.hdcameras_gran_top_hns_list_item, parent, false), viewType);

            case 2:
                return new ItemViewHolder(inflater.inflate(R.layout.hnc800_hdcameras_gran_top_hdcam_list_item_2, parent, false), viewType);
            case 3:
                return new ItemViewHolder(inflater.inflate(R.layout.hnc800_hdcameras_gran_top_hns_icon_list_item, parent, false), viewType);
            default:
                return new ItemViewHolder(inflater.inflate(R.layout.hdcameras_gran_top_base_station_list_item, parent, false), viewType);
        }
    }

    protected CameraSettings securityManager = CameraSettings.getInstance();

    /**
     * Chooses the drawable for the mode circle. When connected, modeType selects a set: kinds 2, 6
     * and 8 share one set, 5 and 7 each have their own, and every other kind uses a default set.
     * Example: modeType 5 with modeId 2 gives camera_mode_selected, while modeType 3 with modeId 2
     * gives basic_selected. Any mode id above 2 gives the plain white circle.
     */
    private int getModeIconRes(int modeId, boolean connected) {
        if (connected) {
            // Kinds 2 and 6 return the same three drawables as the kind-8 branch below.
            if ((2 == modeType) || (6 == modeType)) {
                switch (modeId) {
                    case 0:    // OFF
                        return R.drawable.offmode_selected_j;

                    case 1:
                        return R.drawable.outside_selected_j;

                    case 2:
                        return R.drawable.at_home_selected_j;
                    default:
                        return R.drawable.modecircle_white;
                }
            } else if (5 == modeType) {
                switch (modeId) {
                    case 0:    // OFF
                        return R.drawable.offmode_selected;

                    case 1:
                        return R.drawable.protected_selected;

                    case 2:
                        return R.drawable.camera_mode_selected;
                    default:
                        return R.drawable.modecircle_white;
                }
            } else if (7 == modeType) {
                switch (modeId) {
                    case 0:    // OFF
                        return R.drawable.offmode_selected_j;

                    case 1:
                        return R.drawable.hdbaby_mode_selected;

                    case 2:
                        return R.drawable.privacy_selected;
                    default:
                        return R.drawable.modecircle_white;
                }
            } else if (8 == modeType) {
                switch (modeId) {
                    case 0:
                        return R.drawable.offmode_selected_j;

                    case 1:
                        return R.drawable.outside_selected_j;

                    case 2:
                        return R.drawable.at_home_selected_j;
                    default:
                        return R.drawable.modecircle_white;
                }
            } else {
                switch (modeId) {
                    case 0:    // OFF
                        return R.drawable.offmode_selected;

                    case 1:
                        return R.drawable.protected_selected;

                    case 2:
                        return R.drawable.basic_selected;

                    default:
                        return R.drawable.modecircle_white;
                }
            }
        } else {
            // modeType is ignored when disconnected. Modes 1 and 2 get a special icon only when
            // the current label contains a keyword. Example: label "Silent Mode" with modeId 1
            // lowercases to contain "silent" and gives silent_selected; any other label gives the
            // white circle.
            switch (modeId) {
                case 0:    // OFF
                    return R.drawable.offmode_selected;

                case 1:

                    // Reads the modeName field, not a parameter. bindBaseStation fills it from the
                    // label view just before calling this method.
                    if (modeName.toLowerCase().contains("silent")) {
                        return R.drawable.silent_selected;
                    } else {
                        return R.drawable.modecircle_white;
                    }
                case 2:
                    if (modeName.toLowerCase().contains("protect")) {
                        return R.drawable.protected_selected;
                    } else {
                        return R.drawable.modecircle_white;
                    }
                default:
                    return R.drawable.modecircle_white;
            }
        }
    }

    /**
     * A null record or any device kind other than 1 gives the gray icon; base number -1 (no longer
     * at its base) is checked only for kind-1 records.
     */
    public static int getCameraIconRes(ExtDeviceInfoEntry record) {
        if (record == null || record.deviceKind != 1) {
            return R.drawable.sal_hdcam_gray;
        } else if (record.baseNumber == -1) {
            return R.drawable.hdcam_sal_hdcam_bluegray;
        } else {
            return R.drawable.hdcam_sal_hdcam;
        }
    }

    /**
     * Header entries pass 3 as the first argument where camera entries pass 5. regId goes where
     * createCameraItem puts the device name, authMode where it puts 0, and -1 where it puts the
     * thumbnail drawable. The remaining arguments are fixed placeholders.
     */
    public static HdCameraData createHeaderItem(int headerRes, String regId, int authMode, int isetMenu) {
        return new HdCameraData(3, headerRes, R.drawable.sal_camera_lightblue, regId, authMode, -1, false, null, null, isetMenu, false, 0, null);
    }

    /**
     * Copies the record's number, name, addresses, soft-key list, base number and viana id into a
     * camera entry, with the default thumbnail and the icon from getCameraIconRes. The record must
     * be non-null: its fields are read here directly, even though getCameraIconRes accepts null.
     */
    public static HdCameraData createCameraItem(ExtDeviceInfoEntry record, boolean editMode, boolean updating) {
        return new HdCameraData(5, record.number, getCameraIconRes(record),
                record.deviceName, 0, R.drawable.hdcam_thumbnail, editMode,
                record.ipAddress, record.macAddress, record.listSoftkey, updating, record.baseNumber, record.vianaId);
    }

    /**
     * Returns the one or two letters drawn over the mode circle. Modes that have their own icon
     * return "". The parameter modeName supplies the letters, while the modeName field, which is
     * the label on the row, decides the disconnected cases for modes 1 and 2. The name needs at
     * least one character, because substring(0, 1) is taken from it.
     */
    private String getModeLabel(BaseInformation baseInformation, int modeId, String modeName, boolean connected) {
        if (connected) {
            switch (modeId) {
                case 0:    // OFF
                    return "";

                case 1:
                    return "";
                case 2:
                    return "";
                case 3:
                    // Mode 3 while connected always shows a single letter and ignores
                    // isConflicting.
                    return modeName.substring(0, 1);
                default:
                    if (baseInformation.isConflicting(modeId, connected)) {
                        // Two letters only when isConflicting reports true and the name is longer
                        // than one character. Example: "Away" gives "Aw" when it conflicts and "A"
                        // when it does not; a one-letter name "A" gives "A" either way.
                        return (modeName.length() > 1) ? modeName.substring(0, 2) : modeName.substring(0, 1);
                    }
                    return modeName.substring(0, 1);
            }
        } else {
            switch (modeId) {
                case 0:    // OFF
                    return "";

                case 1:
                    // checks the mode name shown on the current item
                    if (this.modeName.toLowerCase().contains("silent")) {
                        return "";
                    } else {
                        // The label on the row does not contain "silent", so the first letter of
                        // the name passed in is drawn instead of a special icon.
                        return modeName.substring(0, 1);
                    }
                case 2:
                    if (this.modeName.toLowerCase().contains("protect")) {
                        return "";
                    } else {
                        // Same one-or-two-letter rule as the default case, applied once the label
                        // has been found not to contain "protect".
                        if (baseInformation.isConflicting(modeId, connected)) {
                            return (modeName.length() > 1) ? modeName.substring(0, 2) : modeName.substring(0, 1);
                        }
                        return modeName.substring(0, 1);
                    }
                default:
                    if (baseInformation.isConflicting(modeId, connected)) {
                        return (modeName.length() > 1) ? modeName.substring(0, 2) : modeName.substring(0, 1);
                    }
                    return modeName.substring(0, 1);
            }
        }
    }

    /**
     * Copies the base station's camera array into a new list. A missing CameraList or a null array
     * gives an empty list, so callers can call size() without checking for null.
     */
    private List<CameraInfo> getCameras(String baseVianaId) {
        List<CameraInfo> result = new ArrayList<>();

        CameraList cameraList = CameraSettings.getInstance().getCameraInformationData(baseVianaId);
        if (cameraList != null) {
            CameraInfo[] array = cameraList.getCameras();
            if (array != null) {
                Collections.addAll(result, array);
            }
        }
        CameraLogger.logTrace("result.size():" + result.size());
        return result;
    }

    /**
     * The add-button row: shows its layout and the camera image, and routes a tap to
     * listener.onAddClicked. The hub image is only made visible when RegionResolver's isFlagFive
     * accepts the country array; it is never hidden here.
     */
    private void bindAddButton(@NonNull final ItemViewHolder holder) {
        RegionResolver testRegion = new RegionResolver();
        testRegion.setContext(holder.context);
        holder.hnsLayout.setVisibility(View.VISIBLE);
        holder.hdCameraImage.setVisibility(View.VISIBLE);
        if (testRegion.isFlagFive(CameraSettings.getInstance().getCountryArray())) {
            holder.hubImage.setVisibility(View.VISIBLE);
        }

        holder.hnsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddClicked();
            }
        });
    }

    /**
     * Replaces the row's contents with firmware update progress: the card stays visible and the
     * notice text and camera list are hidden. The progress bar itself is made visible only when
     * CameraSettings reports the base as not connected for its device kind.
     */
    private void showUpdateStatus(@NonNull final ItemViewHolder holder, @NonNull final BaseInformation baseInfo) {
        CameraLogger.logTrace("showUpdateStatus start.");
        holder.cardView.setVisibility(View.VISIBLE);
        holder.textContainer.setVisibility(View.GONE);
        holder.errorText.setVisibility(View.GONE);

        if (!CameraSettings.getInstance().isBaseConnected(baseInfo.getDeviceKind())){
            holder.updateProgressBar.setPrimaryText(R.string.hdcameras_updating_access_point);
            holder.updateProgressBar.setVisibility(View.VISIBLE);
        }
        holder.cameraList.setVisibility(View.GONE);
        // The bar observes the update of this base's viana id even on the path where it stays
        // hidden.
        holder.updateProgressBar.setObserveBs(new FirmUpdateTarget(baseInfo.getBaseVianaId(), 0));
    }

    /**
     * Counterpart of showNotice and showUpdateStatus: hides the card, notice and progress bar,
     * clears the error text and shows the nested list. bsState is passed on so the nested adapter
     * can reflect the connection state.
     */
    private void showCameraList(@NonNull final ItemViewHolder holder, @NonNull List<CameraInfo> cameraArrayDataList, NetworkState.Status2 bsState) {
        holder.cardView.setVisibility(View.GONE);
        holder.textContainer.setVisibility(View.GONE);
        holder.errorText.setVisibility(View.GONE);
        holder.errorText.setText("");
        holder.updateProgressBar.setVisibility(View.GONE);
        holder.cameraList.setVisibility(View.VISIBLE);
        // A new nested adapter is built on every bind, so the nested list shows
        // cameraArrayDataList exactly as it was at bind time.
        CameraListAdapter2 adapter = new CameraListAdapter2(holder.context, activity, cameraArrayDataList, cameraItemListener, channelItemListener, presetListener, bsState);
        holder.cameraList.setAdapter(adapter);
        holder.cameraList.setFocusable(false);
    }

    /**
     * Fills the mode area of a base-station row. It works in this order: record the device kind,
     * exit early on an account mismatch, set visibility by camera count, set the label, copy the
     * label into the modeName field, pick the icon, then disable the area during a firmware update
     * or set it by live connection. The click listener is attached only on the path that reaches
     * the end; both early returns leave the button disabled instead.
     */
    private void bindBaseStation(@NonNull final ItemViewHolder holder, List<CameraInfo> cameraArrayDataList, @NonNull final BaseInformation baseInfo) {
        CameraSettings cs = CameraSettings.getInstance();
        String baseVianaId = baseInfo.getBaseVianaId();
        // Must be set before getModeIconRes runs below, because that method reads the field.
        modeType = baseInfo.getDeviceKind();
        // An account mismatch grays out the icon and hides the name before any label, icon or
        // listener is set for this base.
        if (CloudManager.getInstance().isAccountMismatch(baseVianaId)) {
            holder.modeIconButton.setEnabled(false);
            holder.modeName.setEnabled(false);
            holder.modeName.setVisibility(View.INVISIBLE);
            holder.modeIconButton.setImageResource(R.drawable.modecircle_white_disable);
            holder.modeIconText.setVisibility(View.GONE);
            return;
        }

        // With no cameras the icon stays but the name is hidden; INVISIBLE keeps the space it
        // takes up.
        if (cameraArrayDataList.size() == 0) {
            CameraLogger.logTrace("2123_53878 Mode icon INVISIBLE");

            holder.modeIconButton.setVisibility(View.VISIBLE);
            holder.modeName.setVisibility(View.INVISIBLE);
        } else {
            CameraLogger.logTrace("2123_53878 Mode icon VISIBLE");
            holder.modeIconButton.setVisibility(View.VISIBLE);
            holder.modeName.setVisibility(View.VISIBLE);
            holder.modeIconText.setVisibility(View.VISIBLE);
        }

        int mode = baseInfo.getSelectedMode();
        // Mode 0 on a base not connected for its device kind shows the mode-off name resource for
        // that base. Every other case shows the base's own name for the selected mode.
        if (mode == 0 && !cs.isBaseConnected(baseInfo.getDeviceKind())) {
            // show mode-off
            int resId = cs.getModeOffNameRes(baseInfo.getBaseVianaId());
            holder.modeName.setText(resId);
        } else {
            // show custom mode
            String modeNmae;
                modeNmae = baseInfo.getModeName(mode);
                holder.modeName.setText(modeNmae);


        }

        // Reads the label back after setText so that the field holds the visible text in both
        // branches, whether it came from a resource or a custom name.
        modeName = holder.modeName.getText().toString();

        // This connected flag comes from CameraSettings by device kind. It differs from the
        // NetworkController check by viana id used below.
        int modeIconResId = getModeIconRes(mode, cs.isBaseConnected(baseInfo.getDeviceKind()));
        holder.modeIconButton.setImageResource(modeIconResId);

        FirmwareUpdateManager updater = FirmwareUpdateManager.getInstance();
        // Any non-null status for this base counts as an update in progress. The icon chosen above
        // is then replaced by the disabled circle.
        if (updater.getStatus(baseVianaId) != null) {
            CameraLogger.logTrace("2123_53878 baseVianaId + " + baseVianaId + " updating...");

            holder.modeIconButton.setEnabled(false);
            holder.modeName.setEnabled(false);
            holder.modeIconButton.setImageResource(R.drawable.modecircle_white_disable);
            holder.modeIconText.setVisibility(View.GONE);

            return; // base station is under firmware updating. its change mode is disabled.
        } else {
            // Live connection of this viana id decides whether the mode icon and name can be used.
            boolean isConnected = NetworkController.getInstance().isBaseConnected(baseVianaId);
            CameraLogger.logTrace("2123_53878 baseVianaId + " + baseVianaId + " isConnected " + isConnected);
            holder.modeIconButton.setEnabled(isConnected);
            holder.modeName.setEnabled(isConnected);

            if(!isConnected) {
                holder.modeName.setVisibility(View.INVISIBLE);
                holder.modeIconButton.setImageResource(R.drawable.modecircle_white_disable);
                holder.modeIconText.setVisibility(View.GONE);
            } else {
                holder.modeIconText.setVisibility(View.VISIBLE);
                holder.modeIconText.setText(getModeLabel(baseInfo, mode, baseInfo.getModeName(mode), cs.isBaseConnected(baseInfo.getDeviceKind())));

                // Labels longer than one character get 40dip text with an 11dp top inset; single
                // letters get 55dip with no padding. Example: "Aw" takes the first branch and "A"
                // the second. Both branches set size and padding, so a reused view does not keep
                // the other branch's values.
                if(holder.modeIconText.getText().toString().length()>1) {
                    holder.modeIconText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
                    holder.modeIconText.setPadding(0, dpToPx(11), 0, 0);
                }
                else {
                    holder.modeIconText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
                    holder.modeIconText.setPadding(0, 0, 0, 0);
                }
            }
        }

        holder.modeIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBaseStationClicked(baseInfo);
            }
        });
    }

    /**
     * Maps device kind to the row icon: 2, 4 and 3 each have their own picture, and any other
     * kind, including 1, shows the access-point icon.
     */
    private int getBaseStationIconRes(int deviceKind) {
        if (deviceKind == 2) {
            return R.drawable.etcam_top_pet;
        } else if (deviceKind == 4) {
            return R.drawable.etcam_top_shelf;
        }else
        if (deviceKind == 3) {
            return R.drawable.etcam_top_floor;
        } else {
            return R.drawable.etcam_device_ap;
        }
    }

    /**
     * The app-icon row reuses the add-button callback, so tapping either one calls
     * listener.onAddClicked.
     */
    private void bindHeaderButton(@NonNull final ItemViewHolder holder) {
        holder.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddClicked();
            }
        });
    }

    /**
     * Binds a base-station row. It loads that base's cameras, sets the name and mode area, then
     * reads mobile and base network states. Depending on those states, the camera count and the
     * firmware update status, it finishes with a notice, a progress view or the nested camera
     * list. Each return below ends binding with the holder in the state reached at that point.
     */
    private void bindBaseStationItem(@NonNull final ItemViewHolder holder, int position) {
        // getItemViewType also returns 0 for objects of unknown classes; this check stops binding
        // for them and leaves the holder untouched.
        if (!(items.get(position) instanceof BaseInformation)) {
            return;
        }
        final BaseInformation baseInfo = (BaseInformation) items.get(position);
        String baseVianaId = (baseInfo == null) ? "" : baseInfo.getBaseVianaId();

        // get cameras of this base station
        List<CameraInfo> cameraArrayDataList = null;
        {
            // Only the base whose viana id equals the base on top uses the sorted camera list.
            // Example: baseOnTop "0", null, empty or another id all take getCameras in plain
            // order.
            String baseOnTop = CameraSettings.getInstance().getBaseVianaIdOnTop();
            if ((baseOnTop == null) ||
                    (baseOnTop.isEmpty()) ||
                    (baseOnTop.equals("0")) ||
                    (!baseOnTop.equals(baseVianaId))){
                cameraArrayDataList = getCameras(baseVianaId);
            } else {
                // base station on top: use the sorted camera list
                cameraArrayDataList = CameraSettings.getInstance().getSortedCameras(baseVianaId);
            }
        }
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraCount:" + cameraArrayDataList.size());

        // bind base station data to view
        if (baseInfo != null) {
            // get base station name
            CameraSettings cs = CameraSettings.getInstance();
            // When the base counts as connected for its kind, the first camera's name is used.
            // With no cameras the name view keeps whatever text it held before.
            if (cs.isBaseConnected(baseInfo.getDeviceKind())) {
                // with network
                // base station name is the first camera's name
                if (cameraArrayDataList.size() > 0) {
                    holder.baseStationName.setText(cameraArrayDataList.get(0).getCameraName());
                }
            } else {
                // without network
                holder.baseStationName.setText(baseInfo.getBaseName());
            }

            // Sets modeType and modeName before the network checks below hide or show parts of the
            // mode area.
            bindBaseStation(holder, cameraArrayDataList, baseInfo);

            // set camera icon by device kind
            holder.cameraIcon.setImageResource(getBaseStationIconRes(baseInfo.getDeviceKind()));
        } else {
            BaseUnitData deviceData = (BaseUnitData) ModelInterface.getInstance().getBaseInfos(true).get(position);
            String vianaId = SecurityBaseInfoUtility.queryString(activity.getContentResolver(), deviceData.getId(), "viana_id", "");
            BaseInformation baseInformation = CameraSettings.getInstance().getBaseInformationData(vianaId);
            if (baseInformation != null) {
                holder.baseStationName.setText(baseInformation.getBaseName());
                bindBaseStation(holder, cameraArrayDataList, baseInformation);
            } else {
                holder.baseStationName.setText(deviceData.getName());
                holder.modeIconButton.setEnabled(NetworkController.getInstance().isBaseConnected(vianaId));
            }
        }

        // Row 0 hides the name, and every other row shows it; the comparison with selectedPosition
        // leads to the same result in both of its branches.
        if (holder.getAdapterPosition() == 0) {
            holder.baseStationName.setVisibility(View.GONE);
        } else if (holder.getAdapterPosition() != selectedPosition) {
            holder.baseStationName.setVisibility(View.VISIBLE);
        } else {
            holder.baseStationName.setVisibility(View.VISIBLE);
        }


        // The casts rely on ConnectionEventHandler returning these subclasses for the mobile and
        // base network types; any other class throws ClassCastException here.
        PairNetworkState mobileState = (PairNetworkState) ConnectionEventHandler.getInstance().
                getNetworkState(NetworkState.NetworkType.MOBILE_NETWORK);
        MultiNetworkState bsState = (MultiNetworkState) ConnectionEventHandler.getInstance().
                getNetworkState(NetworkState.NetworkType.BS_NETWORK);
        // The viana id has to be set before currentStatus is read, so that the status refers to
        // this base and not to the one bound before.
        bsState.setVianaId(baseVianaId);
        // currentState is what the nested list receives. The steps below may override it to
        // DISCONNECT or CONNECTING without changing the state object itself.
        NetworkState.Status2 currentState = bsState.currentStatus();

        // With cameras, a disconnected base or a disconnected mobile network hides the mode name
        // through setModeVisibility. A CONNECTING base keeps the space with INVISIBLE; otherwise
        // the name stays as bindBaseStation left it.
        if (cameraArrayDataList.size() > 0) {
            switch (bsState.currentStatus()) {
                case DISCONNECT:
                    setModeVisibility(holder, View.VISIBLE);
                    break;
                default:
                    if (mobileState.isStatus(NetworkState.Status2.DISCONNECT)) {
                        // mobile network is disconnected
                        setModeVisibility(holder, View.VISIBLE);
                        currentState = NetworkState.Status2.DISCONNECT;
                    } else {
                        setModeVisibility(holder, View.GONE);
                        if (bsState.currentStatus() == NetworkState.Status2.CONNECTING) {
                            holder.modeName.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }
        } else {
            // With no cameras, GONE makes setModeVisibility change nothing.
            setModeVisibility(holder, View.GONE);
            // No mobile network and a base not connected for its kind leads to a no-connection
            // notice, and binding stops here.
            if (mobileState.isStatus(NetworkState.Status2.DISCONNECT) && !CameraSettings.getInstance().isBaseConnected(baseInfo.getDeviceKind())) {
                // mobile network is not available
                showNotice(holder, R.string.hdcameras_no_connection);
                return;
            } else {
                // Matches on the enum's ordinal, so reordering Status2 constants changes which
                // branch runs. Ordinal 2 shows no-connection and ordinals 0 and 3 show connecting,
                // each only when the base is not connected for its kind. Both return even when no
                // notice was shown. Any other ordinal goes on to the firmware check.
                switch (bsState.currentStatus().ordinal()) {
                    case 2:
                        if (!CameraSettings.getInstance().isBaseConnected(baseInfo.getDeviceKind())) {
                            showNotice(holder, R.string.hdcameras_no_connection);
                        }
                        return;
                    case 0:
                    case 3:
                        if (!CameraSettings.getInstance().isBaseConnected(baseInfo.getDeviceKind())) {
                            // BS has been not connected.
                            showNotice(holder, R.string.hdcameras_connecting);
                        }
                        return;

                    default:
                        break;
                }
            }
        }

        // check update status
        UpdateStatus updateStatus = FirmwareUpdateManager.getInstance().getBaseStatus(baseVianaId);
        // A status of 1 shows the progress view and stops. Any other non-null status leads, with
        // no cameras, to a connecting notice and a stop; with cameras, the list is shown with its
        // state forced to CONNECTING.
        if (updateStatus != null) {
            if (updateStatus.getUpdateStatus() == 1) {
                CameraLogger.logTrace("FirmwareUpdating.");
                showUpdateStatus(holder, baseInfo);
                return;
            } else {
                CameraLogger.logTrace("FirmwareUpdating and rebooting.");
                // FirmwareUpdating and rebooting.
                if (cameraArrayDataList.size() <= 0) {
                    CameraLogger.logTrace("cameraArrayDataList.size == 0. change NoticeText to connecting.");

                    if (!CameraSettings.getInstance().isBaseConnected(baseInfo.getDeviceKind())) {
                        // BS has been not connected.
                        showNotice(holder, R.string.hdcameras_connecting);
                    }
                    return;
                } else {
                    CameraLogger.logTrace("cameraArrayDataList.size > 0. change bsState to CONNECTING.");
                    currentState = NetworkState.Status2.CONNECTING;
                }
            }
        }

        // No cameras on a base not connected for its kind gives the no-camera notice and a
        // disabled mode icon. Otherwise the list is shown, even when it is empty, as long as the
        // base counts as connected for its kind.
        if (cameraArrayDataList.size() == 0 && !CameraSettings.getInstance().isBaseConnected(baseInfo.getDeviceKind())) {
            // no camera: disable the mode button
            showNotice(holder, R.string.hdcameras_no_camera);
            holder.modeIconButton.setImageResource(R.drawable.modecircle_white_disable);
            holder.modeIconButton.setEnabled(false);

        } else {
            // show camera list
            showCameraList(holder, cameraArrayDataList, currentState);
        }
    }

     /**
      * Converts dip to pixels with the activity's display metrics and truncates toward zero.
      * Example: 11dip at density 2.0 gives 22, and at 1.5 gives 16.5, truncated to 16.
      */
     private int dpToPx(int dip){
         return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, activity.getResources().getDisplayMetrics());
     }

    /**
     * Binds a camera row: the name in two text views, a no-connection status while the mobile
     * network is down, the thumbnail, and click handlers for the thumbnail and the setting button.
     */
    private void bindCameraItem(@NonNull final ItemViewHolder holder, int position) {
        if (!(items.get(position) instanceof HdCameraData)) {
            return;
        }
        final HdCameraData cameraData = (HdCameraData) items.get(position);

        // bind camera data to view
        if (cameraData != null) {
            CameraLogger.logTrace("number:" + cameraData.getNumber() + " name:" + cameraData.getName());
            holder.cameraName.setText(cameraData.getName());
            holder.cameraNameText.setText(cameraData.getName());
        } else {
            holder.cameraName.setText("...");

        }

        PairNetworkState mobileState = (PairNetworkState) ConnectionEventHandler.getInstance().
                getNetworkState(NetworkState.NetworkType.MOBILE_NETWORK);
        // A disconnected mobile network swaps the camera name text for the no-connection status.
        // Otherwise the status is hidden and the name is shown again.
        if (mobileState.isStatus(NetworkState.Status2.DISCONNECT)) {
            holder.cameraNameText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.hdcameras_no_connection);
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.cameraNameText.setVisibility(View.VISIBLE);
        }

        // Same position rule as base-station rows: row 0 hides the name and every other row shows
        // it.
        if (holder.getAdapterPosition() == 0) {
            holder.cameraName.setVisibility(View.GONE);
        } else if (holder.getAdapterPosition() != selectedPosition) {
            holder.cameraName.setVisibility(View.VISIBLE);
        } else {
            holder.cameraName.setVisibility(View.VISIBLE);
        }

        // get thumbnail & setting button enable
        holder.videoButtonLayout.setVisibility(View.VISIBLE);
        // Hidden here, although its listener and enabled state are still set below.
        holder.settingButton.setVisibility(View.GONE);

        // Looks the thumbnail up by MAC address and falls back to the shared default camera
        // thumbnail when none is found.
        Bitmap thumbnail = HdCameraManager.getInstance().loadThumbnail(cameraData.getMacAddress());
        if (thumbnail != null) {
            holder.thumbnailImage.setImageBitmap(thumbnail);
        } else {
            holder.thumbnailImage.setImageBitmap(ThumbnailManager.getInstance().getDefaultCameraThumbnail());
        }

        // Sets the thumbnail to enabled and clears any color filter on every bind, whatever state
        // the view was in before.
        holder.thumbnailImage.setEnabled(true);
        holder.thumbnailImage.clearColorFilter();
        holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCameraClicked(cameraData);
            }
        });
        holder.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSettingClicked(cameraData);
            }
        });

        holder.settingButton.setEnabled(true);
    }

    /**
     * Shows the card with the given message text and hides the progress bar, the nested list and
     * the mode letter. It is the counterpart of showCameraList.
     */
    private void showNotice(@NonNull final ItemViewHolder holder, @StringRes int stringRes) {
        holder.cardView.setVisibility(View.VISIBLE);
        holder.textContainer.setVisibility(View.VISIBLE);
        holder.errorText.setVisibility(View.VISIBLE);
        holder.errorText.setText(stringRes);
        holder.updateProgressBar.setVisibility(View.GONE);
        holder.cameraList.setVisibility(View.GONE);
        holder.modeIconText.setVisibility(View.GONE);
    }

    // hides the mode name when VISIBLE is given; other values change nothing
    private void setModeVisibility(@NonNull final ItemViewHolder holder, int visibility) {
        if (visibility == View.VISIBLE) {
            holder.modeName.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the name shown for a row. An empty list, a position past the end, an entry of the
     * wrong class, or a connected base without cameras gives a single space. Add-button and stub
     * rows leave the switch and return "". Example: position 5 in a list of 3 gives " ". Base and
     * camera rows also record the position in selectedPosition.
     */
    public String getItemName(int position) {
        String name = "";
        if (items.size() == 0 || position >= items.size()) {
            name = " ";
            return name;
        }
        switch (getItemViewType(position)) {
            case 0:
                if (!(position < 0 || position >= items.size())) {
                    if (!(items.get(position) instanceof BaseInformation)) {
                        name = " ";
                        return name;
                    }
                    // Side effect: the resolved position becomes selectedPosition, which the
                    // binders read.
                    selectedPosition = position;
                    final BaseInformation baseInfo = (BaseInformation) items.get(position);
                    String baseVianaId = (baseInfo == null) ? "" : baseInfo.getBaseVianaId();

                    // get cameras of this base station
                    List<CameraInfo> cameraArrayDataList = getCameras(baseVianaId);
                    CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraCount:" + cameraArrayDataList.size());

                    if (baseInfo != null) {
                        // get base station name
                        CameraSettings cs = CameraSettings.getInstance();
                        if (cs.isBaseConnected(baseInfo.getDeviceKind())) {
                            // with network
                            // base station name is the first camera's name
                            if (cameraArrayDataList.size() > 0) {
                                name = cameraArrayDataList.get(0).getCameraName();
                                return name;
                            } else {
                                name = " ";
                                return name;
                            }
                        } else {
                            // without network
                            name = baseInfo.getBaseName();
                            return name;
                        }
                    } else {
                        BaseUnitData deviceData = (BaseUnitData) ModelInterface.getInstance().getBaseInfos(true).get(position);
                        String vianaId = SecurityBaseInfoUtility.queryString(activity.getContentResolver(), deviceData.getId(), "viana_id", "");
                        BaseInformation baseInformation = CameraSettings.getInstance().getBaseInformationData(vianaId);
                        if (baseInformation != null) {
                            name = baseInformation.getBaseName();
                            return name;
                        } else {
                            name = deviceData.getName();
                            return name;
                        }
                    }

                } else {
                    name = " ";
                }
                break;
            case 2:
                if (!(items.get(position) instanceof HdCameraData)) {
                    name = " ";
                    return name;
                }
                selectedPosition = position;
                final HdCameraData cameraData = (HdCameraData) items.get(position);

                if (cameraData != null) {
                    name = cameraData.getName();
                } else {
                    name = "";
                }
                break;
        }
        return name;
    }

    /**
     * Dispatches on the same view types as createItemViewHolder. The add-button and stub binders
     * do not need the position.
     */
    public void bindItem(@NonNull final ItemViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindBaseStationItem(holder, position);
                break;
            case 1:
                bindAddButton(holder);
                break;
            case 2:
                bindCameraItem(holder, position);
                break;
            case 3:
                bindHeaderButton(holder);
                break;
        }

    }

    /**
     * Replaces items with the given list and appends to it. It does not notify observers, so the
     * caller has to trigger a refresh.
     */
    void setItems(List<Object> list) {
        this.items = list;

        boolean isNmanageHub = false;
        int indexParent = -1;
        // While a hub search is running, the camera entry whose base viana id equals the base on
        // top goes to index 0. Its index is kept so that the loop below does not add it a second
        // time. Example: cameras [A, B, C] with B matching give [B, given items..., A, C, stub].
        if (CameraSettings.getInstance().isHubSearching()) {
            isNmanageHub = true;
        }

        if (isNmanageHub) {
            String hubBaseVianaId = CameraSettings.getInstance().getBaseVianaIdOnTop();
            if (cameraItems != null && cameraItems.size() > 0) {
                for (int i = 0; i < cameraItems.size(); i++) {
                    // Stops at the first match, so at most one camera entry moves to the front.
                    if (cameraItems.get(i).getBaseVianaId().equals(hubBaseVianaId)) {
                        indexParent = i;
                        this.items.add(0, cameraItems.get(i));
                        break;
                    }
                }

            }
        }

        // Runs only when an HD camera is registered; the entry moved to the front above stays
        // there either way.
        if (HdCameraManager.getInstance().hasHdcamRegistered()) {
            if (cameraItems != null && cameraItems.size() > 0) {
                for (int i = 0; i < cameraItems.size(); i++) {
                    if (indexParent == i) {
                        continue;
                    }
                    this.items.add(cameraItems.get(i));
                }
            }
        }

        if (HmdectLauncher.isInstalled(activity)) {
            this.items.add(new HdCameraStub());
        }
    }

    /**
     * Refills cameraItems in place and redraws. Entries already copied into items stay as they are
     * until setItems rebuilds the list.
     */
    public void updateCameraList(List<HdCameraData> cameraList) {
        this.cameraItems.clear();

        this.cameraItems.addAll(cameraList);
        notifyDataSetChanged();
    }

    /**
     * Callbacks that the host implements for row taps; the adapter only forwards the tapped base
     * or camera entry.
     */
    interface ActionListener {
        void onBaseStationClicked(BaseInformation baseInformation);

        void onCameraClicked(HdCameraData hdCameraData);

        void onSettingClicked(HdCameraData hdCameraData);

        void onAddClicked();
    }

    /**
     * One holder class serves all four view types. Only the fields for its own type are looked up
     * and the rest stay null, so each binder must only run on holders of its type. For example, a
     * stub row's holder has no cardView.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        Context context;

        // for HD Camera / SAL Camera
        // base station
        LinearLayout headerLayout;
        ImageView cameraIcon;
        ImageView modeIconButton;
        TextView modeName;
        TextView baseStationName;
        TextView modeIconText;

        TextView errorText;
        View textContainer;
        HdcamerasFirmUpdateProgressBar updateProgressBar;
        RecyclerView cameraList;

        TextView noConnectionText;

        // cameras
        TextView cameraName;
        TextView cameraNameText;
        TextView statusText;
        LinearLayout parentLayout;
        ImageView thumbnailImage;
        LinearLayout videoButtonLayout;
        ImageButton settingButton;

        // for HNS Button
        RelativeLayout hnsLayout;
        TextView hnsAppName;
        TextView hnsCameraName;
        ImageView hubImage;
        ImageView hdCameraImage;

        // HdCameraStub
        RelativeLayout iconLayout;
        ImageView appIcon;
        CardView cardView;

        public ItemViewHolder(View view, int viewType) {
            super(view);

            context = view.getContext();
            switch (viewType) {
                case 0:     // for base station
                    cameraIcon = (ImageView) view.findViewById(R.id.img_camera_icon);
                    modeIconButton = (ImageView) view.findViewById(R.id.mode_icon_button);
                    modeName = (TextView) view.findViewById(R.id.mode_name);
                    baseStationName = (TextView) view.findViewById(R.id.base_station_name);
                    errorText = (TextView) view.findViewById(R.id.error_text);
                    textContainer = view.findViewById(R.id.text_container);
                    updateProgressBar = (HdcamerasFirmUpdateProgressBar) view.findViewById(R.id.base_station_update_progress);
                    cameraList = (RecyclerView) view.findViewById(R.id.camera_list);
                    // The nested camera list uses a one-column grid with a fixed size.
                    cameraList.setHasFixedSize(true);
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
                    cameraList.setLayoutManager(layoutManager);

                    noConnectionText = (TextView) view.findViewById(R.id.no_connectiontext);
                    modeIconText = (TextView) view.findViewById(R.id.txt_icon_mode);
                    headerLayout = (LinearLayout) view.findViewById(R.id.layout_parent);
                    cardView = (CardView) view.findViewById(R.id.layout_card);
                    break;
                case 1:     // for HNS Button
                    hnsLayout = (RelativeLayout) view.findViewById(R.id.hns_layout);
                    hnsAppName = (TextView) view.findViewById(R.id.hns_app_name_text);
                    hnsCameraName = (TextView) view.findViewById(R.id.hns_hd_camera_name_text);
                    hubImage = (ImageView) view.findViewById(R.id.hub_image);
                    hdCameraImage = (ImageView) view.findViewById(R.id.hd_camera_image);
                    break;
                case 2:
                    parentLayout = (LinearLayout) view.findViewById(R.id.layout_parent);
                    thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
                    cameraName = (TextView) view.findViewById(R.id.hdcam_name);
                    statusText = (TextView) view.findViewById(R.id.txt_status);
                    videoButtonLayout = (LinearLayout) view.findViewById(R.id.hdcameras_video_btn_layout);
                    // A tap on the video layout runs the thumbnail's click listener, which
                    // bindCameraItem sets, so both areas act the same.
                    videoButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            thumbnailImage.callOnClick();
                        }
                    });

                    cameraNameText = (TextView) view.findViewById(R.id.txt_camera_name);
                    settingButton = (ImageButton) view.findViewById(R.id.hdcamera_setting_image);
                    cardView = (CardView) view.findViewById(R.id.layout_card);

                    // Below API 21 the card radius is set to 0.
                    if ((Build.VERSION.SDK_INT < 21)) {
                        cardView.setRadius(0);
                    }
                    break;
                case 3:
                    iconLayout = (RelativeLayout) view.findViewById(R.id.hns_icon_layout);
                    appIcon = (ImageView) view.findViewById(R.id.hns_app_icon);
                    break;
            }
        }
    }

    /**
     * Counts every entry in items, including the stub and any entries of unknown classes.
     */
    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Checked in this order, the first matching class wins. Objects of any other class fall back
     * to 0, and bindBaseStationItem then skips them. The numbers must match the cases in
     * createItemViewHolder, ItemViewHolder and bindItem.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof BaseInformation) {
            return 0;
        }
        if (items.get(position) instanceof HnsButtonItem) {
            return 1; // for HNS Button
        }
        if (items.get(position) instanceof HdCameraData) {
            return 2;
        }
        if (items.get(position) instanceof HdCameraStub) {
            return 3;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast to ItemViewHolder holds because onCreateViewHolder builds only that class.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
