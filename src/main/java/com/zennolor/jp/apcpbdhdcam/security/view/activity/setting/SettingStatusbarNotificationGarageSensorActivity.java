/*
 * Shows and edits the garage door left-open alert switch and the number of minutes before that
 * alert. refreshSettings runs in onResume and after every HTTP response; it reads the settings
 * object from deviceRepository.getAuthJson() into settingsJson and copies "garageDoorOpenAlert"
 * and "garageStandbyTime" into the views. Turning the switch on, or confirming a new minute count
 * in the picker dialog, writes the key into settingsJson, passes it to setCameraInfo and posts
 * UiEvent.HTTP_REQUEST. Turning the switch off writes false and shows a warning transition
 * instead. onPrepareDialog must build the picker before applyTransitionParams reads it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingStatusbarNotificationGarageSensorActivity extends SettingActivity implements View.OnClickListener {

    private LinearLayout garageSensorLayout;
    private ToggleButton alertToggle;
    private LinearLayout openTimeLayout;
    private TextView openTimeValueText;
    private NumberPicker standbyTimePicker;

    /**
     * Null until refreshSettings runs in onResume; every handler that writes a key here relies on
     * that having happened.
     */
    private JSONObject settingsJson = null;
    /**
     * Minutes shown as the picker's starting value; it stays 5 until a response holding
     * "garageStandbyTime" or a confirmed picker value replaces it.
     */
    private int standbyTime = 5;

    /**************************/
    /*	 Alert Change			  */
    /**************************/

    private void sendGarageAlertSetting(ToggleButton button){
        // The ToggleButton has already flipped its checked state on the click, so an unchecked
        // button means the user is turning the alert off.
        if(! button.isChecked()){
            //アラート設定停止の場合、確認ダイアログを出す
            try {
                this.settingsJson.put("garageDoorOpenAlert", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.deviceRepository.setCameraInfo(this.settingsJson);
            // Turning the alert off goes through a warning transition and posts no HTTP_REQUEST
            // here, while turning it on posts the request straight away.
            super.screenController.showTransition(new TransitionRequest
                    (R.string.warning, R.string.setting_warnig_message, ScreenId.SETTING_STATUSBAR_NOTIFICATION_GARAGE_SENSOR,true));
        }else{
            try {
                this.settingsJson.put("garageDoorOpenAlert", true);
                this.deviceRepository.setCameraInfo(this.settingsJson);
                super.screenController.postEvent(UiEvent.HTTP_REQUEST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the background drawable together with the checked state so the on/off image matches the
     * button state.
     */
    private void setToggleState(boolean checkes,ToggleButton btn)
    {
        if(checkes)
        {
            btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bt_on));
            btn.setChecked(true);
        }
        else
        {
            btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bt_off));
            btn.setChecked(false);
        }
    }

    /**
     * Keeps the object returned by getAuthJson, so later puts go to that object. A missing key
     * leaves the matching view and standbyTime unchanged, and a non-integer "garageStandbyTime" is
     * only printed. For example, a value of 15 sets standbyTime to 15 and shows 15 followed by the
     * setting_min string.
     */
    private void refreshSettings(){
        JSONObject powerSettings = this.deviceRepository.getAuthJson();
        this.settingsJson = powerSettings;
        if(powerSettings.has("garageDoorOpenAlert"))
            setToggleState(DeviceRepository.getBooleanOrDefault(powerSettings,"garageDoorOpenAlert",false),this.alertToggle);
        if(powerSettings.has("garageStandbyTime")){
            try {
                this.standbyTime = powerSettings.getInt("garageStandbyTime");
                this.openTimeValueText.setText(this.standbyTime+this.getResources().getString(R.string.setting_min));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void recordUserInteraction() {
        super.recordUserInteraction();
        //ユーザー操作の場合、結果にかかわらずON設定とする
        try {
            this.settingsJson.put("garageDoorOpenAlert", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setToggleState(true,this.alertToggle);
    }

    /**************************/
    /*	 HTTP Handling		  */
    /**************************/

    @Override
    public void handleResponse(int requestCode,int statusCode,JSONObject response,UiEvent event) {
        // Ignores its arguments, does not call super, and only re-reads the settings on uiHandler,
        // so after any response the views show what the repository holds.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshSettings();
            }
        });
    }

    /**************************/
    /*	  Dialog Handling	  */
    /**************************/

    @Override
    public void onPrepareDialog(int controlId, AlertDialog.Builder builder) {
        // Only the open time dialog gets a custom view: a minutes picker limited to 1..60 that
        // starts at standbyTime, with the seconds picker and its label hidden.
        LayoutInflater inflater;
        switch(controlId) {
            case R.id.layout_garage_open_time:
                inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View pickerView = inflater.inflate(R.layout.dialog_number_picker,null);
                this.standbyTimePicker = (NumberPicker) pickerView.findViewById(R.id.number_picker_min);
                this.standbyTimePicker.setMaxValue(60);
                this.standbyTimePicker.setMinValue(1);
                this.standbyTimePicker.setValue(this.standbyTime);
                // 秒
                NumberPicker secPicker = (NumberPicker) pickerView.findViewById(R.id.number_picker_sec);
                secPicker.setVisibility(View.GONE);
                TextView secTxt = (TextView) pickerView.findViewById(R.id.number_picker_sec_text);
                secTxt.setVisibility(View.GONE);

                builder.setView(pickerView);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogShown(int controlId, AlertDialog dialog) {
        // Tapping outside closes the dialog without saving, because only applyTransitionParams stores a
        // value.
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int screenId, TransitionParams params) {
        // Base handling runs before the value is stored.
        super.applyTransitionParams(dialog, which ,screenId, params);

        switch(screenId) {
            case R.id.layout_garage_open_time:
                //数値保持
                this.standbyTime = this.standbyTimePicker.getValue();
                try {
                    this.settingsJson.put("garageStandbyTime", this.standbyTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.deviceRepository.setCameraInfo(this.settingsJson);
                super.screenController.postEvent(UiEvent.HTTP_REQUEST);
                break;
            default:
                break;
        }
    }

    /**************************/
    /*	   Event Handling	  */
    /**************************/

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.button_setting_statusbar_notification:
                sendGarageAlertSetting(this.alertToggle);
                break;
            case R.id.layout_garage_open_time:
                // Uses this layout's id as the dialog's id, which is the id that onPrepareDialog
                // and applyTransitionParams match on.
                appController.showTransition(
                        new TransitionRequest(R.id.layout_garage_open_time, R.string.setting_garage_time_until_notification,
                                -1, new TransitionParams(R.string.ok)));
            default:
                break;
        }
    }

    /**************************/
    /*	 Activity Override	  */
    /**************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.setting_garage_door_left_open_alert);

        setContentView(R.layout.setting_statusbar_notification_garage_sensor_activity);

        this.garageSensorLayout = (LinearLayout)findViewById(R.id.garage_sensor_notification);
        TextView titleText = (TextView)this.garageSensorLayout.findViewById(R.id.text_setting_statusbar_notification_item);
        titleText.setText(R.string.setting_garage_notification);

        // The toggle is looked up inside garageSensorLayout, whose row title is set just above.
        this.alertToggle = (ToggleButton)this.garageSensorLayout.findViewById(R.id.button_setting_statusbar_notification);
        this.alertToggle.setOnClickListener(this);


        this.openTimeLayout = (LinearLayout)findViewById(R.id.layout_garage_open_time);
        this.openTimeLayout.setOnClickListener(this);

        this.openTimeValueText = (TextView)findViewById(R.id.layout_garage_open_time_value);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSettings();
    }
}
