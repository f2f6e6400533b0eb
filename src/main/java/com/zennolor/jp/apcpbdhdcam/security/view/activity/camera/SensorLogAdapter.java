/*
 * Feeds a ListView of sensor log rows from a list of SensorLogEntry values, one row per entry.
 * getView inflates a row only when no recycled view is passed, caching its views in a ViewHolder
 * stored as the view's tag. Each call fills the row from the entry at that position, and the
 * entry's type picks the icon and whether the temperature text is shown.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;

/**
 * センサログのListViewを表示するためのAdapter.
 */
public class SensorLogAdapter extends ArrayAdapter<SensorLogAdapter.SensorLogEntry> {
    private LayoutInflater inflater = null;
    /**
     * The same list handed to the ArrayAdapter constructor; getView reads entries from it by
     * position.
     */
    private List<SensorLogEntry> items = null;

    public SensorLogAdapter(Context context, List<SensorLogEntry> items) {
        super(context, 0, items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SensorLogAdapter.ViewHolder holder;

        // A null view means there is no recycled row, so one is inflated with no parent and its
        // views are cached. Otherwise the tag set here earlier is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.baby_monitor_sensor_log_row, null);
            holder = new SensorLogAdapter.ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.name_sensor_log_text);
            holder.timeText = (TextView) view.findViewById(R.id.time_sensor_log_text);
            holder.tempText = (TextView) view.findViewById(R.id.temp_sensor_log_text);
            holder.iconImage = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            holder = (SensorLogAdapter.ViewHolder) view.getTag();
        }

        SensorLogAdapter.SensorLogEntry entry = items.get(position);
        // テキストの設定
        holder.nameText.setText(entry.getName());
        holder.timeText.setText(entry.getTime());
        holder.tempText.setText(entry.getTemp());

        // TYPEによる画像の設定 (0: 温度)
        if (entry.getType() == 0) {
            holder.iconImage.setImageResource(R.drawable.bmal_temp);
            // 温度を表示
            holder.tempText.setVisibility(View.VISIBLE);
        } else {
            holder.iconImage.setImageResource(R.drawable.bmal_sensor);
            // 非表示に設定
            holder.tempText.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * このセンサログアダプタで利用するView構造の定義.
     */
    public static class ViewHolder {
        /**
         * センサタイプを表すImageView.
         */
        ImageView iconImage;

        /**
         * 名前を表示するTextView.
         */
        TextView nameText;

        /**
         * 時刻を表示するTextView.
         */
        TextView timeText;

        /**
         * 温度を表示するTextView.
         */
        TextView tempText;
    }

    /**
     * このセンサログアダプタが保持するDataの定義.
     */
    public static class SensorLogEntry {
        private String name = null;
        private String temp = null;
        private String time = null;
        /**
         * Defaults to 0, so an entry that never calls setType is shown as a temperature row.
         */
        private int type = 0;

        public String getName() {
            return name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTemp() {
            return temp;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getType() {
            return type;
        }
    }
}
