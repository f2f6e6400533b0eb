/*
 * Shows a sensor screen with up to three lists (alert logs, operating condition and mimamori logs)
 * and refreshes them from server responses. A tab choice, made with the two radio buttons or, in
 * simple mode, with the three tab layouts, stores a ScreenId as the controller's view key and
 * raises UiEvent.HTTP_REQUEST. The answer comes back through handleResponse, which posts to the
 * handler; refreshView then picks a renderer by the controller's current screen state.
 * parseLogItem also branches on that state, so the state must not change between the request and
 * the rendering of its response. pageTitle carries the latest mimamori operation date from
 * rendering into the erase-all delete request, and pendingResponse is drawn and cleared on resume.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.LogDatabase;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecuritySettings;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as click, list-item and check-change listener, so onClick, onItemClick and
 * onCheckedChanged below receive events from several views and from the kakin dialog button.
 */
public class SensorActivity extends SensorBaseActivity implements
	View.OnClickListener,
	AdapterView.OnItemClickListener,
	CompoundButton.OnCheckedChangeListener
{

    /**
     * Detect counts at or above this value show the "more" string instead of a number; for example
     * 99 shows as a count while 100 or 250 show the more string.
     */
    private static int reactionCountLimit = 100;

    /**
     * Placeholder shown whenever no list is displayed: before a response arrives, on empty data
     * and after any JSON error.
     */
    private TextView noItemText = null;
    /**
     * Shown only when the scenario response reports a total of 0, and the update button is then
     * hidden.
     */
    private TextView noScenarioText = null;

	/**
	 * The alert log and condition lists, with their radio tabs, belong to the two-tab layout used
	 * outside simple mode.
	 */
	private ListView alertLogList = null;
	private ListView conditionList = null;
	private RadioButton alertLogRadio = null;
	private RadioButton conditionRadio = null;
	// 0: アラートログ, 1: 稼働状況, 2: 見守りログ
	private int currentTab = 0;
	private Button updateButton = null;
	/**
	 * Replaced on each render of the alert log or condition list; onItemClick looks positions up
	 * in whichever adapter was set last.
	 */
	private SensorConditionAdapter listAdapter = null;

	/**
	 * twoSelectionLayout and threeSelectionLayout are swapped in onStart by isSimpleMode; the
	 * three tab layouts take the clicks, while the image buttons only carry selected and enabled
	 * state.
	 */
	private LinearLayout twoSelectionLayout = null;
	private LinearLayout threeSelectionLayout = null;
	private LinearLayout conditionTabLayout = null;
	private LinearLayout alertLogTabLayout = null;
	private LinearLayout mimamoriTabLayout = null;
	private ImageView conditionButton = null;
	private ImageView alertLogButton = null;
	private ImageView mimamoriButton = null;

	private ListView mimamoriLogList = null;

	/**
	 * When non-null at onResume, refreshData renders it through refreshView and then sets it back
	 * to null.
	 */
	JSONObject pendingResponse = null;

	private SensorLogAdapter mimamoriAdapter = null;

	/**
	 * Chooses the three-tab layout in onStart, and in the update handler it stops the radio
	 * buttons from overriding the view key.
	 */
	boolean isSimpleMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per activity instance, so a change to the setting only takes effect in a new
        // instance.
        isSimpleMode = appSettings.isSimpleModeEnabled();

        setContentView(R.layout.sensor);

        this.noItemText = (TextView)findViewById(R.id.list_no_item_text);
        // The placeholder starts visible and stays until a renderer swaps it for a list.
        this.noItemText.setVisibility(View.VISIBLE);
        this.noScenarioText = (TextView)findViewById(R.id.list_no_scenario_txt);
        this.noScenarioText.setVisibility(View.GONE);
        this.alertLogList = (ListView) findViewById(R.id.list_sensor_Alert_log);
        this.conditionList = (ListView) findViewById(R.id.list_sensor_condition);
        this.alertLogRadio = (RadioButton)findViewById(R.id.alert_log);
        this.conditionRadio = (RadioButton)findViewById(R.id.condition);
        this.updateButton = (Button)findViewById(R.id.list_update);
        this.twoSelectionLayout = (LinearLayout)findViewById(R.id.two_selection);
        this.threeSelectionLayout = (LinearLayout)findViewById(R.id.three_selection);
        this.conditionTabLayout = (LinearLayout)findViewById(R.id.condition_3selection);
        this.alertLogTabLayout = (LinearLayout)findViewById(R.id.alert_log_3selection);
        this.mimamoriTabLayout = (LinearLayout)findViewById(R.id.mimamori_3selection);
        this.mimamoriLogList = (ListView) findViewById(R.id.list_mimamori_log);
        this.conditionButton = (ImageView) findViewById(R.id.condition_button);
        this.alertLogButton = (ImageView) findViewById(R.id.alert_log_button);
        this.mimamoriButton = (ImageView) findViewById(R.id.mimamori_button);

        // Only the condition list takes item clicks; alert log and mimamori rows open nothing.
        this.conditionList.setOnItemClickListener(this);
        this.alertLogRadio.setOnCheckedChangeListener(this);
        this.conditionRadio.setOnCheckedChangeListener(this);
        this.updateButton.setOnClickListener(this);

        // Clicks on these three layouts are routed to onClick, which keys on the layout ids rather
        // than the image buttons.
        this.conditionTabLayout.setOnClickListener(this);
        this.alertLogTabLayout.setOnClickListener(this);
        this.mimamoriTabLayout.setOnClickListener(this);

        if (isFinishing()) {
        }
    }

    // 指定した種別のセパレートバー用アイテムを作成する
    private SecuritySettings createLogItem(final int type) {
        SecuritySettings result = new SecuritySettings();
        result.setItemType(type);
        return result;
    }

    /**
     * Parses both strings with CameraSettings.parseDateTime and returns the later one; when the
     * two times are equal, a is returned.
     */
    private String laterTime(final String a, final String b){
        if (CameraSettings.parseDateTime(a).compareTo(CameraSettings.parseDateTime(b)) < 0){
            return b;
        } else {
            return a;
        }

    }

    /**
     * Orders items by the sequence of values from getSensorKinds(true), matching each value
     * against the item's area number, and sorts each group by view type. Items with area number
     * 255 are gathered apart and inserted just before the group for value 31. Example: values [31,
     * 5] with items of area 5, 255 and 31 give 255, 31, 5. Items whose area number matches no
     * listed value are not returned, and the 255 group is only added when 31 is listed.
     */
    private List<SecuritySettings> sortLogs(final List<SecuritySettings> logs) {

        List<SecuritySettings> sortedList = new ArrayList<SecuritySettings>();
        List<Integer> sensorKinds = appSettings.getSensorKinds(true);
        int len = logs.size();

        // Hub機種を優先して並び替える
        List<SecuritySettings> hub = new ArrayList<SecuritySettings>();
        for(int i = 0; i < len; i++){
            SecuritySettings item = logs.get(i);
            // Area number 255 is the value parseLogItem assigns to hub-connected deviceKind 13
            // entries.
            if(255 == item.getAreaNo()){
                try{
                    hub.add(item);
                }catch(Exception e){
                    e.printStackTrace();
                    appController.showTextMessage("invalid sensor data");
                }
            }
        }
        // Collections.sort is stable, so hub items with equal view types keep their input order.
        Collections.sort(hub, new SensorOrderComparator());

        // 定義順に並び替える
        for(int i = 0; i < sensorKinds.size(); i++){
            Integer iKind = sensorKinds.get(i);
            List<SecuritySettings> list = new ArrayList<SecuritySettings>();
            for(int j = 0; j < len; j++){
                SecuritySettings item = logs.get(j);
                // iKind is unboxed for this comparison, so values compare numerically rather than
                // by identity.
                if(item.getAreaNo() == iKind){
                    try{
                        list.add(item);
                    }catch(Exception e){
                        e.printStackTrace();
                        appController.showTextMessage("invalid sensor data");
                    }
                }
            }
            // The hub group goes ahead of the 31 group, which is why it is sorted before this
            // loop.
            if(31 == iKind){
                sortedList.addAll(hub);
            }
            if(null != list){
                Collections.sort(list, new SensorOrderComparator());
                sortedList.addAll(list);
            }

        }
        return sortedList;
    }

    /**
     * Marks the tab for the given screen as selected, sets currentTab and the title, then hides
     * every list and raises a new HTTP_REQUEST. Any other id falls back to the condition key
     * without selecting a button or setting a title.
     */
    private void applyTab(final ScreenId id){
        //各ボタン非選択に
        this.mimamoriButton.setSelected(false);
        this.alertLogButton.setSelected(false);
        this.conditionButton.setSelected(false);

        // A registration without a contract disables the mimamori tab; nothing in this method
        // enables it again.
        boolean isValidSecurityContract = !this.appSettings.isRegisteredWithoutContract();
        if (!isValidSecurityContract) {
            this.mimamoriButton.setEnabled(false);
        }

        if (id == ScreenId.SENSOR_CONDITION){
            this.currentTab = 1;
            this.conditionButton.setSelected(true);
            int resId = R.string.sensor_condition;
            setSensorTitleBar(resId);
        } else if (id == ScreenId.SENSOR){
            this.currentTab = 0;
            this.alertLogButton.setSelected(true);
            int resId = R.string.sensor_alert_log;
            setSensorTitleBar(resId);
        } else if (id == ScreenId.MIMAMORI_LOG){
            // With the mimamori tab disabled, the method returns before any list is hidden or any
            // request is sent, so the previous tab stays on screen.
            if (!this.mimamoriButton.isEnabled()) {
                return;
            }
            this.currentTab = 2;
            this.mimamoriButton.setSelected(true);
            int resId = this.appSettings.resolveStringResource(R.string.family_care_report);
            setSensorTitleBar(resId);
        } else{
            this.currentTab = 1;
            this.appController.setViewKey(ScreenId.SENSOR_CONDITION);
        }
        this.noItemText.setVisibility(View.VISIBLE);
        this.alertLogList.setVisibility(View.GONE);
        this.conditionList.setVisibility(View.GONE);
        this.mimamoriLogList.setVisibility(View.GONE);

        this.noScenarioText.setVisibility(View.GONE);
        this.updateButton.setVisibility(View.VISIBLE);

        // The response for this event arrives in handleResponse and is rendered under the view key
        // set before this call.
        this.appController.selectTab(UiEvent.HTTP_REQUEST);

    }
    /**
     * Null contents or a result of 1 leave only the placeholder. Otherwise the sensor action flags
     * for the current base are reset and the "data" object goes to the renderer that matches the
     * screen state. A JSON error falls back to the placeholder with the update button shown.
     */
    private void refreshView(final int resultCode, final JSONObject contents) {
        try {
            if (null == contents) {
                this.noItemText.setVisibility(View.VISIBLE);
                return;
            }
            if (contents.getInt("result") == 1) {
                CameraLogger.logTrace("refleshViewReal result NG / " + contents.getString("detail"));
                this.noItemText.setVisibility(View.VISIBLE);
                return;
            }

            // Runs only after a successful result, so a failed fetch leaves the device action
            // flags as they were.
            SecurityNotifier.getInstance().resetDeviceActionFlags(this, appSettings.getCurrentBaseNo(), "sensor");
            final JSONObject data = contents.getJSONObject("data");
            if (appController.getScreenState() == ScreenId.SENSOR) {
                this.showAlertLogs(data);
            } else if (appController.getScreenState() == ScreenId.SENSOR_CONDITION){
                this.showConditionList(data);
            } else if (appController.getScreenState() == ScreenId.MIMAMORI_LOG){
                this.showMimamoriLogs(data);
            }
            // Forces onPrepareOptionsMenu to run again, so erase-all visibility follows the list
            // that was just shown.
            invalidateOptionsMenu();        }
        catch (JSONException e) {
            e.printStackTrace();
            this.conditionList.setVisibility(View.GONE);
            this.alertLogList.setVisibility(View.GONE);
            this.mimamoriLogList.setVisibility(View.GONE);
            this.noItemText.setVisibility(View.VISIBLE);
            this.noScenarioText.setVisibility(View.GONE);
            this.updateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts alertLogs by operationDate, newest first, and turns each entry whose time is marked
     * reliable into a row. An empty array, or one where every entry is skipped, leaves the
     * placeholder in place of the list.
     */
    private void showAlertLogs(final JSONObject data){
        try {
            List<SecuritySettings> alertLogItems = new ArrayList<SecuritySettings>();
            JSONArray alertLogsArr = NetworkJsonBuilder.sortJsonByKeyDesc(data.getJSONArray("alertLogs"), "operationDate");
            if(null != alertLogsArr && 0 == alertLogsArr.length()) {
                this.alertLogList.setVisibility(View.GONE);
                this.noItemText.setVisibility(View.VISIBLE);
                return;
            }
            this.noItemText.setVisibility(View.GONE);
            this.alertLogList.setVisibility(View.VISIBLE);

            //クリアする
            LogDatabase.clear(getApplicationContext().getContentResolver(), 1, false);
            for(int i = 0; i < alertLogsArr.length(); i ++) {
                JSONObject aLog = alertLogsArr.getJSONObject(i);
                // A missing reliabilityOfTime counts as false, so such entries are skipped as
                // well.
                if(!CameraSettings.optBoolean(aLog, "reliabilityOfTime", false)){
                    continue;
                }
                SecuritySettings mi = parseLogItem(aLog);
                int setting = mi.getDeviceKind();
                switch(setting){
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 16:
                    case 17:
                    case 18:
                    case 132:
                        break;
                    default:
                        break;
                }
                alertLogItems.add(mi);
                listAdapter = new SensorConditionAdapter(this.getApplicationContext(), alertLogItems);
                listAdapter.setViewMode(currentTab);
                alertLogList.setAdapter(listAdapter);
            }
            if(alertLogItems.isEmpty()) {
                this.alertLogList.setVisibility(View.GONE);
                this.noItemText.setVisibility(View.VISIBLE);
            }
        }
        catch (JSONException e) {

            e.printStackTrace();
            this.conditionList.setVisibility(View.GONE);
            this.alertLogList.setVisibility(View.GONE);
            this.mimamoriLogList.setVisibility(View.GONE);
            this.noItemText.setVisibility(View.VISIBLE);
            this.noScenarioText.setVisibility(View.GONE);
            this.updateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders sensors by operationDate and then groups them into fault, operating and not-operating
     * sections, each headed by a createLogItem row. A missing deviceStatus or a bad entry throws
     * and falls back to the placeholder for the whole list.
     */
    private void showConditionList(final JSONObject data) {

        try {
            this.noItemText.setVisibility(View.GONE);
            this.conditionList.setVisibility(View.VISIBLE);
            JSONArray statuslogs = data.getJSONArray("sensors");
            if(null != statuslogs && 0 == statuslogs.length()){
	            this.alertLogList.setVisibility(View.GONE);
            	this.conditionList.setVisibility(View.GONE);
	            this.noItemText.setVisibility(View.VISIBLE);
            	return;
            }

            JSONArray noEmptyArr = new JSONArray();
            JSONArray emptyArr   = new JSONArray();
            JSONArray resultArr  = new JSONArray();
            for(int i = 0; i < statuslogs.length(); i ++) {
                JSONObject sItem = statuslogs.getJSONObject(i);
                // An entry counts as dated only when operationDate is present and non-empty;
                // anything else goes to the undated group.
                if(sItem.has("operationDate") && 0 < sItem.getString("operationDate").length()){
                    noEmptyArr.put(sItem);
                }else{
                    emptyArr.put(sItem);
                }
            }

            // Dated entries come first, newest first, then undated ones in server order. Example:
            // A (later date), B (no date), C (earlier date) gives A, C, B. Because statuslogs is
            // known to be non-empty here, at least one of the two groups has entries.
            if(0 < noEmptyArr.length() && 0 < emptyArr.length()){
                resultArr = NetworkJsonBuilder.sortJsonByKeyDesc(noEmptyArr, "operationDate");
                for(int i = 0; i < emptyArr.length(); i ++) {
                    JSONObject sItem = emptyArr.getJSONObject(i);
                    resultArr.put(sItem);
                }
            }else if(null != noEmptyArr && 0 == noEmptyArr.length()){
                for(int i = 0; i < emptyArr.length(); i ++) {
                    JSONObject sItem = emptyArr.getJSONObject(i);
                    resultArr.put(sItem);
                }
            }else if(null != emptyArr && 0 == emptyArr.length()){
                resultArr = NetworkJsonBuilder.sortJsonByKeyDesc(noEmptyArr, "operationDate");
            }

            List<SecuritySettings> list   = new ArrayList<SecuritySettings>();
            List<SecuritySettings> typeA  = new ArrayList<SecuritySettings>();
            List<SecuritySettings> typeN  = new ArrayList<SecuritySettings>();
            List<SecuritySettings> statusMinusThree = new ArrayList<SecuritySettings>();
            List<SecuritySettings> statusMinusOne = new ArrayList<SecuritySettings>();
            List<SecuritySettings> statusMinusTwo = new ArrayList<SecuritySettings>();
            List<SecuritySettings> statusZeroIdle = new ArrayList<SecuritySettings>();
            List<SecuritySettings> statusZeroBusy = new ArrayList<SecuritySettings>();

            //クリアする
            LogDatabase.clear(getApplicationContext().getContentResolver(), 1, false);
            for(int i = 0; i < resultArr.length(); i ++) {
                JSONObject sItem = resultArr.getJSONObject(i);
                SecuritySettings mi = this.parseLogItem(sItem);

	            boolean alertflag = true;
	            int setting = mi.getDeviceKind();
	            switch(setting){
		            case 8:
		            case 9:
		            case 10:
		            case 11:
		            case 12:
		            case 13:
		            case 16:
		            case 17:
		            case 18:
		            case 132:
			            break;
		            default:
			            alertflag = false;
	            }
	            // Statuses -3, -1 and -2 feed the fault section in that order. Status 0 goes to
	            // not-operating, split by operation state with idle rows first. Status 1 goes to
	            // operating, except deviceKind 2, which joins the -3 group. Any other status is
	            // left out of every section.
	            switch(sItem.getInt("deviceStatus"))
	            {
		            case -3: statusMinusThree.add(mi); break;
		            case -1: statusMinusOne.add(mi);  break;
		            case -2: statusMinusTwo.add(mi);  break;
		            case 0: {
			            if (mi.getOperationState() == 0) {
				            statusZeroIdle.add(mi);
			            }else{
				            statusZeroBusy.add(mi);
			            }
			            break;
		            }
		            case 1:
			            if(setting == 2)
			            {
				            statusMinusThree.add(mi);
			            }
			            else
			            {
							typeA.add(mi);
						}
			            break;
	            }

            }
            // typeA is not passed through sortLogs, so operating rows keep the date order built
            // above. The other groups are reordered by sensor kind and can lose rows whose area
            // number matches no kind.
            List<SecuritySettings> mThreeListSelection   = sortLogs(statusMinusThree);
            List<SecuritySettings> mOneListSelection   = sortLogs(statusMinusOne);
            List<SecuritySettings> mTwoListSelection   = sortLogs(statusMinusTwo);
            List<SecuritySettings> zeroIdleListSelection  = sortLogs(statusZeroIdle);
            List<SecuritySettings> zeroBusyListSelection  = sortLogs(statusZeroBusy);

            list.addAll(mThreeListSelection);
            list.addAll(mOneListSelection);
            list.addAll(mTwoListSelection);
            typeN.addAll(zeroIdleListSelection);
            typeN.addAll(zeroBusyListSelection);

            //セパレートバー処置実装
            List<SecuritySettings> combinationArr = new ArrayList<SecuritySettings>();
            SecuritySettings separateBar = new SecuritySettings();
            separateBar.setSeparator(false);
            // 故障・異常
            if(list.size() > 0){
                combinationArr.add(createLogItem(1));
                //　 稼働状況の内容を挿入
                for(SecuritySettings item : list) {
                    combinationArr.add(item);
                }
            }

            // 動作中
            if(typeA.size() > 0){
                combinationArr.add(createLogItem(3));
                //　 稼働状況の内容を挿入
                for(SecuritySettings item : typeA) {
                    combinationArr.add(item);
                }
            }
            // 非動作中
            if(typeN.size() > 0){
                combinationArr.add(createLogItem(2));
                //　 稼働状況の内容を挿入
                for(SecuritySettings item : typeN) {
                    combinationArr.add(item);
                }
            }

            this.listAdapter = new SensorConditionAdapter(getApplicationContext(), combinationArr);
            this.listAdapter.setViewMode(this.currentTab);
            this.conditionList.setAdapter(listAdapter);
        }catch (JSONException e) {
            e.printStackTrace();
            this.conditionList.setVisibility(View.GONE);
            this.alertLogList.setVisibility(View.GONE);
            this.mimamoriLogList.setVisibility(View.GONE);
            this.noItemText.setVisibility(View.VISIBLE);
            this.noScenarioText.setVisibility(View.GONE);
            this.updateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns mimamoriLogs, sorted by sortMimamoriLogs, into display rows with area, name,
     * notification time, detect count text, last detect time and icon. It also sets pageTitle to
     * the latest operationDate seen.
     */
    private void showMimamoriLogs(final JSONObject data) {
        List<SensorLogAdapter.SensorLogItem> itemList = new ArrayList<SensorLogAdapter.SensorLogItem>();

        try {
            List<JSONObject> mimamoriArr = this.sortMimamoriLogs(data);
            if(0 == mimamoriArr.size()) {
                this.noItemText.setVisibility(View.VISIBLE);
                this.mimamoriLogList.setVisibility(View.GONE);
                return;
            }

            this.noItemText.setVisibility(View.GONE);
            this.mimamoriLogList.setVisibility(View.VISIBLE);
            this.noScenarioText.setVisibility(View.GONE);
            this.updateButton.setVisibility(View.VISIBLE);

            // Reset before the loop so the date from an earlier load cannot survive into this one.
            this.pageTitle = "";

            for(int i = 0; i < mimamoriArr.size(); i ++) {
                SensorLogAdapter.SensorLogItem item = new SensorLogAdapter.SensorLogItem();

                JSONObject mItem = mimamoriArr.get(i);
                // エリア
                String areaName = "";
                int areaNo = mItem.optInt("deviceAreaNo");
                // Area 31 gets no area prefix; every other area gets its name, a colon and a line
                // break before the device name.
                if (areaNo != 31) {
                    areaName = this.appSettings.getAreaName(areaNo) + " : ";
                    areaName += "\n";
                }

                // センサー名 (センサー種別)
                String deviceName = mItem.getString("deviceName");
                deviceName += this.getSensorLabel(mItem);
                item.setName(areaName + deviceName);

                // 通知日時
                String notificationTime = mItem.getString("notificationTime");
                item.setTime(CameraSettings.formatDateTime(notificationTime));

                // 最も新しい操作日時をpageTitleに設定
                String operationDate = CameraSettings.optString(mItem, "operationDate", "2100-12-31 23:59:59");
                // The first entry seeds pageTitle, and each later entry keeps whichever of the two
                // dates is later. An entry without operationDate contributes the fixed default
                // string instead.
                if(!this.pageTitle.isEmpty()){
                    pageTitle = laterTime(pageTitle, operationDate);
                }else{
                    pageTitle = operationDate;
                }
                    
                // アラート反応回数
                int detectCount = mItem.getInt("detectCount");
                String strRect = "";
                if (detectCount == 0) {
                    strRect = this.getString(R.string.not_reaction);
                } else if (detectCount >= reactionCountLimit) {
                    strRect = this.getString(R.string.more_reaction_times);
                } else {
                    strRect = this.getString(R.string.reaction_times, detectCount);
                }
                item.setCount(strRect);

                // 最後に反応した時間
                if (detectCount != 0) {
                    String strLastTime = CameraSettings.formatLastTime(mItem.getString("detectLastTime"));
                    String time = "( " + this.getString(R.string.alert_last_time) + " : " + strLastTime + " )";
                    item.setLastTime(time);
                }

                // センサー種別アイコン
                int sensorKind = mItem.getInt("sensorKind");
                // The default icon comes from DeviceInfo; kinds 0, 1 and 11 are then swapped for a
                // variant chosen by detection. For example, kind 1 with a count of 0 shows
                // mt_door_close, and with a count of 3 shows mt_door.
                int iconResId = DeviceInfo.getSensorIcon(sensorKind, true);
                if(detectCount == 0)
                {
                	switch(sensorKind)
                	{
		                case 1:
			                iconResId = R.drawable.mt_door_close;
			                break;
		                case 0:
			                iconResId = R.drawable.mt_window;
			                break;
		                case 11:
			                iconResId = R.drawable.mt_garagesensor_close;
			                break;
	                }
                }
                else
                {
	                switch(sensorKind)
	                {
		                case 1:
			                iconResId = R.drawable.mt_door;
			                break;
		                case 0:
			                iconResId = R.drawable.mt_window_open;
			                break;
		                case 11:
			                iconResId = R.drawable.mt_garagesensor;
			                break;
	                }
                }
                item.setIconResId(iconResId);
                itemList.add(item);
            }

            this.mimamoriAdapter = new SensorLogAdapter(this, 0, itemList);
            this.mimamoriLogList.setAdapter(this.mimamoriAdapter);
            // A new adapter is set on every render, so the list always shows exactly this
            // response's rows.
            this.mimamoriAdapter.notifyDataSetChanged();// 表示再更新
        }catch (JSONException e) {
            e.printStackTrace();
            this.conditionList.setVisibility(View.GONE);
            this.alertLogList.setVisibility(View.GONE);
            this.mimamoriLogList.setVisibility(View.GONE);
            this.noItemText.setVisibility(View.VISIBLE);
            this.noScenarioText.setVisibility(View.GONE);
            this.updateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the event 645 response. A scenario total of 0 replaces the placeholder with the
     * unset-scenario message and hides the update button. Any other total keeps the placeholder
     * and the update button.
     */
    private void showScenarioStatus(final JSONObject contents) {
        try {
            JSONObject data = contents.getJSONObject("data");

            int totalScenario = data.getInt("total");
            if(0 == totalScenario) {
                this.noItemText.setVisibility(View.GONE);
                this.mimamoriLogList.setVisibility(View.GONE);

                int text = this.appSettings.resolveStringResource(R.string.family_care_scenario_unset_msg);
                this.noScenarioText.setText(text);
                this.noScenarioText.setVisibility(View.VISIBLE);

                this.updateButton.setVisibility(View.GONE);
            }
            else {
                this.noItemText.setVisibility(View.VISIBLE);
                this.mimamoriLogList.setVisibility(View.GONE);
                this.noScenarioText.setVisibility(View.GONE);
                this.updateButton.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.conditionList.setVisibility(View.GONE);
            this.alertLogList.setVisibility(View.GONE);
            this.mimamoriLogList.setVisibility(View.GONE);
            this.noItemText.setVisibility(View.VISIBLE);
            this.noScenarioText.setVisibility(View.GONE);
            this.updateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a SecuritySettings from one entry. Which fields are read depends on the current screen
     * state, not on the caller, so this must run while the state still matches the data. On
     * SENSOR, logKind 8 entries return early with only change mode, time reliability, date and log
     * kind set.
     */
    private SecuritySettings parseLogItem(final JSONObject sItem) throws JSONException {

        SecuritySettings mi = new SecuritySettings();
        if (appController.getScreenState() == ScreenId.SENSOR) {
            // [ALERT_LOG]
            int mode = CameraSettings.optInt(sItem, "logKind", 0);
            // This early return skips the device fields read further down, so logKind 8 rows have
            // no kind, area, number or name set here.
            if (mode == 8){
                mi.setChangeMode(CameraSettings.optInt(sItem, "changeMode", 0));
                boolean isReliability = CameraSettings.optBoolean(sItem, "reliabilityOfTime", false);
                mi.setTimeReliable(isReliability);
                String operationDate = CameraSettings.optString(sItem, "operationDate", "");
                String opeTime = CameraSettings.formatOperationDate(operationDate, isReliability);
                mi.setOperationDate(opeTime);
                mi.setLogKind(sItem.optInt("logKind", mode));
                return mi;
            }
            // アラート種別
            mi.setAlertKind(mode);
            // アラートモード
            mi.setAlertMode(CameraSettings.optInt(sItem, "alertMode", 0));
            // 時刻の信頼性
            boolean isReliability = CameraSettings.optBoolean(sItem, "reliabilityOfTime", false);
            mi.setTimeReliable(isReliability);
            // 時刻の信頼性によって表示内容を分ける
            String operationDate = CameraSettings.optString(sItem, "operationDate", "");
            String opeTime = CameraSettings.formatOperationDate(operationDate, isReliability);
            mi.setOperationDate(opeTime);
        } else if (appController.getScreenState() == ScreenId.SENSOR_CONDITION) {
            // [SENSOR_CONDITION]
            // 稼働状況
            int deviceStatus = CameraSettings.optInt(sItem, "deviceStatus", 0);
            mi.setDeviceStatus(deviceStatus);
            // An operation date is set only for status 1 rows; an empty date string is stored as
            // is rather than formatted.
            if (deviceStatus == 1){
                // 時刻の信頼性
                boolean isReliability = CameraSettings.optBoolean(sItem, "reliabilityOfTime", false);
                mi.setTimeReliable(isReliability);
                // 時刻の信頼性によって表示内容を分ける
                String operationDate = CameraSettings.optString(sItem, "operationDate", "");
                if(!operationDate.isEmpty()) {
                    String opeTime = CameraSettings.formatOperationDate(operationDate, isReliability);
                    mi.setOperationDate(opeTime);
                }else{
                    mi.setOperationDate(operationDate);
                }
            }
            mi.setEnableStatus(CameraSettings.optInt(sItem, "EnableStatus", 0));
            mi.setItemType(0);
        }

        // 種別
        int deviceKind = CameraSettings.optInt(sItem, "deviceKind", 0);
        mi.setDeviceKind(deviceKind);

        // センサーのエリアNo
        int areaNo;
        // For deviceKind 13 the area comes from the connected device. On the alert log screen, a
        // hub connection gives 255; otherwise connectedDeviceAreaNo is used, with -1 mapped to 31.
        // On other screens, connectedDeviceKind 255 gives 31 and 0 gives 255. getInt throws when
        // connectedDeviceAreaNo is needed but missing.
        if (deviceKind == 13) {
            if (appController.getScreenState() == ScreenId.SENSOR) {
                if (CameraSettings.optInt(sItem, "isConnectedDeviceHub", 0) == 1) {
                    areaNo = 255;
                } else {
                    areaNo = sItem.getInt("connectedDeviceAreaNo");
                    if (areaNo == -1) {
                        areaNo = 31;
                    }
                }
            } else {
                int connectedDeviceKind = CameraSettings.optInt(sItem, "connectedDeviceKind", 0);
                if (connectedDeviceKind == 255) {
                    areaNo = 31;
                } else if (connectedDeviceKind == 0) {
                    areaNo = 255;
                } else {
                    areaNo = sItem.getInt("connectedDeviceAreaNo");
                    if (areaNo == -1) {
                        areaNo = 31;
                    }
                }
            }
        } else {
            areaNo = CameraSettings.optInt(sItem, "deviceAreaNo", 0);
        }
        mi.setAreaNo(areaNo);

        // デバイス番号
        int deviceNo = CameraSettings.optInt(sItem, "deviceNo", 0);
        mi.setDeviceNo(deviceNo);

        // デバイス名
        String deviceName = CameraSettings.optString(sItem, "deviceName", "");
        mi.setDeviceName(deviceName);

        //デバイス名が取得できない場合、HDカメラとする
        if(mi.getDeviceKind() == 132) {
            String name = mi.getDeviceName();
            if(name == null || name.isEmpty()) {
                mi.setDeviceName(this.getString(R.string.hdcam_hd_camera));
            }
        }
        return mi;
    }

    /**
     * Copies mimamoriLogs into a list and sorts it with NotificationTimeComparator. A JSON error
     * returns whatever was copied before the failure, unsorted, or an empty list when the key is
     * absent; the caller treats an empty list as no data.
     */
    private List<JSONObject> sortMimamoriLogs(final JSONObject contents) {
        List<JSONObject> mimamoriArr = new ArrayList<JSONObject>();
        try {
            JSONArray mimamoriArray = contents.getJSONArray("mimamoriLogs");
            for (int i = 0; i < mimamoriArray.length(); i++) {
                mimamoriArr.add(mimamoriArray.getJSONObject(i));
            }
            Collections.sort(mimamoriArr, new NotificationTimeComparator());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mimamoriArr;
    }

    /**
     * Maps a sensor kind to a rank from 0 to 7 used as a tie-breaker in sorting. Kinds 3 and 4
     * share rank 0, and kind 13 and unknown kinds get 8; unknown kinds are also logged.
     */
    private int sensorKindOrder(int sensorKind) {
        int order = 8;
        switch (sensorKind) {
            case 0:
                // 開閉(窓)
                order = 3;
                break;
            case 1:
                // 開閉(ドア)
                order = 2;
                break;
            case 2:
                order = 1;
                break;
            case 3:
            case 4:
                order = 0;
                break;
            case 5:
                order = 4;
                break;
            case 6:
                order = 5;
                break;
            case 11:
                order = 6;
                break;
            case 12:
                order = 7;
                break;
            case 13:
                break;
            default:
                CameraLogger.logTrace("Illegal sensor kind: kind="+sensorKind);
                break;
        }
        return order;
    }

	/**
	 * Orders by notificationTime string, compared as text, newest first. Equal times fall back to
	 * deviceAreaNo ascending, then sensorKindOrder ascending, then deviceNo ascending. Example:
	 * two entries with the same time and area, kinds 1 (rank 2) and 3 (rank 0), put the kind 3
	 * entry first.
	 */
	private class NotificationTimeComparator implements Comparator {
        public int compareNotificationTime(final JSONObject arg0,
									final JSONObject arg1)
        {
            if (arg0.optString("notificationTime").compareTo(arg1.optString("notificationTime")) > 0) {
                // 通知日時NOが大きい方が前に
                return -1;
            } else if (arg0.optString("notificationTime").compareTo(arg1.optString("notificationTime")) == 0) {
                if (arg0.optInt("deviceAreaNo") > arg1.optInt("deviceAreaNo")) {
                    return 1;
                } else if (arg0.optInt("deviceAreaNo") == arg1.optInt("deviceAreaNo")) {
                    if (sensorKindOrder(arg0.optInt("sensorKind"))
                                      == sensorKindOrder(arg1.optInt("sensorKind"))) {
                        if (arg0.optInt("deviceNo") > arg1.optInt("deviceNo")) {
                            return 1;
                        } else if (arg0.optInt("deviceNo") < arg1.optInt("deviceNo")) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else if (sensorKindOrder(arg0.optInt("sensorKind"))
                                > sensorKindOrder(arg1.optInt("sensorKind"))) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            } else {
                return 1;
            }
        }

		@Override
		public int compare(final Object arg0, final Object arg1) {
			// Raw Comparator, so anything other than a JSONObject in the list fails with
			// ClassCastException here.
			return compareNotificationTime((JSONObject)arg0, (JSONObject)arg1);
		}
	}

	/**
	 * Ascending by getViewType, with equal values reported as 0 so the stable sort keeps their
	 * input order.
	 */
	private class SensorOrderComparator implements Comparator {
        public int compareOrder(final SecuritySettings arg0,
                                final SecuritySettings arg1)
        {
            if (arg0.getViewType() > arg1.getViewType()) {
                // 値の小さい方が前
                return 1;
            } else if (arg0.getViewType() == arg1.getViewType()) {
                return 0;
            }
            return -1;
        }

		@Override
		public int compare(final Object arg0, final Object arg1) {
			return compareOrder((SecuritySettings)arg0, (SecuritySettings)arg1);
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // テキストの色情報の取得
        final int white = getResources().getColor(R.color.hmdect_pure_white);
        final int gray = getResources().getColor(R.color.hmdect_text_sensor);

        // Only the newly checked radio triggers a request; unchecked events return before any
        // state changes.
        if(!isChecked) {
            return;
        }

        if(R.id.alert_log == buttonView.getId()) {
            this.currentTab = 0;
            this.alertLogRadio.setBackgroundResource(R.drawable.tab_blue_l_act);
        	this.alertLogRadio.setTextColor(white);
            this.conditionRadio.setBackgroundResource(R.drawable.tab_blue_r);
            this.conditionRadio.setTextColor(gray);
            // The view key must be set before selectTab, because the response is routed by screen
            // state.
            this.appController.setViewKey(ScreenId.SENSOR);
        }else if(R.id.condition == buttonView.getId()) {
            this.currentTab = 1;
            this.alertLogRadio.setBackgroundResource(R.drawable.tab_blue_l);
        	this.alertLogRadio.setTextColor(gray);
            this.conditionRadio.setBackgroundResource(R.drawable.tab_blue_r_act);
            this.conditionRadio.setTextColor(white);
            this.appController.setViewKey(ScreenId.SENSOR_CONDITION);
        }

        this.noItemText.setVisibility(View.VISIBLE);
        this.alertLogList.setVisibility(View.GONE);
        this.conditionList.setVisibility(View.GONE);

        this.appController.selectTab(UiEvent.HTTP_REQUEST);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		// Header rows and items without a name are ignored, as are device kinds 12 and 22.
		SecuritySettings item = (SecuritySettings) this.listAdapter.getItem(position);
		if(null == item){
		    return;
		}
		if(null == item.getDeviceName()){
		    return;
		}

        if(item.getDeviceKind() == 12
           || item.getDeviceKind() == 22)
        {
            return;
        }

		// The chosen item is handed over through the CameraSettings singleton before the view
		// switches to record info.
		CameraSettings cs = CameraSettings.getInstance();
		cs.setDeviceListener(item);
		this.appController.setView(ScreenId.SENSOR_RECORD_INFO);
	}

    /**
     * Hides the menu items first, then shows each one only where it applies. Erase-all needs the
     * mimamori screen with its list visible and pageTitle set. The call log shows on the other
     * screens unless CameraSettings flag 8 is set, and the device profile item is always shown at
     * the end.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // 一旦すべて非表示にする
        menu.findItem(R.id.action_sensor_erase_all).setVisible(false);

        menu.findItem(R.id.action_sensor_device_profile).setVisible(false);
        menu.findItem(R.id.action_sensor_calllog).setVisible(false);

        menu.findItem(R.id.action_sensor_device_profile).setVisible(false);

        if(appController.getScreenState() == ScreenId.MIMAMORI_LOG) {
            if(mimamoriLogList.getVisibility() == View.VISIBLE && pageTitle != null) {
                MenuItem eraseAll = menu.findItem(R.id.action_sensor_erase_all);
                eraseAll.setVisible(true);
            }
        }
        else {
            if(!CameraSettings.getInstance().hasFlagSet(8))
            {
            	MenuItem calllog = menu.findItem(R.id.action_sensor_calllog);
                calllog.setVisible(true);
            }
        }
        menu.findItem(R.id.action_sensor_device_profile).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Calls super first and always returns true, so every item is treated as handled here,
        // including those the switch ignores.
        try {
            super.onOptionsItemSelected(item);
            switch(item.getItemId()) {
                // Dialog type 2 is answered in onDialogButton, which sends the delete request on
                // OK.
                case R.id.action_sensor_erase_all:
                    //全て消去の確認ダイアログ
                    showDialogRequest(new ViewManager.TransitionRequest(
                            2, R.string.erase_all, R.string.confirm_erase_all_log,
                            new ViewManager.TransitionParams(R.string.cancel),
                            new ViewManager.TransitionParams(R.string.ok)));
                    break;
                case R.id.action_sensor_calllog:
                    // The current view key is saved before leaving, so the call log screen can
                    // come back to it.
                    appController.saveLastViewKey();
                    appController.setView(ScreenId.SENSOR_PSTN_CALLING_LOG);
                    break;
                case R.id.action_sensor_device_profile:
                    appController.resetSetupIfNeeded();
                    sessionManager.requestResourceControl(5, UiEvent.START_DEVICE_SETTING_DEVICE_SETTING);
                    appSettings.saveSettings((JSONObject) null);
                    break;
            }
        }
        catch(JSONException ex){
        	ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(final View v) {
    	switch(v.getId())
    	{
    		// Outside simple mode the radio state picks the view key again before the refresh; in
    		// simple mode the current key is kept.
    		case R.id.list_update: {
                this.noItemText.setVisibility(View.VISIBLE);
                this.alertLogList.setVisibility(View.GONE);
                this.conditionList.setVisibility(View.GONE);
                this.mimamoriLogList.setVisibility(View.GONE);
                this.noScenarioText.setVisibility(View.GONE);
                this.updateButton.setVisibility(View.VISIBLE);

                if(!isSimpleMode) {
                    if(this.alertLogRadio.isChecked()) {
                        this.appController.setViewKey(ScreenId.SENSOR);
                    }else{
                        this.appController.setViewKey(ScreenId.SENSOR_CONDITION);
                    }
                }
                this.appController.selectTab(UiEvent.HTTP_REQUEST);
    			break;
            }
    		// The three tab layouts act only when their tab is not already selected, so a repeated
    		// tap sends no new request.
    		case R.id.condition_3selection: {
    			if(!this.conditionButton.isSelected()) {
                    this.appController.setViewKey(ScreenId.SENSOR_CONDITION);
    				applyTab(this.appController.getScreenState());
    			}
    			break;
            }
    		case R.id.alert_log_3selection: {
    			if(!this.alertLogButton.isSelected()) {
                    this.appController.setViewKey(ScreenId.SENSOR);
    				applyTab(this.appController.getScreenState());
    			}
    			break;
            }
    		case R.id.mimamori_3selection: {
                // A disabled mimamori tab opens dialog type 1 instead of switching, and that
                // dialog's web button is wired back to this listener.
                if(!this.mimamoriButton.isEnabled()) {
                    int itemName = this.appSettings.resolveStringResource(R.string.family_care_report);
                    this.showDialogRequest(new ViewManager.TransitionRequest(
                            1, itemName, -1, new ViewManager.TransitionParams(R.string.ok)));
                    break;
                }
    			if(!this.mimamoriButton.isSelected()) {
                    this.appController.setViewKey(ScreenId.MIMAMORI_LOG);
    				applyTab(this.appController.getScreenState());
    			}
    			break;
            }
            // Reached from the button placed in dialog type 1 by onPrepareDialog.
            case R.id.btn_goto_webpage: {
                openUrl(getString(R.string.kakin_website_url));
                break;
            }
    		default: {
    			CameraLogger.logErrorTrace("invalid case:"+v.getId());
            }
    	}
    }

    @Override
    @SuppressLint("InflateParams")
    public void onPrepareDialog(final int dialogType, final AlertDialog.Builder builder){
        // Dialog type 1 gets a custom view with the notify message and plan notes, and its web
        // button is made visible and sent to onClick.
        switch(dialogType) {
            case 1: {
                LayoutInflater inflater = getLayoutInflater();
                View contentsView = inflater.inflate(R.layout.description_dialog_kakin_link, null);
                TextView text = (TextView)contentsView.findViewById(R.id.message);
                text.setText(getString(R.string.family_care_send_notify_msg) + "\n\n" + getString(R.string.multihub_freeplan_notes));
                View webBtn = contentsView.findViewById(R.id.btn_goto_webpage);
                if(null != webBtn) {
                    webBtn.setVisibility(View.VISIBLE);
                    webBtn.setOnClickListener(this);
                }
                builder.setView(contentsView);
                break;
            }
            default:
        }
    }

    @Override
    public void onDialogButton(final DialogInterface dialog, final int resultCode, final int dialogType, final ViewManager.TransitionParams param) {
        switch(dialogType){
            case 2:
                // Any answer other than cancel sends event 410 with pageTitle as deleteDate, then
                // falls back to the placeholder until the result arrives. Dialog types 1 and 3
                // take the default branch, which logs them before super runs.
                if(param.id != R.string.cancel){
                    //OKが押された場合は、削除リクエストを送る
                    try {
                        JSONObject json = new JSONObject();
                        json.put("deleteDate", pageTitle);
                        sendHttpRequest(410, json);
                    } catch (JSONException e) {
                        CameraLogger.logErrorTrace("delete request failed.");
                    }
                    this.noItemText.setVisibility(View.VISIBLE);
                    this.alertLogList.setVisibility(View.GONE);
                    this.conditionList.setVisibility(View.GONE);
                    this.mimamoriLogList.setVisibility(View.GONE);
                    this.noScenarioText.setVisibility(View.GONE);
                    this.updateButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                CameraLogger.logErrorTrace("invalid dialog kind:"+dialogType);
                break;
        }

        super.onDialogButton(dialog, resultCode, dialogType, param);
    }

    @Override
    public void verifyLink() {
        //連携チェックしない
    }

    /**
     * These overrides only call the base behaviour unchanged.
     */
    @Override
    public void onGeofenceToggled() {
        super.onGeofenceToggled();
    }

    @Override
    public void onGeofenceEditClicked() {
        super.onGeofenceEditClicked();
    }

    @Override
    public void onTemperatureHelpClick(){
        super.onTemperatureHelpClick();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Draws a response that was kept while the screen was away, after super.onResume has run.
        refreshData();
    }

    /**
     * A response kept in pendingResponse is drawn once the screen is back, then dropped.
     */
    private void refreshData() {
        if (pendingResponse != null) {
            refreshView(0, pendingResponse);
            pendingResponse = null;
        }
    }

    @Override
    protected void onStart() {
        // Simple mode shows the three-tab layout and requests data for the current screen state
        // through applyTab. Otherwise the alert log radio is checked, which requests data through
        // onCheckedChanged only if it was not already checked.
        if(this.isSimpleMode) {
            this.twoSelectionLayout.setVisibility(View.GONE);
            this.threeSelectionLayout.setVisibility(View.VISIBLE);
            applyTab(this.appController.getScreenState());
        }
        else {
            setSensorTitle();
            this.currentTab = 0;
            this.alertLogRadio.setChecked(true);
            this.mimamoriLogList.setVisibility(View.GONE);
        }
        super.onStart();
    }

    @Override
    public void handleResponse(final int event, final int responseCode, final JSONObject contents, final UiEvent reqType) {
        // Posts to the handler so that view and dialog changes run on the handler's thread. Event
        // 410 shows the erase result dialog, event 645 updates the scenario status, and every
        // other event refreshes the list.
        handler.post(new Runnable(){
            @Override
            public void run(){
                if(event == 410){//ログ削除の結果ダイアログ
                    showDialogRequest(new ViewManager.TransitionRequest(
                            3, R.string.erase_all, R.string.setting_completed,
                            new ViewManager.TransitionParams(R.string.ok)));
                    return;
                }
                if(event == 645) {//シナリオ情報
                    showScenarioStatus(contents);
                    return;
                }
                refreshView(responseCode, contents);
            }
        });
    }
}
