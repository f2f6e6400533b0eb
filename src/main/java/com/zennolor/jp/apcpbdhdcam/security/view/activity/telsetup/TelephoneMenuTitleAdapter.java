/*
 * Builds a telephone settings menu whose first five rows depend on whether ModelInterface reports
 * the own-number feature as available. When it is not, rows 0 to 4 are not selectable and their
 * titles use the disabled colour. All later rows are always selectable. Row 3 also carries a voice
 * quality alarm switch, shown only when the feature is available, and its on/off state lives in
 * the model rather than in the list.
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
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;

import java.util.List;

public class TelephoneMenuTitleAdapter extends BaseAdapter {
    private Context context;
    private List<SettingItem> items;
    private int mode;
    /**
     * Row indexes 0 to 4 of the rows gated by model.enableOwnNumber(); modeFourth (3) is the row
     * that carries the alarm switch.
     */
    private static int modeFirst = 0;
    private static int modeSecond = modeFirst + 1;
    private static int modeThird = modeFirst + 2;
    private static int modeFourth = modeFirst + 3;
    private static int modeFifth = modeFirst + 4;
    protected ModelInterface model = ModelInterface.getInstance();

    public TelephoneMenuTitleAdapter(Context context, List<SettingItem> items, int mode) {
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
        // Rows 0 to 4 follow model.enableOwnNumber(), and every other row is always selectable.
        if(position == modeFirst || position == modeSecond || position == modeThird ||
            position == modeFourth || position == modeFifth){
            if(model.enableOwnNumber())
                return true;
            else
                return false;
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myview = convertView;
        if(myview == null) {
            LayoutInflater inflater =
                (LayoutInflater)this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            myview = inflater.inflate(R.layout.row_telephone_menu_title, null);
        }

        SettingItem item = (SettingItem)this.getItem(position);
        if(item == null) return myview;
        myview.setBackgroundResource(getItemBackground(position));
        LinearLayout defaultLayout = (LinearLayout) myview.findViewById(R.id.row_telephone_menu_view);
        defaultLayout.setVisibility(View.VISIBLE);

        Button button = (Button) myview.findViewById(R.id.row_telephone_voice_quality_alarm_switch);
        // The switch is hidden first on every bind so that a recycled row 3 does not show it on
        // another row. Only the row 3 branch can make it visible again.
        button.setVisibility(View.GONE);

        TextView textView = (TextView) myview.findViewById(R.id.row_telephone_menu_title);
        textView.setText(item.getText());
        // Gray is the default title colour; rows 0 to 4 switch to the disabled colour when the
        // feature is off.
        textView.setTextColor(myview.getResources().getColor(R.color.hmdect_text_gray));
        if(position == modeFirst || position == modeSecond || position == modeThird ||
            position == modeFourth || position == modeFifth){
            if(model.enableOwnNumber())
                textView.setTextColor(myview.getResources().getColor(R.color.hmdect_text_gray));
            else
                textView.setTextColor(myview.getResources().getColor(R.color.hmdect_text_disable));
            // On row 3 the button image and click handler are set even when the button stays
            // hidden.
            if(position == modeFourth){
                if(model.enableOwnNumber())
                    button.setVisibility(View.VISIBLE);
                // The image follows the model's alarm flag, not the item's enabled flag.
                if(model.isVoiceQualityAlarm()) {
                    button.setBackground(myview.getResources().getDrawable(R.drawable.bt_on));
                } else {
                    button.setBackground(myview.getResources().getDrawable(R.drawable.bt_off));
                }
                button.setTag(position);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button button = (Button) v.findViewById(R.id.row_telephone_voice_quality_alarm_switch);
                        int position = Integer.parseInt(button.getTag().toString());
                        SettingItem qItem = items.get(position);
                        if(qItem != null) {
                            // The toggle reads the current state from the model. If the alarm is
                            // on, the item is set off; otherwise it is set on. The item's new flag
                            // is then written back as the model's alarm state. Example: with the
                            // alarm off, a tap shows bt_on, enables the item and calls
                            // setVoiceQualityAlarm(true).
                            if(model.isVoiceQualityAlarm()) {
                                button.setBackground(v.getResources().getDrawable(R.drawable.bt_off));
                                qItem.setEnabled(false);
                            } else {
                                button.setBackground(v.getResources().getDrawable(R.drawable.bt_on));
                                qItem.setEnabled(true);
                            }
                            items.set(position, qItem);
                            model.setVoiceQualityAlarm(qItem.isEnabled());
                        }
                    }
                });
            }
        }

        return myview;
    }
}
