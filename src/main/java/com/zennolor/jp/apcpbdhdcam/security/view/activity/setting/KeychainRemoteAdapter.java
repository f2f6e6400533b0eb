/*
 * Lists devices for single selection. Each row shows a device name, its area name and a radio
 * button, checked when the device number equals the selected id. setSelectedId stores the id and
 * calls notifyDataSetChanged, so visible rows rebind and the check moves. Rows are recycled
 * through a RemoteRowHolder kept in the view tag. Padding read once in the constructor is
 * reapplied on every bind because it depends on the device's area.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo2;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;

import java.util.List;

public class KeychainRemoteAdapter extends BaseAdapter {
    private List<DeviceInfo2> devices = null;
    /**
     * Compared against DeviceInfo2.getDeviceNo(). It stays 0 until setSelectedId is called.
     */
    private int selectedId;
    private LayoutInflater inflater;
    /**
     * Padding of layout_row as defined in the row layout, captured so that rows can be reset to it
     * or doubled from it.
     */
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;
    private DeviceRepository deviceRegistry = DeviceRepository.getInstance();

    public KeychainRemoteAdapter(Context context, List<DeviceInfo2> dataList){
        devices = dataList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated only to read the layout's padding; this view is never returned to the list.
        View view = inflater.inflate(R.layout.row_keychain_remote_smart_button_plug, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout_row);
        paddingLeft = layout.getPaddingLeft();
        paddingRight = layout.getPaddingRight();
        paddingTop = layout.getPaddingTop();
        paddingBottom = layout.getPaddingBottom();
    }

    /**
     * Returns null for any position at or past the end, such as position 3 when there are three
     * devices. Negative positions go straight to List.get.
     */
    public DeviceInfo2 getDevice(int position){
        if(position > getCount()-1){
            return null;
        }
        return devices.get(position);
    }

    public void setSelectedId(int id){
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so that a recycled row skips the findViewById
     * calls.
     */
    public static class RemoteRowHolder {
        TextView nameView, locationView;
        RadioButton radioButton;
        LinearLayout rowLayout;

        public RemoteRowHolder(){
            nameView = null;
            locationView = null;
            radioButton = null;
            rowLayout = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemoteRowHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_keychain_remote_smart_button_plug, null);
            holder = new RemoteRowHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.row_node_name);
            holder.locationView = (TextView)convertView.findViewById(R.id.row_node_location);
            holder.radioButton = (RadioButton)convertView.findViewById(R.id.radio_btn);
            holder.rowLayout = (LinearLayout)convertView.findViewById(R.id.layout_row);
            convertView.setTag(holder);
        } else {
            holder = (RemoteRowHolder)convertView.getTag();
        }

        // getDevice returns null only past the end of the list; in that case the row is returned
        // without being rebound.
        DeviceInfo2 deviceInfo = getDevice(position);
        if(deviceInfo == null){
            return convertView;
        }

        // Both branches set the state because a recycled row may still be checked from the device
        // it showed before.
        if(selectedId == deviceInfo.getDeviceNo()){
            holder.radioButton.setChecked(true);
        }else{
            holder.radioButton.setChecked(false);
        }
        holder.nameView.setText(deviceInfo.getDeviceName());
        // Area number 31 shows no location line; the row gets doubled vertical padding instead
        if(deviceInfo.getDeviceAreaNo() == 31){
            holder.locationView.setVisibility(View.GONE);
            // With a top padding of 8, the row gets 16 at both top and bottom, while left and
            // right stay as read in the constructor.
            holder.rowLayout.setPadding(paddingLeft, 2 * paddingTop, paddingRight, 2 * paddingBottom);
        }else{
            holder.locationView.setVisibility(View.VISIBLE);
            // The location text is the area name from DeviceRepository followed by " :".
            String areaName = deviceRegistry.getAreaName(deviceInfo.getDeviceAreaNo()) + " :";
            holder.locationView.setText(areaName);
            // Padding is reset here so that a recycled row never keeps the doubled padding from an
            // area-31 device.
            holder.rowLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        return convertView;
    }
}
