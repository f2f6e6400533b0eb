/*
 * Binds DeviceInfo items to rows of a sensor selection list, each either a non-selectable location
 * header or a selectable entry with icon, location and name. getView reuses rows through a view
 * holder kept in the row tag. It picks the row shape from sensor kind and device kind in a fixed
 * order: the schedule entry, sensor kind 7, device kind 131, then enabled header versus ordinary
 * sensor. Icons come from DeviceInfo's icon helpers through a drawable cache, and the fixed labels
 * are loaded once in the constructor. The DeviceRepository singleton turns area numbers into text.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;

import java.util.HashMap;
import java.util.List;

public class SensorListAdapter extends BaseAdapter
{
    /**
     * Used here only for getEntryText when an area number needs its text.
     */
    private DeviceRepository settings = DeviceRepository.getInstance();

    private List<DeviceInfo> items = null;
    private Context context = null;

    private static class SensorListViewHolder
    {
        LinearLayout labelView = null;
        TextView labelText = null;
        LinearLayout selectView = null;
        LinearLayout rowLayout = null;
        ImageView icon = null;
        TextView locationText = null;
        TextView nameText = null;
    }

    /**
     * All six labels are read from resources once in the constructor. Motion, sound and
     * temperature are suffixes for sensor names, baseUnitLabel stands in for area 255 and
     * otherLocationLabel stands in for area 31.
     */
    private final String locationLabel;
    private final String otherLocationLabel;
    private final String baseUnitLabel;
    private final String motionLabel;
    private final String soundLabel;
    private final String temperatureLabel;
    /**
     * Keyed by drawable resource id and kept for the adapter's lifetime, so rows that share an
     * icon get the same Drawable instance.
     */
    private HashMap<Integer, Drawable> drawableCache = null;



    public SensorListAdapter(Context context, List<DeviceInfo> items)
    {
        this.context = context;
        this.items = items;

        Resources resources = this.context.getResources();
        locationLabel = resources.getString(R.string.setting_device_location);
        otherLocationLabel = resources.getString(R.string.location_other);
        baseUnitLabel = resources.getString(R.string.base_unit);
        motionLabel = resources.getString(R.string.setting_sensor_motion);
        soundLabel = resources.getString(R.string.setting_sensor_sound);
        temperatureLabel = resources.getString(R.string.setting_sensor_temperature);
        drawableCache = new HashMap<Integer, Drawable>();
    }



    /**
     * Loads from resources only when the id is not yet cached, then stores the result for later
     * rows.
     */
    private Drawable getCachedDrawable(int resId)
    {
        Drawable drawable = drawableCache.get(resId);
        if (drawable != null) {
            return drawable;
        }

        drawable = context.getResources().getDrawable(resId);
        drawableCache.put(resId, drawable);

        return drawable;
    }

    /**
     * Positions at or past the end return null, which getView treats as nothing to bind.
     */
    public DeviceInfo getItemAt(int position)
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
        return getItemAt(position);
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

        SensorListViewHolder viewHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_multi_trigger_sensor_list, parent, false);

            viewHolder = new SensorListViewHolder();

            viewHolder.labelView = (LinearLayout)row.findViewById(R.id.row_mult_trigger_sensor_select_label_view);
            // Returning true consumes every touch except ACTION_MOVE, so the header swallows taps
            // while move events go on to normal handling.
            viewHolder.labelView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return !(event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });
            viewHolder.labelText = (TextView)row.findViewById(R.id.row_sensor_list_label);

            viewHolder.selectView = (LinearLayout)row.findViewById(R.id.row_mult_trigger_sensor_select_view);
            viewHolder.rowLayout = (LinearLayout)row.findViewById(R.id.row_layout);
            viewHolder.icon = (ImageView)row.findViewById(R.id.row_multi_trigger_sensor_image);
            viewHolder.locationText = (TextView)row.findViewById(R.id.row_multi_trigger_sensor_location);
            viewHolder.nameText = (TextView)row.findViewById(R.id.row_multi_trigger_sensor_name);

            row.setTag(viewHolder);
        } else {
            viewHolder = (SensorListViewHolder)row.getTag();
        }

        DeviceInfo item = getItemAt(position);
        if (item == null) {
            // A position past the end returns the row unchanged.
            return row;
        }

        // sensor kind -1 marks the schedule entry
        if (item.getSensorKind() == -1) {
            // The three fixed rows below share one shape: header hidden, 64 dp height (192 px at
            // density 3.0), location hidden and a single name line. Rows are recycled, so each of
            // them sets all of these again.
            viewHolder.labelView.setVisibility(View.GONE);
            viewHolder.selectView.setVisibility(View.VISIBLE);
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
            viewHolder.rowLayout.getLayoutParams().height = height;
            int iconResId = R.drawable.mt_schedule;
            Drawable drawable = getCachedDrawable(iconResId);
            viewHolder.icon.setImageDrawable(drawable);
            viewHolder.locationText.setVisibility(View.GONE);
            String text = context.getString(R.string.setting_schedule);
            viewHolder.nameText.setText(text);
        } else if (item.getSensorKind() == 7) {
            viewHolder.labelView.setVisibility(View.GONE);
            viewHolder.selectView.setVisibility(View.VISIBLE);
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
            viewHolder.rowLayout.getLayoutParams().height = height;
            int iconResId = DeviceInfo.getSensorIcon(item.getSensorKind(), true);
            Drawable drawable = getCachedDrawable(iconResId);
            viewHolder.icon.setImageDrawable(drawable);
            viewHolder.locationText.setVisibility(View.GONE);
            String text = context.getString(R.string.setting_into_wifi);
            viewHolder.nameText.setText(text);
        } else if (item.getDeviceKind() == 131) {
            viewHolder.labelView.setVisibility(View.GONE);
            viewHolder.selectView.setVisibility(View.VISIBLE);
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
            viewHolder.rowLayout.getLayoutParams().height = height;
            int iconResId = DeviceInfo.getArmIcon(item.getSensorKind(), true);
            Drawable drawable = getCachedDrawable(iconResId);
            viewHolder.icon.setImageDrawable(drawable);
            viewHolder.locationText.setVisibility(View.GONE);
            String text = item.getSensorName();
            viewHolder.nameText.setText(text);
        } else {
            // Enabled items become a header reading the location label, " : " and the sensor area
            // text, with area 31 shown as the other label. The selectable part is hidden.
            if (item.isEnabled() == true) {
                viewHolder.labelView.setVisibility(View.VISIBLE);

                StringBuilder text = new StringBuilder();
                text.append(locationLabel).append(" : ");
                if (item.getSensorAreaNo() == 31) {
                    text.append(otherLocationLabel);
                } else {
                    String locationName = settings.getEntryText(item.getSensorAreaNo());
                    text.append(locationName);
                }
                viewHolder.labelText.setText(text.toString());

                viewHolder.selectView.setVisibility(View.GONE);
            } else {
                viewHolder.labelView.setVisibility(View.GONE);
                viewHolder.selectView.setVisibility(View.VISIBLE);

                // The height is reset to wrap content because a recycled row may still carry the
                // fixed 64 dp height from a special row.
                viewHolder.rowLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                int iconResId = DeviceInfo.getSensorIcon(item.getSensorKind(), true);
                Drawable drawable = getCachedDrawable(iconResId);
                viewHolder.icon.setImageDrawable(drawable);

                StringBuilder text = new StringBuilder();
                String locationName;
                // Area 31 maps to the other label and area 255 to the base unit label; every other
                // number goes to the repository. " :" is appended even when the result is empty.
                if (item.getSensorAreaNo() == 31) {
                    locationName = otherLocationLabel;
                } else if (item.getSensorAreaNo() == 255) {
                    locationName = baseUnitLabel;
                } else {
                    locationName = settings.getEntryText(item.getSensorAreaNo());
                }
                text.append(locationName).append(" :");

                viewHolder.locationText.setText(text.toString());
                viewHolder.locationText.setVisibility(View.VISIBLE);

                text = new StringBuilder(item.getName());
                // Kinds 3, 4, 13, 16, 17 and 18 add the motion suffix, kinds 5 and 19 the sound
                // suffix, and kinds 6 and 20 the temperature suffix, each after a space. An item
                // named A with sensor kind 19 reads A, a space and the sound label.
                switch (item.getSensorKind())
                {
                    case 3:
                    case 4:
                    case 13:
                    case 16:
                    case 17:
                    case 18:
                        text.append(" ").append(motionLabel);
                        break;
                    case 5:
                    case 19:
                        text.append(" ").append(soundLabel);
                        break;
                    case 6:
                    case 20:
                        text.append(" ").append(temperatureLabel);
                        break;
                    default:
                        break;
                }

                viewHolder.nameText.setText(text.toString());
            }
        }

        return row;
    }

}
