/*
 * Binds SensorLogItem rows into row_mimamori_log views for a ListView. Each item holds ready-made
 * strings and an icon resource id. getView inflates a row only when no recycled view is passed in.
 * It stores the row's child views in a ViewHolder set as the view's tag, so recycled rows skip the
 * findViewById lookups.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;

public class SensorLogAdapter extends ArrayAdapter<SensorLogAdapter.SensorLogItem>
{
	/**
	 * Plain holder of display values. The text fields start as null and iconResId starts at 0.
	 */
	public static class SensorLogItem
	{
		private String time = null;
		private String name = null;
		private String count = null;
		private String lastTime = null;
		private int iconResId;

		public String getTime()
		{
			return time;
		}

		public void setTime(String time)
		{
			this.time = time;
		}

		public void setIconResId(int iconResId)
		{
			this.iconResId = iconResId;
		}

		public int getIconResId()
		{
			return iconResId;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void setCount(String count)
		{
			this.count = count;
		}

		public String getCount()
		{
			return count;
		}

		public void setLastTime(String lastTime)
		{
			this.lastTime = lastTime;
		}

		public String getLastTime()
		{
			return lastTime;
		}
	}

	public static class ViewHolder
	{
		TextView timeView = null;
		ImageView iconView = null;
		TextView nameView = null;
		TextView countView = null;
		TextView lastTimeView = null;
	}

	/**
	 * getView reads rows from this list by position; it is the same list handed to the
	 * ArrayAdapter constructor.
	 */
	private List<SensorLogItem> items;
	private LayoutInflater inflater;

	public SensorLogAdapter(Context context, int resourceId, List<SensorLogItem> rowDataList)
	{
		super(context, resourceId, rowDataList);
		this.items = rowDataList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		// A recycled view already carries its ViewHolder in the tag, so only new views are
		// inflated and looked up.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.row_mimamori_log, parent, false);
			holder = new ViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.iconView = (ImageView) convertView.findViewById(R.id.sensor_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.countView = (TextView) convertView.findViewById(R.id.count);
			holder.lastTimeView = (TextView) convertView.findViewById(R.id.last_time);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		SensorLogItem item = items.get(position);
		holder.timeView.setText(item.getTime());
		holder.iconView.setImageResource(item.getIconResId());
		holder.nameView.setText(item.getName());
		holder.countView.setText(item.getCount());
		String lastTime = item.getLastTime();
		// Visibility is set in both branches because rows are reused. A null lastTime hides the
		// view, and the old text of a recycled row stays but is not shown.
		if (null != lastTime) {
			holder.lastTimeView.setText(lastTime);
			holder.lastTimeView.setVisibility(View.VISIBLE);
		}
		else {
			holder.lastTimeView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
