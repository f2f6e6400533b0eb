/*
 * Feeds one list adapter that renders fan devices either as control rows, with an on/off switch
 * and on/auto buttons, or as status rows showing an amount and a running total. The settings'
 * getMtuSetting value picks the kind: 0 for control, anything else for status. getView inflates a
 * row and its holder on first use, then hands the row to bindControlRow or bindStatusRow. Taps on
 * control rows write a request code and JSON body into the CameraSettings singleton, call
 * ViewManager.selectTab(UiEvent.HTTP_REQUEST) and cancel the owning activity's delayed refresh.
 * The tapped row is kept in selectedPosition so the activity can call toggleSelectedItem and
 * clearSelection when the reply arrives.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control.fan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiResponse;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlMultiTriggerScenarioListTextView;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the fan control and fan status lists.
 */
public class FanControlAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {

    /**
     * The holder of a control row.
     */
    public static class ControlRowHolder {
        /**
         * The position.
         */
        public int position;
        public LinearLayout titleLayout;
        public LinearLayout noGroupLayout;
        public LinearLayout groupLayout;
        public LinearLayout switchLayout;
        public LinearLayout switchErrorLayout;
        public ImageView statusIcon;
        public ImageView switchButton;
        public TextView errorText;
        public ImageView errorIcon;
        public SmartControlMultiTriggerScenarioListTextView areaText;
        public TextView nameText;
        public TextView onButton;
        public TextView autoButton;
    }

    /**
     * The holder of a status row.
     */
    public static class StatusRowHolder {
        public int position;
        public TextView totalAmountText;
        public LinearLayout line1;
        public LinearLayout line2;
        public LinearLayout titleLayout;
        public LinearLayout totalLayout;
        public RelativeLayout amountLayout;
        public RelativeLayout cfmLayout;
        public LinearLayout cfmErrorLayout;
        public ImageView titleIcon;
        public TextView amountText;
        public TextView errorText;
        public ImageView errorIcon;
        public SmartControlMultiTriggerScenarioListTextView areaText;
        public TextView nameText;
    }

    /**
     * The settings instance.
     */
    protected CameraSettings settings;

    /**
     * The activity.
     */
    private FanControllerActivity activity;

    /**
     * The items.
     */
    private List<ApiResponse> items;

    /**
     * Position of the row whose switch was last tapped, or -1 for none; set in onClick, read by
     * toggleSelectedItem and reset by clearSelection.
     */
    private int selectedPosition;
    /**
     * One JSON object is reused as the body of every request this adapter sends, so keys written
     * by an earlier click, such as group, deviceKind or deviceNo, stay in it for later ones.
     */
    private JSONObject requestParams;

    /**
     * Instantiates a new fan control adapter.
     *
     * @param groupParams the activity
     * @param results     the items
     */
    public FanControlAdapter(FanControllerActivity groupParams,
                             List<ApiResponse> results) {
        this.settings = CameraSettings.getInstance();
        this.requestParams = new JSONObject();
        this.activity = groupParams;
        this.items = results;
        this.selectedPosition = -1;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or any position outside 0..size-1; getView then returns the
        // row without binding it.
        if (this.items != null && position >= 0 && this.items.size() - 1 >= position) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Initialize row holder if needed
        View view = convertView;
        Object object = null;
        // A recycled convertView already carries its holder in its tag, so inflation and view
        // lookups happen only for fresh rows.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout follows the current mode: 0 selects the control row, any other value
            // the status row.
            if (this.settings.getMtuSetting() == 0) {
                view = inflater.inflate(R.layout.row_fan_control, null);
                // The holder caches every child view so binding needs no further lookups; the on,
                // auto and switch views all send their clicks to onClick below.
                object = new ControlRowHolder();

                ((ControlRowHolder) object).position = (position);
                ((ControlRowHolder) object).titleLayout = (LinearLayout) view.findViewById(R.id.row_fan_title);
                ((ControlRowHolder) object).noGroupLayout = (LinearLayout) view.findViewById(R.id.row_fan_view1);
                ((ControlRowHolder) object).groupLayout = (LinearLayout) view.findViewById(R.id.row_fan_view2);
                ((ControlRowHolder) object).switchLayout = (LinearLayout) view.findViewById(R.id.control_switch);
                ((ControlRowHolder) object).switchErrorLayout = (LinearLayout) view.findViewById(R.id.control_switch_error);
                ((ControlRowHolder) object).statusIcon = (ImageView) ((ControlRowHolder) object).switchLayout.findViewById(R.id.row_switch_status_icon);
                ((ControlRowHolder) object).switchButton = (ImageView) ((ControlRowHolder) object).switchLayout.findViewById(R.id.row_switch_btn);
                ((ControlRowHolder) object).errorText = (TextView) ((ControlRowHolder) object).switchErrorLayout.findViewById(R.id.row_fan_error_text);
                ((ControlRowHolder) object).errorIcon = (ImageView) ((ControlRowHolder) object).switchErrorLayout.findViewById(R.id.row_fan_error_icon);
                ((ControlRowHolder) object).areaText = (SmartControlMultiTriggerScenarioListTextView) view.findViewById(R.id.row_fan_area2);
                ((ControlRowHolder) object).nameText = (TextView) view.findViewById(R.id.row_fan_name2);
                ((ControlRowHolder) object).onButton = (TextView) view.findViewById(R.id.row_fan_on);
                ((ControlRowHolder) object).autoButton = (TextView) view.findViewById(R.id.row_fan_auto);

                ((ControlRowHolder) object).onButton.setOnClickListener(this);
                ((ControlRowHolder) object).autoButton.setOnClickListener(this);
                ((ControlRowHolder) object).switchButton.setOnClickListener(this);
            } else {
                view = inflater.inflate(R.layout.row_fan_status, null);
                // Status rows only display data; their sections get this adapter as touch
                // listener, and onTouch consumes every gesture on them except moves.
                object = new StatusRowHolder();

                ((StatusRowHolder) object).position = (position);
                ((StatusRowHolder) object).totalAmountText = (TextView) view.findViewById(R.id.row_total_amount);
                ((StatusRowHolder) object).line1 = (LinearLayout) view.findViewById(R.id.row_line1);
                ((StatusRowHolder) object).line2 = (LinearLayout) view.findViewById(R.id.row_line2);
                ((StatusRowHolder) object).titleLayout = (LinearLayout) view.findViewById(R.id.row_fan_title);
                ((StatusRowHolder) object).totalLayout = (LinearLayout) view.findViewById(R.id.row_fan_total_view1);
                ((StatusRowHolder) object).amountLayout = (RelativeLayout) view.findViewById(R.id.row_fan_amount_view);
                ((StatusRowHolder) object).cfmLayout = (RelativeLayout) ((StatusRowHolder) object).amountLayout.findViewById(R.id.status_cfm);
                ((StatusRowHolder) object).cfmErrorLayout = (LinearLayout) ((StatusRowHolder) object).amountLayout.findViewById(R.id.status_cfm_error);
                ((StatusRowHolder) object).titleIcon = (ImageView) ((StatusRowHolder) object).amountLayout.findViewById(R.id.row_status_title_images);
                ((StatusRowHolder) object).amountText = (TextView) ((StatusRowHolder) object).cfmLayout.findViewById(R.id.row_fan_amount_txt);
                ((StatusRowHolder) object).errorText = (TextView) ((StatusRowHolder) object).cfmErrorLayout.findViewById(R.id.row_fan_error_text);
                ((StatusRowHolder) object).errorIcon = (ImageView) ((StatusRowHolder) object).cfmErrorLayout.findViewById(R.id.row_fan_error_icon);
                ((StatusRowHolder) object).areaText = (SmartControlMultiTriggerScenarioListTextView) ((StatusRowHolder) object).amountLayout.findViewById(R.id.row_fan_area);
                ((StatusRowHolder) object).nameText = (TextView) ((StatusRowHolder) object).amountLayout.findViewById(R.id.row_fan_name);

                ((StatusRowHolder) object).amountLayout.setOnTouchListener(this);
                ((StatusRowHolder) object).totalLayout.setOnTouchListener(this);
                ((StatusRowHolder) object).titleLayout.setOnTouchListener(this);
                ((StatusRowHolder) object).line1.setOnTouchListener(this);
                ((StatusRowHolder) object).line2.setOnTouchListener(this);
            }

            // The holder travels in the row's tag, and the binders cast it back, so the holder
            // type must match the mode used for binding.
            view.setTag(object);
        }

        ApiResponse item = (ApiResponse) this.getItem(position);
        if (item == null) {
            return view;
        }

        // The mode is read again here, so it chooses both the layout for new rows and the binder.
        if (this.settings.getMtuSetting() == 0) {
            return this.bindControlRow(position, item, view);
        } else {
            return this.bindStatusRow(position, item, view);
        }
    }

    @Override
    public void onClick(View view) {

        ViewManager viewManager = ViewManager.getInstance();
        // The tag of each clickable view holds its row position as an Integer, set at the end of
        // bindControlRow; it is parsed back from its string form.
        int position = Integer.parseInt(view.getTag().toString());
        if (position == -1) {
            throw new IllegalArgumentException("view must be set Tag 'position' as Integer type.");
        }

        ApiResponse eventResponse = this.items.get(position);
        switch (view.getId()) {
            case R.id.row_switch_btn:

                ImageView mImageView = (ImageView) view;
                if (eventResponse != null) {
                    boolean turnOn;
                    int page;
                    // The requested mode is the opposite of what the row shows: states 0 and 1,
                    // drawn as off, ask for mode 2 and switch the icon to on; states 2 and 3 ask
                    // for mode 1. Any other state, such as the -1 and -2 error values, gives mode
                    // 0.
                    switch (eventResponse.getPage()) {
                        case 0:
                        case 1:
                            turnOn = true;
                            page = 2;
                            break;
                        case 2:
                        case 3:
                            turnOn = false;
                            page = 1;
                            break;

                        default:
                            turnOn = false;
                            page = 0;
                            break;

                    }

                    // Switch the drawable
                    int drawable = R.drawable.bt_off;
                    if (turnOn) {
                        drawable = R.drawable.bt_on;
                    }

                    // Only modes 1 and 2 change the image and remember the row, so a mode 0
                    // request leaves the icon and selectedPosition as they were.
                    switch (page) {
                        case 1:
                        case 2:
                            mImageView.setImageResource(drawable);
                            this.selectedPosition = position;
                            break;

                        case 0:
                        default:
                            break;
                    }
                    // Update request JSON
                    this.settings.setSelectedIndex(position);
                    this.settings.setHasData(true);
                    try {
                        // Example: tapping a row in state 1 sends mode 2 under request code 745,
                        // with the item's getTotal and getCount values as deviceKind and deviceNo.
                        this.requestParams.put("deviceKind", eventResponse.getTotal());
                        this.requestParams.put("deviceNo", eventResponse.getCount());
                        this.requestParams.put("mode", page);
                        this.settings.setRequestCode(745);
                        this.settings.setRequestJson(this.requestParams);
                        // The code and body are stored in settings first and then handed off
                        // through selectTab(UiEvent.HTTP_REQUEST).
                        viewManager.resetSetupIfNeeded();
                        viewManager.selectTab(UiEvent.HTTP_REQUEST);
                        // Stopping the activity's delayed refresh and clearing refreshPending
                        // keeps a device-info reply from rebuilding the list while this switch
                        // request is out.
                        this.activity.cancelRefresh();
                        this.activity.resetRefreshPending();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case R.id.row_fan_auto:
            case R.id.row_fan_on:

                if (eventResponse != null) {
                    // Update request JSON
                    this.settings.setSelectedIndex(position);
                    this.settings.setHasData(true);

                    try {
                        // On sends mode 2 and auto sends mode 1. The target group is the item's
                        // getErrorCode value, the same value bindControlRow uses to choose the
                        // area label.
                        int mode = (view.getId() == R.id.row_fan_on ? 2 : 1);
                        this.requestParams.put("group", eventResponse.getErrorCode());
                        this.requestParams.put("mode", mode);
                        this.settings.setRequestJson(this.requestParams);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.settings.setNotifyEnabled3(false);
                    this.settings.setAutoReconnect(false);
                    // No row is stored in selectedPosition on this path, so after this reply
                    // toggleSelectedItem changes nothing unless a position is still set.
                    this.settings.setRequestCode(746);
                    this.activity.cancelRefresh();
                    viewManager.selectTab(UiEvent.HTTP_REQUEST);
                    // The transition request supplies the title and message strings that
                    // clearCurrentActivity receives.
                    ViewManager.TransitionRequest tr = new ViewManager.TransitionRequest(R.string.e_ventilation_fan,
                            R.string.smart_plug_message_update, null, true);
                    viewManager.clearCurrentActivity(tr);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Binds an item to a control row.
     *
     * @param position      the row position
     * @param eventResponse the item
     * @param row           the row view
     * @return the row view
     */
    private View bindControlRow(int position, ApiResponse eventResponse, View row) {

        ControlRowHolder holder = (ControlRowHolder) row.getTag();
        // dn is the item's getErrorCode value: -1 shows the no-group layout, 31 hides the area
        // label, and any other value has its area text looked up in settings.
        int dn = eventResponse.getErrorCode();

        // Only the first row shows the list title.
        if (position == 0) {
            holder.titleLayout.setVisibility(View.VISIBLE);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }

        if (dn == -1) {
            holder.groupLayout.setVisibility(View.GONE);
            holder.noGroupLayout.setVisibility(View.VISIBLE);

        } else {
            holder.noGroupLayout.setVisibility(View.GONE);
            holder.groupLayout.setVisibility(View.VISIBLE);

            // Update the area and name
            String str = eventResponse.getCursor();
            String str1;

            // Set area
            if (dn != 31) {
                str1 = this.settings.getEntryText(dn);
                holder.areaText.setVisibility(View.VISIBLE);
            } else {
                str1 = "";
                holder.areaText.setVisibility(View.GONE);
            }
            // For dn 31 the label is also set to an empty string, so a recycled row keeps no old
            // area text behind the hidden view.
            holder.areaText.setLabelText(true, str1, " :"); // set the area with format
            holder.nameText.setText(str); // set device name
            boolean turnOn;
            int page = eventResponse.getPage();

            // States 2 and 3 draw the switch as on and all others as off. With the icon chosen
            // below, 0 means stopped/off, 1 running/off, 2 stopped/on and 3 running/on.
            switch (page) {
                case 2:
                case 3:
                    turnOn = true;
                    break;

                case 0:
                case 1:
                default:
                    turnOn = false;
                    break;

            }
            int MtuStatus = page;

            int switchDrawable;

            // Switch the drawable
            if (turnOn) {
                switchDrawable = R.drawable.bt_on;
            } else {
                switchDrawable = R.drawable.bt_off;
            }

            // -2 and -1 are error states
            if (-2 == MtuStatus || -1 == MtuStatus) {
                holder.switchLayout.setVisibility(View.GONE);
                holder.switchErrorLayout.setVisibility(View.VISIBLE);
            } else {
                holder.switchErrorLayout.setVisibility(View.GONE);
                holder.switchLayout.setVisibility(View.VISIBLE);
            }

            // Error states fill only the error text and icon, and other states only the status
            // icon and switch, because only one of the two layouts is visible.
            switch (page) {

                case -2:
                    holder.errorText.setText(R.string.device_defect);
                    holder.errorIcon.setImageResource(R.drawable.bmal_error);
                    break;

                case -1:
                    holder.errorText.setText(R.string.out_of_range);
                    holder.errorIcon.setImageResource(R.drawable.bmal_error);
                    break;

                case 1:
                case 3:
                    holder.statusIcon.setImageResource(R.drawable.icon_fan_run);
                    holder.switchButton.setImageResource(switchDrawable);
                    break;

                case 0:
                case 2:
                default:

                    holder.statusIcon.setImageResource(R.drawable.icon_fan_stop);
                    holder.switchButton.setImageResource(switchDrawable);
                    break;
            }
        }

        // Tags are set on every row, no-group rows included, so onClick can always parse a
        // position.
        holder.onButton.setTag((Integer) position);
        holder.autoButton.setTag((Integer) position);
        holder.switchButton.setTag((Integer) position);
        return row;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for every action except ACTION_MOVE consumes taps on status row sections
        // so they do nothing, while move events are not consumed here.
        int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_MOVE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Binds an item to a status row.
     *
     * @param position      the row position
     * @param eventResponse the item
     * @param view          the row view
     * @return the row view
     */
    private View bindStatusRow(int position, ApiResponse eventResponse, View view) {

        StatusRowHolder holder = (StatusRowHolder) view.getTag();
        view.setBackgroundResource(R.drawable.list_item);
        // Update name and area
        String name = eventResponse.getCursor();
        String areaName;
        int dn = eventResponse.getErrorCode();
        if (dn != 31) {
            areaName = this.settings.getEntryText(dn);
            holder.areaText.setVisibility(View.VISIBLE);
        } else {
            areaName = "";
            holder.areaText.setVisibility(View.GONE);
        }

        // Here getPageSize supplies the amount shown in the row, while getPage holds the state.
        int page = (eventResponse.getPageSize());
        // Only the first row carries the header lines, the title and the total, and the total
        // comes from that first item's getOffset value.
        if (position == 0) {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.VISIBLE);
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.totalLayout.setVisibility(View.VISIBLE);
            // The total shows only when at least one item is in state 0 to 3, otherwise a hyphen.
            // It is capped at 9999, so an offset of 12000 shows as 9999.
            if (this.countActiveItems() > 0) {
                int nTmpOffset = eventResponse.getOffset();
                String tmp = "";
                if (nTmpOffset > 9999) {
                    nTmpOffset = 9999;
                }
                tmp = String.valueOf(nTmpOffset);
                holder.totalAmountText.setText(tmp);
            } else {
                holder.totalAmountText.setText(R.string.e_hyphen);
            }
        } else {
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.GONE);
            holder.totalLayout.setVisibility(View.GONE);
        }

        eventResponse.getTotal();
        holder.titleIcon.setImageResource(R.drawable.title_fan); // set icon

        holder.areaText.setLabelText(true, areaName, " :"); // set the area with format
        holder.nameText.setText(name);
        // The same state values as on control rows decide between the amount layout and the error
        // layout.
        int MtuStatus = eventResponse.getPage();
        if (-2 == MtuStatus || -1 == MtuStatus) {
            holder.cfmLayout.setVisibility(View.GONE);
            holder.cfmErrorLayout.setVisibility(View.VISIBLE);
        } else {
            holder.cfmErrorLayout.setVisibility(View.GONE);
            holder.cfmLayout.setVisibility(View.VISIBLE);
        }

        switch (MtuStatus) {
            case 0:
            case 1:
            case 2:
            case 3:
                // States 0 to 3 show the amount capped at 999, so a page size of 1500 shows 999;
                // unknown states put a hyphen in the amount field.
                int showCount = (page <= 999 ? page : 999); // set the amount
                holder.amountText.setText(String.valueOf(showCount)); // set the amount
                break;
            case -1:// Out of range
                holder.errorText.setText(R.string.out_of_range);
                holder.errorIcon.setImageResource(R.drawable.bmal_error);
                break;
            case -2:// Device failure
                holder.errorText.setText(R.string.device_defect);
                holder.errorIcon.setImageResource(R.drawable.bmal_error);
                break;
            default:
                holder.amountText.setText(R.string.e_hyphen);
                break;
        }
        return view;
    }

    /**
     * Count the items that have an active state
     *
     * @return the number of items whose state is 0 to 3
     */
    private int countActiveItems() {
        if (this.items == null) {
            return 0;
        }

        // Negative error states and any other values fall to default and are not counted. The
        // whole list is scanned each time row 0 is bound.
        int count = 0;
        for (ApiResponse item : this.items) {
            switch (item.getPage()) {
                case 0:
                case 1:
                case 2:
                case 3:
                    count++;
                    break;

                default:
                    break;
            }
        }
        return count;
    }

    /**
     * Clear the current item selection
     */
    public void clearSelection() {
        this.selectedPosition = -1;
    }

    /**
     * Replaces the event list and initiates the GUI update.
     *
     * @param items the new items
     */
    public void setItems(List<ApiResponse> items) {
        // The list is held by reference, not copied; the activity passes a fresh ArrayList each
        // time.
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Toggle the selected item to the next status
     */
    protected void toggleSelectedItem() {
        // Called after a successful switch reply. It does nothing without a selection, or when the
        // list has shrunk below the remembered position.
        if (this.selectedPosition < 0) {
            return;
        }
        if (this.selectedPosition >= this.items.size()) {
            return;
        }

        ApiResponse item = this.items.get(this.selectedPosition);
        int newValue = -1;
        // Flips only the on/off half of the state and keeps running or stopped: 0 to 2, 1 to 3, 2
        // to 0, 3 to 1. Any other state becomes -1, which rows then show as out of range.
        switch (item.getPage()) {
            case 0:
                newValue = 2;
                break;

            case 1:
                newValue = 3;
                break;

            case 2:
                newValue = 0;
                break;

            case 3:
                newValue = 1;
                break;

            default:
                break;
        }
        item.setPage(newValue);
    }

    @Override
    public boolean isEnabled(int position) {
        // With smartphone index 0 every row is enabled. Otherwise a row is enabled only when its
        // item has a non-null payload, and an empty or null list disables every row.
        if (this.settings.getSmartphoneIndex() == 0) {
            return true;
        }

        if (items != null) {
            if (items.size() <= 0) {
                return false;
            }
            ApiResponse obj = items.get(position);
            return obj.getPayload() != null;
        }

        return false;
    }
}
