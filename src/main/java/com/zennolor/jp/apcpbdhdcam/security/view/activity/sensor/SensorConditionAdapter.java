/*
 * Feeds a ListView with rows built from SecuritySettings items in one of two modes chosen by
 * viewMode. In the log list each entry becomes either a system-mode label row or a sensor event
 * row with mode text, date, camera prefix and a device-type icon. In the condition list entries
 * become disabled section labels or sensor rows with state text, a state-based icon and a
 * selection background. getView picks the branch, getSensorView and the two icon helpers fill
 * sensor rows, and isEnabled must agree with getView on which condition rows are labels. Both read
 * viewMode on every call, so a mode change only affects rows built afterwards.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecuritySettings;

import java.util.List;

public class SensorConditionAdapter extends BaseAdapter {
    /**
     * Holds the caller's list reference as given, so counts and rows follow whatever that list
     * contains when the ListView asks.
     */
    private List<SecuritySettings> sensorItems = null;
    private Context context = null;
    /**
     * Delay in milliseconds before the low-battery icon starts blinking in getSensorView.
     */
    private int blinkOffset = 1000;
    /**
     * Length in milliseconds of each fade pass of that blink; the animation reverses and repeats
     * without end.
     */
    private int blinkDuration = 100;
    // 0: ログ一覧, それ以外: センサー状態一覧
    private int viewMode = 0;

    public SensorConditionAdapter(Context context, List<SecuritySettings> data) {
        this.context = context;
        this.sensorItems = data;
    }

    /**
     * Only stores the mode; rows already on screen keep their layout until the list rebuilds them.
     */
    public void setViewMode(int value) {
        this.viewMode = value;
    }

    @Override
    public int getCount() {
        // Counts every item, including the label entries of the condition list.
        return this.sensorItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of an exception; a negative position still
        // reaches List.get and throws.
        if (position > this.sensorItems.size() - 1) {
            return null;
        }
        return this.sensorItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    //sensor条件botton一覧
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SecuritySettings sensorItem = (SecuritySettings) getItem(position);
        // A new row is inflated on every call and convertView is never reused, so nothing from a
        // previously shown row carries over.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View returnView;
        int viewMode = this.viewMode;
        if (viewMode == 0) {
            int imageResourceId;
            int alertMode;
            //状態変更通知
            if (sensorItem.getLogType() == 8) {
                // Log type 8 entries get the label layout showing the text for getSystemMode plus
                // the date, which String.valueOf renders as it comes.
                returnView = inflater.inflate(R.layout.row_sensor_log_label, null);
                TextView modeTextView = (TextView) returnView.findViewById(R.id.row_sensor_label_mode);
                alertMode = sensorItem.getSystemMode();
                String modeText = null;
                switch (alertMode) {
                    case 0: //解除中
                        modeText = this.context.getResources().getString(R.string.sensor_disarm);
                        break;
                    case 1: //在宅警備中
                        modeText = this.context.getResources().getString(R.string.setting_at_home);
                        break;
                    case 2: //外出警備中
                        modeText = this.context.getResources().getString(R.string.setting_away);
                        break;
                }

                // The mode text ends with " : " so the date beside it reads as its value; system
                // mode 1 shows the setting_at_home string followed by " : ".
                modeTextView.setText(modeText + " : ");
                TextView dateTextView = (TextView) returnView.findViewById(R.id.row_sensor_label_time);
                dateTextView.setText(String.valueOf(sensorItem.getDate()));
            }
            else {
                //センサー毎の詳細情報を取得
                returnView = inflater.inflate(R.layout.row_sensor_log, null);

                //status image
                ImageView statusImageView = (ImageView) returnView.findViewById(R.id.row_sensor_image);
                TextView resultTextView = (TextView) returnView.findViewById(R.id.row_sensor_result);
                int alertSensing = sensorItem.getAlertSensing();
                String searchResultText = null;
                //警備モード設定
                alertMode = sensorItem.getAlertMode();
                // The alert mode picks the base text; the alertSensing checks below append at most
                // one bracketed suffix to it.
                switch (alertMode) {
                    case 0: //解除中
                        searchResultText = this.context.getResources().getString(R.string.sensor_disarm);
                        break;
                    case 1: //在宅警備中
                        searchResultText = this.context.getResources().getString(R.string.setting_at_home);
                        break;
                    case 2: //外出警備中
                        searchResultText = this.context.getResources().getString(R.string.setting_away);
                        break;
                }
                // Example: alert mode 2, alertSensing 1 and device type 3 give the setting_away
                // text plus " (" entry-delay text ")"; device type 9 gets the alert_call text
                // instead, and alertSensing 9 or 10 adds the power outage or recovery text. Any
                // other sensing value leaves the base text alone.
                if (alertSensing == 1)
                {
                    if(sensorItem.getDeviceType() == 9){
                        searchResultText += " (" + this.context.getString(R.string.alert_call) + ")";
                    }else {
                        searchResultText += " (" + this.context.getString(R.string.sensor_entry_delay) + ")";
                    }
                }
                else{
                    if (alertSensing == 9){
                        searchResultText += " (" + this.context.getResources().getString(R.string.battery_box_power_outage) + ")";
                    }
                    else{
                        if (alertSensing == 10){
                            searchResultText += " (" + this.context.getResources().getString(R.string.battery_box_power_recovery) + ")";
                        }
                    }
                }
                resultTextView.setText(searchResultText);
                TextView dateTextView = (TextView) returnView.findViewById(R.id.row_sensor_time);
                dateTextView.setText(String.valueOf(sensorItem.getDate()));
                // The camera id chooses a prefix line before the sensor name: 31 gives none, 255
                // gives the base_unit string, any other id is looked up in the CameraSettings
                // singleton. Both non-empty prefixes end in " : \n", so the name starts on its own
                // line.
                int cameraId = sensorItem.getCameraId();
                String cameraName = "";
                if (cameraId == 31) {
                    //「－」に対応するための空
                    cameraName = "";
                } else if (cameraId == 255) {
                    //本体
                    cameraName = this.context.getResources().getString(R.string.base_unit) + " : \n";
                } else {
                    CameraSettings cs = CameraSettings.getInstance();
                    cameraName = cs.getEntryText(cameraId) + " : \n";
                }
                TextView cameraNameTextView = (TextView) returnView.findViewById(R.id.row_sensor_name);
                cameraNameTextView.setText(cameraName + sensorItem.getName());
                // Log rows start from top_sensor and keep it when getIconResource has no entry for
                // the device type; they use the type-only icon, not the state-based one of the
                // condition list.
                imageResourceId = R.drawable.top_sensor;
                //ステイタスアイコンセット
                int iconId = getIconResource(sensorItem, imageResourceId);
                statusImageView.setImageResource(iconId);
            }
            // ログ一覧ではタッチリスナーを設定しない
            return returnView;
        } else {
            // Condition mode: view types 2, 1 and 3 become label rows with the ready, error and
            // detect strings and are disabled; any other type becomes a sensor row. isEnabled
            // repeats this split, so a new label type has to be added in both places.
            switch (sensorItem.getViewType()) {
                case 2: {
                    returnView = inflater.inflate(R.layout.row_sensor_condition_label, null);
                    ((TextView) returnView.findViewById(R.id.row_sensor_label)).setText(R.string.sensor_condition_ready);
                    returnView.setEnabled(false);
                }
                break;
                case 1: {
                    returnView = inflater.inflate(R.layout.row_sensor_condition_label, null);
                    ((TextView) returnView.findViewById(R.id.row_sensor_label)).setText(R.string.sensor_condition_error);
                    returnView.setEnabled(false);
                }
                break;
                case 3: {
                    returnView = inflater.inflate(R.layout.row_sensor_condition_label, null);
                    ((TextView) returnView.findViewById(R.id.row_sensor_label)).setText(R.string.sensor_condition_detect);
                    returnView.setEnabled(false);
                }
                break;
                default: {
                    returnView = getSensorView(sensorItem);
                    // The background comes from the item's selectable and selected flags through
                    // getBackgroundResource.
                    returnView.setBackgroundResource(getBackgroundResource(position));
                }
                break;
            }
        }

        // Only condition rows get here, since log rows returned above. Device types 12, 8 and 22
        // get a listener that returns true, consuming every action except ACTION_MOVE before the
        // row's own onTouchEvent runs; all other rows return false and keep normal touch handling.
        if (sensorItem.getDeviceType() == 12
                || sensorItem.getDeviceType() == 8
                || sensorItem.getDeviceType() == 22) {
            returnView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    return (action != MotionEvent.ACTION_MOVE);
                }
            });
        } else {
            returnView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

        return returnView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Log rows are all enabled; in condition mode view types 1 to 3 are disabled to match the
        // label rows built in getView.
        if (viewMode == 0) {
            return true;
        } else {
            SecuritySettings item = (SecuritySettings) getItem(position);
            switch (item.getViewType()) {
                case 1:
                case 2:
                case 3: {
                    return false;
                }
                default: {
                    return true;
                }
            }
        }
    }

    /**
     * 行の背景リソースを取得する
     *
     * @param position index
     */
    private int getBackgroundResource(int position) {
        final SecuritySettings sensorItem = (SecuritySettings) getItem(position);
        // Selectable and selected gives the blue colour, selectable but not selected gives the
        // list_item drawable, and anything not selectable gives back_color; setBackgroundResource
        // accepts either kind of resource.
        if (sensorItem.isSelectable()) {
            if (sensorItem.isSelected()) {
                return R.color.blue;
            } else {
                return R.drawable.list_item;
            }
        } else {
            return R.color.back_color;
        }
    }

    private int getIconResource(SecuritySettings settings, int defaultIconId) {
        // Maps the device type alone to an icon; types with no case, such as 15, 19 or 22, return
        // the caller's default.
        int currentIconId = defaultIconId;

        switch (settings.getDeviceType()) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 7:
            case 14:
                currentIconId = R.drawable.sal_door;
                break;
            case 2:
                currentIconId = R.drawable.sal_camera;
                break;
            case 4:
                currentIconId = R.drawable.sal_window_open;
                break;
            case 10:
                currentIconId = R.drawable.sal_waterleak;
                break;
            case 6:
                currentIconId = R.drawable.sal_motion;
                break;
            case 8:
                currentIconId = R.drawable.sal_akp;
                break;
            case 9:
                currentIconId = R.drawable.sal_kcr;
                break;
            case 11:
                currentIconId = R.drawable.sal_glassbreak;
                break;
            case 12:
                currentIconId = R.drawable.sal_siren;
                break;
            case 13:
                currentIconId = R.drawable.sal_bub;
                break;
            case 16:
            case 17:
                currentIconId = R.drawable.sal_garagesensor;
                break;
            case 18:
                currentIconId = R.drawable.sal_sensorlight;
                break;
            case 20:
            case 21:
                currentIconId = R.drawable.sal_smartswitch;
                break;
            case 132:
                currentIconId = R.drawable.hdcam_sal_hdcam_lightblue;
                break;
        }
        return currentIconId;
    }

    private int getStateIconResource(SecuritySettings settings, int defaultIconId) {
        int currentIconId = defaultIconId;
        // Same idea as getIconResource but split by state: state 1 uses the open door, open window
        // and garage icons, while states 0 and -1 to -3 use the closed variants. For example,
        // device type 4 gives sal_window_open in state 1 and sal_window in state -2. Types 20 and
        // 21 only match in the second group, so in state 1 they keep the default, as does every
        // device in any other state.
        switch (settings.getState()) {
            case 1:
                switch (settings.getDeviceType()) {
                    case 0:
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 14:
                        currentIconId = R.drawable.sal_door;
                        break;
                    case 2:
                        currentIconId = R.drawable.sal_camera;
                        break;
                    case 4:
                        currentIconId = R.drawable.sal_window_open;
                        break;
                    case 10:
                        currentIconId = R.drawable.sal_waterleak;
                        break;
                    case 6:
                        currentIconId = R.drawable.sal_motion;
                        break;
                    case 8:
                        currentIconId = R.drawable.sal_akp;
                        break;
                    case 9:
                        currentIconId = R.drawable.sal_kcr;
                        break;
                    case 11:
                        currentIconId = R.drawable.sal_glassbreak;
                        break;
                    case 12:
                        currentIconId = R.drawable.sal_siren;
                        break;
                    case 13:
                        currentIconId = R.drawable.sal_bub;
                        break;
                    case 16:
                    case 17:
                        currentIconId = R.drawable.sal_garagesensor;
                        break;
                    case 18:
                        currentIconId = R.drawable.sal_sensorlight;
                        break;
                    case 22:
                        currentIconId = R.drawable.sal_fan;
                        break;
                    case 132:
                        currentIconId = R.drawable.hdcam_sal_hdcam_lightblue;
                        break;
                }
                break;

            case 0:
            case -1:
            case -2:
            case -3:
                switch (settings.getDeviceType()) {
                    case 0:
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 14:
                        currentIconId = R.drawable.sal_door_close;
                        break;
                    case 2:
                        currentIconId = R.drawable.sal_camera;
                        break;
                    case 4:
                        currentIconId = R.drawable.sal_window;
                        break;
                    case 10:
                        currentIconId = R.drawable.sal_waterleak;
                        break;
                    case 6:
                        currentIconId = R.drawable.sal_motion;
                        break;
                    case 8:
                        currentIconId = R.drawable.sal_akp;
                        break;
                    case 9:
                        currentIconId = R.drawable.sal_kcr;
                        break;
                    case 11:
                        currentIconId = R.drawable.sal_glassbreak;
                        break;
                    case 12:
                        currentIconId = R.drawable.sal_siren;
                        break;
                    case 13:
                        currentIconId = R.drawable.sal_bub;
                        break;
                    case 16:
                    case 17:
                        currentIconId = R.drawable.sal_garagesensor_close;
                        break;
                    case 18:
                        currentIconId = R.drawable.sal_sensorlight;
                        break;
                    case 20:
                    case 21:
                        currentIconId = R.drawable.sal_smartswitch;
                        break;
                    case 22:
                        currentIconId = R.drawable.sal_fan;
                        break;
                    case 132:
                        currentIconId = R.drawable.hdcam_sal_hdcam_lightblue;
                        break;
                }
                break;
        }
        return currentIconId;
    }

    private View getSensorView(SecuritySettings settings) {
        View returnView;
        // Builds the same camera prefix as the log branch of getView: empty for id 31, base_unit
        // for 255, otherwise the CameraSettings entry text.
        int cameraId = settings.getCameraId();
        String cameraName = "";
        if (cameraId == 31) {
            //「－」に対応するための空
            cameraName = "";
        } else if (cameraId == 255) {
            //本体
            cameraName = this.context.getResources().getString(R.string.base_unit) + " : \n";
        } else {
            CameraSettings cs = CameraSettings.getInstance();
            cameraName = cs.getEntryText(cameraId) + " : \n";
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        returnView = inflater.inflate(R.layout.row_sensor_condition, null);

        // Unavailable items only show the placeholder view and return early, with no name, icon or
        // blink set.
        if (!settings.isAvailable()) {
            //itemを表示しない用の飾り
            returnView.findViewById(R.id.sensor_no_item_view).setVisibility(View.VISIBLE);
            returnView.findViewById(R.id.row_sensor_list_item).setVisibility(View.GONE);
            return returnView;
        } else {
            // Each handled state sets the name line; a state other than 0, 1, -1, -2 or -3 skips
            // this, so the name and lower text keep what the layout holds.
            switch (settings.getState()) {
                case 0:
                    //pairing名
                    TextView detectionName = (TextView) returnView.findViewById(R.id.row_sensor_name);
                    detectionName.setText(cameraName + settings.getName());
                    //下のtext設定
                    returnView.findViewById(R.id.row_sensor_under_text).setVisibility(View.GONE);
                    break;
                case 1:
                    //pairing名
                    detectionName = (TextView) returnView.findViewById(R.id.row_sensor_name);
                    detectionName.setText(cameraName + settings.getName());
                    //下のtext設定
                    if (settings.getDeviceType() == 2) {
                        // In state 1 only device type 2 shows the red device_defect text; other
                        // types hide the lower line.
                        TextView detectionBottomText = (TextView) returnView.findViewById(R.id.row_sensor_under_text);
                        detectionBottomText.setTextColor(Color.RED);
                        detectionBottomText.setGravity(Gravity.LEFT);
                        detectionBottomText.setText("[ " + context.getResources().getString(R.string.device_defect) + " ]");
                    } else {
                        returnView.findViewById(R.id.row_sensor_under_text).setVisibility(View.GONE);
                    }
                    break;

                case -1:
                    //pairing名
                    detectionName = (TextView) returnView.findViewById(R.id.row_sensor_name);
                    detectionName.setText(cameraName + settings.getName());
                    //下のtext設定
                    TextView detectionBottomText = (TextView) returnView.findViewById(R.id.row_sensor_under_text);
                    detectionBottomText.setTextColor(Color.RED);
                    detectionBottomText.setGravity(Gravity.LEFT);
                    detectionBottomText.setText("[ " + context.getResources().getString(R.string.out_of_range) + " ]");
                    break;
                case -3:
                    //pairing名
                    detectionName = (TextView) returnView.findViewById(R.id.row_sensor_name);
                    detectionName.setText(cameraName + settings.getName());
                    //下のtext設定
                    detectionBottomText = (TextView) returnView.findViewById(R.id.row_sensor_under_text);
                    detectionBottomText.setTextColor(Color.RED);
                    detectionBottomText.setGravity(Gravity.LEFT);
                    detectionBottomText.setText("[ " + context.getResources().getString(R.string.device_defect) + " ]");
                    break;
                case -2:
                    //pairing名
                    detectionName = (TextView) returnView.findViewById(R.id.row_sensor_name);
                    detectionName.setText(cameraName + settings.getName());
                    //下のtext設定
                    detectionBottomText = (TextView) returnView.findViewById(R.id.row_sensor_under_text);
                    detectionBottomText.setTextColor(Color.RED);
                    detectionBottomText.setGravity(Gravity.LEFT);
                    detectionBottomText.setText("[ " + context.getResources().getString(R.string.low_battery) + " ]");
                    break;
                default:
                    break;
            }
        }

        //画像設定
        int currentIconId = R.drawable.top_sensor;
        ImageView detectionImage = (ImageView) returnView.findViewById(R.id.row_sensor_image);
        // The icon depends on state as well as device type, unlike log rows; top_sensor stays when
        // either has no match.
        int iconId = getStateIconResource(settings, currentIconId);
        detectionImage.setImageResource(iconId);

        // State -2 makes the icon blink: after blinkOffset ms it fades from opaque to transparent
        // over blinkDuration ms, then reverses, repeating forever. Because each call inflates a
        // new view, a fresh animation starts whenever the row is rebuilt.
        if (settings.getState() == -2) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(blinkDuration);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            alphaAnimation.setStartOffset(blinkOffset);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            detectionImage.startAnimation(alphaAnimation);
        }
        return returnView;
    }
}
