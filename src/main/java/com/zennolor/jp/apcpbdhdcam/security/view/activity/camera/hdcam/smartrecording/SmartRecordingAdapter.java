/*
 * Binds a list of SmartRecording entries to rows. Each row shows a kind label and icon, an enable
 * check box, either a start time or a trigger time range, optional repeat weekdays and a duration.
 * Toggling a row goes through toggleItem, which asks the owning SmartRecordingListActivity to
 * check for conflicts and, if there are none, to send request 10310; the toggled index is kept so
 * getSelectedItem can return that entry later. Tapping the detail area stores the item's copy()
 * result as a CameraSettings property and switches the ViewManager tab to the trigger edit screen.
 * A long press records the item's scenario number for getSelectedPosition.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.smartrecording;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.SmartRecording;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

public class SmartRecordingAdapter extends BaseAdapter {

    /**
     * Resolved once in the constructor; setTextColors uses grayTextColor for enabled rows and
     * disabledTextColor for disabled ones.
     */
    private int disabledTextColor;
    private int grayTextColor;
    private SmartRecordingListActivity activity;
    private List<SmartRecording> items;
    private CameraSettings manager;
    private ViewManager navigator;
    /**
     * Index into items of the last row whose toggle request was sent; -1 until then, which makes
     * getSelectedItem fall back to an empty SmartRecording.
     */
    private int selectedIndex;
    /**
     * Holds a scenario number from a long press, not a list position; stays -1 until the first
     * long press.
     */
    private int selectedPosition = -1;


    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {

        ImageView icon;
        TextView name;
        CheckBox checkBox;
        View startLayout;
        TextView startText;
        View triggerLayout;
        TextView triggerText;
        View repeatLayout;
        TextView repeatText;
        TextView durationText;

        ViewHolder() {
        }

    }

    public SmartRecordingAdapter(SmartRecordingListActivity activity, List<SmartRecording> items) {
        this.activity = activity;
        Resources res = this.activity.getResources();
        disabledTextColor = res.getColor(R.color.hmdect_text_disable);
        grayTextColor = res.getColor(R.color.hmdect_text_gray);
        this.items = items;
        this.manager = CameraSettings.getInstance();
        this.navigator = ViewManager.getInstance();
        this.selectedIndex = -1;
    }

    /**
     * Walks the view tree depth first and recolours every TextView except the one with id
     * smart_recording_name, which keeps its layout colour; leaves that are not TextViews are left
     * alone.
     */
    private void setTextColors(View parent, boolean enabled) {
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); ++i) {
                setTextColors(((ViewGroup) parent).getChildAt(i), enabled);
            }
        } else if (parent instanceof TextView) {
            if (parent.getId() == R.id.smart_recording_name) {
                return;
            }
            int colorRes = enabled ? grayTextColor : disabledTextColor;
            ((TextView) parent).setTextColor(colorRes);
        }
    }

    /**
     * Works on item.copy() with enabled flipped, so a row that is on is requested off and the
     * reverse. The request goes out only when checkConflict returns false; selectedIndex changes
     * only in that case, and the boolean result tells the caller whether it was sent.
     */
    private boolean toggleItem(int index) {
        SmartRecording toModify = items.get(index).copy();
        toModify.setEnabled(!toModify.isEnabled());
        if (!activity.checkConflict(toModify)) {
            selectedIndex = index;
            activity.sendRequest(10310, toModify.toJson());
            return true;
        } else {
            return false;
        }
    }

    protected int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Maps a kind code to its label: 1 schedule, 4 motion sensor, 5 sound sensor, 6 temperature
     * sensor; any other code, for example 2, gives an empty string.
     */
    public String getTypeLabel(int kind) {
        switch (kind) {
            case 1:
                return activity.getString(R.string.setting_schedule);
            case 4:
                return activity.getString(R.string.setting_device_kind_motion_sensor);
            case 5:
                return activity.getString(R.string.setting_sound_sensor);
            case 6:
                return activity.getString(R.string.setting_temperature_sensor);
            default:
                return "";
        }
    }

    /**
     * Replaces the list reference and asks the ListView to rebind, so later getView calls read the
     * new list.
     */
    public void setItems(List<SmartRecording> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Relies on items.get throwing IndexOutOfBoundsException when selectedIndex is -1 or past the
     * end of a newer, shorter list; in that case it returns new SmartRecording(null) rather than
     * null.
     */
    protected SmartRecording getSelectedItem() {
        try {
            return items.get(selectedIndex);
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
        if (items == null) {
            return convertView;
        }
        final SmartRecording item = items.get(position);
        ViewHolder holder;
        View vi;

        // A fresh row is inflated and its holder filled; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = View.inflate(activity, R.layout.row_smart_recording_list, null);
            holder.icon = (ImageView) vi.findViewById(R.id.smart_recording_kind_icon);
            holder.name = (TextView) vi.findViewById(R.id.smart_recording_name);
            holder.checkBox = (CheckBox) vi.findViewById(R.id.smart_recording_activate_check_box);
            holder.startLayout = vi.findViewById(R.id.smart_recording_start_layout);
            holder.startText = (TextView) holder.startLayout.findViewById(R.id.smart_recording_start);
            holder.durationText = (TextView) vi.findViewById(R.id.smart_recording_duration);
            holder.triggerLayout = vi.findViewById(R.id.smart_recording_trigger_layout);
            holder.triggerText = (TextView) holder.triggerLayout.findViewById(R.id.smart_recording_trigger);
            holder.repeatLayout = vi.findViewById(R.id.smart_recording_repeat_layout);
            holder.repeatText = (TextView) holder.repeatLayout.findViewById(R.id.smart_recording_repeat);
            vi.setTag(holder);
        } else {
            vi = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            final ViewHolder viewHolder = holder;

            // Enabled items show getKindIconRes and disabled ones getKindLabelRes.
            holder.icon.setImageResource(
                item.isEnabled()
                    ? item.getKindIconRes()
                    : item.getKindLabelRes()
            );
            setTextColors(vi, item.isEnabled());

            holder.name.setText(getTypeLabel(item.getKind()));
            holder.checkBox.setChecked(item.isEnabled());
            // Undo the check change when the toggle request was not sent
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The toggle runs only when position lies between calcErrorCountThreshold and
                    // calcSuccessCountThreshold, both ends inclusive; outside that range the box
                    // keeps the user's change and nothing is sent.
                    if (activity.calcErrorCountThreshold() <= position && position <= activity.calcSuccessCountThreshold()) {
                        if (!toggleItem(position)) {
                            viewHolder.checkBox.setChecked(!isChecked);
                        }
                    }
                }
            });

            // Kind 1 rows show the start text; every other kind hides it and shows the time range
            // in the trigger layout.
            int kind = item.getKind();
            if (kind == 1) {
                holder.startText.setText(item.getStartText());
                holder.startLayout.setVisibility(View.VISIBLE);
                holder.triggerLayout.setVisibility(View.GONE);
            } else {
                holder.startLayout.setVisibility(View.GONE);
                holder.triggerLayout.setVisibility(View.VISIBLE);
                holder.triggerText.setText(item.getTimeRangeText());
            }
            // A week value of 0 hides the repeat line; any other value is turned into weekday text
            // by ScenarioManager.getWeekdayLabel.
            if (item.getWeek() != 0) {
                holder.repeatText.setText(ScenarioManager.getWeekdayLabel(item.getWeek()));
                holder.repeatLayout.setVisibility(View.VISIBLE);
            } else {
                holder.repeatLayout.setVisibility(View.GONE);
            }
            holder.durationText.setText(item.getDurationText());
        }

        // Tapping the header also toggles, but the result is ignored, so the check box is not
        // touched here.
        vi.findViewById(R.id.smart_recording_item_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(position);
            }
        });

        // Records the item's scenario number before calling calcCheckInterval; returning false
        // leaves the long press unconsumed.
        vi.findViewById(R.id.smart_recording_detail).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedPosition = item.getScenarioNum();
                activity.calcCheckInterval();
                return false;
            }
        });

        // Reads items.get(position) at tap time rather than the captured item, so after setItems
        // it takes whatever now sits at that position.
        vi.findViewById(R.id.smart_recording_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.putProperty(
                    "HdcamSmartRecordingTriggerItem",
                    items.get(position).copy()
                );
                navigator.selectTab(UiEvent.SMART_RECORDING_TRIGGER_EDIT);
            }
        });

        return vi;
    }

}
