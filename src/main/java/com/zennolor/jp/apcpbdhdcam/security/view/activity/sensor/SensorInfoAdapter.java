/*
 * Feeds a ListView with one notice row per SecuritySettings item. getView inflates a row, fills
 * its mode line from getAlertText and its time line from the item's date, and colours the mode
 * line red for negative alertSensing values. getAlertText turns alertSensing, alertMode and device
 * type into one string: either an error line for negative sensing or a detection line with the
 * security mode and an optional reason suffix.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecuritySettings;

import java.util.List;

public class SensorInfoAdapter extends BaseAdapter {
    private List<SecuritySettings> sensorItems = null;
    private Context context = null;

    public SensorInfoAdapter(Context context, List<SecuritySettings> sensorItems) {
        this.context = context;
        this.sensorItems = sensorItems;
    }

    /**
     * Starts from the sensor_detect prefix and replaces it with sensor_error when alertSensing is
     * negative; negative values other than -1, -2 and -3 leave only that prefix.
     */
    private String getAlertText(SecuritySettings noticeItem) {
        String alertText = this.context.getString(R.string.sensor_detect) + " : ";
        int alertSensing = noticeItem.getAlertSensing();
        //状態判定
        if (noticeItem.getAlertSensing() < 0) {
            alertText = this.context.getString(R.string.sensor_error) + " : ";
            switch (alertSensing) {
                case -3:
                    alertText += this.context.getString(R.string.device_defect);
                    break;
                case -1:
                    alertText += this.context.getString(R.string.out_of_range);
                    break;
                case -2:
                    alertText += this.context.getString(R.string.low_battery);
                    break;
            }
        } else {
            //警備モード設定
            int alertMode = noticeItem.getAlertMode();
            switch (alertMode) {
                case 0: //解除中
                    alertText += this.context.getString(R.string.sensor_disarm);
                    break;
                case 1: //在宅警備中
                    alertText += this.context.getString(R.string.setting_at_home);
                    break;
                case 2: //外出警備中
                    alertText += this.context.getString(R.string.setting_away);
                    break;
                default:
                    // An unknown alert mode is logged and returns the bare detection prefix,
                    // skipping every suffix.
                    CameraLogger.logErrorTrace("invalid alertMode:" + alertMode);
                    return alertText;
            }

            // Example: mode 1 with alertSensing 3 gives the sensor_detect prefix, the
            // setting_at_home text, then the exit_delay text in brackets on a new line. Entry and
            // exit delays break the line, while the alert_call and battery box texts stay on the
            // same line.
            if (alertSensing == 1) {
                if(noticeItem.getDeviceType() == 9){
                    alertText += " (" + this.context.getString(R.string.alert_call) + ")";
                }else {
                    alertText += "\n(" + this.context.getString(R.string.sensor_entry_delay) + ")";
                }
            } else if (alertSensing == 3) {
                alertText += "\n(" + this.context.getString(R.string.exit_delay) + ")";
            } else if (alertSensing == 9) {
                alertText += " (" + this.context.getString(R.string.battery_box_power_outage) + ")";
            } else if (alertSensing == 10) {
                alertText += " (" + this.context.getString(R.string.battery_box_power_recovery) + ")";
            }
        }
        return alertText;
    }

    @Override
    public int getCount() {
        return this.sensorItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (position > this.sensorItems.size() - 1) {
            return null;
        }
        return this.sensorItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //センサー毎の詳細情報を取得
        final SecuritySettings noticeItem = (SecuritySettings) getItem(position);
        // Positions past the end return convertView unchanged, which may be null.
        if (noticeItem == null) {
            return convertView;
        }
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated per call; convertView is not reused.
        View returnView = inflater.inflate(R.layout.row_sensor_info, null);

        String alertText = getAlertText(noticeItem);
        TextView alertTextView = (TextView) returnView.findViewById(R.id.row_sensor_mode);
        alertTextView.setText(alertText);
        if (noticeItem.getAlertSensing() < 0) {
            alertTextView.setTextColor(this.context.getResources().getColor(R.color.red));
        }
        //日時
        TextView dateTextView = (TextView) returnView.findViewById(R.id.row_sensor_time);
        // The date is shown as the item returns it, with no formatting.
        dateTextView.setText(noticeItem.getDate());
        return returnView;
    }
}
