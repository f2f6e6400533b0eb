/*
 * Turns a list of ExtDeviceInfoEntry records into camera items through
 * CameraListAdapter.createItem and shows each item's name in a one-line row. The item list is
 * built once in the constructor. sortItems reorders that list in place with CameraItemComparator
 * and refreshes the view. Item ids are plain positions, so they follow the current order rather
 * than a device.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraListAdapter.HdcamCameraItem;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraListAdapter.CameraItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Items adapter for the deregistration select list.
 *
 */
public class HdcamDeregistrationAdapter extends BaseAdapter {

    private List<HdcamCameraItem> items;
    private LayoutInflater inflater;

    /**
     * The inflater is taken from the context's LAYOUT_INFLATER_SERVICE; buildItems assigns the
     * items field itself as well as returning it.
     */
    public HdcamDeregistrationAdapter(Context context, List<ExtDeviceInfoEntry> baseStationRecordList) {
        this.items = buildItems(baseStationRecordList);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public HdcamCameraItem getItemAt(int index) {
        return items.get(index);
    }

    /**
     * Replaces the items field with a new list and returns it, but does not call
     * notifyDataSetChanged. A caller that rebuilds after construction must refresh the list
     * itself.
     */
    public List<HdcamCameraItem> buildItems(List<ExtDeviceInfoEntry> baseStationRecordList) {
        this.items = new ArrayList<>();

        for (ExtDeviceInfoEntry baseStationRecord :
                baseStationRecordList) {

            HdcamCameraItem item = CameraListAdapter.createItem(baseStationRecord, false, true);

            this.items.add(item);
        }

        return this.items;
    }

    public void sortItems() {
        // Sorts in place and then notifies, so the visible rows are redrawn in the new order.
        Collections.sort(items, new CameraItemComparator());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same camera gets a different id after sortItems moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (null == view) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it; the list adds it.
            view = inflater.inflate(R.layout.hnc800_deregistration_select_item, parent, false);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.text_view_deregistration_select_item);
            view.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) view.getTag();
        HdcamCameraItem item = items.get(position);

        String cameraName = item.getName();

        holder.nameText.setText(cameraName);

        return view;
    }


    public static class ViewHolder {

        public TextView nameText;

    }
}
