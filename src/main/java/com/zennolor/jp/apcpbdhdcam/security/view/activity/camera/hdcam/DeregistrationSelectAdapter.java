/*
 * Turns device records into CameraItem rows for a list that shows one name per row. The
 * constructor and setItems convert ExtDeviceInfoEntry records through
 * CameraListAdapter.createFromRecord, and sortItems reorders that same list with
 * CameraListAdapter.RowComparator. getView reuses rows through a ViewHolder stored in each row's
 * tag.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeregistrationSelectAdapter extends BaseAdapter {

	private List<CameraListAdapter.CameraItem> items;

	public CameraListAdapter.CameraItem getItemAt(int position) {
		return items.get(position);
	}

	public void sortItems() {
		Collections.sort(items, new CameraListAdapter.RowComparator());
		notifyDataSetChanged();
	}

	public void setItems(List<ExtDeviceInfoEntry> records) {
		items = buildItems(records);
		notifyDataSetChanged();
	}

	/**
	 * Besides returning the new list, this also assigns it to items, so calling it alone replaces
	 * the adapter's data without notifying the list view; setItems adds that notification.
	 */
	public List<CameraListAdapter.CameraItem> buildItems(List<ExtDeviceInfoEntry> records) {
		items = new ArrayList<>();
		for (ExtDeviceInfoEntry record : records) {
			CameraListAdapter.CameraItem item = CameraListAdapter.createFromRecord(record, false, true);
			items.add(item);
		}
		return items;
	}

	private LayoutInflater inflater;

	public DeregistrationSelectAdapter(Context context, List<ExtDeviceInfoEntry> records) {
		this.items = buildItems(records);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public long getItemId(int i) {
		// The row position is used as its id, so ids change after sortItems or setItems.
		return i;
	}

	public static class ViewHolder {
		public TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A null convertView means there is no row to reuse; the inflated row gets a holder so
		// later reuse skips findViewById.
		if (view == null) {
			int resId = R.layout.deregistration_select_item;
			view = inflater.inflate(resId, parent, false);
			ViewHolder vh = new ViewHolder();
			vh.textView = (TextView) view.findViewById(R.id.text_view_deregistration_select_item);
			view.setTag(vh);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		String label = items.get(position).getName();
		holder.textView.setText(label);

		return view;
	}
}
