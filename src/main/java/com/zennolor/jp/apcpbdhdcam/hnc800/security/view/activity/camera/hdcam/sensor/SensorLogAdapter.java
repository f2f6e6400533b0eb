/*
 * Turns the activity's filtered sensor alert items into list rows, each with an icon and title
 * chosen by alert kind and a formatted date. SensorLogItem holds one kind and date pair, and
 * DateDescComparator gives the newest-first order the activity sorts by.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.sensor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;

import java.util.ArrayList;
import java.util.Comparator;

public class SensorLogAdapter extends ArrayAdapter<SensorLogAdapter.SensorLogItem> {

	private HNC800HdcamSensorLogActivity activity;
	/**
	 * Own reference to the list that getCount and getView read, so updateItems can swap lists
	 * without touching the list passed to ArrayAdapter.
	 */
	private ArrayList<SensorLogItem> items;

	private static class ViewHolder {
		private TextView nameView;
		private ImageView iconView;
		private TextView dateView;
	}
	
	/**
	 * Reversed string comparison of dates: for x dated "A" and y dated "B", compare(x, y) returns
	 * "B".compareTo("A"), which is positive, so y goes first; the order is newest first only when
	 * the date strings sort chronologically as text.
	 */
	static class DateDescComparator implements Comparator<SensorLogItem> {
		public int compareDatesDesc(SensorLogItem obj1, SensorLogItem obj2){
            return obj2.getDate().compareTo(obj1.getDate());
		}
		@Override
		public int compare(SensorLogItem obj1, SensorLogItem obj2) {
            return compareDatesDesc(obj1, obj2);
		}
	}
	
	static class SensorLogItem {
		private int kind;
		private String date;
		
		public SensorLogItem(int kind, String date) {
			this.kind = kind;
			this.date = date;
		}
		
		public int getKind() {
			return kind;
		}
		
		public String getDate() {
			return date;
		}
	}

	public SensorLogAdapter(HNC800HdcamSensorLogActivity activity,
			ArrayList<SensorLogItem> items) {
		super(activity, R.layout.hnc800_row_hdcam_sensor_log, items);
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Any kind other than 1 to 3 maps to 0, for titles and icons alike.
	 */
	private int getTitleResource(int kind) {
		switch (kind) {
		// Motion
		case 1:
			return R.string.hdcam_message_hdcam_alert_motion;
		// Temperature
		case 2:
			return R.string.hdcam_message_hdcam_alert_temperature;
		// Sound
		case 3:
			return R.string.hdcam_message_hdcam_alert_sound;
		default:
			return 0;
		}
	}

	private int getIconResource(int kind) {
		switch (kind) {
		// Motion
		case 1:
			return R.drawable.bmal_hd_cam_non_alert;
		// Temperature
		case 2:
			return R.drawable.bmal_temp_hdcam;
		// Sound
		case 3:
			return R.drawable.bmal_sensor_hdcam;
		default:
			return 0;
		}
	}
	
	public void updateItems(ArrayList<SensorLogItem> newValues){
		items = newValues;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		SensorLogItem item = items.get(position);

		// A new row is inflated once and its child views cached in a ViewHolder tag; recycled rows
		// reuse that tag and only get new content.
		if (view == null) {
			view = View.inflate(activity, R.layout.row_hdcam_sensor_log, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) view
					.findViewById(R.id.row_hdcam_sensor_image);
			viewHolder.dateView = (TextView) view
					.findViewById(R.id.row_hdcam_sensor_date);
			viewHolder.nameView = (TextView) view
					.findViewById(R.id.row_hdcam_sensor_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.iconView.setImageResource(getIconResource(item.getKind()));
		viewHolder.dateView.setText(HdCameraManager.formatDateTimeString(
				item.getDate(), true));
		viewHolder.nameView.setText(getTitleResource(item.getKind()));

		return view;
	}
}
