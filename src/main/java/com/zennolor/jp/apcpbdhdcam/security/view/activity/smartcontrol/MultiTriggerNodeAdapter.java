/*
 * Binds DeviceInfo items to rows that are either a non-selectable location header or a selectable
 * device entry with icon, location and name. getView reuses rows through a view holder stored as
 * the row tag, so each branch sets the visibilities it relies on. The base count from the
 * DeviceRepository singleton chooses the layout. With a base count of 1 or 2, enabled items become
 * location headers and the rest become device rows; any other base count shows every item as a
 * device row. Icons pass through a per-adapter drawable cache, and both location labels are
 * resolved once in the constructor.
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

public class MultiTriggerNodeAdapter extends BaseAdapter
{
    private DeviceRepository settings = DeviceRepository.getInstance();
    private List<DeviceInfo> items = null;
    private Context context = null;
    /**
     * Resolved once so getView does not look them up per row; locationLabel prefixes header rows,
     * and otherLocationLabel stands in for area 31.
     */
    private final String locationLabel;
    private final String otherLocationLabel;
    /**
     * Maps drawable resource ids to loaded drawables for the adapter's lifetime, so the same
     * instance is handed to every row that shows that icon.
     */
    private HashMap<Integer, Drawable> drawableCache = null;

    /**
     * Holds a row's child views so that a recycled row is rebound without repeating the
     * findViewById calls.
     */
    private static class MultiTriggerNodeViewHolder
    {
        LinearLayout labelView = null;
        TextView labelText = null;
        LinearLayout selectView = null;
        ImageView icon = null;
        LinearLayout rowLayout = null;
        TextView locationText = null;
        TextView nameText = null;
        View space;
        TextView scenarioCountText = null;
    }



    public MultiTriggerNodeAdapter(Context context, List<DeviceInfo> items)
    {
        this.context = context;
        this.items = items;

        Resources resources = this.context.getResources();
        locationLabel = resources.getString(R.string.setting_device_location);
        otherLocationLabel = resources.getString(R.string.location_other);
        drawableCache = new HashMap<>();
    }



    /**
     * Checks the cache first and loads from resources only on a miss, storing the result, so a
     * non-null icon is read from resources once per adapter.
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

        MultiTriggerNodeViewHolder viewHolder;

        // A null convertView means a new row: it is inflated against the parent without attaching,
        // each child is found once and stored as the tag. Otherwise the holder from the earlier
        // inflation is reused.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_multi_trigger_node_add, parent, false);

            viewHolder = new MultiTriggerNodeViewHolder();
            viewHolder.labelView = (LinearLayout)row.findViewById(R.id.row_mult_trigger_node_add_label_view);
            // Consumes every touch on the header except ACTION_MOVE, which is left unconsumed so
            // it falls through to normal handling.
            viewHolder.labelView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return !(event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });
            viewHolder.labelText = (TextView)row.findViewById(R.id.row_node_list_label);

            viewHolder.selectView = (LinearLayout)row.findViewById(R.id.row_mult_trigger_node_add_view);
            viewHolder.icon = (ImageView)row.findViewById(R.id.row_multi_trigger_node_image);
            viewHolder.rowLayout = (LinearLayout)row.findViewById(R.id.row_layout);
            viewHolder.locationText = (TextView)row.findViewById(R.id.row_multi_trigger_node_location);
            viewHolder.space = row.findViewById(R.id.space);
            viewHolder.nameText = (TextView)row.findViewById(R.id.row_multi_trigger_node_name);
            viewHolder.scenarioCountText = (TextView)row.findViewById(R.id.row_multi_trigger_scenario_count);

            row.setTag(viewHolder);
        } else {
            viewHolder = (MultiTriggerNodeViewHolder)row.getTag();
        }

        DeviceInfo item = getItemAt(position);
        // Past the end, the row is returned as it was inflated or recycled, without rebinding.
        if (item == null) {
            return row;
        }

        int iconResId;
        int base = settings.getBaseCount();
        // Base counts other than 1 and 2 take this branch, where every item is a selectable device
        // row.
        if ((base != 1) && (settings.getBaseCount() != 2)) {
            viewHolder.labelView.setVisibility(View.GONE);
            viewHolder.selectView.setVisibility(View.VISIBLE);

            int deviceKind = item.getDeviceKind();
            // The thermostat drawable is the starting value, so kind 131 keeps it because it
            // breaks without assigning; kinds not listed get the camera icon.
            iconResId = R.drawable.sal_thermostat;
            switch (deviceKind)
            {
                case 3:
                    iconResId = R.drawable.top_plug;
                    break;

                case 20:
                case 21:
                    iconResId = R.drawable.sal_smartswitch_3;
                    break;

                case 18:
                    iconResId = R.drawable.sal_sensorlight;
                    break;

                case 131:
                    break;

                case 132:
                    iconResId = R.drawable.sal_hdcam_navy;
                    break;

                default:
                    iconResId = R.drawable.top_camera;
                    break;
            }

            Drawable drawable = getCachedDrawable(iconResId);
            viewHolder.icon.setImageDrawable(drawable);

            // Kinds other than 131 get a wrap-content row with a location line; kind 131 gets a
            // fixed height and no location line.
            if (item.getDeviceKind() != 131) {
                viewHolder.locationText.setVisibility(View.VISIBLE);
                viewHolder.space.setVisibility(View.GONE);
                viewHolder.rowLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                String locationName = "";
                int areaNo = item.getDeviceAreaNo();
                // Area 31 uses the other label and non-negative areas use the repository text.
                // Negative areas leave the location empty, and then no " :" is added.
                if (areaNo == 31) {
                    locationName = otherLocationLabel;
                } else if (areaNo >= 0) {
                    locationName = settings.getEntryText(areaNo);
                }
                if (locationName.length() > 0) {
                    final int MAX_CHAR = 23;
                    final boolean BREAK_CHARACTER = false;
                    // A non-empty name goes through joinLabelWrapped with a limit of 23 and no
                    // character breaking, then gets " :" appended.
                    locationName = DeviceInfo.joinLabelWrapped(settings, "", locationName, MAX_CHAR, BREAK_CHARACTER).concat(" :");
                }
                viewHolder.locationText.setText(locationName);
            } else {
                // 54 dp is converted to pixels with the display density and truncated to int; at
                // density 2.0 this is 108 px.
                int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, context.getResources().getDisplayMetrics());
                viewHolder.rowLayout.getLayoutParams().height = height;
                viewHolder.locationText.setVisibility(View.GONE);
                viewHolder.space.setVisibility(View.GONE);
            }

            viewHolder.nameText.setText(item.getName());

            // The scenario count is shown only when the parent is the node list view, as the
            // scenario word, " : " and the number. The early return skips the hiding step at the
            // end.
            if (parent.getId() == R.id.node_list_view) {
                String scenarioName = context.getResources().getString(R.string.scenario);
                int scenarioNum = item.getScenarioNum();
                viewHolder.scenarioCountText.setVisibility(View.VISIBLE);
                viewHolder.scenarioCountText.setText(scenarioName + " : " + scenarioNum);
                return row;
            }
        } else {
            // Enabled items become a header reading the location label, " : " and the area text,
            // with area 31 shown as the other label. The selectable part is hidden and the method
            // returns here.
            if (item.isEnabled() == true) {
                viewHolder.labelView.setVisibility(View.VISIBLE);

                StringBuilder text = new StringBuilder();
                text.append(locationLabel).append(" : ");
                if (item.getDeviceAreaNo() == 31) {
                    text.append(otherLocationLabel);
                } else {
                    String locationName = settings.getEntryText(item.getDeviceAreaNo());
                    text.append(locationName);
                }
                viewHolder.labelText.setText(text);
                viewHolder.selectView.setVisibility(View.GONE);
                return row;
            } else {
                viewHolder.labelView.setVisibility(View.GONE);
                viewHolder.selectView.setVisibility(View.VISIBLE);

                // Base count 1 and base count 2 use different icon tables, and kinds missing from
                // a table fall to that table's default icon.
                if (settings.getBaseCount() == 1) {
                    switch (item.getDeviceKind()) {
                        case 2:
                            iconResId = R.drawable.top_camera;
                            break;
                        case 18:
                            iconResId = R.drawable.sal_sensorlight;
                            break;
                        case 10:
                            iconResId = R.drawable.sal_waterleak;
                            break;
                        case 3:
                            iconResId = R.drawable.top_plug;
                            break;
                        case 131:
                            iconResId = R.drawable.sal_thermostat;
                            break;
                        case 20:
                        case 21:
                            iconResId = R.drawable.sal_smartswitch_3;
                            break;
                        case 132:
                            iconResId = R.drawable.sal_hdcam_navy;
                            break;
                        default:
                            iconResId = R.drawable.sal_door;
                            break;
                    }
                } else {
                    switch (item.getDeviceKind()) {
                        case 132:
                            iconResId = R.drawable.sal_hdcam_navy;
                            break;
                        case 8:
                            iconResId = R.drawable.sal_akp;
                            break;
                        case 18:
                            iconResId = R.drawable.sal_sensorlight;
                            break;
                        case 12:
                            iconResId = R.drawable.sal_siren;
                            break;
                        case 2:
                            iconResId = R.drawable.top_camera;
                            break;
                        default:
                            iconResId = R.drawable.sal_motherhub;
                            break;
                    }
                }

                Drawable drawable = getCachedDrawable(iconResId);
                viewHolder.icon.setImageDrawable(drawable);

                viewHolder.locationText.setVisibility(View.VISIBLE);
                viewHolder.space.setVisibility(View.VISIBLE);
                viewHolder.rowLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                String locationName = "";
                int areaNo = item.getDeviceAreaNo();
                // For area 31, kind 0 gets the fixed 54 dp height with the location and spacer
                // hidden and an empty location, while other kinds show the other label. Every
                // other area, negative ones included, goes to the repository.
                if (areaNo == 31) {
                    if (item.getDeviceKind() != 0) {
                        locationName = otherLocationLabel;
                    } else {
                        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, context.getResources().getDisplayMetrics());
                        viewHolder.rowLayout.getLayoutParams().height = height;
                        viewHolder.locationText.setVisibility(View.GONE);
                        viewHolder.space.setVisibility(View.GONE);
                    }
                } else {
                    locationName = settings.getEntryText(areaNo);
                }
                if (locationName.length() > 0) {
                    locationName = locationName.concat(" :");
                }
                viewHolder.locationText.setText(locationName);

                viewHolder.nameText.setText(item.getName());
            }
        }

        // Reached by device rows outside the node list view, so a recycled row that once showed a
        // count has it hidden again.
        viewHolder.scenarioCountText.setVisibility(View.GONE);

        return row;
    }

}
