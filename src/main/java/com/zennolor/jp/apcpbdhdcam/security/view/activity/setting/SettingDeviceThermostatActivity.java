/*
 * Shows a two-row thermostat menu and routes each row tap to a tab change through appController.
 * onCreate fills menuItems with localized labels and binds them through the inner adapter, which
 * draws each label in the first line of a recycled two-line row. The back key is consumed here and
 * turned into a BACK navigation event.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class SettingDeviceThermostatActivity extends SettingActivity implements AdapterView.OnItemClickListener {

    /**
     * Fixed at two entries; slots are filled in onCreate and the array is shared by reference with
     * the adapter.
     */
    private String[] menuItems = new String[]{null, null};
    private ListView thermostatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSetupTitle();
        setActionBarTitle(R.string.thermostat);

        setContentView(R.layout.setting_thermostat);

        this.thermostatList = (ListView) findViewById(R.id.thermostat_list);
        this.thermostatList.setOnItemClickListener(this);

        Context appContext = ModelInterface.getInstance().getAppContext();
        this.menuItems[0] = appContext.getString(R.string.thermostat_my_account);
        this.menuItems[1] = appContext.getString(R.string.thermostat_location);

        ThermostatListAdapter adapter = new ThermostatListAdapter(this, this.menuItems);
        this.thermostatList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CameraLogger.logTrace("[WebAPI] onItemClick position="+position+" id="+id);
        // Row 0 opens the account screen, and any other row opens locations after the notify flag
        // is cleared.
        if (position == 0) {
            appController.selectTab(UiEvent.START_THERMOSTAT_ACCOUNT);
        } else {
            appController.setNotifyFlag(false);
            appController.selectTab(UiEvent.START_THERMOSTAT_LOCATIONS);
        }
    }

    /**
     * Read-only adapter over a label array; each item id is just its position.
     */
    private class ThermostatListAdapter extends BaseAdapter {

        private Context context;
        private String[] labels;

        ThermostatListAdapter(Context context, String[] labels) {
            this.context = context;
            this.labels = labels;
        }

        public String getLabel(int position) {
            return this.labels[position];
        }

        @Override
        public int getCount() {
            return this.labels.length;
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so visibility and text are reset on every call to avoid showing a
            // previous row's content.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_2line_setting, null);
            }
            LinearLayout line1Layout = (LinearLayout) row.findViewById(R.id.line1_layout);
            LinearLayout line2Layout = (LinearLayout) row.findViewById(R.id.line2_layout);
            TextView line1TextView = (TextView) row.findViewById(R.id.line1_text);
            line1Layout.setVisibility(View.VISIBLE);
            line2Layout.setVisibility(View.GONE);
            line1TextView.setText("");

            String label = getLabel(position);
            // A null label leaves the row blank rather than failing in setText.
            if (label != null) {
                // Multi-line is allowed so long localized labels wrap instead of being cut.
                line1TextView.setSingleLine(false);
                line1TextView.setText(label);
            }

            return row;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key and hands navigation to appController instead of the default
        // activity finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.switchViewItem(UiEvent.BACK);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


}
