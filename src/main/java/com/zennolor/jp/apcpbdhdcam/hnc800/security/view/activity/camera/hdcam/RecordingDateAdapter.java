/*
 * Shows recording entries, each with an optional title, a formatted file time, an m:ss-style
 * duration, an icon picked by type and a sound-off marker, plus a checkbox per row in selection
 * mode. The items are sorted newest first by DateComparator, in place, both on construction and in
 * updateItems. Selection state lives in the items themselves. A checkbox change updates its item
 * and calls the activity's onStatusChanged, but only for positions between getCameraMode and
 * getRecordMode. Outside selection mode, binding a row clears its item's selection.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * [RecordingDateAdapter] for the recording list.
 *
 */

public class RecordingDateAdapter extends ArrayAdapter<RecordingDateAdapter.RecordingDateItem> {

    /**
     * Starts false, so checkboxes stay hidden until setSelectionMode turns selection on.
     */
    private boolean selectable;
    private BaseHdCameraActivity activity;
    private List<RecordingDateItem> items;

    /**
     * Maps icon type to drawable: types 3 to 6 share the sensor icon, and any other non-zero type
     * falls back to it in getView. Type 0 means no icon.
     */
    private SparseIntArray iconResources = new SparseIntArray();

    public RecordingDateAdapter(BaseHdCameraActivity activity, List<RecordingDateItem> items) {
        super(activity, R.layout.hnc800_row_recording_list_item, items);
        this.activity = activity;
        this.items = items;
        this.selectable = false;

        iconResources.append(1, R.drawable.hdcam_rl_manual);
        iconResources.append(2, R.drawable.hdcam_rl_schedule);
        iconResources.append(3, R.drawable.hdcam_rl_sensor);
        iconResources.append(4, R.drawable.hdcam_rl_sensor);
        iconResources.append(5, R.drawable.hdcam_rl_sensor);
        iconResources.append(6, R.drawable.hdcam_rl_sensor);

        // The same list object is handed to ArrayAdapter and kept in items, so this in-place sort
        // reorders both.
        Collections.sort(items, new DateComparator());
    }

    private void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Narrows getItemId's long back to an int index into items.
     */
    private int getRowId(int position) {
        return (int) getItemId(position);
    }

    private void setAllSelected(boolean selected) {
        for (RecordingDateItem item : items) {
            item.setSelected(selected);
        }
    }

    public List<RecordingDateItem> getItems() {
        return this.items;
    }

    /**
     * Only marks the item; the view is not refreshed until a later notify.
     */
    public void selectItem(int position) {
        items.get(position).setSelected(true);
    }

    /**
     * Swaps in the new list and sorts it newest first, in place.
     */
    public void updateItems(List<RecordingDateItem> items) {
        this.items = items;
        notifyDataSetChanged();
        Collections.sort(items, new DateComparator());
    }

    /**
     * When selectAll is false, every item's selection is cleared first; when it is true, existing
     * selections are left as they are. updateItems then re-sorts and refreshes the rows.
     */
    public void setSelectionMode(boolean selectable, boolean selectAll) {
        if (!selectAll) {
            setAllSelected(false);
        }
        setSelectable(selectable);
        updateItems(items);
    }

    @Override
    public long getItemId(int position) {
        RecordingDateItem item = getItem(position);
        // Looks up the item through ArrayAdapter and finds its index in items. RecordingDateItem
        // does not override equals, so indexOf matches by identity, and while both views share one
        // list the result equals position.
        return items.indexOf(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemViewHolder viewHolder;

        if (null == convertView) {
            // new view holder
            convertView = View.inflate(activity, R.layout.hnc800_row_recording_list_item, null);
            viewHolder = new ItemViewHolder();
            viewHolder.mainText = (TextView) convertView.findViewById(R.id.recordin_list_main_text);
            viewHolder.subText = (TextView) convertView.findViewById(R.id.recordin_list_sub_text);
            viewHolder.recTimeText = (TextView) convertView.findViewById(R.id.recordin_list_rec_time_text);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.recording_list_img);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.recording_list_check);
            viewHolder.soundOffImage = (ImageView) convertView.findViewById(R.id.camera_sound_off);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        RecordingDateItem item = items.get(position);

        String title = item.getTitle();
        if (title != null) {
            viewHolder.mainText.setText(title);
            viewHolder.mainText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mainText.setVisibility(View.GONE);
        }

        String subDisplayText = item.getDisplayTime();
        String recTimeDisplayText = item.getDisplayDuration();
        // The sub layout is not cached in the holder and is looked up on each bind. It is hidden
        // only when both the time and the duration are null.
        if (subDisplayText == null && recTimeDisplayText == null) {
            convertView.findViewById(R.id.recordin_list_sub_layout).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.recordin_list_sub_layout).setVisibility(View.VISIBLE);
        }

        viewHolder.subText.setText(subDisplayText);
        viewHolder.recTimeText.setText(recTimeDisplayText);

        // The icon is hidden first so a recycled row does not keep an earlier item's icon when
        // this item's type is 0.
        viewHolder.iconImage.setVisibility(View.GONE);

        int iconType = item.getIconType();

        if (iconType != 0) {

            viewHolder.iconImage.setVisibility(View.VISIBLE);

            // For example, type 2 shows the schedule icon and an unmapped type such as 9 shows the
            // sensor icon.
            viewHolder.iconImage.setImageResource(iconResources.get(iconType, R.drawable.hdcam_rl_sensor));
        }

        // INVISIBLE rather than GONE keeps the marker's space in the row when sound is on.
        if (item.isSoundOn()) {
            viewHolder.soundOffImage.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.soundOffImage.setVisibility(View.VISIBLE);
        }

        RecordingDateItem recordItem = items.get(getRowId(position));

        // Outside selection mode the checkbox is hidden and the item's selection is cleared as it
        // is bound, so rows drawn after leaving the mode lose their selection.
        if (!selectable) {
            viewHolder.checkBox.setVisibility(View.GONE);

            recordItem.setSelected(false);
            items.set(getRowId(position), recordItem);

            return convertView;
        }

        viewHolder.checkBox.setVisibility(View.VISIBLE);
        viewHolder.checkBox.setChecked(recordItem.isSelected());
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes are accepted only when getCameraMode() <= position <= getRecordMode();
                // with 2 and 5, for example, positions 2 to 5 react and the rest are ignored.
                if (activity.getCameraMode() > position
                        || position > activity.getRecordMode()) {
                    return;
                }

                RecordingDateItem recordItem = items.get(position);

                recordItem.setSelected(isChecked);

                items.set(getRowId(position), recordItem);

                // The activity is told after each accepted change.
                activity.onStatusChanged();
            }
        });

        return convertView;

    }

    private static class ItemViewHolder {

        TextView mainText;

        TextView subText;

        TextView recTimeText;

        ImageView iconImage;

        CheckBox checkBox;

        ImageView soundOffImage;
    }


    /**
     * Default values act as markers: durationSeconds -1 means no duration is shown, iconType 0
     * means no icon, and soundOn starts true.
     */
    public static class RecordingDateItem {

        private boolean selected;

        private String recordDate = null;

        private String title = null;

        private String fileTime = null;

        private int durationSeconds = -1;

        private String extraInfo = null;

        private boolean locked = false;

        private int iconType = 0;

        private boolean soundOn = true;

        public String getRecordDate() {
            return recordDate;
        }

        public void setDurationSeconds(int integer) {
            this.durationSeconds = integer;
        }

        public void setRecordDate(String value) {
            this.recordDate = value;
        }

        public void setSelected(boolean select) {
            this.selected = select;
        }

        public void setIconType(int type) {
            this.iconType = type;
        }

        public void setTitle(String string) {
            this.title = string;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getTitle() {
            return title;
        }

        public void setFileTime(String fileTime) {
            this.fileTime = fileTime;
        }

        public void setSoundOn(boolean soundOn) {
            this.soundOn = soundOn;
        }

        public String getFileTime() { return fileTime; }

        public void setExtraInfo(String string) {
            this.extraInfo = string;
        }

        /**
         * Parses fileTime with dashes in the time part and re-formats it with colons, so a time
         * part 09-05-30 becomes 09:05:30. A parse failure is only logged, and the empty text is
         * passed on to formatDateTimeString.
         */
        public String getDisplayTime() {

            if (fileTime == null) {
                return null;
            }

            String tmp = "";
            SimpleDateFormat fmt;
            Date date;
            try {
                fmt = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);

                date = fmt.parse(fileTime);

                fmt.applyPattern("yyyy-MM-dd HH:mm:ss");
                tmp = fmt.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return HdCameraManager.formatDateTimeString(tmp, true);
        }

        public int getDurationSeconds() {
            return this.durationSeconds;
        }

        /**
         * Splits the seconds into minutes and seconds, both zero-padded: 125 gives "02:05".
         * Minutes are not capped at 59, so 3725 gives "62:05".
         */
        public String getDisplayDuration() {
            if (durationSeconds == -1) {
                return null;
            }

            String h, s;

            h = String.format("%1$02d", durationSeconds / 60);
            s = String.format("%1$02d", durationSeconds % 60);

            return h + ":" + s;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public int getIconType() {
            return iconType;
        }

        public boolean isSoundOn() {
            return soundOn;
        }
    }

    /**
     * Compares by recordDate as a day when both items have one; otherwise it compares by fileTime,
     * including the time. It returns date2.compareTo(date1), so later recordings sort first. A
     * parse failure makes the pair compare as equal.
     */
    static class DateComparator implements Comparator {

        public int compareDates(RecordingDateItem i1, RecordingDateItem i2) {
            try {
                SimpleDateFormat sdf1;
                Date date1;
                String str2;

                if (i1.getRecordDate() != null && i2.getRecordDate() != null) {
                    sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    date1 = sdf1.parse(i1.getRecordDate());
                    str2 = i2.getRecordDate();
                } else {
                    sdf1 = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
                    date1 = sdf1.parse(i1.getFileTime());
                    str2 = i2.getFileTime();
                }

                Date date2 = sdf1.parse(str2);

                return date2.compareTo(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            // A raw Comparator, so both arguments are cast; anything other than a
            // RecordingDateItem throws ClassCastException.
            return compareDates((RecordingDateItem) obj1, (RecordingDateItem) obj2);
        }
    }

}
