/*
 * Builds the rows of a second-level telephone menu, with the layout chosen by the value of
 * settings.getGeofenceState(). In the phone-number-settings menu, each row shows a title and a
 * tappable detail box that records the row's position and selects the telephone edit tab. In the
 * tel-line menu, each row is a plain, selectable title. getView also appends a selectable flag per
 * bound row to a list that isEnabled reads by index.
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
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class TelephoneMenuSecondAdapter extends BaseAdapter {
    private Context context;
    private List<SettingItem> items;
    /**
     * One flag per bound row, appended in binding order: false for phone-number rows and true for
     * tel-line rows. No flag is added when the mode matches neither menu.
     */
    private List<Boolean> enabled = new ArrayList<Boolean>();
    protected CameraSettings settings = CameraSettings.getInstance();

    public TelephoneMenuSecondAdapter(Context context, List<SettingItem> items) {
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
        return enabled.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View myview = convertView;
        if(myview == null) {
            LayoutInflater inflater =
                (LayoutInflater)this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            myview = inflater.inflate(R.layout.row_telephone_menu_second, null);
        }

        SettingItem item = (SettingItem)this.getItem(position);
        if(item == null) return myview;
        LinearLayout aohView = (LinearLayout) myview.findViewById(R.id.row_telephone_menu_aoh_view);
        LinearLayout telNumberSettingView = (LinearLayout) myview.findViewById(R.id.row_telephone_menu_phone_number_setting_view);

        TextView textView1;

        // Any other mode leaves the row as inflated or recycled and adds no flag.
        switch(settings.getGeofenceState()) {
            case R.string.telephone_menu_phone_number_settings:
                textView1 = (TextView) myview.findViewById(R.id.row_telephone_menu_phone_number_setting_title);
                TextView textBox = (TextView) myview.findViewById(R.id.row_telephone_menu_phone_number_setting_textbox);
                textView1.setText(item.getText());
                textBox.setText(item.getDetail());
                textBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row index is stored in CameraSettings first, and then the
                        // START_TELEPHONE_EDIT tab is selected.
                        settings.setSelectedNumber(position);
                        ViewManager.getInstance().selectTab(UiEvent.START_TELEPHONE_EDIT);
                    }
                });
                // Phone-number rows are not selectable as list rows; only their detail box reacts
                // to taps.
                enabled.add(false);
                telNumberSettingView.setVisibility(View.VISIBLE);
                break;
            case R.string.telephone_menu_set_tel_line:
                textView1 = (TextView) myview.findViewById(R.id.row_telephone_menu_aoh_title);
                textView1.setText(item.getText());
                enabled.add(true);
                aohView.setVisibility(View.VISIBLE);
                break;
        }
        return myview;
    }
}
