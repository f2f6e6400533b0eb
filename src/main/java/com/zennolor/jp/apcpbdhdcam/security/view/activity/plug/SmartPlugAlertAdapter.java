/*
 * Shows smart plug alert entries in the row_smart_plug_alert layout, reading each entry's settings
 * JSON for the device name, area number and operation date. Every bound row carries the
 * overvoltage icon, and DeviceRepository supplies only the area text and the date formatting.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.plug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioEntry;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPlugAlertAdapter extends BaseAdapter {
    private Context context;
    private List<ScenarioEntry> items;
    protected DeviceRepository settings;

    public SmartPlugAlertAdapter(Context context, List<ScenarioEntry> items) {
        settings = DeviceRepository.getInstance();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null, which getView answers with an unbound row.
        if(position > (items.size()-1)) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater;

        if (v == null) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_smart_plug_alert, null);
        }
        final ScenarioEntry data = (ScenarioEntry) getItem(pos);
        if(data == null) {
            return v;
        }
        ImageView deviceStatusView = (ImageView) v.findViewById(R.id.row_plug_status);
        TextView nameView = (TextView) v.findViewById(R.id.row_plug_name);
        TextView timeView = (TextView) v.findViewById(R.id.row_plug_time);

        JSONObject obj = data.getSettings();
        String title = "";
        try {
            int    areaNo = obj.getInt("deviceAreaNo");
            String name = obj.getString("deviceName");
            // The title follows the same rule as the device rows in SmartPlugAdapter: any area
            // other than 31 gets getEntryText(areaNo) and " : \n" before the name.
            if (areaNo != 31) {
                title = settings.getEntryText(areaNo) + " : \n";
            }
            title = title + name;
            nameView.setText(title);
            // The time text is cleared first so that a recycled row doesn't keep an earlier date
            // when operationDate is blank. A missing reliabilityOfTime counts as false.
            timeView.setText("");
            String time = obj.getString("operationDate");
            if(time.trim().length() != 0) {
                boolean reliability = obj.optBoolean("reliabilityOfTime", false);
                time = DeviceRepository.formatOperationDate(time, reliability);
                timeView.setText(time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The icon is set whatever the JSON held, even after a parse error.
        deviceStatusView.setImageResource(R.drawable.pi_overvoltage);

        return v;
    }
}
