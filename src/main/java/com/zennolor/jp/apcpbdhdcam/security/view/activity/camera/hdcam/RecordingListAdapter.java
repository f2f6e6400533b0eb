/*
 * Backs a list view of recordings, sorted newest first by DateComparator both when built and
 * whenever the list is replaced. getView binds each RecordingItem's title, formatted date-time,
 * mm:ss duration, kind icon and sound-off icon. In check mode it also shows a checkbox whose
 * changes are written back to the item and reported to the owning activity through
 * onSettingsChanged. The caller, the adapter and the checkbox listeners all work on the same items
 * list, so sorting and check flags are seen by whoever holds that list.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordingListAdapter extends ArrayAdapter<RecordingListAdapter.RecordingItem> {
	/**
	 * Maps an item's icon type to a drawable. Types 3 to 6 all share the sensor icon, and getView
	 * also falls back to that icon for any type not listed here.
	 */
	private SparseIntArray iconResIds = new SparseIntArray();
	private List<RecordingItem> items;
	/**
	 * When false, getView hides every checkbox and clears the checked flag of each item it draws.
	 */
	private boolean checkMode;
	private HdcamCameraBaseActivity activity;

	public RecordingListAdapter(HdcamCameraBaseActivity context, List<RecordingItem> items) {
		super(context, R.layout.row_recording_list_item, items);
		this.activity = context;
		this.items = items;
		this.checkMode = false;
		
		iconResIds.append(1, R.drawable.hdcam_rl_manual);
		iconResIds.append(2, R.drawable.hdcam_rl_schedule);
		iconResIds.append(3, R.drawable.hdcam_rl_sensor);
		iconResIds.append(4, R.drawable.hdcam_rl_sensor);
		iconResIds.append(5, R.drawable.hdcam_rl_sensor);
		iconResIds.append(6, R.drawable.hdcam_rl_sensor);
		
        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(items, new DateComparator());
	}

	public List<RecordingItem> getItems() {
		return items;
	}
	
	/**
	 * Indexes into items, which is in sorted order, so position must refer to that order.
	 */
	public void checkItem(int position) {
        items.get(position).setChecked(true);
	}
	
	/**
	 * Only this.items is replaced. getItem and getCount keep reading the list given to the
	 * ArrayAdapter constructor.
	 */
	public void setItems(List<RecordingItem> items) {
		this.items = items;
		notifyDataSetChanged();
        Collections.sort(this.items, new DateComparator());
	}
	
	private void setCheckMode(boolean mode) {
		this.checkMode = mode;
	}
	
	private void setAllChecked(boolean checked) {
		for (RecordingItem item: items) {
			item.setChecked(checked);
		}
	}
	
	/**
	 * With clearSelection false every item is unchecked first; with true the current checks are
	 * kept. Passing the same list back re-sorts it and triggers a redraw.
	 */
	public void refresh(boolean checkMode, boolean clearSelection) {
		if (!clearSelection) {
			setAllChecked(false);
		}
		setCheckMode(checkMode);
		setItems(items);
	}
	
    @Override
    public long getItemId(int position) {
        // getItem reads the constructor's list, while indexOf searches this.items by identity,
        // since RecordingItem does not override equals. The id is therefore that object's index in
        // items, or -1 if it is not there.
        RecordingItem item = getItem(position);
        return items.indexOf(item);
    }
    
	/**
	 * Narrows the id to an int so it can index items. It equals position while both lists are the
	 * same object.
	 */
	private int getPosition(int position) {
		return (int)getItemId(position);
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        final RecordingViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.row_recording_list_item, null);
            
            // Creates a ViewHolder and store references to the children views
            holder = new RecordingViewHolder();
            holder.mainText  = (TextView)convertView.findViewById(R.id.recordin_list_main_text);
            holder.subText  = (TextView)convertView.findViewById(R.id.recordin_list_sub_text);
            holder.recTimeText  = (TextView)convertView.findViewById(R.id.recordin_list_rec_time_text);
            holder.image    = (ImageView)convertView.findViewById(R.id.recording_list_img);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.recording_list_check);
            holder.soundOffIcon = (ImageView)convertView.findViewById(R.id.camera_sound_off);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the child views.
            holder = (RecordingViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.

        RecordingItem entry = items.get(position);
        if (entry.getTitle() != null) {
        	holder.mainText.setText(entry.getTitle());
        	holder.mainText.setVisibility(View.VISIBLE);
        }
        else {
            holder.mainText.setVisibility(View.GONE);
        }
        // The sub layout is hidden only when both the date and the duration text are null. A null
        // on just one side leaves that TextView empty.
        if (entry.getSubText() == null && entry.getDurationText() == null) {
            convertView.findViewById(R.id.recordin_list_sub_layout).setVisibility(View.GONE);
        }
        holder.subText.setText(entry.getSubText());
        holder.recTimeText.setText(entry.getDurationText());
        
        // Hidden by default so that kind 0 shows no icon. For example, kind 2 shows the schedule
        // drawable, and an unlisted kind such as 9 shows the sensor drawable.
        holder.image.setVisibility(View.GONE);
        
        int kind = entry.getIconType();
        if (kind != 0) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(iconResIds.get(kind, R.drawable.hdcam_rl_sensor));
        }
        
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same whether
        // soundOn is true or false.
        if (entry.isSoundOn()) {
        	holder.soundOffIcon.setVisibility(View.INVISIBLE);
        }
        else {
        	holder.soundOffIcon.setVisibility(View.VISIBLE);
        }
        
        final RecordingItem childItem = items.get(getPosition(position));
        if (!checkMode) {
        	holder.checkBox.setVisibility(View.GONE);
        	// Leaving check mode clears flags only as rows are drawn. Items that are not on screen
        	// keep their flags until they are shown.
        	childItem.setChecked(false);
        	items.set(getPosition(position), childItem);
        }
        else{
	        holder.checkBox.setVisibility(View.VISIBLE);
	        // The box is set from the item before the new listener is attached.
	        holder.checkBox.setChecked(childItem.isChecked());
	        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                // A change is stored only when position lies between these two activity
	                // values, inclusive. Outside that range the box toggles on screen, but the
	                // item keeps its old flag and the activity is not told.
	                if(activity.getDefaultBitrateMode() <= position && position <= activity.getDefaultFramerate())
	                {
	                    RecordingItem parentItem = items.get(position);
	                    parentItem.setChecked(isChecked);
	                    items.set(getPosition(position), parentItem);
	                    activity.onSettingsChanged();
	                } 
	            }
	        });
        }
        return convertView;

    }

    /**
     * Static recordin list view holder class
     */
	private static class RecordingViewHolder {
		TextView mainText;
		TextView recTimeText;
		TextView subText;
        ImageView image;
        CheckBox checkBox;
        ImageView soundOffIcon;
    }

	public static class RecordingItem {

		private String dateOnly = null;
		private String title = null;
		private String dateTime = null;
		/**
		 * -1 means no duration. getDurationText then returns null, and if there is also no
		 * date-time the sub line is hidden.
		 */
		private int duration = -1;
		private boolean checked;
		private String label = null;
		private boolean highlighted = false;
		private int iconType = 0;
		private boolean soundOn = true;

		public String getDateOnly() {
			return dateOnly;
		}

        public void setDuration(int duration) {
			this.duration = duration;
		}

		public void setDateOnly(String dateOnly) {
			this.dateOnly = dateOnly;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public void setIconType(int iconType) {
			this.iconType = iconType;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		public void setHighlighted(boolean highlighted) {
			this.highlighted = highlighted;
		}

		public boolean isChecked() {
			return checked;
		}

		public String getTitle() {
			return title;
		}

		public void setSoundOn(boolean soundOn) {
			this.soundOn = soundOn;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public String getDateTime() {
			return dateTime;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		/**
		 * Null when no date-time is set; otherwise CameraSettings does the formatting.
		 */
		public String getSubText() {
			if (dateTime == null)
				return null;

			return CameraSettings.formatDateTimeString(dateTime, true);
		}
		public int getDuration() {
			return duration;
		}
		/**
		 * Seconds are split into minutes and seconds, each padded to two digits. 125 gives
		 * "02:05", and 3725 gives "62:05" because minutes are not capped at 60.
		 */
		public String getDurationText() {
			if (duration == -1)
				return null;
			return String.format("%1$02d", duration / 60) + ":"
					+ String.format("%1$02d", duration % 60);
		}
		public String getLabel() {
			return label;
		}

		public int getIconType() {
			return iconType;
		}

		public boolean isSoundOn() {
			return soundOn;
		}
	}
	
    /**
     * Orders recordings newest first. It takes raw Objects and casts them, so it works only on
     * lists of RecordingItem.
     */
    static class DateComparator implements Serializable, Comparator {

        public int compareItems(RecordingItem item1, RecordingItem item2) {
            SimpleDateFormat formatter;
            Date date1;
            Date date2;
            try {

            	// The date-only pattern is used only when both items have a date-only string.
            	// Otherwise both dateTime strings are parsed with the full pattern.
            	if (item1.getDateOnly() != null && item2.getDateOnly() != null) {
                    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    date1 = formatter.parse(item1.getDateOnly());
                    date2 = formatter.parse(item2.getDateOnly());
            	}
            	else {
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    date1 = formatter.parse(item1.getDateTime());
                    date2 = formatter.parse(item2.getDateTime());
            	}
                // inversed on purpose
                return date2.compareTo(date1);
            } catch (ParseException e) {
                // An unparsable date makes the pair compare as equal, so the sort treats them as
                // tied instead of failing.
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((RecordingItem) o1,
                    (RecordingItem) o2);
        }
    }

}
