/*
 * Builds the rows of a RecyclerView on a camera settings screen from a list of RowItem entries,
 * each with a label, an optional key, a model icon and two lists of firmware-update targets. For
 * each row, bindRow asks CameraSettings whether the device is connected and whether firmware can
 * be updated, and asks FirmwareUpdateManager for the serial number's base status. From those
 * answers and the screen mode it sets which views are shown and enabled. It then installs a status
 * listener that recomputes the enabled states when a new update status arrives. Clicks reach the
 * ItemClickListener only while the row's line view is enabled, and DividerDecoration draws a
 * drawable under every row but the last.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateBaseView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter uses the raw RecyclerView.Adapter type, so onBindViewHolder casts to RowHolder. That
 * cast holds because onCreateViewHolder always returns a RowHolder from createRow.
 */
class CameraListAdapter extends RecyclerView.Adapter {

    // region viewholder
    public class RowHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView nameView;
        private HdcamerasFirmUpdateImageView iconView;
        private LinearLayout lineView;

        public RowHolder(View itemView) {
            super(itemView);
            // Each view is looked up once per inflated row. RecyclerView reuses the holder for
            // other positions, so bindRow has to reset anything it sets only on some paths.
            titleView = (TextView) itemView.findViewById(R.id.item_base_station);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            iconView = (HdcamerasFirmUpdateImageView) itemView.findViewById(R.id.icon);
            lineView = (LinearLayout) itemView.findViewById(R.id.line_registration);
        }
    }
    // endregion

    // region ItemDecoration
    public static class DividerDecoration extends RecyclerView.ItemDecoration {

        private final Rect bounds = new Rect();
        private Drawable divider;

        public DividerDecoration(Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void getItemOffsets(Rect itemPos, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row except the last reserves a bottom offset equal to the divider's intrinsic
            // height. For example, with 3 items, positions 0 and 1 get the offset and position 2
            // gets an empty rect.
            int pos = parent.getChildAdapterPosition(view);
            if (pos == state.getItemCount() - 1) {
                itemPos.setEmpty();
            }
            else {
                itemPos.set(0, 0, 0, divider.getIntrinsicHeight());
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Saving and restoring the canvas keeps the padding clip below from affecting later
            // drawing on the same canvas.
            c.save();
            final int left;
            final int right;
            // When the parent clips to padding, dividers span only the area inside the padding and
            // are clipped to it. Otherwise they span the parent's full width.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                c.clipRect(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            int count = parent.getChildCount();
            // The loop stops one short of the attached child count, so the bottom-most laid-out
            // child gets no divider.
            for (int i = 0; i < count - 1; i++) {
                View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Adding the child's translationY makes the divider move with a row while that row
                // is being animated.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The divider fills the bottom strip of the decorated bounds, which is the space
                // that getItemOffsets reserved.
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            c.restore();
        }
    }
    // endregion
    // define listener flow
    public interface ItemClickListener {
        void onItemClick(RowItem rowItem);
    }

    // region RowItem
    public static class RowItem extends WirelessApEntry {
        private int modelType;
        private List<FirmUpdateTarget> firmUpdateItems = new ArrayList<>();
        private List<FirmUpdateTarget> firmUpdateArrowItems = new ArrayList<>();
        private String serialNumber;

        /**
         * This constructor leaves key, rank and flags at the WirelessApEntry defaults. If the key
         * stays null, bindRow decides name-only display from the connection flags.
         */
        public RowItem(String label, int modelType, String serialNumber) {
            super();
            this.label = label;
            this.modelType = modelType;
            this.serialNumber = serialNumber;
        }

        public RowItem(String label, String key, int rank, int flags, int modelType) {
            // Delegates with a null serial number.
            this(label, key, rank, null, flags, modelType);
        }

        public RowItem(String label, String key, int rank, String serialNumber, int flags, int modelType) {
            super();
            this.label = label;
            this.key = key;
            this.rank = rank;
            this.serialNumber = serialNumber;
            this.flags = flags;
            this.modelType = modelType;
        }

        public int getModelType() {
            return modelType;
        }

        public void addFirmUpdateItem(FirmUpdateTarget item) {
            firmUpdateItems.add(item);
        }

        /**
         * Returns the field's own list, not a copy, so changes made by callers show up in the next
         * bind.
         */
        public List<FirmUpdateTarget> getChildTargets() {
            return firmUpdateArrowItems;
        }

        public void addFirmUpdateArrowItem(FirmUpdateTarget item) {
            firmUpdateArrowItems.add(item);
        }

        public String getSerialNumber() {
            return serialNumber;
        }
    }
    // endregion

    private Activity activity;
    private List<RowItem> items;
    private ItemClickListener itemClickListener;
    private HdcamerasSettingActivity.SettingScreen mode;
    private CameraSettings deviceManager;
    private boolean showNameOnly;

    /**
     * The settings singleton is fetched once here. The items list is kept by reference, so changes
     * to it show only after a notify call such as the one in setItems.
     */
    CameraListAdapter(Activity activity, List<RowItem> items, HdcamerasSettingActivity.SettingScreen mode) {
        super();
        deviceManager = CameraSettings.getInstance();
        this.activity = activity;
        this.items = items;
        this.mode = mode;
    }

    public RowHolder createRow(ViewGroup parent, int viewType)
    {
        // The same row layout is inflated for every viewType.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_row_hdcameras_setting_deregister_fragment_2, parent, false);

        return new RowHolder(itemView);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void bindRow(final RowHolder holder, final int position) {

        RowItem item = items.get(position);
        // The effective flags come from CameraSettings, looked up by the item's serial number with
        // the item's own flags passed in.
        int flags = deviceManager.getCameraSetting(item.getSerialNumber(),item.getFlags());
        // A non-null empty key forces name-only display. A null or non-empty key makes the
        // connection state decide.
        if (item.getKey() != null && item.getKey().isEmpty()) {
            // showNameOnly is a field rather than a local, so it holds the value from the latest
            // bindRow. The status listener below reads it when its callback runs.
            showNameOnly = true;
        } else {
            showNameOnly = deviceManager.isDeviceConnected(flags);
        }
        // set item name
        if (showNameOnly) {
            holder.titleView.setText(item.getLabel());
            holder.nameView.setVisibility(View.GONE);
        }else{
            holder.titleView.setText(item.getKey());
            holder.nameView.setText(item.getLabel());
            holder.nameView.setVisibility(View.VISIBLE);
            int itemDimension = activity.getResources().getDimensionPixelOffset(R.dimen.hdcameras_padding_item_setting);
            // Every mode except camera deregistration hides the title and pads the name line above
            // and below with the same dimension.
            if(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_CAMERA != mode) {
                holder.titleView.setVisibility(View.GONE);
                holder.nameView.setPadding(0, itemDimension, 0, itemDimension);
            }else{
                holder.titleView.setVisibility(View.VISIBLE);
                holder.nameView.setTextAppearance(activity, R.style.HdcamerasBody2);
                holder.nameView.setTextColor(activity.getResources().getColor(R.drawable.hdcameras_selector_text_improvement_2));
            }
        }
        // modelType is passed directly as a drawable resource id.
        holder.iconView.getMainView().setImageResource(item.getModelType());
        // The holder may have been bound to another row before, so its targets and status listener
        // are cleared before this row's targets are added.
        holder.iconView.clearTargets();
        holder.iconView.setFwUpdateStatusListener(null);
        holder.iconView.invalidate();
        List<FirmUpdateTarget> list = item.firmUpdateItems;
        if (list.size() > 0) {
            // add to update preview
            for (int i = 0; i < item.firmUpdateItems.size(); i++) {
                // Null entries in the target list are skipped.
                if (item.firmUpdateItems.get(i) != null) {
                    holder.iconView.addTarget(item.firmUpdateItems.get(i));
                    holder.iconView.invalidate();
                }
            }
        }
        // Camera targets are added after the base targets.
        if (item.firmUpdateArrowItems.size() > 0) {
            // add to update preview
            for (int i = 0; i < item.firmUpdateArrowItems.size(); i++) {
                if (item.firmUpdateArrowItems.get(i) != null && item.firmUpdateArrowItems.get(i) != null) {
                    holder.iconView.addCameraTarget(item.firmUpdateArrowItems.get(i));
                    holder.iconView.invalidate();
                }
            }
        }


        // Rows with no targets of either kind skip all enabled-state handling and get no status
        // listener.
        if (item.firmUpdateItems.size() > 0 || item.firmUpdateArrowItems.size() > 0) {
            // Firmware counts as updatable only when the base-station check passes on the base
            // targets and the camera targets also pass canUpdateFirmware.
            boolean checkUpdateFW = deviceManager.isEnableBaseStation(item.firmUpdateItems, true) &&
                    deviceManager.canUpdateFirmware(item.firmUpdateArrowItems);
            CameraLogger.logTrace("checkUpdateFW: " + checkUpdateFW + " " + position);

            UpdateStatus updateStatus = FirmwareUpdateManager.getInstance().getBaseStatus(item.getSerialNumber());
            // A base status of 1 disables the title only when the row is not name-only. Otherwise
            // the title is enabled in base-deregistration mode, when checkUpdateFW is true, or in
            // camera-deregistration mode with name only. For example, camera mode with
            // showNameOnly true and checkUpdateFW false still enables it.
            if(updateStatus != null && updateStatus.getUpdateStatus() == 1 &&
                    !showNameOnly) {
                holder.titleView.setEnabled(false);
            }else {
                holder.titleView.setEnabled(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_BASE_STATION == mode
                        || checkUpdateFW || (HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_CAMERA == mode && showNameOnly));
            }
            // Unlike the other three views, the name view ignores the name-only case.
            holder.nameView.setEnabled(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_BASE_STATION == mode || checkUpdateFW);
            holder.lineView.setEnabled(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_BASE_STATION == mode
                    || checkUpdateFW || (HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_CAMERA == mode && showNameOnly));
            holder.iconView.getMainView().setEnabled(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_BASE_STATION == mode
                    || checkUpdateFW || (HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_CAMERA == mode && showNameOnly));

            // set listener if update
            holder.iconView.setFwUpdateStatusListener(new FirmUpdateBaseView.FwUpdateStatusListener() {
                @Override
                public void onUpdateStatus(final UpdateStatus newStatus) {
                    CameraLogger.logTrace("onNotifyFWUpdateStatus :" + newStatus.getUpdateStatus() + " " + position);
                    // The callback may arrive off the main thread, so the view changes are posted
                    // with runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Here "updatable" is recomputed only from the new status: any value
                            // other than 1 enables the views, using the same mode rules as the
                            // initial bind.
                            boolean checkUpdateFW = 1 != newStatus.getUpdateStatus();
                            holder.titleView.setEnabled(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_BASE_STATION == mode
                                    || checkUpdateFW || (HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_CAMERA == mode && showNameOnly));
                            holder.nameView.setEnabled(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_BASE_STATION == mode || checkUpdateFW);
                            holder.lineView.setEnabled(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_BASE_STATION == mode
                                    || checkUpdateFW || (HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_CAMERA == mode && showNameOnly));
                            holder.iconView.getMainView().setEnabled(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_BASE_STATION == mode
                                    || checkUpdateFW || (HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_CAMERA == mode && showNameOnly));
                        }
                    });
                }
            });
        }

        // The RowItem is forwarded only while the line view is enabled. setItemClickListener must
        // have been called before the first click, because the listener is used without a null
        // check.
        holder.lineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("onItemClick");
                if (holder.lineView.isEnabled()) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow ((RowHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createRow(parent,viewType);
    }

    public void setItems(List<RowItem> items) {
        // Replaces the list reference and redraws every row, since notifyDataSetChanged reports no
        // finer changes.
        this.items = items;
        notifyDataSetChanged();
    }



}
