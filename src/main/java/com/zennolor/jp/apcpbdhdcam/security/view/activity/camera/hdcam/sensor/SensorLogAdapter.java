package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.sensor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Adapter for the alert log rows. getCount and getView read the logs field, so setLogs can swap
 * the data without touching ArrayAdapter's own list.
 */
public class SensorLogAdapter extends ArrayAdapter<SensorLogAdapter.SensorLog> {

    private HdcamSensorLogActivity activity;
    private ArrayList<SensorLog> logs;

    public SensorLogAdapter(HdcamSensorLogActivity context, ArrayList<SensorLog> logs) {
        super(context, R.layout.row_hdcam_sensor_log, logs);
        this.activity = context;
        this.logs = logs;
    }

    @Override
    public int getCount() {
        // Must read the same list as getView. Otherwise the row count and the bound data could
        // differ after setLogs.
        return logs.size();
    }

    /**
     * A ViewHolder keeps references to children views to avoid unneccessary calls
     * to findViewById() on each row.
     */
    private static class SensorLogViewHolder {
        private ImageView icon;
        private TextView dateText;
        private TextView nameText;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        SensorLogViewHolder holder;

        SensorLog log = logs.get(position);
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.row_hdcam_sensor_log, null);

            // Creates a ViewHolder and store references to the children views
            holder = new SensorLogViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.row_hdcam_sensor_image);
            holder.dateText = (TextView) convertView.findViewById(R.id.row_hdcam_sensor_date);
            holder.nameText = (TextView) convertView.findViewById(R.id.row_hdcam_sensor_name);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (SensorLogViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        holder.icon.setImageResource(getIconRes(log.getType()));
        // The date string is shown through the shared formatter and is not parsed here.
        holder.dateText.setText(CameraSettings.formatDateTimeString(log.getDate(), true));
        holder.nameText.setText(getTitleRes(log.getType()));

        return convertView;

    }

    /**
     * Maps alert kinds 1 to 3 to their names. Any other kind gets 0.
     */
    private int getTitleRes(int alertKind) {
        switch (alertKind) {
            case 1:
                return R.string.hdcam_message_hdcam_alert_motion;
            case 2:
                return R.string.hdcam_message_hdcam_alert_temperature;
            case 3:
                return R.string.hdcam_message_hdcam_alert_sound;
        }
        return 0;

    }

    /**
     * Maps alert kinds 1 to 3 to their icons. Any other kind gets 0.
     */
    private int getIconRes(int alertKind) {
        switch (alertKind) {
            case 1:
                return R.drawable.bmal_hd_cam_non_alert;
            case 2:
                return R.drawable.bmal_temp_hdcam;
            case 3:
                return R.drawable.bmal_sensor_hdcam;

        }
        return 0;
    }

    /**
     * Keeps the given list by reference and redraws.
     */
    public void setLogs(ArrayList<SensorLog> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }


    static class SensorLog {

        private int type;
        private String date;

        public SensorLog(int type, String date) {
            this.type = type;
            this.date = date;
        }

        public int getType() {
            return type;
        }

        public String getDate() {
            return date;
        }

    }

    /**
     * Orders logs newest first by plain string comparison. This matches time order only when every
     * date shares one fixed-width, largest-unit-first layout.
     */
    static class SensorLogComparator implements Serializable, Comparator {

        public int compareDescending(SensorLog log1, SensorLog log2) {
            String date1 = log1.getDate();
            String date2 = log2.getDate();

            // inversed on purpose
            return date2.compareTo(date1);
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareDescending((SensorLog) arg0, (SensorLog) arg1);
        }
    }

}
