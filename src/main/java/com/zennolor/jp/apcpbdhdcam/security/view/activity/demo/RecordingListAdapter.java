/*
 * Binds RecordingItem objects to recording_list_row views for a ListView. Recycled rows keep their
 * child views in a RecordingViewHolder stored in the view's tag. Each row's text, icon and
 * checkbox visibility come from its item, and iconByType maps icon type codes 1 to 9 to drawables.
 * Items flagged disabled show a checkbox that writes back to the item, and isEnabled reports them
 * as not clickable.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;

public class RecordingListAdapter extends ArrayAdapter<RecordingListAdapter.RecordingItem> {
	/**
	 * The same list given to the superclass, kept so getView and isEnabled can read items by
	 * position.
	 */
	private List<RecordingItem> items = null;
	private LayoutInflater inflater;
	/**
	 * Icon type code to drawable id; codes outside 1 to 9 have no entry, and get then returns 0.
	 */
	private SparseIntArray iconByType = new SparseIntArray();

	public RecordingListAdapter(Context context, List<RecordingItem> items) {
		super(context, 0, items);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;

		iconByType.append(1, R.drawable.rl_manual);
		iconByType.append(2, R.drawable.rl_schedule);
		iconByType.append(3, R.drawable.rl_sensor);
		iconByType.append(4, R.drawable.rl_window_open);
		iconByType.append(5, R.drawable.rl_door);
		iconByType.append(6, R.drawable.rl_motion);
		iconByType.append(7, R.drawable.rl_cameraalert);
		iconByType.append(8, R.drawable.rl_oto);
		iconByType.append(9, R.drawable.rl_temp);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecordingViewHolder listViewHolder = null;
		// A fresh row looks up its views once and caches them in the tag; a recycled row reuses
		// that holder.
		if (convertView == null) {		
			convertView = inflater.inflate(R.layout.recording_list_row, null);
			listViewHolder = new RecordingViewHolder();
			listViewHolder.mainText = (TextView)convertView.findViewById(R.id.recordin_list_main_text);
			listViewHolder.subText = (TextView)convertView.findViewById(R.id.recordin_list_sub_text);
			listViewHolder.recTimeText = (TextView)convertView.findViewById(R.id.recordin_list_rec_time_text);
			listViewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.recording_list_img);
			listViewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.recording_list_check);
			listViewHolder.nextPageIcon = (ImageView)convertView.findViewById(R.id.camera_settings_next_page);
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (RecordingViewHolder)convertView.getTag();
		}

		final RecordingItem item = items.get(position);
		if (item.getMainText() != null) {
			listViewHolder.mainText.setText(item.getMainText());
			listViewHolder.mainText.setVisibility(View.VISIBLE);
		} else {
			listViewHolder.mainText.setVisibility(View.GONE);
		}
		// The sub line is hidden only when both its texts are null; the text setters below still
		// run on the hidden views.
		if (item.getSubText() == null && item.getRecTime() == null) {
			View row = convertView.findViewById(R.id.recordin_list_sub_layout);
			row.setVisibility(View.GONE);
		}
		listViewHolder.subText.setText(item.getSubText());
		listViewHolder.recTimeText.setText(item.getRecTime());

		// These are reset on every bind because a recycled row may still show the checkbox or icon
		// from an earlier item.
		listViewHolder.checkBox.setVisibility(View.GONE);
		listViewHolder.thumbnail.setVisibility(View.GONE);
		listViewHolder.nextPageIcon.setVisibility(View.INVISIBLE);
		int icon_type = item.getIconType();
		if (icon_type != 0) {
			listViewHolder.thumbnail.setVisibility(View.VISIBLE);
			listViewHolder.thumbnail.setImageResource(iconByType.get(icon_type));
		}

		if (item.isDisabled()) {
			listViewHolder.checkBox.setVisibility(View.VISIBLE);
			listViewHolder.nextPageIcon.setVisibility(View.INVISIBLE);
			// The new listener is attached before setChecked, so restoring the state cannot fire a
			// listener left from the item this row showed before; it only writes the same value
			// back to this item.
			listViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.setChecked(isChecked);
				}
			});
			listViewHolder.checkBox.setChecked(item.isChecked());
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(final int position) {
		return !items.get(position).isDisabled();
	}

	/**
	 * List view item
	 */
	public static class RecordingItem {
		private String mainText = null;
		private String subText = null;
		private String recTime = null;
		private boolean disabled = false;
		private boolean checked = false;
		private int iconType = 0;

		public String getMainText() { return mainText; }
		public void setIconType(final int iconType) { this.iconType = iconType; }
		public void setMainText(final String mainText) { this.mainText = mainText; }
		public void setChecked(final boolean checked) { this.checked = checked; }
		public String getSubText() { return subText; }
		public void setSubText(final String subText) { this.subText = subText; }
		public String getRecTime() { return this.recTime; }
		public void setRecTime(final String recTime) { this.recTime = recTime; }
		public boolean isDisabled() { return disabled; }
		public boolean isChecked() { return checked; }
		public int getIconType() { return iconType; }
	}

	/**
	 * View holder
	 */
	public static class RecordingViewHolder {
		TextView mainText;
		TextView subText;
		TextView recTimeText;
		ImageView thumbnail;
		CheckBox checkBox;
		ImageView nextPageIcon;
	}
}
