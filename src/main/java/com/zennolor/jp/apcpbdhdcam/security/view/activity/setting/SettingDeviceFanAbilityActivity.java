/*
 * Lists the fans of one device kind with their ability value, and lets a tap on a row make that
 * fan blink so it can be found. Three request ids are used: 741 loads the list, 748 starts
 * blinking and 749 stops it. Each is sent through apiRequest, and every reply comes back through
 * handleResponse to handleFanResponse on the handler. Two fields, blinkingFanId and pendingAction,
 * hold the selection state: each tap, Back press or pause first sends a stop request, and the stop
 * reply decides whether to start a new blink, leave the screen or just clear the selection. The
 * very first stop, sent from onCreate, is there so that its reply loads the fan list.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceFanAbilityActivity extends SettingActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.e_ability);
        setContentView(R.layout.setting_device_fan_ability_activity);
        bindHeaderRow(findViewById(R.id.header));
        listView = (ListView) findViewById(R.id.list);
        // This must be set before the stopBlink call below, so the first 749 reply loads the list
        // instead of going through the selection logic.
        needsListRefresh = true;
        // For DEVICE_KIND, stopBlink always sends deviceNo 0, so the 0 passed here is not used.
        stopBlink(FanListAdapter.FanInfo.DEVICE_KIND, 0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With a fan blinking, Back sends a stop request, sets pendingAction to LEAVING and
        // consumes the key; the 749 reply then dispatches BACK and finishes the activity. If no
        // fan is found or the stop cannot be queued, the selection is cleared and normal Back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (blinkingFanId != 0) {
                FanListAdapter.FanInfo fan = ((FanListAdapter)listView.getAdapter()).getFan(blinkingFanId);
                if (fan != null && stopBlink(fan.deviceKind, fan.deviceNo)) {
                    pendingAction = 2;
                    return true;
                }
            }
            blinkingFanId = 0;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Runs only when the pause is not part of a transition and this screen is still current;
        // the LEAVING value set here makes the stop reply dispatch BACK and finish.
        if(!apiRequest.isTransitioning() && screenController.getCurrentScreen() == ScreenId.SETTING_DEVICE_FAN_ABILITY){
            if (blinkingFanId != 0) {
                FanListAdapter.FanInfo fan = ((FanListAdapter)listView.getAdapter()).getFan(blinkingFanId);
                if (fan != null && stopBlink(fan.deviceKind, fan.deviceNo)) {
                    pendingAction = 2;
                }
            }
            blinkingFanId = 0;
        }
        super.onPause();
    }

    @Override
    public void handleResponse(final int requestId, final int responseCode,
            final JSONObject body, UiEvent uiEvent){
        handler.post(new Runnable(){
            @Override
            public void run(){
                handleFanResponse(requestId, responseCode, body, uiEvent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        //未使用
    }

    /**
     * pendingAction values, read when a 749 reply arrives. NO_SELECTION and DESELECTING both end
     * in the default branch, which clears the selection and refreshes the screen.
     */
    private static final int NO_SELECTION = 0;

    private static final int SELECTING = 1, LEAVING = 2, DESELECTING = 3, BEGINNING_SELECTION = 4;

    private boolean needsListRefresh;

    private ListView listView;

    /**
     * The packed id built in FanInfo.fromJson; 0 means no fan is selected.
     */
    private long blinkingFanId = 0;

    private int pendingAction = NO_SELECTION;

    /**
     * Scheduled for BLINK_DURATION after a successful start, and cancelled by every queued stop
     * and by every failed start.
     */
    private Runnable blinkTimeout = new Runnable() {
        @Override
        public void run() {
            CameraLogger.logTrace("Forgot which fan was blinking.");
            blinkingFanId = 0;
        }
    };

    private void bindHeaderRow(View headerView) {
        // Title
        TextView titleName = (TextView)headerView.findViewById(R.id.row_name_title);
        titleName.setText(R.string.setting_name);
        titleName.setVisibility(View.VISIBLE);

        // Description
        TextView descName = (TextView)headerView.findViewById(R.id.row_name_description);
        descName.setText(R.string.e_title_led);
        descName.setVisibility(View.VISIBLE);

        // Column1
        headerView.findViewById(R.id.row_column1_text).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.row_column1_image).setVisibility(View.GONE);
        TextView col1title = (TextView)headerView.findViewById(R.id.row_column1_text_title);
        col1title.setText(R.string.e_max);
        col1title.setVisibility(View.VISIBLE);
        TextView col1desc = (TextView)headerView.findViewById(R.id.row_column1_text_description);
        col1desc.setText(R.string.e_title_cfm);
        col1desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.hmdect_text_size_slightly_smaller));
        col1desc.setVisibility(View.VISIBLE);

        // Column2
        headerView.findViewById(R.id.row_column2_text).setVisibility(View.GONE);
        headerView.findViewById(R.id.row_column2_image).setVisibility(View.GONE);
    }

    private void handleFanResponse(int requestId, int responseCode,
            JSONObject body, UiEvent uiEvent) {
        // A reply counts as success only for HTTP 200 with a body whose result is 0; a missing
        // result leaves it false.
        boolean isSuccess = false;
        if (responseCode == HttpURLConnection.HTTP_OK && body != null) {
            try {
                isSuccess = (body.getInt("result") == 0);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        switch (requestId) {
        // A successful start schedules the timeout and keeps the selection; a failed start cancels
        // the timeout and falls through to the end, which clears both blinkingFanId and
        // pendingAction.
        case 748: // start blinking
            if (isSuccess) {
                handler.postDelayed(blinkTimeout, FanListAdapter.FanInfo.BLINK_DURATION);
                pendingAction = NO_SELECTION;
                return;
            }
            handler.removeCallbacks(blinkTimeout);
            break;
        case 749: // stop blinking
            // The first stop reply after onCreate starts loading the list with an empty body,
            // whether the stop succeeded or not.
            if (needsListRefresh) {
                // The first stop after opening the screen is followed by loading the fan list
                needsListRefresh = false;
                apiRequest.setRequestId(741);
                apiRequest.setRequestBody((JSONObject) null);
                setHttpRequestCommand();
                return;
            }
            // A failed stop clears the pending action but keeps blinkingFanId.
            if (!isSuccess) {
                pendingAction = NO_SELECTION;
                return;
            }
            switch (pendingAction) {
            // Starts blinking the selected fan; if the start cannot be queued, the selection is
            // dropped.
            case SELECTING: {
                FanListAdapter adapter = (FanListAdapter)listView.getAdapter();
                FanListAdapter.FanInfo selection = adapter.getFan(blinkingFanId);
                if (!startBlink(selection.deviceKind, selection.deviceNo)) {
                    blinkingFanId = 0;
                }
                pendingAction = NO_SELECTION;
                return;
            }
            case LEAVING:
                screenController.dispatchEvent(UiEvent.BACK);
                finish();
                blinkingFanId = 0;
                pendingAction = NO_SELECTION;
                return;
            // If the start cannot be queued, break goes to the end, which clears both the
            // selection and the pending action.
            case BEGINNING_SELECTION: {
                FanListAdapter adapter = (FanListAdapter)listView.getAdapter();
                FanListAdapter.FanInfo selection = adapter.getFan(blinkingFanId);
                if (!startBlink(selection.deviceKind, selection.deviceNo)) break;
                pendingAction = NO_SELECTION;
                return;
            }
            // Covers NO_SELECTION and DESELECTING: the selection is cleared and the screen is
            // refreshed.
            default:
                blinkingFanId = 0;
                screenController.refreshScreen();
                pendingAction = NO_SELECTION;
                return;
            }
            break;
        case 741: // fan list
            // A reply without data is ignored. The adapter is created on the first load and reused
            // after that; only fans of DEVICE_KIND are kept, sorted by ascending deviceNo.
            if (isSuccess) {
                JSONObject data = body.optJSONObject("data");
                if (data == null) return;
                FanListAdapter adapter = (FanListAdapter)listView.getAdapter();
                if (adapter == null) {
                    adapter = new FanListAdapter(this);
                    listView.setAdapter(adapter);
                }
                adapter.setFans( FanListAdapter.FanInfo.fromJsonArray(data.optJSONArray("fans"),
                    new FanListAdapter.FanInfo.FanFilter() {
                        @Override
                        public boolean matches(FanListAdapter.FanInfo fan) {
                            return fan.deviceKind == FanListAdapter.FanInfo.DEVICE_KIND;
                        }
                    } ) );
                Collections.sort(adapter.getFans(), new FanListAdapter.DeviceNoComparator());
            }
            return;
        default:
            return;
        }
        // Reached only from a failed start (748) and from BEGINNING_SELECTION when the new start
        // cannot be queued.
        blinkingFanId = 0;
        pendingAction = NO_SELECTION;
    }

    /**
     * Returns true once the request is queued and false only when the body cannot be built; the
     * timeout is scheduled later, when the reply arrives.
     */
    private boolean startBlink(int fanKind, int fanId) {
        JSONObject data = new JSONObject();
        try {
            data.put("deviceKind", fanKind);
            data.put("deviceNo", fanId);
            apiRequest.setRequestId(748);
            apiRequest.setRequestBody(data);
            setHttpRequestCommand();
        }
        catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean stopBlink(int fanKind, int fanId) {
        JSONObject data = new JSONObject();
        try {
            data.put("deviceKind", fanKind);
            // For DEVICE_KIND the number is forced to 0, so stopBlink(22, 5) sends deviceNo 0; for
            // other kinds it sends fanId.
            data.put("deviceNo", (fanKind == FanListAdapter.FanInfo.DEVICE_KIND ? 0 : fanId));
            apiRequest.setRequestId(749);
            apiRequest.setRequestBody(data);
            setHttpRequestCommand();
            // Cancelled only after the request is queued, so a stop that fails to build leaves the
            // timeout running.
            handler.removeCallbacks(blinkTimeout);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * This class takes care of the information for each item in the fan list.
     *
     */
    private static class FanListAdapter extends BaseAdapter implements View.OnClickListener {

        public FanListAdapter(SettingDeviceFanAbilityActivity activity) {
            this.activity = activity;
        }

        /**
         * Looks up by list position. Lookups by packed fan id go through the long overload below,
         * which scans the whole list.
         */
        public FanInfo getFan(int position) {
            return (fans == null ? null : fans.get(position));
        }

        public FanInfo getFan(long fanId) {
            if (fans == null) return null;
            int i, size = fans.size();
            for (i = 0; i < size; i++) {
                FanInfo fan = getFan(i);
                if (fan != null && fan.id == fanId) return fan;
            }
            return null;
        }

        public ArrayList<FanInfo> getFans() {
            return fans;
        }

        /**
         * Replaces the list and redraws it; the caller then sorts this same list in place.
         */
        public void setFans(ArrayList<FanInfo> fans) {
            this.fans = fans;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (fans == null ? 0 : fans.size());
        }

        @Override
        public Object getItem(int position) {
            return getFan(position);
        }

        @Override
        public long getItemId(int position) {
            FanInfo fan = getFan(position);
            return (fan == null ? 0 : fan.id);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Unused columns are hidden once, when a row view is created; recycled rows keep that
            // state.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.setting_device_fan_list_row, parent, false);
                convertView.findViewById(R.id.row_column2_text).setVisibility(View.GONE);
                convertView.findViewById(R.id.row_column2_image).setVisibility(View.GONE);
                convertView.findViewById(R.id.row_name_description).setVisibility(View.GONE);
                convertView.findViewById(R.id.row_column1_image).setVisibility(View.GONE);
                convertView.findViewById(R.id.row_column1_text_description).setVisibility(View.GONE);
            }
            FanInfo fan = getFan(position);

            View rowNameText = convertView.findViewById(R.id.row_name_text);
            // The position stored here is read back in onClick to find which fan was tapped.
            rowNameText.setTag(Integer.valueOf(position));
            rowNameText.setOnClickListener(this);
            TextView rowName = (TextView)convertView.findViewById(R.id.row_name_title);
            TextView col1Title = (TextView)convertView.findViewById(R.id.row_column1_text_title);
            if (fan == null) {
                rowName.setText(null);
                col1Title.setText(null);
                return convertView;
            }

            // Title
            rowName.setText(fan.name);
            rowName.setVisibility(View.VISIBLE);

            int ability = fan.ability;

            // Column1
            String ab = "-";
            // A missing ability is stored as Integer.MIN_VALUE, so it shows "-"; 0 shows "0".
            if (ability >= 0) ab = String.valueOf(ability);
            col1Title.setText(ab);
            col1Title.setVisibility(View.VISIBLE);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            if( v.getId() != R.id.row_name_text ){
                return;
            }

            // Taps are ignored while allowQuickAction returns false.
            if( !activity.allowQuickAction() ){
                return;
            }

            int position = (Integer)v.getTag();
            FanInfo fan = getFan(position);
            if (fan == null) return;
            long fanId = fan.id;
            // Every branch sends a stop request first, and the 749 reply does the rest: a first or
            // switched selection starts blinking the newly tapped fan, and tapping the selected
            // fan again clears the selection. With no current selection, the id is recorded only
            // if the stop was queued.
            if (activity.blinkingFanId == 0) { // if (no selection)  ... start selection
                if (activity.stopBlink(fan.deviceKind, fan.deviceNo)) {
                    activity.pendingAction = BEGINNING_SELECTION;
                    activity.blinkingFanId = fanId;
                }
            }
            else if (fanId != activity.blinkingFanId) { // if (selection exists) ... switch selection
                FanInfo prevFan = getFan(activity.blinkingFanId);
                activity.pendingAction = BEGINNING_SELECTION;
                activity.blinkingFanId = fanId;
                activity.stopBlink(fan.deviceKind, fan.deviceNo);
            }
            else // if (the selected fan was tapped) ... deselect
            {
                activity.pendingAction = DESELECTING;
                activity.stopBlink(fan.deviceKind, fan.deviceNo);
            }
        }

        protected ArrayList<FanInfo> fans;

        private SettingDeviceFanAbilityActivity activity;

        /**
         * Sorts in ascending deviceNo order, so deviceNo 3 comes before 7 and equal numbers
         * compare as 0.
         */
        public static class DeviceNoComparator implements Serializable, Comparator {

            public int compareDeviceNo(FanInfo a, FanInfo b) {
                return (a.deviceNo > b.deviceNo ? 1 : (a.deviceNo == b.deviceNo ? 0 : -1));
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareDeviceNo((FanInfo)o1, (FanInfo)o2);
            }

        }

        /**
         * This class represents the currently known information about a fan.
         */
        public static class FanInfo {

            /**
             * The only kind kept by the list filter, and the kind for which stopBlink sends
             * deviceNo 0.
             */
            public static final int DEVICE_KIND = 22;

            /**
             * In milliseconds (60 000), the delay before blinkTimeout forgets the selection.
             */
            private static final int BLINK_DURATION = 60 * 1000;

            public int deviceKind;

            public int deviceNo;

            /**
             * Packed from deviceKind and deviceNo so that a single value names both; see fromJson.
             */
            public long id;

            public String name;

            public int ability;

            public static interface FanFilter {

                boolean matches(FanInfo fan);
            }

            /**
             * Returns null for a null object. A missing kind or number becomes 0, and a missing
             * fanAbility becomes Integer.MIN_VALUE. The id puts the kind in the upper 32 bits:
             * kind 22 with number 3 gives 22 × 4294967296 + 3 = 94489280515.
             */
            public static FanInfo fromJson(JSONObject json) {
                FanInfo fan = null;
                if (json != null) {
                    fan = new FanInfo();
                    fan.deviceKind = json.optInt("deviceKind");
                    fan.deviceNo = json.optInt("deviceNo");
                    fan.id = ((long) fan.deviceKind << Integer.SIZE) | fan.deviceNo;
                    fan.name = json.optString("deviceName");
                    fan.ability = json.optInt("fanAbility", Integer.MIN_VALUE);
                }
                return fan;
            }

            /**
             * A null array gives null rather than an empty list. Entries that are not objects are
             * skipped, because fromJson returns null for them, and a null filter keeps every fan.
             */
            public static ArrayList<FanInfo> fromJsonArray(JSONArray json, FanFilter cond) {
                ArrayList<FanInfo> fans = null;
                if ( json != null ) {
                    int i, size = json.length() ;
                    fans = new ArrayList<FanInfo>();
                    for (i = 0; i < size; i++) {
                        FanInfo fan = fromJson(json.optJSONObject(i));
                        if ( fan != null && (cond == null || cond.matches(fan)) ) fans.add(fan);
                    }
                }
                return fans;
            }

        }

    }

}
