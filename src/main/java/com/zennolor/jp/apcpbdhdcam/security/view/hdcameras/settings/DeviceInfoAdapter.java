/*
 * Feeds a RecyclerView with three kinds of rows, chosen by each item's getViewType: 0 for a base
 * station and its cameras, 1 for the log-upload switch, and 2 for this phone's details.
 * onCreateViewHolder inflates one layout per type, and onBindViewHolder casts the item at that
 * position to the matching class, so an item's view type must agree with its class. sortItems
 * orders rows by view type and each station's cameras by number. A Listener, set through
 * setListener, decides whether a log-upload change is accepted and is told when the label is held
 * down.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps the given list itself, not a copy, so clear, setItems and sortItems
     * change the caller's list too.
     */
    private List<ListItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; every use checks it first.
     */
    Listener listener;

    /**
     * Returns the text unchanged; every title string passes through here before display.
     */
    private String toDisplayText(String asciiText) {
        return asciiText;
    }

    public DeviceInfoAdapter(Context context, List<ListItem> items) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The returned number picks both the layout in onCreateViewHolder and the binder in
     * onBindViewHolder.
     */
    public interface ListItem {
        int getViewType();
    }

    /**
     * Row data for view type 0. connectMode and remoteConnection together choose the
     * remote-connection label, and a connectMode of 0 hides that row.
     */
    public static class BaseStationInfo implements ListItem {
        private boolean accessPoint;
        private int number;
        private String name;
        private String firmwareVersion;
        private String macAddress;
        private String ipAddress;
        private int connectMode;
        private boolean remoteConnection;
        private String ssid;
        /**
         * bindBaseStation iterates this list and sortItems sorts it in place, so the same list
         * object is reordered.
         */
        private List<CameraInfo> cameras;

        public BaseStationInfo(boolean isAccessPoint, int baseNumber, String baseName, String baseFimwareVersion, String macAddress, String ipAddress, int connectMode,boolean remoteConnection,
                               String ssid, List<CameraInfo> cameras) {
            this.accessPoint = isAccessPoint;
            this.number = baseNumber;
            this.name = baseName;
            this.firmwareVersion = baseFimwareVersion;
            this.macAddress = macAddress;
            this.ipAddress = ipAddress;
            this.connectMode = connectMode;
            this.remoteConnection = remoteConnection;
            this.ssid = ssid;
            this.cameras = cameras;
        }

        @Override
        public int getViewType() {
            return 0;
        }

        public boolean isAccessPoint() {
            return accessPoint;
        }

        public String getName() {
            return name;
        }

        String getFirmwareVersion() {
            return firmwareVersion;
        }

        String getMacAddress() {
            return macAddress;
        }

        String getIpAddress2() {
            return ipAddress;
        }

        int getConnectMode() {
            return connectMode;
        }

        String getSsid() {
            return ssid;
        }

        List<CameraInfo> getCameras() {
            return cameras;
        }

        @Override
        public String toString() {
            // Lists number, name, firmware, IP and MAC in brackets and ends with a newline;
            // cameras, SSID and connect mode are not included.
            return "## " + "Base Station data " + "[Base No = " + number + "][Base Name = " + name + "]"
                    + "[Base Firmware Version = " + firmwareVersion + "]" + "[Base IP address = " + ipAddress + "]"
                    + "[Base MAC address = " + macAddress + "] " + "\n";
        }
    }

    /**
     * Not a ListItem; it appears only inside a BaseStationInfo. number sets the camera order and
     * name is shown in parentheses.
     */
    public static class CameraInfo {
        private String name;

        private int number;

        private String firmwareVersion;

        public CameraInfo(String cameraName, int cameraNumber, String firmwareVersion) {
            this.name = cameraName;
            this.number = cameraNumber;
            this.firmwareVersion = firmwareVersion;
        }

        public String getName() {
            return name;
        }

        public int getNumber() {
            return number;
        }

        String getFirmwareVersion() {
            return firmwareVersion;
        }

        @Override
        public String toString() {
            return "## " + "HD camera data " + "[CameraNumber = " + number + "]" + "[CameraName = " + name + "]"
                    + "[CameraFirmwareVersion = " + firmwareVersion + "]" + "\n";
        }
    }

    static class LogUploadViewHolder extends RecyclerView.ViewHolder {
        TextView logUploadText;
        ToggleButton logUploadButton;
        TextView usageTimer;

        LogUploadViewHolder(View itemView) {
            super(itemView);
            logUploadText = (TextView) itemView.findViewById(R.id.log_upload_text);
            logUploadButton = (ToggleButton) itemView.findViewById(R.id.log_upload_button);
            usageTimer = (TextView) itemView.findViewById(R.id.usage_timer);

            // The usage timer is computed once, when the holder is created; rebinding the holder
            // to an item does not refresh it.
            if(CameraSettings.getInstance().isDeviceKindFiveAlt()) {
                long totalHours = CameraSettings.getInstance().getUsageTimer();
                // Splits a total of hours into days and remaining hours: 30 gives 30/24 = 1 and
                // 30%24 = 6, shown as "01-06".
                String text = String.format("%02d-%02d", totalHours / 24, totalHours % 24);
                usageTimer.setVisibility(View.VISIBLE);
                usageTimer.setText(text);
            } else {
                usageTimer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row data for view type 1. logUpload holds the current state and changes only after the
     * listener accepts a change, or when no listener is set.
     */
    public static class LogUploadItem implements ListItem {
        private boolean logUpload;
        private String label;

        public LogUploadItem(boolean logUpload, String label) {
            this.logUpload = logUpload;
            this.label = label;
        }

        @Override
        public int getViewType() {
            return 1;
        }

        public void setLogUpload(boolean logUpload) {
            this.logUpload = logUpload;
        }

        public String getLabel() {
            return label;
        }

        public boolean isLogUpload() {
            return logUpload;
        }
    }

    /**
     * Carries no data; bindMobileDevice reads the app version, IP address and SSID at bind time.
     */
    public static class MobileDeviceInfo implements ListItem {
        @Override
        public int getViewType() {
            return 2;
        }
    }

    private static class MobileDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView divider;
        TextView appVersionTitle;
        TextView appVersionText;
        TextView ipAddressTitle;
        TextView ipAddressText;
        TextView ssidTitle;
        TextView ssidText;

        MobileDeviceViewHolder(View itemView) {
            super(itemView);
            divider = (TextView) itemView.findViewById(R.id.mobile_divice_divider);
            appVersionTitle = (TextView) itemView.findViewById(R.id.information_app_version_title);
            appVersionText = (TextView) itemView.findViewById(R.id.information_app_version_name);
            ipAddressTitle = (TextView) itemView.findViewById(R.id.information_ip_address_title);
            ipAddressText = (TextView) itemView.findViewById(R.id.information_ip_address_name);
            ssidTitle = (TextView) itemView.findViewById(R.id.information_ssid_title);
            ssidText = (TextView) itemView.findViewById(R.id.information_ssid_name);
        }
    }

    /**
     * Mode 1 gives label a when remoteConnection is false and label b when it is true. Mode 4
     * gives label d and mode 3 gives label e. Any other mode returns an empty string, so mode 2
     * shows the title with blank text.
     */
    private String getConnectionTypeText(BaseStationInfo baseStationInfo) {
        String typeText = "";
        switch (baseStationInfo.getConnectMode()) {
        case 1:
            if (!baseStationInfo.remoteConnection) {
                typeText = context.getString(R.string.hdcameras_remote_connection_type_a);
            } else {
                typeText = context.getString(R.string.hdcameras_remote_connection_type_b);
            }
            break;
        case 4:
            typeText = context.getString(R.string.hdcameras_remote_connection_type_d);
            break;
        case 3:
            typeText = context.getString(R.string.hdcameras_remote_connection_type_e);
            break;
        default:
            break;
        }
        return typeText;
    }

    /**
     * Each bind installs new touch and click listeners, so a recycled holder acts only on the item
     * it was last bound to.
     */
    private void bindLogUpload(final LogUploadItem item, LogUploadViewHolder holder) {
        holder.logUploadButton.setChecked(item.isLogUpload());
        holder.logUploadText.setText(item.getLabel());
        // Holding the label for 3 seconds notifies the listener.
        holder.logUploadText.setOnTouchListener(new View.OnTouchListener() {
            // Each touch listener has its own press flag and handler, so separate rows time their
            // holds independently.
            private boolean pressed = false;
            private Handler handler = new Handler();
            private Runnable holdRunnable = new Runnable() {
                @Override
                public void run() {
                    if (pressed && listener != null) {
                        listener.onHoldTimeout();
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed = true;
                    // Starts the 3000 ms countdown. Returning true on the down event is needed to
                    // receive the matching up or cancel.
                    handler.postDelayed(holdRunnable, 3000);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Releasing or cancelling before three seconds removes the pending callback.
                    // The flag also guards run in case the callback was already dequeued.
                    pressed = false;
                    handler.removeCallbacks(holdRunnable);
                }
                return true;
            }
        });
        holder.logUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the change counts as accepted and the item flips locally.
                boolean success = true;
                if (listener != null) {
                    // The listener gets the value the item would change to and returns whether to
                    // apply it; false leaves the item's state unchanged.
                    success = listener.onLogUploadChanged(!item.isLogUpload());
                }
                if (success) {
                    item.setLogUpload(!item.isLogUpload());
                    ((ToggleButton) v).setChecked(!item.isLogUpload());
                }
            }
        });
    }

    private void bindMobileDevice(MobileDeviceInfo descriptor, MobileDeviceViewHolder holder) {
        holder.divider.setText(context.getText(R.string.hdcameras_mobile_device));
        holder.appVersionTitle.setText(toDisplayText(context.getString(R.string.hdcameras_app_version)));

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup throws NameNotFoundException, the version text is not set on
            // this bind.
            holder.appVersionText.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        holder.ipAddressTitle.setText(toDisplayText(context.getString(R.string.hdcameras_ip_address)));
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The IP address comes from the current Wi-Fi connection info.
        int ipAsInt = wm.getConnectionInfo().getIpAddress();

        // The address is stored with the first octet in the lowest byte.
        String ip = ((ipAsInt >> 0) & 0xFF) + "."
                + ((ipAsInt >> 8) & 0xFF) + "."
                + ((ipAsInt >> 16) & 0xFF) + "."
                + ((ipAsInt >> 24) & 0xFF);
        holder.ipAddressText.setText(ip);

        holder.ssidTitle.setText(toDisplayText(context.getString(R.string.hdcameras_connected_ssid)));
        // Removes every double-quote character from the SSID before showing it.
        holder.ssidText.setText(ModelInterface.getInstance().getWirelessSsid().replace("\"", ""));
    }

    private static class BaseStationViewHolder extends RecyclerView.ViewHolder {
        public TextView baseNameDivider;
        TextView firmwareTitle;
        TextView firmwareText;
        TextView macAddressTitle;
        TextView macAddressText;
        TextView ipAddressTitle;
        TextView ipAddressText;
        TextView ssidTitle;
        TextView ssidText;
        TextView connectModeTitle;
        TextView connectModeText;
        LinearLayout cameraContents;
        View cameraLine;

        BaseStationViewHolder(View itemView) {
            super(itemView);
            baseNameDivider = (TextView) itemView.findViewById(R.id.base_station_name_Divider);
            firmwareTitle = (TextView) itemView.findViewById(R.id.base_firmware_ver_title);
            firmwareText = (TextView) itemView.findViewById(R.id.base_firmware_ver_text);
            macAddressTitle = (TextView) itemView.findViewById(R.id.base_mac_address_title);
            macAddressText = (TextView) itemView.findViewById(R.id.base_mac_address_text);
            ipAddressTitle = (TextView) itemView.findViewById(R.id.base_ip_address_title);
            ipAddressText = (TextView) itemView.findViewById(R.id.base_ip_address_text);
            ssidTitle = (TextView) itemView.findViewById(R.id.inhouse_ssid_title);
            ssidText = (TextView) itemView.findViewById(R.id.inhouse_ssid_text);
            connectModeTitle = (TextView) itemView.findViewById(R.id.outdoor_connect_mode_title);
            connectModeText = (TextView) itemView.findViewById(R.id.outdoor_connect_mode_text);
            cameraContents = (LinearLayout) itemView.findViewById(R.id.camera_info_contents);
            cameraLine = itemView.findViewById(R.id.camera_info_line);
        }
    }

    private void bindBaseStation(BaseStationInfo baseStation, BaseStationViewHolder holder) {
        // An access point shows the access-point label followed by its name in parentheses; any
        // other station shows its name alone.
        String baseName = context.getString(R.string.hdcameras_access_point) + " (" + baseStation.getName() + ")";
        if (!baseStation.isAccessPoint()) {
            baseName = baseStation.getName();
        }
        holder.baseNameDivider.setText(baseName);
        holder.firmwareTitle.setText(toDisplayText(context.getString(R.string.hdcameras_firmware_version)));
        holder.firmwareText.setText(baseStation.getFirmwareVersion().trim());
        // Visibility tests the untrimmed string, so only a fully empty version hides the text.
        holder.firmwareText.setVisibility(baseStation.getFirmwareVersion().isEmpty() ? View.GONE : View.VISIBLE);
        holder.macAddressTitle.setText(toDisplayText(context.getString(R.string.hdcameras_mac_address)));
        holder.macAddressText.setText(baseStation.getMacAddress());
        holder.ipAddressTitle.setText(toDisplayText(context.getString(R.string.hdcameras_ip_address)));
        holder.ipAddressText.setText(baseStation.getIpAddress2());
        holder.ssidTitle.setText(toDisplayText(context.getString(R.string.hdcameras_inhouse_ssid)));
        holder.ssidText.setText(baseStation.getSsid());

        // Both branches set visibility explicitly, because a recycled holder may still carry the
        // previous station's state.
        if (baseStation.getConnectMode() == 0) {
            holder.connectModeTitle.setVisibility(View.GONE);
            holder.connectModeText.setVisibility(View.GONE);
        } else {
            holder.connectModeTitle.setVisibility(View.VISIBLE);
            holder.connectModeTitle.setText(toDisplayText(context.getString(R.string.hdcameras_remote_connect_mode)));
            holder.connectModeText.setVisibility(View.VISIBLE);
            holder.connectModeText.setText(getConnectionTypeText(baseStation));
        }

        // A recycled holder still holds the previous station's camera rows; without clearing them,
        // rows would pile up across binds.
        holder.cameraContents.removeAllViews();
        for (CameraInfo camera : baseStation.getCameras()) {
            // Inflated with no parent, so attributes that need a parent to apply, such as the XML
            // root's layout params, are dropped; addView then gives the row default params.
            View cameraView = inflater.inflate(R.layout.hdcameras_row_app_info_camera_contents_item_2, null);
            holder.cameraContents.addView(cameraView);
            ((TextView) cameraView.findViewById(R.id.camera_name_text)).setText(context.getString(R.string.hdcameras_camera) + " (" + camera.getName() + ")");
            ((TextView) cameraView.findViewById(R.id.camera_firmware_ver_title)).setText(toDisplayText(context.getString(R.string.hdcameras_firmware_version)));
            TextView cameraFirmwareText = ((TextView) cameraView.findViewById(R.id.camera_firmware_ver_text));
            cameraFirmwareText.setText(camera.getFirmwareVersion());
            cameraFirmwareText.setVisibility(camera.getFirmwareVersion().isEmpty() ? View.GONE : View.VISIBLE);
        }
        // The camera separator line is shown only when the station has at least one camera.
        if(baseStation.getCameras().size() == 0) {
            holder.cameraLine.setVisibility(View.GONE);
        }
        else {
            holder.cameraLine.setVisibility(View.VISIBLE);
        }
    }

    public void sortItems() {
        // Collections.sort is stable, so rows with equal view types keep their current relative
        // order.
        Collections.sort(items, new ListItemComparator());
        for (ListItem item : items) {
            if (item instanceof BaseStationInfo) {
                // Sorts each station's camera list in place, by ascending camera number.
                Collections.sort(((BaseStationInfo) item).getCameras(), new CameraInfoComparator());
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void clear() {
        // Empties the shared list in place.
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<ListItem> items) {
        // Clears before copying, so passing the adapter's own list leaves it empty.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when rows are sorted or replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type and casts the item at the same position, which
        // assumes the holder was created for that item's type.
        switch (holder.getItemViewType()) {
        case 0:
            bindBaseStation((BaseStationInfo) items.get(position), (BaseStationViewHolder) holder);
            break;
        case 1:
            bindLogUpload((LogUploadItem) items.get(position), (LogUploadViewHolder) holder);
            break;
        case 2:
            bindMobileDevice((MobileDeviceInfo) items.get(position), (MobileDeviceViewHolder) holder);
            break;
        default:
            break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
        case 0:
            View stationView = inflater.inflate(R.layout.hdcameras_row_app_info_base_item_2, parent, false);
            return new BaseStationViewHolder(stationView);
        case 1:
            View view = inflater.inflate(R.layout.hdcameras_row_app_info_mobile_device_log_2, parent, false);
            return new LogUploadViewHolder(view);
        case 2:
            View mobileUnitView = inflater.inflate(R.layout.hdcameras_row_app_info_mobile_device_2, parent, false);
            return new MobileDeviceViewHolder(mobileUnitView);
        default:
            // onCreateViewHolder fails for any type other than 0, 1 or 2, so the default case in
            // onBindViewHolder is not reached for holders made here.
            throw new RuntimeException("No match for " + viewType + ".");
        }
    }

    public interface Listener {
        boolean onLogUploadChanged(boolean checked);

        void onHoldTimeout();
    }

    /**
     * Orders rows by ascending view type, giving base stations, then log upload, then the mobile
     * device. For example, 0 minus 1 is -1, so a station sorts before the log-upload row. View
     * types are 0 to 2, so the subtraction cannot overflow.
     */
    private static class ListItemComparator implements Serializable, Comparator {

        public int compareItems(ListItem item1, ListItem item2) {
            return item1.getViewType() - item2.getViewType();
        }

        @Override
        public int compare(Object item1, Object item2) {
            return compareItems((ListItem) item1, (ListItem) item2);
        }

    }

    /**
     * Orders cameras by ascending number. For example, camera 3 against camera 1 gives 3 - 1 = 2,
     * so camera 1 comes first.
     */
    private static class CameraInfoComparator implements Serializable, Comparator {

        public int compareCameras(CameraInfo camera1, CameraInfo camera2) {
            return camera1.getNumber() - camera2.getNumber();
        }

        @Override
        public int compare(Object camera1, Object camera2) {
            return compareCameras((CameraInfo) camera1, (CameraInfo) camera2);
        }
    }
}
