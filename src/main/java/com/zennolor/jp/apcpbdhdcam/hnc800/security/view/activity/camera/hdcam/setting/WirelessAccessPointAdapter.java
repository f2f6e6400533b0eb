/*
 * List adapter that shows one row per wireless access point, displaying its SSID. Rows are
 * inflated once and then reused through a ViewHolder kept in the row's tag. setItems swaps the
 * backing list and tells the list view to redraw. AccessPointItem also carries signal and security
 * values, which these rows do not display.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;

public class WirelessAccessPointAdapter extends BaseAdapter
{
	private Context context;
	private List<AccessPointItem> items;

	public WirelessAccessPointAdapter(Context context, List<AccessPointItem> items)
	{
		this.context = context;
		this.items = items;
	}
	
	/**
	 * The list reference is replaced, not copied, before the attached view is notified.
	 */
	public void setItems(final List<AccessPointItem> items)
	{
		this.items = items;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;

		// A new row is inflated only when there is no view to reuse; its TextView is looked up
		// once and kept in the tag.
		if (rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflated without a parent, which is what the lint suppression on this method covers.
			rowView = inflater.inflate(R.layout.hnc800_row_wireless_access_point_node, null);
			
			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.nodeText = (TextView) rowView.findViewById(
					R.id.text_wireless_access_point_node);
			
			rowView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		final AccessPointItem item = items.get(position);
		
		// Text is set only for a non-empty SSID; otherwise the row's TextView is left as it was.
		if (item.ssid != null && !item.ssid.isEmpty())
		{
			viewHolder.nodeText.setText(item.getSsid());
		}
		
		return rowView;
	}

	static class ViewHolder
	{
		public TextView nodeText;
	}
	
	protected static class AccessPointItem
	{
		private String ssid;
		private int signal;
		private int security;
		
		public AccessPointItem(final String ssid, final int signal,
				final int security)
		{
			this.ssid = ssid;
			
			// Signal and security are set through their setters; ssid is assigned directly and has
			// no setter.
			setSignal(signal);
			setSecurity(security);
		}
		
		public String getSsid()
		{
			return ssid;
		}
		
		public void setSecurity(final int security)
		{
			this.security = security;
		}
		
		public int getSecurity()
		{
			return security;
		}
		
		public void setSignal(final int signal)
		{
			this.signal = signal;
		}
		
		public int getSignal()
		{
			return signal;
		}
	}
}
