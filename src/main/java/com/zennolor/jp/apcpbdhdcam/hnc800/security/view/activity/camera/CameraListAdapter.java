/*
 * Turns a list of HdcamCameraItem values into list rows, choosing the layout and the filled views
 * by each item's type. getView reuses a recycled row only when the CameraRowHolder in its tag was
 * built for the same type; otherwise it inflates a new one. Types 1 and 4 are label rows, which
 * isEnabled disables together with type 0. Types 2, 3 and 5 are camera rows that differ in status
 * text, thumbnail and badge. createItem builds type-5 items from an ExtDeviceInfoEntry, and
 * CameraItemComparator orders items by type, then listSoftkey, then number.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.Comparator;
import java.util.List;

public class CameraListAdapter extends BaseAdapter {
  /**
   * Holds one row's data; every field is set only in the constructor and read only through
   * getters, and type picks the row layout in getView.
   */
  public static class HdcamCameraItem {
    /**
     * HD camera data
     */
    private int type;
    private int number;
    private int icon;
    private String name;
    private int thumbnail;
    private boolean badge;
    private String ipAddress;
    private String macAddress;
    private int listSoftkey;
    private int deviceStatus;
    private boolean dbRegistered;
    private int baseDeviceNumber;

    public HdcamCameraItem(int type, int number, int icon, String name, int deviceStatus,
                           int thumbnail, boolean badge, String ipAddress, String macAddress,
                           int listSoftkey, boolean dbRegistered, int baseDeviceNumber) {
      this.type = type;
      this.number = number;
      this.icon = icon;
      this.name = name;
      this.deviceStatus = deviceStatus;
      this.thumbnail = thumbnail;
      this.badge = badge;
      this.ipAddress = ipAddress;
      this.macAddress = macAddress;
      this.listSoftkey = listSoftkey;
      this.dbRegistered = dbRegistered;
      this.baseDeviceNumber = baseDeviceNumber;
    }

    public int getType() {
      return this.type;
    }

    public int getNumber() {
      return this.number;
    }

    public int getIcon() {
      return this.icon;
    }

    public String getName() {
      return this.name;
    }

    public int getThumbnail() {
      return this.thumbnail;
    }

    public boolean getBadge() {
      return this.badge;
    }

    public String getIpAddress() {
      return this.ipAddress;
    }

    public String getMacAddress() {
      return this.macAddress;
    }

    public int getListSoftkey() {
      return this.listSoftkey;
    }

    public int getDeviceStatus() {
      return this.deviceStatus;
    }

    public boolean isDbRegistered() {
      return this.dbRegistered;
    }

    public int getBaseDeviceNumber() {
      return this.baseDeviceNumber;
    }

    @Override
    public String toString() {
      // Type-5 rows write this text to the trace log each time they are bound.
      return "## HD camera data " + "[Type = " + this.type + "]" + "[Number = " + this.number + "]" +
              "[Icon = " + this.icon + "]" + "[Name = " + this.name + "]" +
              "[DeviceStatus = " + this.deviceStatus + "]" + "[Thumbnail = " + this.thumbnail + "]" +
              "[Badge = " + this.badge + "]" + "[IpAddress = " + this.ipAddress + "]" +
              "[MacAddress = " + this.macAddress + "]" + "[ListSoftkey = " + this.listSoftkey + "]" +
              "[IsDBRegistFlg = " + this.dbRegistered + "]" +
              "[BaseDeviceNumber = " + this.baseDeviceNumber + "]\n";
    }
  }

  private static Comparator<HdcamCameraItem> itemComparator = new CameraItemComparator();

  /**
   * holder of each row
   */
  private static class CameraRowHolder {
    /**
     * Records the type the row was built for, so needsNewView can reject a recycled row of another
     * type; holder fields a type does not use stay null.
     */
    int rowType;
    ImageView icon;
    TextView name;
    TextView statusText;
    ImageView thumbnail;
    ImageView badge;
  }

  /**
   * Compare objects in list
   */
  public static class CameraItemComparator implements java.util.Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
      // The casts throw ClassCastException if the list contains anything other than
      // HdcamCameraItem.
      return compareItems((HdcamCameraItem)arg0, (HdcamCameraItem)arg1);
    }

    /**
     * Example: type 3 against type 5 gives -1, so type 3 sorts first; two type-5 items with
     * listSoftkey 2 and 1 give 1; with equal listSoftkey, numbers 7 and 9 give -1.
     */
    public int compareItems(HdcamCameraItem o1, HdcamCameraItem o2) {
      int returnValue = 0;
      if (o1.getType() == o2.getType()) {
        // Items of type 1, 2 or 4 always tie with items of the same type, so their relative order
        // depends only on the sort used.
        if (o1.getType() == 4 || o1.getType() == 1) {
          returnValue = 0;
        } else if (o1.getType() == 2) {
          returnValue = 0;
        } else {
          if (o1.getListSoftkey() != o2.getListSoftkey()) {
            if (o1.getListSoftkey() > o2.getListSoftkey()) {
              return 1;
            } else {
              return -1;
            }
          } else {
            if (o1.getNumber() == o2.getNumber()) {
              returnValue = 0;
            } else if (o1.getNumber() > o2.getNumber()) {
              return 1;
            } else {
              return -1;
            }
          }
        }
      } else {
        // A type difference decides the order before listSoftkey or number is looked at.
        if (o1.getType() > o2.getType()) {
          return 1;
        } else {
          return -1;
        }
      }
      return returnValue;
    }
  }

  /**
   * get device icon of HD camera
   */
  public static int getDeviceIconRes(ExtDeviceInfoEntry item) {
    // Null or device kind other than 1 gives the gray icon; otherwise base number -1 gives blue-gray
    // and any other base number the normal icon.
    if (item == null || item.deviceKind != 1) { return R.drawable.sal_hdcam_gray; }
    int icon = R.drawable.hdcam_sal_hdcam;
    if (item.baseNumber == -1) {
      icon = R.drawable.hdcam_sal_hdcam_bluegray;
    }
    return icon;
  }

  /**
   * Reads item's fields directly, so item must be non-null here even though getDeviceIconRes
   * accepts null. The type is always 5 and the device status always 0. isDisableCamera becomes the
   * badge flag, and the default thumbnail resource is the fallback when no stored thumbnail is
   * found.
   */
  public static HdcamCameraItem createItem(ExtDeviceInfoEntry item, boolean isDisableCamera, boolean dbRegistFlg) {
    HdcamCameraItem hdcamCameraItem = new HdcamCameraItem(5,
            item.number,
            CameraListAdapter.getDeviceIconRes(item),
            item.deviceName,
            0,
            R.drawable.hdcam_thumbnail, isDisableCamera, item.ipAddress, item.macAddress,
            item.listSoftkey, dbRegistFlg, item.baseNumber);
    return hdcamCameraItem;
  }

  private Context context;
  private List<HdcamCameraItem> items;

  /**
   * Returns true for a null row, an untagged row, or one built for another type; for example, a
   * recycled type-1 label row offered for a type-5 item is replaced.
   */
  private boolean needsNewView(View row, int rowType) {
    if (row == null) { return true; }
    CameraRowHolder holder = (CameraRowHolder) row.getTag();
    if (holder == null) { return true; }
    return (holder.rowType != rowType);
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
      // The row id is the camera number, not the position.
      return (long) items.get(position).getNumber();
  }

  @Override
  public int getItemViewType(int position) {
    // The view type is the item type itself.
    return items.get(position).getType();
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    HdcamCameraItem data = items.get(position);
    int rowType = data.getType();
    CameraRowHolder holder;
    switch (rowType) {
      // Label rows fill only the name text.
      case 1: 
      case 4: {
        if (needsNewView(view, rowType)) {
          holder = new CameraRowHolder();
          view = View.inflate(context, R.layout.hnc800_row_camera_label, null);
          holder.name = (TextView) view.findViewById(R.id.row_category_mode);
          holder.rowType = rowType;
          view.setTag(holder);
        } else {
          holder = (CameraRowHolder) view.getTag();
        }
        holder.name.setText(data.getName());
      }
      break;
      // Type-2 rows hide the status text and keep the thumbnail invisible, which still reserves
      // its space; this holder has no badge.
      case 2: {
        if (needsNewView(view, rowType)) {
          holder = new CameraRowHolder();
          view = View.inflate(context, R.layout.hnc800_row_camera_item, null);
          holder.name = (TextView) view.findViewById(R.id.camera_item_name);
          holder.statusText =  (TextView) view.findViewById(R.id.camera_status_under_text);
          holder.icon = (ImageView) view.findViewById(R.id.camera_item_icon);
          holder.thumbnail = (ImageView) view.findViewById(R.id.camera_item_thumbnail);
          holder.rowType = rowType;
          view.setTag(holder);
        } else {
          holder = (CameraRowHolder) view.getTag();
        }
        holder.icon.setImageResource(data.getIcon());
        holder.name.setText(data.getName());
        holder.statusText.setVisibility(View.GONE);
        holder.thumbnail.setVisibility(View.INVISIBLE);
      }
      break;
      // Type-3 rows show the bracketed out-of-range text and make the row focusable only when the
      // device status is 0.
      case 3: {
        if (needsNewView(view, rowType)) {
          holder = new CameraRowHolder();
          view = View.inflate(context, R.layout.hnc800_row_camera_item, null);
          holder.icon = (ImageView) view.findViewById(R.id.camera_item_icon);
          holder.name = (TextView) view.findViewById(R.id.camera_item_name);
          holder.statusText =  (TextView) view.findViewById(R.id.camera_status_under_text);
          holder.thumbnail = (ImageView) view.findViewById(R.id.camera_item_thumbnail);
          holder.badge = (ImageView) view.findViewById(R.id.camera_item_badge);
          holder.rowType = 3;
          view.setTag(holder);
        } else {
          holder = (CameraRowHolder) view.getTag();
        }
        holder.icon.setImageResource(data.getIcon());
        holder.name.setText(data.getName());
        holder.thumbnail.setVisibility(View.INVISIBLE);
        if (data.getDeviceStatus() == 0) {
          view.setFocusable(true);
          String outOfRangeText = context.getResources().getString(R.string.out_of_range);
          holder.statusText.setText("[ " + outOfRangeText + " ]");
          holder.statusText.setVisibility(View.VISIBLE);
        } else {
          view.setFocusable(false);
          // The text is cleared as well as hidden, so a reused row does not keep the previous
          // item's status.
          holder.statusText.setText(null);
          holder.statusText.setVisibility(View.GONE);
        }
      }
      break;
      case 5: {
        if (needsNewView(view, rowType)) {
          holder = new CameraRowHolder();
          view = View.inflate(context, R.layout.hnc800_row_camera_item, null);
          holder.icon = (ImageView) view.findViewById(R.id.camera_item_icon);
          holder.name = (TextView) view.findViewById(R.id.camera_item_name);
          holder.statusText =  (TextView) view.findViewById(R.id.camera_status_under_text);
          holder.thumbnail = (ImageView) view.findViewById(R.id.camera_item_thumbnail);
          holder.badge = (ImageView) view.findViewById(R.id.camera_item_badge);
          holder.rowType = 5;
          view.setTag(holder);
        } else {
          holder = (CameraRowHolder) view.getTag();
        }
        holder.icon.setImageResource(data.getIcon());
        holder.name.setText(data.getName());
        holder.statusText.setVisibility(View.GONE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        // The stored thumbnail is looked up by MAC address; when there is none, the item's
        // thumbnail resource is shown instead.
        Bitmap bitmap = HdCameraManager.getInstance().loadThumbnail(data.getMacAddress());
        if (bitmap != null) {
          holder.thumbnail.setImageBitmap(bitmap);
        } else {
          holder.thumbnail.setImageResource(data.getThumbnail());
        }
        // The badge uses INVISIBLE rather than GONE, so the row's layout width stays the same
        // either way.
        if (data.getBadge()) {
          holder.badge.setVisibility(View.VISIBLE);
        } else {
          holder.badge.setVisibility(View.INVISIBLE);
        }
        CameraLogger.logTrace(data.toString());
      }
      break;
      // An unknown type is only logged, and the view that was passed in is returned unchanged.
      default:
        CameraLogger.logErrorTrace("invalid case: rowType = " + rowType);
        break;
    }
    return view;
  }

  @Override
  public boolean isEnabled(int position) {
    boolean enabled = true;
    HdcamCameraItem item = items.get(position);
    int rowType = item.getType();
    switch (rowType) {
        case 0:
        case 1:
        case 4:
            enabled = false;
            break;
        default:
            break;
    }
    return enabled;
  }
}
