/*
 * ListView adapter that shows each WirelessApData as a numbered, checkable row. It keeps the
 * caller's apList and checkedList by reference, so the owner can change their contents and then
 * call notifyDataSetChanged. checkedList needs an entry for every index of apList.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;

import java.util.List;

/**
 * The class is adapter that for showing List of WirelessApData
 *
 */
public class WirelessApAdapter extends BaseAdapter {

    /**
     * Stores the row's text view in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        CheckedTextView textView;
    }

    private Context context;
    private List<WirelessApData> apList;
    private List<Boolean> checkedList;

    public WirelessApAdapter(final Context context, final List<WirelessApData> apList,
                      final List<Boolean> checkedList) {
        this.context = context;
        this.apList = apList;
        this.checkedList = checkedList;
    }

    public WirelessApData getWirelessAp(final int position) {
        WirelessApData lineData;
        // Without a list, null is returned for any position.
        if (apList == null) {
            lineData = null;
        } else {
            lineData = apList.get(position);
        }
        return lineData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return (apList != null ? apList.size() : 0);
    }

    @Override
    public Object getItem(final int position) {
        return getWirelessAp(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is also the id, so an id refers to a different entry after the list
        // changes.
        return position;
    }

    /**
     * To list items to display
     *
     * @param position position of item
     * @param convertView A previously displayed view
     * @param parent The parent that this view will eventually be attached to
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings({"PMD.AvoidInstantiatingObjectsInLoops", "PMD.NonThreadSafeSingleton"})
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder stored as the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.hdcameras_row_wireless_access_point_node_2, null);
            holder = new ViewHolder();
            holder.textView = (CheckedTextView) convertView.findViewById(R.id.text_wireless_access_point_node);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WirelessApData entity = apList.get(position);
        if (entity != null) {
            // Rows are numbered from 1: position 0 with SSID Home shows as "1:Home".
            String content = String.format("%1$s:%2$s", String.valueOf((position + 1)), entity.getSsid());
            holder.textView.setText(content);
            // The check mark comes from checkedList at the same position.
            holder.textView.setChecked(checkedList.get(position));
        }
        return convertView;
    }

}
