/*
 * Lists an "every day" row followed by Sunday through Saturday, each with a checkbox set from the
 * bitmask passed to the constructor. Bit 0 stands for Sunday and bit 6 for Saturday, so row n
 * reads bit n-1. Row 0 is checked only when the mask is exactly 127, meaning all seven bits are
 * set.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.weekday;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.ArrayList;

public class RepeatDayAdapter extends BaseAdapter {

	
	private Context context = null;
	private ArrayList<String> weekdayNames = null;
	/**
	 * Day bitmask read by getView; row n (1 to 7) is checked when bit n-1 is set.
	 */
	private int selectedDays = 0;

	private static class WeekdayHolder {
		TextView weekdayText = null;
		CheckBox checkBox = null;
	}

	public RepeatDayAdapter(Context _context, int _selectedDays) {
		context = _context;
		selectedDays = _selectedDays;
		weekdayNames = new ArrayList<String>();
    // The order of these adds fixes which bit each row reads, so it must stay everyday, Sunday,
    // ..., Saturday.
    weekdayNames.add(_context.getString(R.string.everyday));
		weekdayNames.add(_context.getString(R.string.sunday));
		weekdayNames.add(_context.getString(R.string.monday));
		weekdayNames.add(_context.getString(R.string.tuesday));
		weekdayNames.add(_context.getString(R.string.wednesday));
		weekdayNames.add(_context.getString(R.string.thursday));
		weekdayNames.add(_context.getString(R.string.friday));
		weekdayNames.add(_context.getString(R.string.saturday));
	}

	/**
	 * A position past the last row returns null; a negative position throws from ArrayList.get.
	 */
	public String getWeekdayName(int position) {
		if (position > getCount() - 1)
			return null;
		else
			return weekdayNames.get(position);
	}

	public int getCount() {
		return weekdayNames.size();
	}

	public Object getItem(int position) {
		return getWeekdayName(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WeekdayHolder holder;
		boolean status = false;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The parent is passed only so the row's layout parameters apply; attachToRoot is
			// false because the list attaches the row itself.
			convertView = inflater.inflate(R.layout.hnc800_row_multi_trigger_weekday_checkbox, parent, false);
			holder = new WeekdayHolder();
			holder.weekdayText = (TextView) convertView
					.findViewById(R.id.weekday_text);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.check_box);
			convertView.setTag(holder);
		} else {
			holder = (WeekdayHolder) convertView.getTag();
		}
		String title = getWeekdayName(position);
		holder.weekdayText.setText(title);
		
		// Row 0 needs the exact value 127; for example, 126 (every day but Sunday) leaves it
		// unchecked.
		if (position == 0) {
			if (selectedDays == 127) {
				status = true;
			}
		}
		else {
			// Example: a mask of 5 (binary 101) checks Sunday (bit 0) and Tuesday (bit 2) and
			// leaves Monday (bit 1) unchecked.
			if ((selectedDays & (1 << (position - 1))) != 0)
				status = true;
		}

		// The checkbox is set on every bind, so a recycled row never keeps the previous row's
		// state.
		holder.checkBox.setChecked(status);
		return convertView;
	}
}
