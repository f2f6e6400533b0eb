/*
 * Fills the rows of an answering-device settings list from a list of SettingItem objects and sends
 * on/off changes to the device. The value of settings.getAuthState() picks which of three menu
 * layouts getView builds. Within a menu, each item's resource id picks one of three row kinds: a
 * plain text row, an on/off switch row, or a two-line title-and-detail row. Switch rows keep their
 * on/off state in the SettingItem itself. A tap flips that state, redraws the button and calls
 * sendSetting, which builds a small JSON object, stores it in the shared ApiJsonStore and hands it
 * to NetworkController. The list passed in is kept by reference and updated in place by the click
 * handlers.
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
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnsweringDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<SettingItem> items;
    /**
     * Shared singletons. ViewManager is asked to reset setup before each switch change, and
     * CameraSettings supplies the menu mode and is marked available before sending.
     * NetworkController carries the command, and ApiJsonStore keeps the last JSON sent for each of
     * the two command types.
     */
    protected ViewManager viewManager = ViewManager.getInstance();
    protected CameraSettings settings = CameraSettings.getInstance();
    protected NetworkController networkClient = NetworkController.getInstance();
    protected ApiJsonStore phoneData = ApiJsonStore.getInstance();
    
    public AnsweringDeviceAdapter(Context context, List<SettingItem> items) {
        super();
        this.context = context;
        this.items = items;
    }
    
    /**
     * Picks the row background: a visible, locked item gets the blue colour, a visible unlocked
     * item the list_item drawable, and a hidden item the back_color colour. The position must be
     * inside the list, because getItem returns null past the end and the item is used here without
     * a check.
     */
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
     * Builds and sends one on/off command. Type 905 sends {"baseUnitBeep": enable} and keeps it in
     * phoneData.fileJson. Type 909 sends {"answeringDevice": enable} and keeps it in
     * phoneData.apiJson. Any other type is only logged: nothing is sent and setAvailable is not
     * called. Example: switching the answering device off gives type 909 with {"answeringDevice":
     * false, "answer": false}, while switching it on gives {"answeringDevice": true} with no
     * answer key.
     */
    public void sendSetting(boolean enable,int type) throws JSONException{
        try {
            JSONObject json = new JSONObject();
            switch(type) {
                case 905:
                    json.put("baseUnitBeep", enable);
                    phoneData.fileJson = json;
                    break;
                case 909:
                    json.put("answeringDevice", enable);
                    if (!enable) {// Turning the answering device off also turns answering off.
                        json.put("answer", enable);
                    }
                    phoneData.apiJson = json;
                    break;
                default:
                    CameraLogger.logTrace("eventHttpRequest() Err " + type);
                    return;
            }
            // Reached only for the two known types, once the JSON is complete. The command id
            // passed is the type number itself, and no UiEvent is attached.
            settings.setAvailable(true);
            networkClient.sendCommand(0, type, json, (UiEvent) null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Any position at or past the end returns null rather than throwing; getView relies on
        // this to return the row unchanged.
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
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing one is inflated. Because rows are
        // recycled, the branches below set the visibility of the sections they use so that old
        // sections from a previous binding do not stay showing.
        View myview = convertView;
        if(myview == null) {
            LayoutInflater inflater =
                (LayoutInflater)this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            myview = inflater.inflate(R.layout.row_answering_device_second, null);
        }
        SettingItem item = (SettingItem)this.getItem(position);
        if(item == null) return myview;
        myview.setBackgroundResource(getItemBackground(position));
        LinearLayout textBoxView = (LinearLayout) myview.findViewById(R.id.row_answering_device_text_view);
        LinearLayout switchView = (LinearLayout) myview.findViewById(R.id.row_answering_device_switch_view);
        LinearLayout textII = (LinearLayout) myview.findViewById(R.id.row_answering_device_2line_text_view);
        LinearLayout textBoxGray = (LinearLayout) myview.findViewById(R.id.row_answering_device_textbox_gray_view);

        int detail = item.getResourceId();
        // The menu mode stored in CameraSettings is compared against menu string resource ids to
        // decide the row layout. An unmatched mode returns the row without touching any section's
        // visibility or the gray text box.
        switch(settings.getAuthState()) {
            // Greeting menu: every row is a plain text row showing the item text.
            case R.string.answering_device_menu_greeting:
                TextView textView = (TextView) myview.findViewById(R.id.row_answering_device_text_title);
                textView.setText(item.getText());
                textBoxView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.GONE);
                textII.setVisibility(View.GONE);
                break;
            // New-message-alert menu: the outgoing-call item is a plain text row, and the
            // base-unit-beep item is a switch row that sends type 905.
            case R.string.answering_device_menu_new_msg_alert:
                if(R.string.new_msg_alert_title_outgoing_call == detail) {
                   TextView textView2 = (TextView) myview.findViewById(R.id.row_answering_device_text_title);
                   textView2.setText(item.getText());
                   textBoxView.setVisibility(View.VISIBLE);
                   switchView.setVisibility(View.GONE);
                   textII.setVisibility(View.GONE);
                } else if(R.string.new_msg_alert_title_base_unit_beep == detail) {
                   TextView textView3 = (TextView) myview.findViewById(R.id.row_answering_device_switch_title);
                   textView3.setText(item.getText());
                   Button button = (Button) myview.findViewById(R.id.row_answering_device_switch);
                   // The row position is stored on the button so the click handler can find its
                   // item again from the tag.
                   button.setTag(position);
                   // The button image follows the item's own enabled flag, so the switch shows
                   // whatever state was last stored in the list.
                   SettingItem qItem = items.get(position);
                   if(qItem != null) {
                       if(qItem.isEnabled()) {
                           button.setBackground(context.getResources().getDrawable(R.drawable.bt_on));
                           qItem.setEnabled(true);
                       } else {
                           button.setBackground(context.getResources().getDrawable(R.drawable.bt_off));
                           qItem.setEnabled(false);
                       }
                   }

                   button.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // v is the tapped button, and findViewById returns the view itself when
                           // its id matches, so this is the same button.
                           Button button = (Button) v.findViewById(R.id.row_answering_device_switch);
                           int position = Integer.parseInt(button.getTag().toString());
                           SettingItem qItem = items.get(position);
                           if(qItem != null) {
                               // Setup is reset before the state is flipped and the command is
                               // sent.
                               viewManager.resetSetupIfNeeded();
                               // The tap flips the stored flag. An enabled item is switched off
                               // and sendSetting(false, 905) is called; otherwise the item is
                               // switched on and true is sent. The button image changes
                               // immediately, without waiting for the device.
                               if(qItem.isEnabled()) {
                                   button.setBackground(v.getResources().getDrawable(R.drawable.bt_off));
                                   qItem.setEnabled(false);
                                   items.set(position, qItem);
                                   try {
                                       sendSetting(false,905);
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                   }
                               } else {
                                   button.setBackground(v.getResources().getDrawable(R.drawable.bt_on));
                                   qItem.setEnabled(true);
                                   items.set(position, qItem);
                                   try {
                                       sendSetting(true,905);
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                   }
                               }
                           }
                       }
                   });
                   textBoxView.setVisibility(View.GONE);
                   switchView.setVisibility(View.VISIBLE);
                   textII.setVisibility(View.GONE);
                }
                break;
            // Settings menu: the answering-device item is a switch row that sends type 909. Every
            // other item is a two-line row with its text as the title and its detail underneath.
            case R.string.answering_device_menu_settings:
                TextView textView4;
                if(R.string.setting_answering_device == detail) {
                    TextView textView3 = (TextView) myview.findViewById(R.id.row_answering_device_switch_title);
                    textView3.setText(item.getText());
                    Button button = (Button) myview.findViewById(R.id.row_answering_device_switch);
                    button.setTag(position);
                    SettingItem qItem = items.get(position);

                    if(qItem != null) {
                        if(qItem.isEnabled()) {
                            button.setBackground(context.getResources().getDrawable(R.drawable.bt_on));
                            qItem.setEnabled(true);
                        } else {
                            button.setBackground(context.getResources().getDrawable(R.drawable.bt_off));
                            qItem.setEnabled(false);
                        }
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Button button = (Button) v.findViewById(R.id.row_answering_device_switch);
                            int position = Integer.parseInt(button.getTag().toString());
                            SettingItem qItem = items.get(position);
                            if(qItem != null) {
                                viewManager.resetSetupIfNeeded();
                                // Same toggle as the beep switch but with type 909, so switching
                                // off here also sends answer false through sendSetting.
                                if(qItem.isEnabled()) {
                                    button.setBackground(v.getResources().getDrawable(R.drawable.bt_off));
                                    qItem.setEnabled(false);
                                    items.set(position, qItem);
                                    try {
                                        sendSetting(false,909);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    button.setBackground(v.getResources().getDrawable(R.drawable.bt_on));
                                    qItem.setEnabled(true);
                                    items.set(position, qItem);
                                    try {
                                        sendSetting(true,909);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    switchView.setVisibility(View.VISIBLE);
                    textII.setVisibility(View.GONE);
                } else {
                    textView4 = (TextView) myview.findViewById(R.id.row_answering_device_2line_text_title);
                    textView4.setText(item.getText());
                    TextView textView5 = (TextView) myview.findViewById(R.id.row_answering_device_2line_text_data);
                    textView5.setText(item.getDetail());
                    switchView.setVisibility(View.GONE);
                    textII.setVisibility(View.VISIBLE);
                }

                // Both kinds of settings-menu row hide the single-line text section.
                textBoxView.setVisibility(View.GONE);
                break;
            default:
                return myview;
        }
        // Reached only from the three handled menus, and the gray text box section is hidden for
        // each of them.
        textBoxGray.setVisibility(View.GONE);
        return myview;
    }
}
