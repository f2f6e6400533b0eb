/*
 * Adapts a list of ControlItem entries, each with an id, a normal and a gray icon, a name and an
 * enabled flag, to list rows. Callers change state by id through setItemEnabled, which triggers a
 * rebind. getView then picks the icon and text colour from the flag, and isEnabled reports the
 * same flag, so the list treats disabled rows as not clickable.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;

public class ControlListAdapter extends BaseAdapter {
	private Context context = null;
	private List<ControlItem> items = null;

	public ControlListAdapter(Context context, List<ControlItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Positions from getCount() upward give null instead of an exception; with 3 items, position 3
	 * returns null.
	 */
	public ControlItem getItemAt(int position) {
		if (position > getCount() - 1 ) {
			return null;
		}
		return items.get(position);
	}

	/**
	 * Looks the item up by its id, not its position; an unknown id changes nothing and skips the
	 * rebind.
	 */
	public void setItemEnabled(int id, boolean enabled)
	{
		ControlItem itemObj = findItemById(id);
		if( itemObj != null )
		{
			itemObj.setEnabled(enabled);
			notifyDataSetChanged();
		}
	}

	/**
	 * Linear scan that returns the first item with a matching id, or null when none matches.
	 */
	public ControlItem findItemById(int id)
	{
		for ( int i = 0, len = items.size(); i < len; i++ )
		{
			ControlItem itemObj = items.get(i);
			if( itemObj.getId() == id ) return itemObj;
		}
		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is the item's own id, which the activity's click handler switches on.
		return getItemAt(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_control_list, null);
		}
		ImageView image = (ImageView)v.findViewById(R.id.row_control_image);
		TextView name = (TextView)v.findViewById(R.id.row_control_name);
		// Clearing the name first means a recycled row with no item shows blank text rather than
		// the old name.
		name.setText("");

		ControlItem item = getItemAt(position);
		int textDisableColor = context.getResources().getColor(R.color.hmdect_text_disable);
		int textNormalColor = context.getResources().getColor(R.color.hmdect_text_gray);
		if( item != null ) {
			if ( getItemAt(position).isEnabled() )
			{
				image.setImageResource( item.getIconRes() );
				name.setTextColor( textNormalColor );
			} else {
				image.setImageResource( item.getGrayIconRes() );
				name.setTextColor( textDisableColor );
			}

			name.setText( item.getName() );
		}

		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemAt(position).isEnabled();
	}

	/**
	 * enabled starts false, so a new item shows its gray icon until setItemEnabled turns it on.
	 */
	public static class ControlItem {
		private int iconRes = 0;
		private int grayIconRes = 0;
		private String name = null;
		private boolean enabled = false;
		private final int id;

		public ControlItem(int id, int iconRes, int grayIconRes, String name) {
			this.id = id;
			this.iconRes = iconRes;
			this.grayIconRes = grayIconRes;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int getIconRes()
		{
			return iconRes;
		}

		public String getName()
		{
			return name;
		}

		public boolean isEnabled()
		{
			return enabled;
		}

		public int getGrayIconRes() {
			return grayIconRes;
		}
	}
}
