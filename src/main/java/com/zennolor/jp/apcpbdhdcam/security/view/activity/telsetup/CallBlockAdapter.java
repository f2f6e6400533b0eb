/*
 * Fills a call-blocking settings list and sends the related on/off flags to the device. Rows 0 and
 * 1 are plain rows showing the item's text and hint; every later row shows its subtitle with an
 * on/off switch. A tap on a switch flips the item's stored flag and calls sendCallBlock with
 * command type 911. sendCallBlock sends blockUnknownCID and, except for row 2 outside mode 0, also
 * firstRing, taking the value of the flag that did not change from CameraSettings.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBlockAdapter extends BaseAdapter{
    private Context context;
    private List<SettingItem> items;
    /**
     * Mode 0 makes a change on row 2 also send firstRing; in any other mode row 2 sends
     * blockUnknownCID alone.
     */
    private int mode;
    protected ApiJsonStore phoneData = ApiJsonStore.getInstance();

    public CallBlockAdapter(Context context, List<SettingItem> items, int mode) {
        super();
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    public int getItemBackground(int position) {
        SettingItem item = (SettingItem)this.getItem(position);
        if(item.isVisible()) {
            if(item.isLocked()) {
                return R.color.blue;
            } else {
                return R.drawable.list_item;
            }
        }
        return R.color.back_color;
    }

    /**
     * Builds the JSON from the row that changed. Row 2 sets blockUnknownCID to enable, plus
     * firstRing from settings.isTutorialDone() when mode is 0. Any other row sets firstRing to
     * enable and blockUnknownCID from settings.isSmartphoneEnabled(). Example: switching row 3 on
     * sends {"blockUnknownCID": isSmartphoneEnabled(), "firstRing": true} as type 911. The JSON is
     * kept in phoneData.eventJson, and setup is reset before sending. The result is NOT_CHANGE
     * whether or not the JSON could be built.
     */
    public ScreenResult sendCallBlock(boolean enable, int type, int position) throws JSONException {
        try {
            JSONObject json = new JSONObject();
            CameraSettings settings = CameraSettings.getInstance();
            if (position == 2){
                json.put("blockUnknownCID", enable);
                if (mode==0){
                    json.put("firstRing", settings.isTutorialDone());
                }
            } else{ // Edit RingSetting
                json.put("blockUnknownCID", settings.isSmartphoneEnabled());
                json.put("firstRing", enable);
            }
            phoneData.eventJson = json;
            ViewManager.getInstance().resetSetupIfNeeded();
            NetworkController.getInstance().sendCommand(0, type, json, (UiEvent) null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        if(position > items.size() - 1) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows 2 and 3 are not selectable as list rows, so only their switch buttons react to
        // taps.
        if(position == 2 || position == 3) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myview = convertView;
        if(myview == null) {
            LayoutInflater inflater =
                (LayoutInflater)this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            myview = inflater.inflate(R.layout.row_telephone_call_block, null);
        }

        SettingItem item = (SettingItem)this.getItem(position);
        if(item == null) return myview;
        myview.setBackgroundResource(getItemBackground(position));
        LinearLayout blockView = (LinearLayout) myview.findViewById(R.id.row_telephone_call_block_view);
        LinearLayout blockSwitchView = (LinearLayout) myview.findViewById(R.id.row_telephone_call_block_switch_view);
        TextView textView1 = (TextView) myview.findViewById(R.id.row_telephone_call_block);
        TextView textView2 = (TextView) myview.findViewById(R.id.row_telephone_call_block_num);
        TextView textView3 = (TextView) myview.findViewById(R.id.row_telephone_call_block_switch_title);
        Button button = (Button) myview.findViewById(R.id.row_telephone_call_block_switch);

        // The first two rows are plain text rows and return early. The button is hidden so that a
        // recycled switch row does not keep showing it.
        if(position == 0 || position == 1) {
            textView1.setText(item.getText());
            textView2.setText(item.getHint());
            blockView.setVisibility(View.VISIBLE);
            blockSwitchView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            return myview;
        }

        textView3.setText(item.getSubtitle());

        blockView.setVisibility(View.GONE);
        blockSwitchView.setVisibility(View.VISIBLE);
        // The switch image follows the item's stored flag.
        if(item.isEnabled()) {
            button.setBackground(myview.getResources().getDrawable(R.drawable.bt_on));
        } else {
            button.setBackground(myview.getResources().getDrawable(R.drawable.bt_off));
        }
        // The tag carries the row position into the click handler, which looks the item up again
        // from it.
        button.setTag(position);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button button = (Button) v.findViewById(R.id.row_telephone_call_block_switch);
                int position = Integer.parseInt(button.getTag().toString());
                SettingItem qItem = items.get(position);
                if(qItem != null) {

                    // Flips the item's flag and the image at once, then sends the new value for
                    // that row. The command type is always 911.
                    if(qItem.isEnabled()) {
                        button.setBackground(v.getResources().getDrawable(R.drawable.bt_off));
                        qItem.setEnabled(false);
                        items.set(position, qItem);
                        try {
                            sendCallBlock(false, 911, position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        button.setBackground(v.getResources().getDrawable(R.drawable.bt_on));
                        qItem.setEnabled(true);
                        items.set(position, qItem);
                        try {
                            sendCallBlock(true, 911, position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return myview;
    }
}
