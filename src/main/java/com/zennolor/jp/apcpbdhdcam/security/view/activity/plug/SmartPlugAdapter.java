/*
 * Feeds a list view with smart plug entries and switches between two row layouts on the
 * repository's hub count, which getView and isEnabled both read. With a count of zero each entry
 * is a named group row with on and off buttons. A press stores the selected index, a power flag
 * and a request JSON in the shared DeviceRepository, then moves the view manager to the HTTP
 * request tab and starts the update timer. With any other count, entries without a scenario name
 * are device rows drawn from their settings JSON, and named entries are label rows.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.plug;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioEntry;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPlugAdapter extends BaseAdapter {
    /**
     * Context used to inflate the rows
     */
    private Context context;
    /**
     * Entries shown in the list
     */
    private List<ScenarioEntry> items;

    /**
     * Shared repository singleton, read for the hub count and area text, and written by the on and
     * off buttons before each request.
     */
    protected DeviceRepository settings;

    /**
     * Constructor
     * @param context context used to inflate the rows
     * @param items   entries to show
     */
    public SmartPlugAdapter(Context context, List<ScenarioEntry> items) {
        settings = DeviceRepository.getInstance();
        this.context = context;
        this.items = items;
    }

    /**
     * Returns a resource id that is either a color or a drawable, which getView passes to
     * setBackgroundResource in individual mode. A selectable, selected entry gives blue and a
     * selectable, unselected one gives the list_item drawable. An entry that isn't selectable
     * gives back_color whatever its selected flag.
     */
    public int getRowBackground(int position) {
        ScenarioEntry data = (ScenarioEntry) getItem(position);
        if(data.isSelectable()) {
            if (data.isSelected()) { // select row
                return R.color.blue;
            } else {
                return R.drawable.list_item;
            }
        }
        return R.color.back_color;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null rather than an exception: with three items, position 3
        // passes 3 > 2 and returns null, while position 2 returns the last entry. getView checks
        // for this null.
        if(position > (items.size()-1)) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they follow the list order rather than the entries.
        return position;
    }

    /**
     * One request object shared by every row's on and off buttons; each press overwrites its
     * areaNo and power keys and hands this same instance to setRequestJson.
     */
    private JSONObject params = new JSONObject();

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater;

        // A layout is inflated only for a fresh row; a recycled convertView keeps the layout
        // chosen from the hub count at the time it was first created.
        if (v == null) {

            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            if(settings.getMultiHubCount() == 0) {
                v = inflater.inflate(R.layout.row_smart_plug_group, null);
            } else {
                v = inflater.inflate(R.layout.row_smart_plug_individual, null);
            }
        }

        final ScenarioEntry data = (ScenarioEntry) getItem(pos);

        // Out-of-range positions return the bare row without binding any data.
        if(data == null) {
            return v;
        }

        Resources resource = MyApplication.getInstance().getResources();

        // Group mode: every entry becomes a named row with on and off buttons, and the method
        // returns early, skipping the background and status logic below.
        if(settings.getMultiHubCount() == 0) {
            // Only the first row gets the hmdect_smartplug_all background color.
            if (pos == 0) {
                v.setBackgroundColor(resource.getColor(R.color.hmdect_smartplug_all));
            }

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.row_plug_view1);
            layout.setVisibility(View.VISIBLE);
            TextView nameView = (TextView) v.findViewById(R.id.row_plug_name);
            final TextView onView = (TextView) v.findViewById(R.id.row_plug_on);
            final TextView offView = (TextView) v.findViewById(R.id.row_plug_off);

            nameView.setText(data.getScenarioName());
            onView.setVisibility(View.VISIBLE);
            offView.setVisibility(View.VISIBLE);

            // The position is kept in the tag, so a click handler reads the row this view is bound
            // to at press time.
            onView.setTag(pos);
            onView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModelInterface modelInterface = ModelInterface.getInstance();
                    ViewManager     viewManager = ViewManager.getInstance();
                    int position = Integer.parseInt(onView.getTag().toString());
                    ScenarioEntry registInfo = items.get(position);
                    // The press fills the repository first: selected index, hasData as the power
                    // state, request JSON, notifications and auto reconnect off, and request code
                    // 505. Then it switches to the HTTP request tab, clears the current activity
                    // with the plug update message and starts the SMART_PLUG_UPDATE timer.
                    if(registInfo != null) {
                        settings.setSelectedIndex(position);
                        settings.setHasData(true);
                        try {
                            // areaNo comes from the entry's kind. If a put throws, setRequestJson
                            // is skipped, but the remaining steps of the press still run.
                            params.put("areaNo", registInfo.getKind());
                            params.put("power", true);
                            settings.setRequestJson(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        settings.setNotifyEnabled3(false);
                        settings.setAutoReconnect(false);
                        settings.setRequestCode(505);
                        viewManager.selectTab(UiEvent.HTTP_REQUEST);
                        viewManager.clearCurrentActivity(new ViewManager.TransitionRequest(R.string.plug,
                                R.string.smart_plug_message_update, null, true));
                        modelInterface.startTimer(TIMER_TYPE.SMART_PLUG_UPDATE);
                    }
                }
            });
            offView.setTag(pos);
            offView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModelInterface modelInterface = ModelInterface.getInstance();
                    ViewManager     viewManager = ViewManager.getInstance();
                    // Same sequence as the on button, with hasData and power both false. The
                    // position comes from onView's tag, which holds the same pos as offView's.
                    int position = Integer.parseInt(onView.getTag().toString());
                    ScenarioEntry registInfo = items.get(position);
                    if(registInfo != null) {
                        settings.setSelectedIndex(position);
                        settings.setHasData(false);
                        try {
                            params.put("areaNo", registInfo.getKind());
                            params.put("power", false);
                            settings.setRequestJson(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        settings.setNotifyEnabled3(false);
                        settings.setAutoReconnect(false);
                        settings.setRequestCode(505);
                        viewManager.selectTab(UiEvent.HTTP_REQUEST);
                        viewManager.clearCurrentActivity(new ViewManager.TransitionRequest(R.string.plug,
                                R.string.smart_plug_message_update, null, true));
                        modelInterface.startTimer(TIMER_TYPE.SMART_PLUG_UPDATE);
                    }
                }
            });
            return v;
        }

        // Individual mode from here: the background follows getRowBackground's selectable and
        // selected rules.
        v.setBackgroundResource(getRowBackground(pos));

        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.row_plug_view1);
        LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.row_plug_view2);
        LinearLayout layout3 = (LinearLayout) v.findViewById(R.id.row_plug_view_noitem);

        ImageView deviceStatusView = (ImageView) v.findViewById(R.id.row_plug_image);

        // An entry without a scenario name is a device row. An expanded one shows only the no-item
        // layout; otherwise the device layout is filled from the settings JSON. Named entries take
        // the else branch as label rows.
        if(data.getScenarioName() == null) {
            if(data.isExpanded()) {
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.VISIBLE);
            }
            else {
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);

                TextView nameView = (TextView) v.findViewById(R.id.row_plug_name);
                TextView timeView = (TextView) v.findViewById(R.id.row_plug_time);
                // Status stays -1 when deviceStatus is missing, and the switch and the touch
                // listener below treat that as the error case.
                int status = -1;
                int statusImg = R.drawable.pi_plug_on;

                JSONObject obj = data.getSettings();
                String title = "";
                try {
                    int    areaNo = obj.getInt("deviceAreaNo");
                    String name = obj.getString("deviceName");
                    // Any area number other than 31 gets the area text prefixed. For example, area
                    // 2 with name "Plug A" gives getEntryText(2) + " : \n" + "Plug A", while area
                    // 31 gives just "Plug A".
                    if (areaNo != 31) {
                        title = settings.getEntryText(areaNo) + " : \n";
                    }
                    title = title + name;
                    nameView.setText(title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Defaults are reset on every bind because rows are recycled; the switch then
                // overrides the color, time visibility and icon per status.
                nameView.setTextColor(resource.getColor(R.color.hmdect_text_gray)); // Default color
                timeView.setVisibility(View.GONE);

                int error = resource.getColor(R.color.red);

                try {
                    status = obj.getInt("deviceStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Status 0 shows the timer label when it is non-empty and picks the on or off
                    // icon from isPower. Status 1 shows a red name, the overvoltage icon and
                    // "(<shut_off_at> <time>)" when overcurrentTime isn't blank. Status -1 shows a
                    // red name and the error icon, and any other value picks only the power icon.
                    switch (status) {
                        case 0:
                            timeView.setText(data.getTimerLabel());
                            if(data.getTimerLabel().isEmpty()) {
                                timeView.setVisibility(View.GONE);
                            }
                            else {
                                timeView.setVisibility(View.VISIBLE);
                            }
                            if(obj.getBoolean("isPower")) {
                                statusImg = R.drawable.pi_plug_on;
                            }
                            else {
                                statusImg = R.drawable.pi_plug_off;
                            }
                            break;
                        case 1:
                            String msgFmt = "(" + MyApplication.getInstance().getString(R.string.shut_off_at) + " ";
                            String time = obj.getString("overcurrentTime");
                            if(time.trim().length() != 0) {
                                boolean reliability = obj.getBoolean("reliabilityOfTime");
                                time = DeviceRepository.formatShutOffTime(time, reliability);
                                timeView.setText(msgFmt + time + ")");
                                timeView.setVisibility(View.VISIBLE);
                            }
                            else {
                                timeView.setText("");
                                timeView.setVisibility(View.GONE);
                            }
                            nameView.setTextColor(error);
                            statusImg = R.drawable.pi_overvoltage;
                            break;
                        case -1:
                            nameView.setTextColor(error);
                            timeView.setVisibility(View.GONE);
                            statusImg = R.drawable.pi_error;
                            break;
                        default:
                            if(obj.getBoolean("isPower")) {
                                statusImg = R.drawable.pi_plug_on;
                            }
                            else {
                                statusImg = R.drawable.pi_plug_off;
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    statusImg = -1;
                }

                deviceStatusView.setImageResource(statusImg);

                if(status == -1) {
                    // Rows without a status consume every touch except moves
                    layout1.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                return false;
                            }
                            return true;
                        }
                    });
                } else {
                    // A pass-through listener is set on the other rows so that a recycled layout
                    // doesn't keep the blocking listener from an earlier error row.
                    layout1.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }
            }

        }
        else {
            // Label row: only the second layout is shown, carrying the scenario name.
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.GONE);
            TextView labelView = (TextView)v.findViewById(R.id.row_plug_label);
            labelView.setText(data.getScenarioName());
        }

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // In group mode every row is enabled. In individual mode a null or empty list gives false,
        // and otherwise a row is enabled only when its entry's getSettings is non-null.
        if(settings.getMultiHubCount() == 0) {
            return true;
        }
        if(items == null || items.size() <= 0) {
            return false;
        }
        return items.get(position).getSettings() != null;
    }
}
