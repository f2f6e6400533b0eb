/*
 * Shows devices, each given as a map of strings, as rows with an icon, a name and a setting text.
 * getView inflates a row and copies the "Name" and "SensorBehavior" values into the two text
 * views. It then asks getDeviceIcon to turn the numeric "device" value into a drawable; types with
 * no listed icon fall back to the default passed in, which getView sets to top_sensor.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.HashMap;
import java.util.List;

public class ArmDeviceAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Context context = null;

    public ArmDeviceAdapter(Context context, List<HashMap<String, String>> deviceList) {
        super(context,0, deviceList);
        this.context = context;
    }

    /**
     * Returns top_sensor for a null map, the listed drawable for a known type, and
     * returnIconDefault for anything else. For example, "6" gives sal_motion and "99" gives the
     * default. If the "device" value is missing or not a number, Integer.parseInt throws
     * NumberFormatException, so every non-null map must carry a numeric "device" entry.
     */
    private int getDeviceIcon(HashMap<String, String> hashItem, int returnIconDefault) {
        int iconDevice = R.drawable.top_sensor;

        if(hashItem == null){
            return iconDevice;
        }
        int deviceType = Integer.parseInt(hashItem.get("device"));

        // Maps the numeric device type to its row icon
        switch (deviceType) {
            case 0: case 1:
            case 3: case 5:
            case 7: case 14: {
                iconDevice = R.drawable.sal_door;
                break;
            }
            case 6:{
                iconDevice = R.drawable.sal_motion;
                break;
            }
            case 2:{
                iconDevice = R.drawable.sal_camera;
                break;
            }
            case 13: {
                iconDevice = R.drawable.sal_bub;
                break;
            }
            case 4:{
                iconDevice = R.drawable.sal_window_open;
                break;
            }
            case 20: case 21:{
                iconDevice = R.drawable.sal_smartswitch;
                break;
            }
            case 11:{
                iconDevice = R.drawable.sal_glassbreak;
                break;
            }
            case 132:{
                iconDevice = R.drawable.hdcam_sal_hdcam_lightblue;
                break;
            }
            case 18:{
                iconDevice = R.drawable.sal_sensorlight;
                break;
            }
            case 16: case 17:{
                iconDevice = R.drawable.sal_garagesensor;
                break;
            }
            // Reached for any unlisted number, including negative ones. Because getView passes
            // top_sensor, an unknown type looks the same as a null map.
            default:{
                iconDevice = returnIconDefault;
            }
        }
        return iconDevice;
    }

    /**
     * The row id is just the position, so ids shift when rows are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> hashItem = getItem(position);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.row_arm_setting, null);
        ImageView imgVDevice = (ImageView)convertView.findViewById(R.id.row_arm_image);
        TextView txtName = (TextView)convertView.findViewById(R.id.row_device_name);
        TextView txtSetting = (TextView)convertView.findViewById(R.id.row_setting_state);
        // A missing key yields null, which TextView shows as empty text.
        txtName.setText(hashItem.get("Name"));
        txtSetting.setText(hashItem.get("SensorBehavior"));
        int deviceIcon = getDeviceIcon(hashItem, R.drawable.top_sensor);
        imgVDevice.setImageResource(deviceIcon);

        return convertView;
    }
}
