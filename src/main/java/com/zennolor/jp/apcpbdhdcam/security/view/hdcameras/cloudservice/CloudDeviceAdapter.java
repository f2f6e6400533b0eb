/*
 * Turns a flat list of DeviceItem rows into a RecyclerView list and also serves as the
 * StickyHeaderAdapter that StickyHeaderDecoration queries, so heading rows double as the pinned
 * header. Every row type inflates the same layout, and onBindViewHolder hides its three sections
 * (device, heading, empty notice) before showing the one that matches the item's row type. Taps on
 * a device row's menu button go to the DeviceClickListener given to setListener. An I2C device row
 * is enabled only while NetworkController reports the device connected to the base and
 * FirmwareUpdateManager returns no status for it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.cloudservice;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.model.CloudDevice;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the cloud service device list, with sticky section headings.
 **/
public class CloudDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderDecoration.StickyHeaderAdapter {

    /**
     * The empty initializer is always replaced by the constructor argument, which is stored as
     * given rather than copied.
     */
    private List<DeviceItem> items = new ArrayList<>();
    /**
     * Stays null until setListener is called; the menu button's click handler calls it directly,
     * so it must be set before any device row's button can be tapped.
     */
    private DeviceClickListener listener;

    CloudDeviceAdapter(List<DeviceItem> itemList) {
        items = itemList;
    }

    /**
     * find position having Header
     *
     * @param adapterPosition From adapter position
     * @return headerPosition
     */
    @Override
    public int findHeaderPosition(int adapterPosition) {
        // Walks backward from adapterPosition to 0, testing the start position first. For rows
        // [heading 2C, device, device, heading 3P, device], position 2 checks 2, 1 and 0 and
        // returns 0, while position 4 returns 3.
        int position = adapterPosition;
        do {
            if (isHeader(position)) {
                return position;
            }
        } while (--position >= 0);

        // No heading at or above the position; StickyHeaderDecoration then draws nothing.
        return -1;
    }

    /**
     * bind Header View
     *
     * @param header   header
     * @param position header position
     */
    @Override
    public void bindHeaderView(View header, int position) {
        // Does the same work as the heading branch of onBindViewHolder, so the two must stay in
        // step. Any other row type leaves the inflated header unchanged, and unlike
        // onBindViewHolder the other sections are not hidden here.
        switch (items.get(position).getRowType()) {
            case DeviceItem.ROW_TYPE_IS_HEADING_OF_2C:
                header.findViewById(R.id.row_heading).setVisibility(View.VISIBLE);
                ((TextView) header.findViewById(R.id.text_row_heading)).setText(R.string.hdcameras_cloud_registerable_device);
                header.findViewById(R.id.remaining_number).setVisibility(View.VISIBLE);
                ((TextView) header.findViewById(R.id.remaining_number)).setText(items.get(position).getRemainingNumber());
                break;
            case DeviceItem.ROW_TYPE_IS_HEADING_OF_3P:
                header.findViewById(R.id.row_heading).setVisibility(View.VISIBLE);
                ((TextView) header.findViewById(R.id.text_row_heading)).setText(R.string.hdcameras_cloud_registered_device);
                break;
        }
    }

    /**
     * set Device Click Listener
     *
     * @param listener on Click the device
     */
    public void setListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    /**
     * get Header
     *
     * @param adapterPosition including header position
     * @return cloud_row_cloud_device_list
     */
    @Override
    public int getHeaderLayoutId(int adapterPosition) {
        // Returns the same layout as every list row, which is what lets bindHeaderView find
        // row_heading and the other ids in the header.
        return R.layout.cloud_row_cloud_device_list;
    }

    /**
     * Check this position has Header or not
     *
     * @param position data position(list position)
     * @return bool this position has Header or not
     */
    @Override
    public boolean isHeader(int position) {
        // Positions at or past the end count as non-headers instead of throwing, so
        // findHeaderPosition can start from any position past the last row.
        if (items.size() <= position) {
            return false;
        }
        int type = items.get(position).rowType;
        return type == DeviceItem.ROW_TYPE_IS_HEADING_OF_2C ||
                type == DeviceItem.ROW_TYPE_IS_HEADING_OF_3P;
    }

    /**
     * get list count
     *
     * @return number of items
     */
    @Override
    public int getItemCount() {
        // Heading and empty-notice rows count as items alongside devices.
        return items.size();
    }

    /**
     * list's row's ViewType
     *
     * @param position row's position
     * @return row's ViewType
     */
    @Override
    public int getItemViewType(int position) {
        // Uses the row-type constant as the view type. onCreateViewHolder ignores it, so all types
        // share one holder layout and can reuse each other's recycled holders.
        return items.get(position).rowType;
    }

    /**
     * Bind view to DeviceViewHolder class.
     *
     * @param holder   RecyclerView.ViewHolder layout
     * @param position row position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof DeviceViewHolder)) {
            return;
        }
        final DeviceViewHolder viewHolder = (DeviceViewHolder) holder;

        // Holders are recycled across row types, so every section is hidden first; without this, a
        // reused holder would still show the section from its previous row.
        viewHolder.deviceRow.setVisibility(View.GONE);
        viewHolder.headingRow.setVisibility(View.GONE);
        viewHolder.nonDeviceRow.setVisibility(View.GONE);

        switch (items.get(position).getRowType()) {
            case DeviceItem.ROW_TYPE_DEVICE_IS_3P:
            case DeviceItem.ROW_TYPE_DEVICE_IS_I2C:
                viewHolder.deviceRow.setVisibility(View.VISIBLE);
                viewHolder.deviceNameText.setText(items.get(position).getDeviceName());

                // Only the two camera-kind constants set an icon; any other value leaves the icon
                // as it was.
                switch (items.get(position).getCameraKind()) {
                    case DeviceItem.BUILT_IN_CAMERA:
                        viewHolder.kindIcon.setImageResource(R.drawable.ic_floorcamera);
                        break;
                    case DeviceItem.DETACHED_CAMERA:
                        viewHolder.kindIcon.setImageResource(R.drawable.ic_shelfcamera);
                        break;
                    default:
                        break;
                }

                // rightMargin is in pixels: 40 for the trash button on registered rows and 32 for
                // the add menu on I2C rows. The cast requires the button's parent to give it
                // margin layout params.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.menuButton.getLayoutParams();
                switch (items.get(position).getRowType()) {
                    case DeviceItem.ROW_TYPE_DEVICE_IS_3P:
                        viewHolder.menuButton.setImageResource(R.drawable.ic_trash);
                        layoutParams.rightMargin = 40;
                        viewHolder.menuButton.setLayoutParams(layoutParams);
                        break;
                    case DeviceItem.ROW_TYPE_DEVICE_IS_I2C:
                        viewHolder.menuButton.setImageResource(R.drawable.add_device_menu);
                        layoutParams.rightMargin = 32;
                        viewHolder.menuButton.setLayoutParams(layoutParams);
                        break;
                    default:
                        break;
                }
                viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's adapter position at click time instead of the bound
                        // position, so the item that is current when tapped is passed on even if
                        // rows moved after binding.
                        listener.onDeviceClick(items.get(viewHolder.getAdapterPosition()));
                    }
                });

                // Only I2C rows recompute their enabled state.
                if (items.get(position).getRowType() == DeviceItem.ROW_TYPE_DEVICE_IS_I2C) {
                    DeviceRepository deviceRepository = DeviceRepository.getInstance();
                    NetworkController networkController = NetworkController.getInstance();
                    FirmwareUpdateManager firmwareUpdateManager = FirmwareUpdateManager.getInstance();

                    // Both checks must pass for registration. Because && short-circuits, the
                    // firmware status is queried only when the base connection check succeeds.
                    boolean canRegister = networkController.isBaseConnected
                            (items.get(position).getDeviceId()) && firmwareUpdateManager.getStatus
                            (items.get(position).getDeviceId()) == null;
                    if (canRegister) {
                        viewHolder.deviceNameText.setEnabled(true);
                        viewHolder.menuButton.setEnabled(true);
                    } else {
                        viewHolder.deviceNameText.setEnabled(false);
                        viewHolder.menuButton.setEnabled(false);
                    }
                }
                break;
            // Rows with no device show only a message in the non-device section; their text
            // differs by row type.
            case DeviceItem.ROW_TYPE_DEVICE_IS_NULL_I2C:
                viewHolder.nonDeviceRow.setVisibility(View.VISIBLE);
                viewHolder.nonDeviceText.setText(R.string.hdcameras_cloud_registed_device_not_found);
                break;
            case DeviceItem.ROW_TYPE_DEVICE_IS_NULL_3P:
                viewHolder.nonDeviceRow.setVisibility(View.VISIBLE);
                viewHolder.nonDeviceText.setText(R.string.hdcameras_cloud_not_registerable_device);
                break;
            // Heading rows inside the scrolling list are filled exactly as bindHeaderView fills
            // the pinned copy, including the remaining-number text for 2C headings.
            case DeviceItem.ROW_TYPE_IS_HEADING_OF_2C:
                viewHolder.headingRow.setVisibility(View.VISIBLE);
                viewHolder.headingText.setText(R.string.hdcameras_cloud_registerable_device);
                viewHolder.remainingText.setVisibility(View.VISIBLE);
                viewHolder.remainingText.setText(items.get(position).getRemainingNumber());
                break;
            case DeviceItem.ROW_TYPE_IS_HEADING_OF_3P:
                viewHolder.headingRow.setVisibility(View.VISIBLE);
                viewHolder.headingText.setText(R.string.hdcameras_cloud_registered_device);
                break;
            default:
                break;
        }
    }

    /**
     * get ViewHolder
     *
     * @param parent   ViewGroup
     * @param viewType though we don't use this parameter
     * @return ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params taken from the
        // RecyclerView while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_row_cloud_device_list, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * DeviceViewHolder extends RecyclerView.ViewHolder <br>
     * looks up and assigns the row's Views to the DeviceViewHolder object <br>
     *
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the inherited itemView field; the constructor makes both refer to the same view.
         */
        public View      itemView;

        public LinearLayout deviceRow;
        public ImageView    kindIcon;
        public TextView        deviceNameText;
        public ImageButton     menuButton;

        public LinearLayout headingRow;
        public TextView        headingText;
        public TextView        remainingText;

        public LinearLayout nonDeviceRow;
        public TextView         nonDeviceText;

        public DeviceViewHolder(View v) {
            super(v);

            this.itemView = v;

            // Each view is looked up once per holder rather than on every bind.
            this.deviceRow = (LinearLayout) v.findViewById(R.id.row_device);
            this.kindIcon = (ImageView) v.findViewById(R.id.icon_kind);
            this.deviceNameText = (TextView) v.findViewById(R.id.text_device_name);
            this.menuButton = (ImageButton) v.findViewById(R.id.button_icon);

            this.headingRow = (LinearLayout) v.findViewById(R.id.row_heading);
            this.headingText = (TextView) v.findViewById(R.id.text_row_heading);
            this.remainingText = (TextView) v.findViewById(R.id.remaining_number);

            this.nonDeviceRow = (LinearLayout) v.findViewById(R.id.row_device_non);
            this.nonDeviceText = (TextView) v.findViewById(R.id.text_device_non);
        }
    }


    /**
     * cloud Top cameras list row data
     */
    public static class DeviceItem {

        /**
         * Row types double as view types. Values 2 and 5 are the headings recognized by isHeader,
         * 3 and 4 are empty-section notices, and 0 and 1 are device rows.
         */
        public static final int ROW_TYPE_DEVICE_IS_3P = 0;

        public static final int ROW_TYPE_DEVICE_IS_I2C = 1;

        public static final int ROW_TYPE_IS_HEADING_OF_2C = 2;

        public static final int ROW_TYPE_DEVICE_IS_NULL_I2C = 3;

        public static final int ROW_TYPE_DEVICE_IS_NULL_3P = 4;

        public static final int ROW_TYPE_IS_HEADING_OF_3P = 5;


        /**
         * Camera-kind values are compared with getCameraKind; their overlap with row-type numbers
         * doesn't matter because they are never compared with each other.
         */
        public static final int BUILT_IN_CAMERA = 3;

        public static final int DETACHED_CAMERA = 4;

        private String deviceId;

        private int modelCode;

        private String address;

        private int cameraKind;

        private String deviceName;

        private int connectionState;

        private int rowType;

        private String remainingNumber;

        /**
         * Builds a non-device row: empty strings and -1 fill all device fields, and the remaining
         * number is empty.
         */
        public DeviceItem(int rowType) {
            this("", -1, "", -1, "", -1, rowType, "");
        }

        /**
         * Used for headings; number is what a 2C heading shows in remaining_number.
         */
        public DeviceItem(int rowType, String number) {
            this("", -1, "", -1, "", -1, rowType, number);
        }

        /**
         * A CloudDevice always becomes a registered (3P) device row.
         */
        public DeviceItem(CloudDevice cloudDevice) {
            this(cloudDevice.getDeviceId(), cloudDevice.getModelCode(), cloudDevice.getAddress(),
                    cloudDevice.getCameraKind(), cloudDevice.getDeviceName(),
                    cloudDevice.getConnectionState(), ROW_TYPE_DEVICE_IS_3P);
        }

        public DeviceItem(String deviceId, int modelCode, String address, int cameraKind, String
                deviceName, int connectionState, int rowType) {
            this(deviceId, modelCode, address, cameraKind, deviceName, connectionState, rowType, "");
        }

        /**
         * Every other constructor delegates here.
         */
        public DeviceItem(String deviceId, int modelCode, String address, int cameraKind, String
                deviceName, int connectionState, int rowType, String number) {
            this.deviceId = deviceId;
            this.modelCode = modelCode;
            this.address = address;
            this.cameraKind = cameraKind;
            this.deviceName = deviceName;
            this.connectionState = connectionState;
            this.rowType = rowType;
            this.remainingNumber = number;
        }

        public String getDeviceId() {
            return this.deviceId;
        }

        public int getModelCode() {
            return this.modelCode;
        }

        public String getAddress() {
            return this.address;
        }

        public int getCameraKind() {
            return this.cameraKind;
        }

        public String getDeviceName() {
            return this.deviceName;
        }

        public int getConnectionState() {
            return this.connectionState;
        }

        public int getRowType() {
            return this.rowType;
        }

        public String getRemainingNumber() {
            return this.remainingNumber;
        }
    }


    /**
     * Receives the item of the row whose menu button was tapped.
     */
    public interface DeviceClickListener {
        void onDeviceClick(DeviceItem deviceItem);
    }

}
