/*
 * Builds an eight-row checkbox list whose first row is the every-day entry and whose other rows
 * run from Sunday to Saturday. Check states come from a bit mask given at construction. getView
 * reuses rows through a view holder in the row tag and sets each checkbox from the mask on every
 * bind. Nothing in the adapter reads the checkboxes back.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.ArrayList;

public class WeekdayAdapter extends BaseAdapter
{
    private Context context = null;
    private ArrayList<String> weekdays = null;
    /**
     * Bit n-1 set means weekday row n is checked, so bit 0 is Sunday and bit 6 is Saturday; only
     * the constructor assigns it.
     */
    private int selectedDays = 0;

    private static class WeekdayViewHolder
    {
        TextView weekdayText = null;
        CheckBox checkBox = null;
    }



    public WeekdayAdapter(Context context, int selectedDays)
    {
        this.context = context;
        this.selectedDays = selectedDays;

        weekdays = new ArrayList<String>();
        // Order matters: each row position is its bit position plus one, so inserting a label here
        // would shift every day onto the wrong bit.
        weekdays.add(context.getString(R.string.everyday));
        weekdays.add(context.getString(R.string.sunday));
        weekdays.add(context.getString(R.string.monday));
        weekdays.add(context.getString(R.string.tuesday));
        weekdays.add(context.getString(R.string.wednesday));
        weekdays.add(context.getString(R.string.thursday));
        weekdays.add(context.getString(R.string.friday));
        weekdays.add(context.getString(R.string.saturday));
    }



    public String getWeekdayAt(int position)
    {
        if (position > getCount() - 1) {
            return null;
        }

        return weekdays.get(position);
    }



    @Override
    public int getCount()
    {
        return weekdays.size();
    }



    @Override
    public Object getItem(int position)
    {
        return getWeekdayAt(position);
    }



    @Override
    public long getItemId(int position)
    {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        WeekdayViewHolder viewHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_multi_trigger_weekday_checkbox, parent, false);

            viewHolder = new WeekdayViewHolder();
            viewHolder.weekdayText = (TextView)row.findViewById(R.id.weekday_text);
            viewHolder.checkBox = (CheckBox)row.findViewById(R.id.check_box);

            row.setTag(viewHolder);
        } else {
            viewHolder = (WeekdayViewHolder)row.getTag();
        }

        String weekday = getWeekdayAt(position);

        viewHolder.weekdayText.setText(weekday);

        // position 0 is "every day" (all seven bits set); the others map to one bit each
        boolean checked = false;
        if (position == 0) {
            checked = (selectedDays == 127);
        } else {
            // With selectedDays 5 (bits 0 and 2), Sunday at position 1 tests flag 1 and is
            // checked, Monday at position 2 tests flag 2 and is clear, and Tuesday at position 3
            // tests flag 4 and is checked. The every-day row stays clear because 5 is not 127.
            int flag = 1 << (position - 1);
            checked = ((selectedDays & flag) != 0);
        }

        viewHolder.checkBox.setChecked(checked);

        return row;
    }

}
