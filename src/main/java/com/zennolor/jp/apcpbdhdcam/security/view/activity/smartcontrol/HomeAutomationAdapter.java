/*
 * Binds a list of DeviceSchedule entries to list rows, each showing a device icon and name, its
 * timed schedule and its sensor-linked mode. The caller's list is held by reference, so getCount,
 * getItem and getView read its current contents. getView inflates a new row on every call and
 * loads all text through the application context from ModelInterface. Area numbers are turned into
 * text through the DeviceRepository singleton, and area and name pairs are drawn by
 * DeviceSchedule.showLabels.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceSchedule;

import java.util.List;

public class HomeAutomationAdapter extends BaseAdapter
{
    /**
     * Shared repository, used here only to turn device and sensor area numbers into entry text.
     */
    private DeviceRepository settings = DeviceRepository.getInstance();
    private List<DeviceSchedule> items = null;



    public HomeAutomationAdapter(List<DeviceSchedule> items)
    {
        this.items = items;
    }



    /**
     * Positions at or past the end return null: for a list of 3, position 3 gives null and
     * position 2 gives the last entry.
     */
    public DeviceSchedule getDeviceAt(int position)
    {
        if (position > getCount() - 1) {
            return null;
        }

        return items.get(position);
    }



    @Override
    public int getCount()
    {
        return items.size();
    }



    @Override
    public Object getItem(int position)
    {
        return getDeviceAt(position);
    }



    @Override
    public long getItemId(int position)
    {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Kept as the recycled view only so the early return below has something to hand back;
        // otherwise the row is replaced by a newly inflated one.
        View row = convertView;

        DeviceSchedule info = getDeviceAt(position);

        ModelInterface modelInterface = ModelInterface.getInstance();
        Context context = modelInterface.getAppContext();
        // Without the application context no strings or layout can be loaded, so the error is
        // logged and the recycled view, which may be null, is returned unbound.
        if (context == null) {
            CameraLogger.logErrorTrace("context is null");
            return row;
        }

        Resources resources = context.getResources();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and without reusing convertView, so each call builds the whole
        // row from scratch.
        row = inflater.inflate(R.layout.row_setting_home_automation, null);

        int kind = info.getDeviceKind();
        boolean isCamera = false;
        // Kind 2 selects the camera styling: camera icon and text colour, and the record wording
        // in place of the on wording.
        if (kind == 2) {
            isCamera = true;
        }
        // Parenthesised placeholders: disabled fills the schedule line when no schedule is set,
        // and notAssigned fills the sensor line when no link is set.
        String disabled = "(" + resources.getString(R.string.setting_time_setting_none) + ")";
        String notAssigned = "(" + resources.getString(R.string.setting_not_assigned) + ")";

        ImageView icon = (ImageView)row.findViewById(R.id.row_setting_icon);
        TextView deviceInfo = (TextView)row.findViewById(R.id.row_setting_device_info);
        TextView recodeInfo = (TextView)row.findViewById(R.id.row_setting_schedule_title);
        TextView startTime = (TextView)row.findViewById(R.id.row_setting_schedule_time);
        TextView realtimeMode = (TextView)row.findViewById(R.id.row_setting_sensor_title);
        TextView startTime2 = (TextView)row.findViewById(R.id.row_setting_sensor_time);
        TextView sensorInfoText = (TextView)row.findViewById(R.id.row_setting_sensor_info);

        int resId = (isCamera == true)? R.drawable.top_camera: R.drawable.top_plug;
        icon.setImageResource(resId);

        // area number 31 has no entry text
        int areaNo = info.getDeviceAreaNo();
        String labelText = (areaNo != 31)? settings.getEntryText(areaNo): "";
        DeviceSchedule.showLabels(deviceInfo, labelText, info.getDeviceName());

        resId = (isCamera == true)? R.color.hmdect_text_camera: R.color.hmdect_text_plug;
        int color = resources.getColor(resId);
        deviceInfo.setTextColor(color);

        recodeInfo.setText(" [ " + resources.getString(R.string.setting_schedule) + " ] ");
        color = resources.getColor(R.color.hmdect_text_camera);
        recodeInfo.setTextColor(color);
        // With a schedule the line reads the on or record word, then the start and end texts in
        // parentheses separated by " - ".
        if (info.getScheduleSetting() == true) {
            resId = (isCamera == true)? R.string.setting_record: R.string.setting_on;
            String strOn = resources.getString(resId);
            String text = strOn + " (" + info.getStartText() + " - " + info.getEndText() + ")";
            startTime.setText(text);
        } else {
            startTime.setText(disabled);
        }

        realtimeMode.setText(" [ " + resources.getString(R.string.setting_link_to_sensor) + " ] ");
        color = resources.getColor(R.color.hmdect_text_camera);
        realtimeMode.setTextColor(color);

        int anotherOnStrId = (isCamera == true)? R.string.setting_record: R.string.setting_on;
        if (info.getLinkSetting() == true) {
            StringBuilder stringBuilder = new StringBuilder();
            // Link time is split into minutes and seconds: 125 gives 2 and 5, shown as 2 with the
            // minute word and then 5 with the second word, while 45 gives 0 minutes, so only the
            // seconds part appears.
            int min = info.getLinkTime() / 60;
            int sec = info.getLinkTime() % 60;
            if (min > 0) {
                stringBuilder.append(min);
                stringBuilder.append(resources.getString(R.string.setting_min));
            }
            stringBuilder.append(sec).append(resources.getString(R.string.setting_sec));
            String strOn = resources.getString(anotherOnStrId);
            String format = "%s (%s)";
            String text = String.format(format, strOn, stringBuilder.toString());
            startTime2.setText(text);
        } else {
            startTime2.setText(notAssigned);
        }

        // The sensor line is hidden when there is no link, although it is still filled in below.
        sensorInfoText.setVisibility((info.getLinkSetting()) ? View.VISIBLE : View.GONE);

        int sensorAreaNo = info.getSensorAreaNo();
        String areaText = (sensorAreaNo != 31) ? settings.getEntryText(sensorAreaNo): "";
        String labelText1 = info.getSensorName();
        // Several sensor kinds share one suffix. Kind 7 instead replaces the name with the Wi-Fi
        // text and drops the area, and kinds not listed keep the bare sensor name.
        switch (info.getSensorKind())
        {
            case 3:
            case 4:
            case 18:
                labelText1 = labelText1.concat(resources.getString(R.string.setting_sensor_motion));
                break;

            case 7:
                labelText1 = resources.getString(R.string.setting_into_wifi);
                areaText = "";
                break;

            case 5:
            case 19:
                labelText1 = labelText1.concat(resources.getString(R.string.setting_sensor_sound));
                break;

            case 6:
            case 20:
                labelText1 = labelText1.concat(resources.getString(R.string.setting_sensor_temperature));
                break;
        }
        DeviceSchedule.showLabels(sensorInfoText, areaText, labelText1);

        return row;
    }

}
