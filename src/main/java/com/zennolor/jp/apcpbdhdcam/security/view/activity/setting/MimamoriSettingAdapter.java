/*
 * Binds setting rows from MimamoriItem objects. Each row shows an optional location, device info,
 * an icon, an activation checkbox, and four label/delimiter/value lines: condition, week,
 * detection time and notification time. getView reuses rows through a MimamoriHolder stored in the
 * view tag, fills every field from the item, and then colours the four lines according to whether
 * the item is activated. Clicks on the device-info area and on the checkbox go to the Context,
 * which must implement View.OnClickListener. Each of those views carries its row position as a tag
 * so the listener can tell which item was touched.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlMultiTriggerScenarioListTextView;

import java.util.List;

public class MimamoriSettingAdapter extends ArrayAdapter<MimamoriSettingAdapter.MimamoriItem> {
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * The list passed to the constructor; getView indexes it directly by position instead of
     * calling getItem.
     */
    private List<MimamoriItem> items = null;

    public MimamoriSettingAdapter(Context context, int layoutResourceId, List<MimamoriItem> list) {
        super(context, layoutResourceId, list);
        items = list;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A plain value holder for one row. All text fields start null and activated starts false.
     * iconRes holds a drawable resource id that is passed straight to ImageView.setImageResource.
     */
    static public class MimamoriItem {
        private String location = null;
        private int iconRes;
        private boolean activated = false;
        private String deviceInfo = null;
        private String condition = null;
        private String week = null;
        private String detectionTime = null;
        private String notificationTime = null;

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getDeviceInfo() {
            return deviceInfo;
        }

        public void setDeviceInfo(String deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public boolean isActivated() {
            return activated;
        }

        public void setActivated(boolean activated) {
            this.activated = activated;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getDetectionTime() {
            return detectionTime;
        }

        public void setDetectionTime(String detectionTime) {
            this.detectionTime = detectionTime;
        }

        public String getNotificationTime() {
            return notificationTime;
        }

        public void setNotificationTime(String notificationTime) {
            this.notificationTime = notificationTime;
        }
    }

    /**
     * Keeps references to every child view of a row_setting_mimamori row, so a recycled row is
     * rebound without any findViewById calls.
     */
    public static class MimamoriHolder {
        LinearLayout layout = null;
        SmartControlMultiTriggerScenarioListTextView locationView = null;
        SmartControlMultiTriggerScenarioListTextView deviceInfoView = null;
        ImageView icon = null;
        CheckBox checkBox = null;
        TextView conditionLabel = null;
        TextView conditionDelimiter = null;
        TextView conditionView = null;
        TextView weekLabel = null;
        TextView weekDelimiter = null;
        TextView weekView = null;
        TextView detectionTimeLabel = null;
        TextView detectionTimeDelimiter = null;
        TextView detectionTimeView = null;
        TextView notificationTimeLabel = null;
        TextView notificationTimeDelimiter = null;
        TextView notificationTimeView = null;

        public MimamoriHolder(){
            // デフォルトコンストラクタ
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MimamoriHolder holder = null;
        if(convertView == null){
            // Inflating with the parent and attachToRoot false lets the row take its layout params
            // from the list, while leaving the list to add the view itself.
            convertView = inflater.inflate(R.layout.row_setting_mimamori, parent, false);
            holder = new MimamoriHolder();
            holder.layout = (LinearLayout)convertView.findViewById(R.id.layout_device_info);
            holder.locationView
                    = (SmartControlMultiTriggerScenarioListTextView)convertView.findViewById(R.id.row_setting_location);
            holder.deviceInfoView
                    = (SmartControlMultiTriggerScenarioListTextView)convertView.findViewById(R.id.row_setting_device_info);
            holder.icon = (ImageView)convertView.findViewById(R.id.row_scenario_kind_icon);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.activate_check_box);
            holder.conditionLabel = (TextView)convertView.findViewById(R.id.condition_label);
            holder.conditionDelimiter = (TextView)convertView.findViewById(R.id.condition_delimiter);
            holder.conditionView = (TextView)convertView.findViewById(R.id.condition);
            holder.weekLabel = (TextView)convertView.findViewById(R.id.week_label);
            holder.weekDelimiter = (TextView)convertView.findViewById(R.id.week_delimiter);
            holder.weekView = (TextView)convertView.findViewById(R.id.week);
            holder.detectionTimeLabel = (TextView)convertView.findViewById(R.id.detection_time_label);
            holder.detectionTimeDelimiter = (TextView)convertView.findViewById(R.id.detection_time_delimiter);
            holder.detectionTimeView = (TextView)convertView.findViewById(R.id.detection_time);
            holder.notificationTimeLabel = (TextView)convertView.findViewById(R.id.notification_time_label);
            holder.notificationTimeDelimiter = (TextView)convertView.findViewById(R.id.notification_time_delimiter);
            holder.notificationTimeView = (TextView)convertView.findViewById(R.id.notification_time);
            // This cast throws ClassCastException if the Context given to the constructor does not
            // implement View.OnClickListener. Listeners are set only when a row is first created,
            // since they do not depend on the item.
            holder.layout.setOnClickListener((View.OnClickListener)this.context);
            holder.checkBox.setOnClickListener((View.OnClickListener)this.context);
            convertView.setTag(holder);
        } else {
            holder = (MimamoriHolder) convertView.getTag();
        }

        MimamoriItem item = (MimamoriItem)this.items.get(position);
        // A null location hides the line with GONE so that it takes no space. Both branches set
        // visibility because a recycled row may carry the previous item's state.
        if(item.getLocation() != null){
            holder.locationView.setText(item.getLocation());
            holder.locationView.setVisibility(View.VISIBLE);
        } else {
            holder.locationView.setVisibility(View.GONE);
        }
        // These values are set without checks; a null string shows as empty text.
        holder.deviceInfoView.setText(item.getDeviceInfo());
        holder.icon.setImageResource(item.getIconRes());
        holder.checkBox.setChecked(item.isActivated());
        holder.conditionView.setText(item.getCondition());
        holder.weekView.setText(item.getWeek());
        holder.detectionTimeView.setText(item.getDetectionTime());
        holder.notificationTimeView.setText(item.getNotificationTime());

        // Viewの制御
        int color;
        // Activated rows use hmdect_text_gray and all others use hmdect_text_disable. Only the
        // four detail lines are recoloured, not the location, the device info or the icon.
        if(item.isActivated()){
            color = this.context.getResources().getColor(R.color.hmdect_text_gray);
        } else {
            color = this.context.getResources().getColor(R.color.hmdect_text_disable);
        }
        holder.conditionLabel.setTextColor(color);
        holder.conditionDelimiter.setTextColor(color);
        holder.conditionView.setTextColor(color);
        holder.weekLabel.setTextColor(color);
        holder.weekDelimiter.setTextColor(color);
        holder.weekView.setTextColor(color);
        holder.detectionTimeLabel.setTextColor(color);
        holder.detectionTimeDelimiter.setTextColor(color);
        holder.detectionTimeView.setTextColor(color);
        holder.notificationTimeLabel.setTextColor(color);
        holder.notificationTimeDelimiter.setTextColor(color);
        holder.notificationTimeView.setTextColor(color);

        // Tags are rewritten on every bind because a recycled row may now stand for a different
        // position. The click listener reads these tags; for example, a tap on the third row's
        // checkbox carries the Integer 2.
        holder.layout.setTag(position);
        holder.checkBox.setTag(position);
        return convertView;
    }
}
