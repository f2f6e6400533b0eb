/*
 * Shows one row per SettingItem with the item's text as its title, and answers isEnabled from a
 * list of flags that getView fills. Each getView call that binds an item appends true to that
 * list. The entries therefore follow the order in which rows were bound, not their positions.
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
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class TelephoneAohAdapter extends BaseAdapter{
    private Context context;
    private List<SettingItem> items;
    /**
     * Flags read by isEnabled. The list grows by one on every getView call that binds an item and
     * is never cleared.
     */
    private List<Boolean> enabled = new ArrayList<Boolean>();
    protected CameraSettings settings = CameraSettings.getInstance();

    public TelephoneAohAdapter(Context context, List<SettingItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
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
    public boolean isEnabled(int position) {
        // Reads the flag at this index of enabled. The list must already hold at least position +
        // 1 entries, which is the case only after that many rows have been bound.
        return enabled.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myview = convertView;
        if(myview == null) {
            LayoutInflater inflater =
                (LayoutInflater)this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            myview = inflater.inflate(R.layout.row_telephone_aoh_setting, null);
        }
        SettingItem item = (SettingItem)this.getItem(position);
        if(item == null) return myview;
        LinearLayout aohView = (LinearLayout) myview.findViewById(R.id.row_telephone_menu_aoh_view);

        TextView textView1 = (TextView) myview.findViewById(R.id.row_telephone_menu_aoh_title);
        textView1.setText(item.getText());
        enabled.add(true);
        aohView.setVisibility(View.VISIBLE);

        return myview;
    }

}
