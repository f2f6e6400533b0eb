/*
 * Backs a camera list with a mutable list of CameraItem rows, where each row's integer type picks
 * both its layout and its place in the sort order. Factory methods build rows from device records
 * (type 5), from plain camera data (type 3), and the fixed HD camera label (type 4). updateItems
 * replaces the contents, adds that label when the new rows include a type 5 item, and then calls
 * sortAndRefresh. sortAndRefresh orders the rows with RowComparator and notifies the list. getView
 * reuses a recycled row only when its ViewHolder was built for the same type, and isEnabled makes
 * label rows unclickable.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The list passed in is kept by reference, and updateItems and sortAndRefresh change it in place,
 * so the caller's list changes too.
 */
public class CameraListAdapter extends BaseAdapter {
    private final Context context;
    private final List<CameraItem> items;

    /**
     * One list row: type 1 and 4 are label rows, 2 and 3 are plain camera rows, and 5 is a camera
     * built from a device record; the type is also the first sort key.
     */
    public static class CameraItem {
        private int type;
        private int number;
        private int iconRes;
        private String name;
        private int deviceStatus;
        private int thumbnailRes;
        private boolean badge;
        private String ipAddress;
        private String macAddress;
        /**
         * First sort key among rows of the same type 3 or 5, compared before number.
         */
        private int listSoftkey;
        private boolean dbRegistered;
        /**
         * createFromRecord fills this from the record's deviceNo; the other factories set 0.
         */
        private int baseDeviceNumber;

        public CameraItem(int type, int number, int iconRes, String name, int deviceStatus,
                int thumbnailRes, boolean badge, String ipAddress, String macAddress, int listSoftkey, boolean dbRegistered, int baseDeviceNumber) {
            super();
            this.type = type;
            this.number = number;
            this.iconRes = iconRes;
            this.name = name;
            this.deviceStatus = deviceStatus;
            this.thumbnailRes = thumbnailRes;
            this.badge = badge;
            this.ipAddress = ipAddress;
            this.macAddress = macAddress;
            this.listSoftkey = listSoftkey;
            this.dbRegistered = dbRegistered;
            this.baseDeviceNumber = baseDeviceNumber;
        }

        public int getType() {
            return type;
        }

        /**
         * Overwrites every field with the other item's values, so code holding this instance sees
         * the new data without the list slot being replaced.
         */
        public void copyFrom(CameraItem item) {
            type = item.getType();
            number = item.getNumber();
            iconRes = item.getIconRes();
            name = item.getName();
            deviceStatus = item.getDeviceStatus();
            thumbnailRes = item.getThumbnailRes();
            badge = item.isBadge();
            ipAddress = item.getIpAddress();
            macAddress = item.getMacAddress();
            listSoftkey = item.getListSoftkey();
            dbRegistered = item.isDbRegistered();
            baseDeviceNumber = item.getBaseDeviceNumber();
        }

        public int getNumber() {
            return number;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getName() {
            return name;
        }

        public int getThumbnailRes() {
            return thumbnailRes;
        }

        public boolean isBadge() {
            return badge;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public int getListSoftkey() {
            return listSoftkey;
        }

        public int getDeviceStatus() {
            return deviceStatus;
        }

        public boolean isDbRegistered() {
            return dbRegistered;
        }

        public int getBaseDeviceNumber() { return baseDeviceNumber; }


        /**
         * getView logs this string for each type 5 row it binds.
         */
        @Override
        public String toString() {
            String type = "[Type = " + this.type + "]";
            String number = "[Number = " + this.number + "]";
            String icon = "[Icon = " + this.iconRes + "]";
            String name = "[Name = " + this.name + "]";
            String deviceStatus = "[DeviceStatus = " + this.deviceStatus + "]";
            String thumnail = "[Thumbnail = " + this.thumbnailRes + "]";
            String badge = "[Badge = " + this.badge + "]";
            String ipAddr = "[IpAddress = " + this.ipAddress + "]";
            String macAddr = "[MacAddress = " + this.macAddress + "]";
            String listSoftKey = "[ListSoftkey = " + this.listSoftkey + "]";
            String isDBRegistFlg = "[IsDBRegistFlg = " + this.dbRegistered + "]";
            String baseDeviceNumber = "[BaseDeviceNumber = " + this.baseDeviceNumber + "]\n";

            return "## HD camera data " + type + number + icon + name + deviceStatus + thumnail + badge + ipAddr + macAddr + listSoftKey + isDBRegistFlg + baseDeviceNumber;
        }
    }

    /**
     * Caches the child views of one inflated row; type records which row type it was built for,
     * and only the fields that type uses are filled, so badgeView stays null for types 1, 2 and 4.
     */
    private static class ViewHolder {
        int type;
        TextView nameView;
        TextView statusView;
        ImageView icon;
        ImageView thumbnailView;
        ImageView badgeView;
    }

    public CameraListAdapter(Context context, List<CameraItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * deviceKind 1 gets the hdcam icon, using the blue-gray variant when baseNumber is -1; any
     * other kind, or a null record, gets the gray icon. For example, deviceKind 1 with baseNumber
     * 3 gives hdcam_sal_hdcam.
     */
    public static int getIconResource(ExtDeviceInfoEntry deviceInfo) {
        int iconRes;
        if (deviceInfo != null && deviceInfo.deviceKind == 1) {
            if (deviceInfo.baseNumber == -1) {
                iconRes = R.drawable.hdcam_sal_hdcam_bluegray;
            } else {
                iconRes = R.drawable.hdcam_sal_hdcam;
            }
        } else {
            iconRes = R.drawable.sal_hdcam_gray;
        }

        return iconRes;
    }

    /**
     * Builds a type 3 row with the light-blue camera icon, no thumbnail (-1), no badge, no
     * addresses, and not marked as registered.
     */
    protected static CameraItem createCameraItem(int itemNum, String name, int deviceStatus, int listSoftkey) {
        return new CameraItem(3, itemNum, R.drawable.sal_camera_lightblue, name, deviceStatus, -1, false, null, null, listSoftkey, false, 0);
    }

    /**
     * deviceInfo must not be null, because its fields are read directly; the row gets deviceStatus
     * 0 and uses hdcam_thumbnail as its fallback when no stored thumbnail exists.
     */
    public static CameraItem createFromRecord(ExtDeviceInfoEntry deviceInfo, boolean badge, boolean dbRegistered) {
        return new CameraItem(5, deviceInfo.number, getIconResource(deviceInfo),
                deviceInfo.deviceName, 0, R.drawable.hdcam_thumbnail, badge, deviceInfo.ipAddress, deviceInfo.macAddress, deviceInfo.listSoftkey, dbRegistered, deviceInfo.deviceNo);
    }

    /**
     * A recycled view can't be reused when it is null, has no ViewHolder tag, or has a holder
     * built for another type, because types 1 and 4 inflate a different layout and each type fills
     * different holder fields.
     */
    private boolean needsNewView(View view, int viewType) {
        if (view == null) {
            return true;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            return true;
        }

        return holder.type != viewType;
    }

    /**
     * Needs ModelInterface's app context to resolve the title; type 4 sorts this row after every
     * type 1 to 3 row and directly before the type 5 rows.
     */
    public static CameraItem createHdCameraItem() {
        return new CameraItem(4, 0, -1, ModelInterface.getInstance().getAppContext()
                .getString(R.string.hdcam_hd_camera), 0, -1, false, null, null, 0, true, 0);
    }

    /**
     * A single comparator instance is shared by every adapter.
     */
    private static Comparator<CameraItem> sorter = new RowComparator();

    /**
     * Collections.sort is stable, so rows the comparator calls equal keep their current relative
     * order.
     */
    public void sortAndRefresh() {
        Collections.sort(items, sorter);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the given ones; the label is appended during this call only when an
     * incoming row has type 5, and the final sort then moves it above those rows.
     */
    public void updateItems(List<CameraItem> items) {
        this.items.clear();
        this.items.addAll(items);

        final CameraItem hdCameraItem = createHdCameraItem();

        // 一番上の"HD Cameras"ヘッダアイテムを追加
        top : {
            // The labeled block lets break leave the loop after the first add, so one call adds
            // the label at most once.
            for (CameraItem i : items) {
                if (i.getType() == 5) {
                    if (!this.items.contains(hdCameraItem)) {
                        this.items.add(hdCameraItem);
                        break top;
                    }
                }
            }
        }

        sortAndRefresh();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item number; label rows from createHdCameraItem all have id 0.
        return items.get(position).getNumber();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the raw row type, from 1 to 5.
        return items.get(position).getType();
    }

    @Override
    public View getView(int position, View inputView, ViewGroup parent) {

        final CameraItem item = items.get(position);

        int rowType = item.getType();
        switch (rowType) {
            // Label rows bind only the name text.
            case 1: // Header
            case 4: // HD Camera
                View view1 = null;
                ViewHolder holder1 = null;
                if (needsNewView(inputView, rowType)) {
                    holder1 = new ViewHolder();
                    view1 = View.inflate(this.context, R.layout.row_camera_label, null);
                    holder1.nameView = (TextView) view1.findViewById(R.id.row_category_mode);
                    holder1.type = rowType;
                    view1.setTag(holder1);


                } else {
                    view1 = inputView;
                    holder1 = (ViewHolder) view1.getTag();
                }
                holder1.nameView.setText(item.getName());
                return view1;

            // Type 2 rows show an icon and a name; the status is hidden and the thumbnail stays
            // invisible, so it still takes up space.
            case 2:
                View view2 = null;
                ViewHolder holder2 = null;
                if (needsNewView(inputView, rowType)) {
                    holder2 = new ViewHolder();
                    view2 = View.inflate(this.context, R.layout.row_camera_item, null);
                    holder2.nameView = (TextView) view2.findViewById(R.id.camera_item_name);
                    holder2.statusView = (TextView) view2.findViewById(R.id.camera_status_under_text);
                    holder2.icon = (ImageView) view2.findViewById(R.id.camera_item_icon);
                    holder2.thumbnailView = (ImageView) view2.findViewById(R.id.camera_item_thumbnail);
                    holder2.type = rowType;
                    view2.setTag(holder2);

                } else {
                    view2 = inputView;
                    holder2 = (ViewHolder) view2.getTag();
                }

                holder2.icon.setImageResource(item.getIconRes());
                holder2.nameView.setText(item.getName());
                holder2.statusView.setVisibility(View.GONE);

                holder2.thumbnailView.setVisibility(View.INVISIBLE);
                return view2;

            // Type 3 rows keep the thumbnail invisible, and their status text depends on
            // deviceStatus.
            case 3:
                View view3 = null;
                ViewHolder holder3 = null;
                if (needsNewView(inputView, rowType)) {
                    holder3 = new ViewHolder();

                    view3 = View.inflate(this.context, R.layout.row_camera_item, null);
                    holder3.icon = (ImageView) view3.findViewById(R.id.camera_item_icon);
                    holder3.nameView = (TextView) view3.findViewById(R.id.camera_item_name);
                    holder3.statusView = (TextView) view3.findViewById(R.id.camera_status_under_text);
                    holder3.thumbnailView = (ImageView) view3.findViewById(R.id.camera_item_thumbnail);
                    holder3.badgeView = (ImageView) view3.findViewById(R.id.camera_item_badge);

                    holder3.type = rowType;
                    view3.setTag(holder3);

                } else {
                    view3 = inputView;
                    holder3 = (ViewHolder) view3.getTag();
                }

                holder3.icon.setImageResource(item.getIconRes());
                holder3.nameView.setText(item.getName());
                holder3.thumbnailView.setVisibility(View.INVISIBLE);

                // device status 0 is shown as out of range
                if (item.getDeviceStatus() == 0) {
                    view3.setFocusable(true);
                    // The text is shown wrapped in brackets, as "[ " + text + " ]".
                    final String OUT_OF_RANGE = context.getResources().getString(R.string.out_of_range);
                    holder3.statusView.setText("[ " + OUT_OF_RANGE + " ]");
                    holder3.statusView.setVisibility(View.VISIBLE);
                    return view3;
                } else {
                    // Any other status clears and hides the status text, so a reused row doesn't
                    // keep the text of its previous item.
                    view3.setFocusable(false);
                    holder3.statusView.setText(null);
                    holder3.statusView.setVisibility(View.GONE);
                    return view3;
                }

            // Type 5 rows show a thumbnail and an optional badge; the status text is hidden.
            case 5:
                View view15 = null;
                ViewHolder holder15 = null;
                if (needsNewView(inputView, rowType)) {

                    holder15 = new ViewHolder();
                    view15 = View.inflate(this.context, R.layout.row_camera_item, null);
                    holder15.icon = (ImageView) view15.findViewById(R.id.camera_item_icon);
                    holder15.nameView = (TextView) view15.findViewById(R.id.camera_item_name);
                    holder15.statusView = (TextView) view15.findViewById(R.id.camera_status_under_text);
                    holder15.thumbnailView = (ImageView) view15.findViewById(R.id.camera_item_thumbnail);
                    holder15.badgeView = (ImageView) view15.findViewById(R.id.camera_item_badge);
                    holder15.type = rowType;
                    view15.setTag(holder15);

                } else {
                    view15 = inputView;
                    holder15 = (ViewHolder) view15.getTag();
                }

                holder15.icon.setImageResource(item.getIconRes());
                holder15.nameView.setText(item.getName());
                holder15.statusView.setVisibility(View.GONE);
                holder15.thumbnailView.setVisibility(View.VISIBLE);

                CameraSettings.getInstance();

                String macAddress = item.getMacAddress();
                // The stored thumbnail for the item's MAC address is used when ThumbnailManager
                // returns one; otherwise the row shows thumbnailRes, which createFromRecord sets
                // to hdcam_thumbnail.
                Bitmap bitmap = ThumbnailManager.getInstance().loadThumbnailFor(macAddress);
                if (bitmap != null) {
                    holder15.thumbnailView.setImageBitmap(bitmap);
                } else {
                    holder15.thumbnailView.setImageResource(item.getThumbnailRes());
                }

                if (item.isBadge()) {
                    holder15.badgeView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so the row layout
                    // doesn't shift between items.
                    holder15.badgeView.setVisibility(View.INVISIBLE);
                }

                CameraLogger.logTrace(item.toString());
                return view15;

            default:
                // An unknown type is logged, and the recycled view is returned as given, which may
                // be null.
                CameraLogger.logErrorTrace("invalid case: rowType = " + rowType);
                return inputView;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        final CameraItem item = items.get(position);
        int rowType = item.getType();
        // Types 0, 1 and 4 are labels and report disabled; all other types can be selected.
        switch (rowType) {
            case 0:
            case 1: // Header
            case 4: // HD Camera
                return false;

            default:
                return true;
        }
    }

    /**
     * Sorts by type, ascending. Within one type, types 1, 2 and 4 compare equal, so they keep
     * their order; other types compare by listSoftkey and then by number, both ascending.
     */
    public static class RowComparator implements Serializable, Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            // The casts are unchecked, so only CameraItem objects may be compared.
            final CameraItem item0 = (CameraItem) arg0;
            final CameraItem item1 = (CameraItem) arg1;

            return compareItems(item0, item1);
        }

        public int compareItems(CameraItem item0, CameraItem item1) {
            if (item0.getType() == item1.getType()) {
                // Row type が同じ
                if (item0.getType() == 4 || item0.getType() == 1) {
                    // "HD カメラ"またはヘッダ
                    return 0;

                } else if (item0.getType() == 2) {
                    // アイテム順は入力順と同じ
                    return 0;
                }
                // list softkeyを優先で比較

                if (item0.getListSoftkey() != item1.getListSoftkey()) {
                    // For example, softkeys 2 and 1 give 1, so the row with softkey 1 sorts first.
                    return (item0.getListSoftkey() > item1.getListSoftkey()) ? 1 : -1;
                }

                // 以下キーが一緒だったのでカメラナンバーで比較
                if (item0.getNumber() == item1.getNumber()) {
                    return 0;
                } else {
                    // For example, two rows with the same type and softkey and numbers 7 and 3
                    // give 1, so number 3 comes first.
                    return item0.getNumber() > item1.getNumber() ? 1 : -1;
                }

            } else {
                // Row type が違う
                // Row type の値が大きいほうが大とする
                return item0.getType() > item1.getType() ? 1 : -1;
            }
        }

    }

}
