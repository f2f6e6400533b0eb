/*
 * Binds the scenario list of HNC800SmartRecordingListActivity. Each row shows the kind icon and
 * label, an enabled check box, a start or time-range line, repeat weekdays and duration, greyed
 * when disabled. Toggling goes through toggleActivation, which runs the activity's checkConflict
 * on a copy and only then sends it. It also records the row in lastToggledPosition for
 * getSelectedItem. A long press stores the scenario number returned by getSelectedItemId, and a
 * tap on the detail area hands a copy to the camera manager and opens the edit tab.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.smartrecording;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.SmartRecording;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

public class SmartRecordingListAdapter extends BaseAdapter {

	/**
	 * Keeps a row's views so recycled rows skip findViewById.
	 */
	static class RowViewHolder {
		ImageView iconView;
		TextView nameView;
		CheckBox activeCheckBox;

		View startLayout;
		TextView startText;
		TextView durationText;
		View triggerLayout;
		TextView triggerText;
		View repeatLayout;
		TextView repeatText;
	}

	private HNC800SmartRecordingListActivity activity;
	private HdCameraManager smartRecordingManager;
	private ViewManager screenManager;
	private int disabledTextColor;
	private int grayTextColor;

	private List<SmartRecording> items;
	/**
	 * Row of the last toggle that was sent; it stays -1 until then, which makes getSelectedItem
	 * fall back.
	 */
	private int lastToggledPosition;
	/**
	 * Scenario number of the last long-pressed row, -1 until one is pressed.
	 */
	private int selectedItemId = -1;


	public SmartRecordingListAdapter(HNC800SmartRecordingListActivity activity, List<SmartRecording> scenarios) {
		super();
		this.activity = activity;
		Resources res = this.activity.getResources();
		disabledTextColor = res.getColor(R.color.hmdect_text_disable);
		grayTextColor = res.getColor(R.color.hmdect_text_gray);
		items = scenarios;
		smartRecordingManager = HdCameraManager.getInstance();
		screenManager = ViewManager.getInstance();

		lastToggledPosition = -1;
	}

	/**
	 * Walks the row's view tree and colours every TextView except the name label: grey when
	 * enabled, the disabled colour otherwise. The check box is included, as it is a TextView
	 * subclass.
	 */
	private void setTextColorRecursive(View view, boolean enabled) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setTextColorRecursive(((ViewGroup) view).getChildAt(i), enabled);
			}
		} else if ((view instanceof TextView) && (view.getId() != R.id.smart_recording_name)) {
			int color = (enabled ? grayTextColor : disabledTextColor);
			((TextView) view).setTextColor(color);
		}
	}

	/**
	 * 有効状態を切り替えて送信する。重複があれば送信せず false を返す。
	 */
	private boolean toggleActivation(int position) {
		// Works on a copy, so the listed item itself is not changed here. A clash shows the
		// conflict dialog and returns false so the caller can undo the check box.
		SmartRecording newScenario = items.get(position).copy();
		newScenario.setEnabled(!newScenario.isEnabled());

		boolean shouldCancel = activity.checkConflict(newScenario);
		if (!shouldCancel) {
			lastToggledPosition = position;
			activity.sendScenarioRequest(10310,
					newScenario.toJson());
			return true;
		}
		return false;
	}

	protected int getSelectedItemId() {
		return selectedItemId;
	}

	/**
	 * Kinds 4, 6, 1 and 5 map to their string resources; any other kind gives an empty label.
	 */
	public String getKindLabel(int kind) {
		String kindName;
		switch (kind) {
			case 4:
				kindName = activity.getString(R.string.setting_device_kind_motion_sensor);
				break;
			case 6:
				kindName = activity.getString(R.string.setting_temperature_sensor);
				break;
			case 1:
				kindName = activity.getString(R.string.setting_schedule);
				break;
			case 5:
				kindName = activity.getString(R.string.setting_sound_sensor);
				break;
			default:
				kindName = "";
		}
		return kindName;
	}

	public void setItems(List<SmartRecording> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * With no toggle yet (position -1) or a list that has since shrunk, get throws, and a
	 * SmartRecording built from null is returned instead.
	 */
	protected SmartRecording getSelectedItem() {
		try {
			return items.get(lastToggledPosition);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return new SmartRecording(null);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null list returns convertView unchanged, which is null for a fresh row.
		if (items == null) {
			return convertView;
		}


		final SmartRecording item = items.get(position);
		RowViewHolder viewHolder;
		View row;
		if (convertView == null) {
			viewHolder = new RowViewHolder();
			row = View.inflate(activity, R.layout.hnc800_row_smart_recording_list, null);
			viewHolder.iconView = (ImageView) row
					.findViewById(R.id.smart_recording_kind_icon);
			viewHolder.nameView = (TextView) row.findViewById(R.id.smart_recording_name);
			viewHolder.activeCheckBox = (CheckBox) row
					.findViewById(R.id.smart_recording_activate_check_box);
			viewHolder.startLayout = row.findViewById(R.id.smart_recording_start_layout);
			viewHolder.startText = (TextView) viewHolder.startLayout
					.findViewById(R.id.smart_recording_start);
			viewHolder.durationText = (TextView)row
					.findViewById(R.id.smart_recording_duration);
			viewHolder.triggerLayout = row.findViewById(R.id.smart_recording_trigger_layout);
			viewHolder.triggerText = (TextView) viewHolder.triggerLayout
					.findViewById(R.id.smart_recording_trigger);
			viewHolder.repeatLayout = row.findViewById(R.id.smart_recording_repeat_layout);
			viewHolder.repeatText = (TextView) viewHolder.repeatLayout
					.findViewById(R.id.smart_recording_repeat);
			row.setTag(viewHolder);
		} else {
			row = convertView;
			viewHolder = (RowViewHolder) row.getTag();
		}
		if (item != null) {
			if (item.isEnabled()) {
				viewHolder.iconView.setImageResource(item.getKindIconRes());
			} else {
				// Disabled rows take their icon from getKindLabelRes rather than getKindIconRes.
				viewHolder.iconView.setImageResource(item.getKindLabelRes());
			}

			setTextColorRecursive(row, item.isEnabled());

			String kindName = getKindLabel(item.getKind());
			viewHolder.nameView.setText(kindName);

			viewHolder.activeCheckBox.setChecked(item.isEnabled());
			final RowViewHolder rowHolder = viewHolder;
			viewHolder.activeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Acts only for positions between the activity's getErrorCountThreshold and
					// getSuccessCountThreshold, inclusive; there, a refused toggle sets the box
					// back to its previous state.
					if (activity.getErrorCountThreshold() <= position
							&& position <= activity.getSuccessCountThreshold()
							&& !toggleActivation(position)) {
						rowHolder.activeCheckBox.setChecked(!isChecked);
					}
				}
			});

			// Kind 1 rows show the start text; every other kind shows the time range instead.
			if (item.getKind() == 1) {
				viewHolder.startText.setText(item.getStartText());
				viewHolder.startLayout.setVisibility(View.VISIBLE);
				viewHolder.triggerLayout.setVisibility(View.GONE);
			} else {
				viewHolder.startLayout.setVisibility(View.GONE);
				viewHolder.triggerLayout.setVisibility(View.VISIBLE);
				viewHolder.triggerText.setText(item.getTimeRangeText());
			}

			// A weekday mask of 0 hides the repeat line.
			if (item.getWeek() != 0) {
				viewHolder.repeatText.setText(ScenarioManager.getWeekdayLabel(item.getWeek()));
				viewHolder.repeatLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.repeatLayout.setVisibility(View.GONE);
			}
			viewHolder.durationText.setText(item.getDurationText());
		}


		row.findViewById(R.id.smart_recording_item_header).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the same way as the check box, but the result is not used here.
						toggleActivation(position);
					}
				}
		);

		row.findViewById(R.id.smart_recording_detail).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so the detail click listener
				// below can also run when the finger lifts.
				selectedItemId = item.getScenarioNum();
				activity.getCheckIntervalMillis();
				return false;
			}
		});

		row.findViewById(R.id.smart_recording_detail).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads items at click time rather than the bound item, and stores a copy under
				// the same key checkConflict uses before switching to the edit tab.
				smartRecordingManager
						.putExtra("HdcamSmartRecordingTriggerItem", items.get(position).copy());
				screenManager.selectTab(UiEvent.SMART_RECORDING_TRIGGER_EDIT);
			}
		});

		return row;
	}
}
