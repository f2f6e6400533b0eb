/*
 * Feeds a ListView with one row per SecuritySettings item describing a PSTN result. getView
 * inflates a fresh row for each position, puts the PSTN name in the name view and the server URL
 * in the time view, and maps getPstnResult to a success, failure or stop string.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecuritySettings;

import java.util.List;

public class SensorPstnAdapter extends BaseAdapter {
    private List<SecuritySettings> sensorItems = null;
    private Context context = null;

    public SensorPstnAdapter(Context context, List<SecuritySettings> data) {
        this.context = context;
        this.sensorItems = data;

    }

    @Override
    public int getCount() {
        return this.sensorItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Past-the-end positions yield null, which getView answers by returning convertView as
        // passed in.
        if (position > this.sensorItems.size() - 1) {
            return null;
        }
        return this.sensorItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //センサー毎の詳細情報を取得
        final SecuritySettings noticeItem = (SecuritySettings) getItem(position);
        if (noticeItem == null) {
            return convertView;
        }
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View returnView = inflater.inflate(R.layout.row_sensor_pstn, null);

        //センサー名
        TextView nameTextView = (TextView) returnView.findViewById(R.id.row_sensor_name);
        nameTextView.setText(noticeItem.getPstnName());
        TextView timeTextView = (TextView) returnView.findViewById(R.id.row_sensor_time);
        // The time view is filled from getServerUrl, not from a date.
        timeTextView.setText(noticeItem.getServerUrl());
        // Zero means no string was chosen, since generated resource ids are never zero; results
        // other than 0, 1 and 2 leave the result view with its layout text.
        int pstnText = 0;
        switch (noticeItem.getPstnResult()) {
            case 0:
                pstnText = R.string.sensor_pstn_success;
                break;
            case 1:
                pstnText = R.string.sensor_pstn_fail;
                break;
            case 2:
                pstnText = R.string.sensor_pstn_stop;
                break;
            default:
                break;
        }
        if (pstnText != 0) {
            TextView resultTextView = (TextView) returnView.findViewById(R.id.row_sensor_result);
            resultTextView.setText(pstnText);
        }
        return returnView;
    }
}
