/*
 * Turns a list of ListItem rows into spinner views, where each row shows an icon, a title or
 * status text, and, in the item layout, an expand arrow. getView and getDropDownView both go
 * through bindView. bindView asks the DeviceRepository singleton whether the row is enabled and
 * gathers firmware-update targets for the icon and the arrow. It writes the enabled result back
 * into the ListItem, so isEnabled reports what was drawn. refresh swaps the backing rows and
 * records whether the dropdown is open, which picks the arrow image. Of the two flag setters, only
 * setFwUpdating rebinds at once.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateBaseView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateImageView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.WirelessApEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw ArrayAdapter but keeps its own reference to the row list and overrides getCount,
 * getItem, getView and getDropDownView to read it.
 */
public class CameraListAdapter extends ArrayAdapter {

    /**
     * Resources to be used to inflate dropdown view
     */
    private int dropDownResource;

    /**
     * Resources to be used to inflate picker itself
     */
    private int itemResource;

    /**
     * inflater to inflate views
     */
    private LayoutInflater inflater;
    /**
     * Currently backed data
     */
    private List<ListItem> items = new ArrayList<ListItem>();
    /**
     * Cached DeviceRepository instance
     */
    private DeviceRepository manager = DeviceRepository.getInstance();
    /**
     * Passed to isEnableBaseStation on every bind, so rows re-evaluate as soon as setFwUpdating
     * rebinds.
     */
    private boolean fwUpdating = false;
    /**
     * Only consulted for rows that are otherwise enabled and have a camera id; changing it does
     * not rebind by itself.
     */
    private boolean outOfRangeCheck = false;
    /**
     * Picks show_less while open and show_more while closed for the arrow image.
     */
    private boolean dropDownOpen = false;

    /**
     * Used to post firmware-status callbacks onto the UI thread before views are touched.
     */
    private Activity activity;

    public CameraListAdapter(Activity context, int resource, List<ListItem> entryList) {
        // ArrayAdapter keeps this same list object and so does items, so the in-place clear and
        // addAll in refresh change the caller's list too.
        super(context, resource, 0, entryList);

        // Both resources start equal, so until setDropDownViewResource changes one, dropdown rows
        // also pass the resource == itemResource checks and look up and size the arrow.
        dropDownResource = resource;
        itemResource = resource;

        items = entryList;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = context;
    }

    /**
     * Make a view that is used to bind data to.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    is we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @param resource    The resource identifier of a layout file that defines the views for the
     *                    given row
     * @return A view corresponding to the data at the specified position.
     */
    private View bindView(final int position, View convertView, ViewGroup parent, int resource) {
        ViewHolder holder;

        // A fresh view is inflated and its child lookups are cached in a ViewHolder tag; a
        // recycled view reuses that holder, so the layout of a recycled view must match the
        // resource asked for.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);

            holder = new ViewHolder();
            holder.icon = (HdcamerasFirmUpdateImageView) convertView.findViewById(R.id.icon);
            holder.baseStationName = (TextView) convertView.findViewById(R.id.base_station_name);
            holder.cameraName = (TextView) convertView.findViewById(R.id.camera_name);
            if (resource == itemResource) {
                holder.arrow = (HdcamerasFirmUpdateImageView) convertView.findViewById(R.id.arrow);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position must lie within items; List.get throws otherwise.
        ListItem listItem = items.get(position);

        // the arrow exists only in the item layout
        if (resource == itemResource) {
            // The arrow only appears when there is something to expand to, for example 2 rows show
            // it and 1 row hides it; the arrow-target step below depends on this visibility.
            holder.arrow.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        }

        holder.icon.getMainView().setImageResource(listItem.getItemResource());

        // Base-station rows put their title in baseStationName; other rows show status text there
        // and put the title into cameraName further down.
        if (manager.isBaseStation(listItem.getType())) {
            holder.baseStationName.setVisibility(View.VISIBLE);

            holder.baseStationName.setText(listItem.getTitle());
        } else {
            holder.baseStationName.setText(listItem.getStatusText());
        }

        // enabled only when both firmware states allow it
        boolean enabled = manager.isEnableBaseStation(listItem.baseUpdates, fwUpdating)
                && manager.canUpdateFirmware(listItem.cameraUpdates);

        // check out of range
        if (enabled && listItem.getCameraId() != null) {
            // The lookup pairs the camera id with getFlags, which on ListItem returns the row
            // value.
            CameraInfo cameraInfo = manager.findCameraByIndex(listItem.getCameraId(), listItem.getFlags());
            // camera status 1: out of range
            if (outOfRangeCheck && cameraInfo != null && cameraInfo.getCameraStatus() == 1) {
                CameraLogger.logTrace("check status for camera : out of range");
                enabled = false;
            }
        }

        // Only the text view is greyed here; cameraName and the icon get the same flag just below.
        holder.baseStationName.setEnabled(enabled);

        if (!manager.isBaseStation(listItem.getType())) {
            holder.cameraName.setText(listItem.getTitle());
            holder.cameraName.setVisibility(listItem.getStatusVisible() ? View.VISIBLE : View.GONE);
            holder.cameraName.setEnabled(enabled);
        } else {
            holder.cameraName.setVisibility(View.GONE);
        }

        holder.icon.getMainView().setEnabled(enabled);

        // Storing the result keeps isEnabled in step with what was drawn; the disabled override
        // that follows leaves this flag alone because isEnabled checks disabled first anyway.
        items.get(position).enabled = enabled;
        // don't allow user interaction for disabled items
        if (items.get(position).disabled) {
            holder.baseStationName.setEnabled(false);
            holder.cameraName.setEnabled(false);
            holder.icon.getMainView().setEnabled(false);
        }

        // The holder may have served another row, so its old targets and listener are dropped
        // first; otherwise a stale listener could still toggle this view for the previous
        // position.
        holder.icon.clearTargets();
        holder.icon.setFwUpdateStatusListener(null);
        holder.icon.invalidate();

        if (holder.arrow != null) {
            holder.arrow.getMainView().setImageResource(dropDownOpen ? R.drawable.show_less : R.drawable.show_more);
            holder.arrow.clearTargets();
            holder.arrow.setFwUpdateStatusListener(null);
            holder.arrow.invalidate();
        }

        // The icon gets this row's base targets added, then its camera targets, in that
        // order.
        if (listItem.baseUpdates.size() > 0) {
            for (int i = 0; i < listItem.baseUpdates.size(); i++) {
                holder.icon.addTarget(listItem.baseUpdates.get(i));
                holder.icon.invalidate();
            }
        }
        if (listItem.cameraUpdates.size() > 0) {
            for (int i = 0; i < listItem.cameraUpdates.size(); i++) {
                holder.icon.addCameraTarget(listItem.cameraUpdates.get(i));
                holder.icon.invalidate();
            }
        }
        // Arrow targets are collected only when this row itself has pending base or camera updates
        // and the arrow is visible, which needs more than one row.
        if (listItem.baseUpdates.size() > 0 || listItem.cameraUpdates.size() > 0) {
            if (holder.arrow != null && holder.arrow.getVisibility() == View.VISIBLE) {
                List<BaseInformation> list = manager.getAccessPointList();
                CameraInfo[] cameras;
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // For a base arrow, each access point with a base station gets a target
                        // with camera number 0. For a camera arrow, every camera under that
                        // access point gets a camera target.
                        if (listItem.getArrowType().equals(ArrowType.BASE_SHOW_ARROW_TYPE.name())
                                && !manager.isCameraWithoutBaseStation(list.get(i).getBaseVianaId())) {
                            holder.arrow.addTarget(new FirmUpdateTarget(list.get(i).getBaseVianaId(), 0, true, true));
                        }
                        // Cameras are fetched for every access point, but they only become targets
                        // for a camera arrow; a null array is skipped.
                        cameras = manager.getCameraArray(list.get(i).getBaseVianaId());
                        if (listItem.getArrowType().equals(ArrowType.CAMERAS_SHOW_ARROW_TYPE.name()) && cameras != null) {
                            for (CameraInfo camera : cameras) {
                                holder.arrow.addCameraTarget(new FirmUpdateTarget(camera.getBaseVianaId(), camera.getCameraNo(), true, true));
                            }
                        }
                        holder.arrow.invalidate();
                    }
                }
            }
        }
        // Rows marked disabled get no listener, so a status change can never re-enable them.
        if (!items.get(position).disabled) {
            holder.icon.setFwUpdateStatusListener(new FirmUpdateBaseView.FwUpdateStatusListener() {
                                                      @Override
                                                      public void onUpdateStatus(final UpdateStatus status) {
                                                          // runOnUiThread makes sure the view updates below
                                                          // run on the UI thread.
                                                          activity.runOnUiThread(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  // status 1 disables the item
                                                                  boolean enableState = status.getUpdateStatus() != 1;
                                                                  holder.baseStationName.setEnabled(enableState);
                                                                  holder.cameraName.setEnabled(enableState);
                                                                  holder.icon.getMainView().setEnabled(enableState);
                                                                  // This updates the stored flag without
                                                                  // notifyDataSetChanged, so isEnabled follows it but
                                                                  // other rows are not redrawn.
                                                                  items.get(position).enabled = enableState;
                                                              }
                                                          });

                                                      }

                                                  }
            );
        }
        return convertView;
    }

    /**
     * Returns the live item, not a copy; an index outside 0 to getCount()-1 throws.
     */
    public ListItem getItemAt(int position) {
        return this.items.get(position);
    }

    /**
     * listItems must be a different list object from the one held here, because clear runs first
     * and would empty it before addAll copies anything.
     */
    public void refresh(List<ListItem> listItems, boolean dropDownOpen) {
        CameraLogger.logTrace("Dropdown refresh isOpen = " + dropDownOpen);
        this.dropDownOpen = dropDownOpen;
        this.items.clear();
        this.items.addAll(listItems);
        // Rebinds every visible row, which rebuilds targets and picks the arrow image from the new
        // open state.
        this.notifyDataSetChanged();
    }

    /**
     * Triggers a full rebind so every row re-asks isEnableBaseStation with the new flag.
     */
    public void setFwUpdating(boolean fwUpdating) {
        this.fwUpdating = fwUpdating;
        this.notifyDataSetChanged();
    }

    /**
     * Takes effect only on the next bind, for example after refresh or setFwUpdating.
     */
    public void setOutOfRangeCheck(boolean value) {
        this.outOfRangeCheck = value;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = bindView(position, convertView, parent, dropDownResource);
        // Only the final row gets the "last" background, for example position 2 when there are 3
        // rows.
        view.setBackgroundResource(position == items.size() - 1 ? R.drawable.hdcameras_selector_background_picker_item_last : R.drawable.hdcameras_selector_background_picker_item);
        return view;
    }

    @Override
    public Object getItem(int position) {
        // Hands back the ListItem itself, so callers can cast it to read its fields.
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, itemResource);
    }

    @Override
    public boolean isEnabled(int position) {
        // don't allow user interaction for disabled items
        if (items.get(position).disabled)
            return false;

        return items.get(position).enabled;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        // Stores only this adapter's field, without calling super; once it differs from
        // itemResource, dropdown rows skip the arrow lookup and holder.arrow stays null.
        this.dropDownResource = resource;
    }

    /**
     * Stored on ListItem as name() strings and compared with equals in bindView.
     */
    public enum ArrowType {NOT_SHOW_ARROW_TYPE, BASE_SHOW_ARROW_TYPE, CAMERAS_SHOW_ARROW_TYPE}


    /**
     * arrow is filled only for views inflated from the item resource.
     */
    private static class ViewHolder {
        public HdcamerasFirmUpdateImageView icon;
        public TextView baseStationName;
        public TextView cameraName;
        private HdcamerasFirmUpdateImageView arrow;
    }

    /**
     * One row's data. getType returns the slot and getFlags returns the row, and bindView passes
     * these to DeviceRepository.
     */
    public static class ListItem extends WirelessApEntry {
        private List<FirmUpdateTarget> baseUpdates = new ArrayList<FirmUpdateTarget>();
        private List<FirmUpdateTarget> cameraUpdates = new ArrayList<FirmUpdateTarget>();

        private String arrowType;
        private boolean enabled;
        private int itemResource;
        private String statusText;
        private boolean statusVisible;
        private String title;
        private int row;
        private int column;
        private boolean disabled;
        private String cameraId;
        private int slot;

        /**
         * The update lists are taken by reference from the builder, so items built from one
         * builder share and see later additions to the same lists.
         */
        private ListItem(Builder builder) {
            super();
            arrowType = builder.arrowType;
            enabled = builder.enabled;
            itemResource = builder.resourceId;
            baseUpdates = builder.baseUpdates;
            cameraUpdates = builder.cameraUpdates;
            statusText = builder.statusText;
            statusVisible = builder.statusVisible;
            title = builder.title;
            column = builder.column;
            row = builder.row;
            disabled = builder.disabled;
            column = builder.column;
            cameraId = builder.cameraId;
            slot = builder.slot;
        }

        public List<FirmUpdateTarget> getBaseUpdates() {
            return baseUpdates;
        }

        @Override
        public int getType() {
            return slot;
        }

        public List<FirmUpdateTarget> getCameraUpdates() {
            return cameraUpdates;
        }

        public int getItemResource() {
            return itemResource;
        }

        public String getStatusText() {
            return statusText;
        }

        public boolean getStatusVisible() {
            return statusVisible;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getFlags() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public String getArrowType() {
            return arrowType;
        }

        public String getCameraId() {
            return cameraId;
        }

        public int getSlotNumber() {
            return slot;
        }

        /**
         * Defaults are arrow type NOT_SHOW_ARROW_TYPE, enabled true, statusVisible false and
         * disabled false; other numbers start at 0 and strings at null.
         */
        public static class Builder {
            private List<FirmUpdateTarget> baseUpdates = new ArrayList<FirmUpdateTarget>();
            private List<FirmUpdateTarget> cameraUpdates = new ArrayList<FirmUpdateTarget>();

            private String arrowType;
            private boolean enabled = true;
            private int resourceId;
            private String statusText;
            private boolean statusVisible = false;
            private String title;
            private int row;
            private int column;
            private boolean disabled = false;
            private String cameraId;
            private int slot;

            public Builder() {
                this.arrowType = ArrowType.NOT_SHOW_ARROW_TYPE.name();
                this.disabled = false;
            }

            public Builder setResourceId(int resource) {
                this.resourceId = resource;
                return this;
            }

            public Builder addBaseUpdate(FirmUpdateTarget target) {
                this.baseUpdates.add(target);
                return this;
            }

            public Builder setArrowType(String arrowType) {
                this.arrowType = arrowType;
                return this;
            }

            /**
             * Sets only the starting enabled value, which bindView overwrites on every bind; use
             * setDisabled to keep a row non-interactive.
             */
            @Deprecated
            public Builder setEnabled2(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            /**
             * Each call makes a new ListItem that shares this builder's two update lists.
             */
            public CameraListAdapter.ListItem build() {
                return new CameraListAdapter.ListItem(this);
            }

            public Builder setColumn(int column) {
                this.column = column;
                return this;
            }

            public Builder addCameraUpdate(FirmUpdateTarget target) {
                this.cameraUpdates.add(target);
                return this;
            }

            public Builder setStatusText(String statusText) {
                this.statusText = statusText;
                return this;
            }

            public Builder setDisabled(boolean disabled) {
                this.disabled = disabled;
                return this;
            }

            public Builder setRow(int row) {
                this.row = row;
                return this;
            }

            public Builder setStatusVisible(boolean statusVisible) {
                this.statusVisible = statusVisible;
                return this;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setCameraId(String id) {
                this.cameraId = id;
                return this;
            }

            public Builder setSlot(int slot) {
                this.slot = slot;
                return this;
            }
        }
    }
}
