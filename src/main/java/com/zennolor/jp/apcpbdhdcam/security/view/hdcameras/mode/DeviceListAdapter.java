/*
 * Backs a list of devices, each row showing a name and a toggle. Taps are reported to an
 * OnDeviceToggleListener, and the Device itself is left unchanged. The caller supplies the list
 * and the listener, which must be set before any row is clicked, and refreshes rows through
 * updateItems. A row's toggle is disabled when its device is not already selected and its number
 * differs from the own number that ModelInterface reports for the base in use.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Receives the row position and the checked state computed in getView's click handler.
     */
    public interface OnDeviceToggleListener {
        void onToggle(int position, boolean isChecked);
    }

    private Context context;

    private List<Device> items;

    private OnDeviceToggleListener listener;


    public DeviceListAdapter(Context context, List<Device> items) {
        this.context = context;
        this.items = items;
    }

    public Device getItemAt(int position) {
        return items.get(position);
    }

    public void setListener(OnDeviceToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the new entries into the existing list instead of swapping the reference, so holders
     * of that list see the change. If either list is null the copy is skipped, but the rows are
     * still redrawn.
     */
    public void updateItems(List<Device> items) {
        if (this.items != null && items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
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
        // Positions double as ids, so an item's id changes if updateItems reorders the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no state from an
        // earlier row carries over, including the disabled flag set below.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.hdcameras_row_geofence_select_mobile_device_item_2, parent, false);
        final TextView deviceName = view.findViewById(R.id.txt_device_name);
        final ToggleButton deviceSelect = view.findViewById(R.id.btn_select_device);

        deviceSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ToggleButton flips its checked state before the click listener runs, so the
                // negation passes the state the row had before the tap.
                listener.onToggle(position, !deviceSelect.isChecked());
            }
        });

        deviceName.setText(items.get(position).getName());
        deviceSelect.setChecked(items.get(position).isSelected());

        // Example: if the own number for the base in use is 3, an unselected row for device 5 is
        // disabled. Device 3, or any device that is already selected, stays tappable.
        if ((ModelInterface.getInstance().getOwnNumberInBase(CameraSettings.getInstance().getInUseBaseNo()) != items.get(position).getNumber()) && !items.get(position).isSelected()) {
            deviceSelect.setEnabled(false);
        }

        return view;
    }

    /**
     * Row model holding a display name, a number compared with the own number in getView, and a
     * selected flag that only setSelected changes after construction.
     */
    public static class Device {
        private String name;
        private boolean selected;
        private int number;

        public Device() {
        }

        public Device(String name, int number, boolean selected) {
            this.name = name;
            this.selected = selected;
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public int getNumber() {
            return number;
        }
    }
}
