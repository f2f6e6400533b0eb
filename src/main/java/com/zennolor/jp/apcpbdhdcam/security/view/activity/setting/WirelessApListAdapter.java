/*
 * Backs a list view of wireless access points held in a caller-supplied list, where the selected
 * entry is whichever item has its selectable flag set. selectPosition clears every item's flag and
 * then sets one, so at most one item stays selected after it runs. getView inflates or reuses a
 * row, picks its background from availability and selection, and shows a numbered SSID. The query
 * methods all treat a null list as empty and return null or -1 instead of throwing.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;

import java.util.List;

public class WirelessApListAdapter extends BaseAdapter {
    private List<WirelessApData> apList;
    private Context context;

    public WirelessApListAdapter(Context context, List<WirelessApData> apList) {
        this.context = context;
        this.apList = apList;
    }

    /**
     * Returns the first item whose selectable flag is set, or null when the list is null or
     * nothing is selected.
     */
    public WirelessApData getSelectedAp() {
        if (apList == null) {
            return null;
        }
        for (WirelessApData ap : apList) {
            if (ap.isSelectable()) {
                return ap;
            }
        }
        return null;
    }

    public WirelessApData getApAt(int position) {
        if (apList == null || position < 0 || apList.size() <= position) {
            return null;
        }
        return apList.get(position);
    }

    /**
     * Same search as getSelectedAp, but returns the index; -1 means a null list or no selection.
     */
    public int getSelectedPosition() {
        if (apList == null) {
            return -1;
        }
        int count = apList.size();
        for (int i = 0; i < count; i++) {
            if (apList.get(i).isSelectable()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Out-of-range or unavailable items get back_color, available and selected items get the
     * selected colour, and other available items get the list_item drawable.
     */
    public int getItemBackground(int position) {
        WirelessApData ap = getApAt(position);
        if (ap != null && ap.isAvailable()) {
            if (ap.isSelectable()) {
                return R.color.hmdect_list_selected;
            } else {
                return R.drawable.list_item;
            }
        }
        return R.color.back_color;
    }

    public void selectPosition(int position) {
        WirelessApData ap = getApAt(position);
        // Tapping an unavailable item changes nothing, so the earlier selection stays.
        if (ap != null && !ap.isAvailable()) {
            return;
        }
        if (apList == null) {
            return;
        }
        // An out-of-range position still reaches this loop with ap null, so every selection is
        // cleared and none is set.
        for (WirelessApData aplData : apList) {
            aplData.setSelectable(false);
        }
        if (ap != null) {
            ap.setSelectable(true);
        }
    }

    @Override
    public int getCount() {
        if (apList != null) {
            return apList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getApAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row is reused as is and only its text and background are overwritten below.
        if (convertView == null) {
            view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_wireless_ap, null);
        } else {
            view = convertView;
        }
        WirelessApData ap = getApAt(position);
        // For a position outside the list, the row is returned without being bound.
        if (ap == null) {
            return view;
        }
        view.setBackgroundResource(getItemBackground(position));
        TextView nameView = (TextView) view. findViewById(R.id.row_wireless_ap_name);
        TextView baseNumView = (TextView) view. findViewById(R.id.row_wireless_ap_base_num);
        String ssid = ap.getSsid();
        // SSIDs are unquoted only on API 16 and later; the length check keeps a bare two-character
        // quote pair unchanged.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            // Strip the surrounding quotes from the SSID
            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }

        // The display number cycles from 1 to 10, so id 12 gives ((12-1)%10)+1 = 2 and shows "2:
        // name". The integer sum is computed before the string concatenation because evaluation
        // runs left to right.
        nameView. setText( ((ap.getId()-1) % 10 )+1 + ": " + ssid );
        baseNumView. setText( Integer.toString( ap.getBaseNumber() ));
        baseNumView. setVisibility(View.GONE);


        return view;
    }
}
