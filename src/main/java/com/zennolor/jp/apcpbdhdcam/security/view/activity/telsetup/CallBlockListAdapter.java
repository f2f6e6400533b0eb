/*
 * Shows a read-only list of call-block entries, one row per SettingItem, with the item's text as
 * the row label. A row handed back by the list is reused instead of being inflated again. The
 * background follows the item's visible and locked flags through getItemBackground.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;

import java.util.List;

public class CallBlockListAdapter extends BaseAdapter {
    private Context context;
    private List<SettingItem> items;

    public CallBlockListAdapter(Context context, List<SettingItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Visible and locked gives the blue colour, visible and unlocked the list_item drawable, and
     * hidden the back_color colour. The position must be in range, because a null item is not
     * checked here.
     */
    public int getItemBackground(int position) {
        SettingItem item = (SettingItem)this.getItem(position);
        if(item.isVisible()) {
            if(item.isLocked()) {
                return R.color.blue;
            } else {
                return R.drawable.list_item;
            }
        }
        return R.color.back_color;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null, which makes getView return the row unchanged.
        if(position > items.size() - 1) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myview = convertView;
        if(myview == null) {
            LayoutInflater inflater =
                (LayoutInflater)this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            myview = inflater.inflate(R.layout.row_telephone_call_block_list, null);
        }

        SettingItem item = (SettingItem)this.getItem(position);
        if(item == null) return myview;
        myview.setBackgroundResource(getItemBackground(position));
        LinearLayout listView = (LinearLayout) myview.findViewById(R.id.row_telephone_call_block_list_view);

        TextView textView = (TextView) myview.findViewById(R.id.row_telephone_call_block_no);
        textView.setText(item.getText());

        listView.setVisibility(View.VISIBLE);
        return myview;
    }
}
