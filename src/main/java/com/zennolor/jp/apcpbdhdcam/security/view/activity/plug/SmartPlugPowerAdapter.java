/*
 * Lists power usage history, one row per entry, each showing a formatted date and a usage figure
 * taken from the entry's settings JSON in the row_smart_plug_power layout. Unlike the other plug
 * adapters, it holds no repository instance and uses only DeviceRepository's static date
 * formatter.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.plug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioEntry;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPlugPowerAdapter extends BaseAdapter {
    private Context context;
    private List<ScenarioEntry> items;

    public SmartPlugPowerAdapter(Context context, List<ScenarioEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null, and getView then returns the row unbound.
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
            v = inflater.inflate(R.layout.row_smart_plug_power, null);
        }
        ScenarioEntry data = (ScenarioEntry) getItem(pos);
        if(data == null) {
            return v;
        }
        TextView dateView = (TextView) v.findViewById(R.id.row_plug_date);
        JSONObject obj = data.getSettings();
        try {
            String date = obj.getString("date");
            // reliabilityOfTime defaults to false when absent and is passed to formatUsageDate as
            // its second argument.
            boolean isUTC = obj.optBoolean("reliabilityOfTime", false);
            // The row reads "<date>  :  <usage> <unit>" with usage to two decimals; for example,
            // 1.2345 gives "1.23 " followed by the power_unit string. String.format uses the
            // default locale, so the decimal mark follows it. A missing date or usage key skips
            // setText and leaves the row's earlier text.
            dateView.setText(DeviceRepository.formatUsageDate(date, isUTC) + "  :  "
                    + String.format("%.2f " + MyApplication.getInstance().getString(R.string.power_unit), obj.getDouble("usage")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}
