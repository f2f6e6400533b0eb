/*
 * Shows recording entries with main text, sub text and recording-time text, an optional icon
 * chosen by key, a sound-off marker and an optional checkbox. The check state lives in each
 * RecordingItem: the checkbox listener writes it, checkItem sets it, and getCheckedStates reads it
 * back in list order.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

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

import java.util.ArrayList;
import java.util.List;

public class RecordingListAdapter extends ArrayAdapter<RecordingListAdapter.RecordingItem> {
    private List<RecordingItem> items = null;
    private LayoutInflater inflater;
    /**
     * Maps iconKey 1, 2 and 3 to the rl_manual, rl_schedule and rl_sensor drawables; key 0 means
     * no icon.
     */
    private SparseIntArray iconMap = new SparseIntArray();

    public static class RecordingItem {
        private String mainText = null;
        private String subText = null;
        private String recTimeText = null;
        private boolean checkable = false;
        private boolean checked = false;
        private int iconKey = 0;
        /**
         * Defaults to true, so the sound-off marker stays hidden unless this is set to false.
         */
        private boolean soundOn = true;

        public void setSoundOn(boolean soundOn) { this.soundOn = soundOn; }

        public boolean isSoundOn() { return soundOn; }

        public boolean isCheckable() {
            return checkable;
        }
        public boolean isChecked() {
            return checked;
        }
        public String getMainText() {
            return mainText;
        }
        public int getIconKey() {
            return iconKey;
        }
        public String getSubText() {
            return subText;
        }
        public String getRecTimeText() { return recTimeText; }
        public void setIconKey(int key) {this.iconKey = key;}
        public void setMainText(String str) { this.mainText = str; }
        public void setSubText(String str) { this.subText = str; }
        public void setRecTimeText(String str) { this.recTimeText = str; }
        public void setCheckable(boolean val) { this.checkable = val; }
        public void setChecked(boolean val) { this.checked = val; }
    }

    /**
     * Returns one entry per item in list order, so index i matches row position i.
     */
    public List<Boolean> getCheckedStates() {
        List<Boolean> result = new ArrayList<Boolean>();
        for (RecordingItem i : items) {
            result.add(i.isChecked());
        }
        return result;
    }

    /**
     * Changes only the model and doesn't call notifyDataSetChanged, so a visible checkbox updates
     * the next time its row is bound; index must be inside the list.
     */
    public void checkItem(int index) {
        items.get(index).setChecked(true);
    }

    public static class ViewHolder {
        TextView mainText;
        TextView subText;
        TextView recTimeText;
        ImageView image;
        CheckBox checkBox;
        ImageView nextPage;
        ImageView soundOffIcon;
    }

    public RecordingListAdapter(Context context, List<RecordingItem> objects) {
        super(context, 0, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = objects;

        iconMap.append(1, R.drawable.rl_manual);
        iconMap.append(2, R.drawable.rl_schedule);
        iconMap.append(3, R.drawable.rl_sensor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View retView = null;
        final RecordingItem item = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the row's root layout params aren't taken from the
            // list.
            retView = inflater.inflate(R.layout.recording_list_row, null);

            holder.mainText = (TextView) retView.findViewById(R.id.recordin_list_main_text);
            holder.subText = (TextView) retView.findViewById(R.id.recordin_list_sub_text);
            holder.recTimeText = (TextView) retView.findViewById(R.id.recordin_list_rec_time_text);
            holder.image = (ImageView) retView.findViewById(R.id.recording_list_img);
            holder.checkBox = (CheckBox) retView.findViewById(R.id.recording_list_check);
            holder.nextPage = (ImageView) retView.findViewById(R.id.camera_settings_next_page);
            holder.soundOffIcon = (ImageView) retView.findViewById(R.id.camera_sound_off);

            retView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            retView = convertView;
        }

        if (item.getMainText() != null) {
            holder.mainText.setText(item.getMainText());
            holder.mainText.setVisibility(View.VISIBLE);
        } else {
            holder.mainText.setVisibility(View.GONE);
        }

        // The sub layout is hidden only when both the sub text and the recording time are null;
        // both fields are still set below, and a null value shows as empty text.
        if (item.getSubText() == null && item.getRecTimeText() == null) {
            retView.findViewById(R.id.recordin_list_sub_layout).setVisibility(View.GONE);
        } else {
            retView.findViewById(R.id.recordin_list_sub_layout).setVisibility(View.VISIBLE);
        }
        holder.subText.setText(item.getSubText());
        holder.recTimeText.setText(item.getRecTimeText());

        // The checkbox and icon are reset to GONE and the next-page arrow to INVISIBLE on each
        // bind, so a recycled row doesn't keep them from its previous item.
        holder.checkBox.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        holder.nextPage.setVisibility(View.INVISIBLE);
        int key = item.getIconKey();
        // The icon is shown only for a nonzero key, using the drawable from iconMap.
        if (key != 0) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(iconMap.get(key));
        }

        // INVISIBLE rather than GONE keeps the marker's space when sound is on.
        if (item.isSoundOn()) {
            holder.soundOffIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.soundOffIcon.setVisibility(View.VISIBLE);
        }

        if (item.isCheckable()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.nextPage.setVisibility(View.INVISIBLE);
            // The listener is replaced before setChecked, so that call and later taps update this
            // row's item rather than the item the recycled row showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
                }
            });
            holder.checkBox.setChecked(item.isChecked());
        }
        return retView;
    }

}
