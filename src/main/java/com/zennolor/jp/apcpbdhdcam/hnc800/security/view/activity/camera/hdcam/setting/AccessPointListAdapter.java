/*
 * Lists access points as display-only rows, each showing a device name and up to ten SSID lines.
 * getView inflates a row once and caches its text views in a ViewHolder kept as the row's tag.
 * When a row is reused, getView only rebinds the name and SSIDs from itemAt. The item list may
 * stay null until setItems supplies one; until then getCount reports zero rows.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.ArrayList;
import java.util.List;

public class AccessPointListAdapter extends BaseAdapter {

    private Context                 context;
    private LayoutInflater          inflater;
    /**
     * Held by reference and never copied, so later changes to the caller's list show up on the
     * next getView.
     */
    private List<AccessPointItem>   items;

    public AccessPointListAdapter(Context context) {
        this(context, null);
    }

    public AccessPointListAdapter(Context context, List<AccessPointItem> items) {
        this.context = context;
        this.items = items;
        // The inflater is looked up once from the context's system services, so the context passed
        // in must not be null.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies SSID i into cached view i and makes it visible; for three SSIDs, ssidText1 to
     * ssidText3 are filled. getSsids must not be null, and more than ten entries overrun the
     * ten-element view list with an IndexOutOfBoundsException.
     */
    private void bindSsids(ViewHolder holder, AccessPointItem item) {
        List<TextView>  views = holder.ssidViews;
        List<String>    ssids = item.getSsids();
        TextView        ssidText;

        for (int i=0;i<ssids.size();i++) {
            ssidText = views.get(i);
            ssidText.setText(ssids.get(i));
            ssidText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null only while no list is set; otherwise List.get throws for a position outside the
     * list.
     */
    public AccessPointItem itemAt(int position) {
        if (items != null) return items.get(position);
        return null;
    }

    /**
     * notifyDataSetChanged makes attached views re-query getCount and getView for the new list.
     */
    public void setItems(List<AccessPointItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false, this makes every row unclickable and
        // unselectable.
        return false;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        AccessPointItem item = itemAt(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hdn105_row_hdcam_accesspoint_info, null);
            holder = new ViewHolder();
            holder.position = position;
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.ssidText1 = (TextView) convertView.findViewById(R.id.ssid_text1);
            holder.ssidText2 = (TextView) convertView.findViewById(R.id.ssid_text2);
            holder.ssidText3 = (TextView) convertView.findViewById(R.id.ssid_text3);
            holder.ssidText4 = (TextView) convertView.findViewById(R.id.ssid_text4);
            holder.ssidText5 = (TextView) convertView.findViewById(R.id.ssid_text5);
            holder.ssidText6 = (TextView) convertView.findViewById(R.id.ssid_text6);
            holder.ssidText7 = (TextView) convertView.findViewById(R.id.ssid_text7);
            holder.ssidText8 = (TextView) convertView.findViewById(R.id.ssid_text8);
            holder.ssidText9 = (TextView) convertView.findViewById(R.id.ssid_text9);
            holder.ssidText10 = (TextView) convertView.findViewById(R.id.ssid_text10);

            // Order matters: bindSsids pairs index i of this list with index i of the item's SSID
            // list.
            holder.ssidViews = new ArrayList<TextView>(10);
            holder.ssidViews.add(holder.ssidText1);
            holder.ssidViews.add(holder.ssidText2);
            holder.ssidViews.add(holder.ssidText3);
            holder.ssidViews.add(holder.ssidText4);
            holder.ssidViews.add(holder.ssidText5);
            holder.ssidViews.add(holder.ssidText6);
            holder.ssidViews.add(holder.ssidText7);
            holder.ssidViews.add(holder.ssidText8);
            holder.ssidViews.add(holder.ssidText9);
            holder.ssidViews.add(holder.ssidText10);

            // Storing the holder on the view lets a recycled convertView skip every findViewById
            // lookup.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This happens only when no list is set; the row is returned without binding.
        if (item == null) {
            return convertView;
        }

        // Reset because a recycled holder still carries the position of the row it last showed.
        holder.position = position;
        holder.deviceName.setText(item.getName());
        bindSsids(holder, item);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public static class ViewHolder {
        public int position;

        public TextView deviceName;

        public TextView ssidText1;
        public TextView ssidText2;
        public TextView ssidText3;
        public TextView ssidText4;
        public TextView ssidText5;
        public TextView ssidText6;
        public TextView ssidText7;
        public TextView ssidText8;
        public TextView ssidText9;
        public TextView ssidText10;

        public List<TextView> ssidViews;
    }

    /**
     * Plain data holder whose ssids field starts null and must be set before the item is bound.
     */
    public static class AccessPointItem {
        private String name;
        private List<String> ssids;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSsids(List<String> ssids) {
            this.ssids = ssids;
        }

        public List<String> getSsids() {
            return ssids;
        }
    }
}
