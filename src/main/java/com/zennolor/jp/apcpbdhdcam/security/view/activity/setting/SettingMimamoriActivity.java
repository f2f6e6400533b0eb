/*
 * Shows the list of mimamori schedule entries and lets the user add, toggle, edit and delete them.
 * onCreate clears the cached "MimamoriData" and requests fresh data with SETTING_MIMAMORI_GET.
 * Each response and each onResume copies that property into mimamoriData and rebuilds the rows
 * through updateList and buildItem. Every user action stages a JSON object through
 * appSettings.setCameraInfo and then fires a UiEvent or switches screen; mimamoriData itself is
 * only replaced, never edited. The list scroll position is saved before leaving the list and
 * restored on each rebuild. On the first response only, an explanation dialog is shown if the
 * persisted menu_mimamori_checked value is 0.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.MimamoriSettingAdapter.MimamoriItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingMimamoriActivity extends SettingActivity
		implements DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener
{
	private ListView scenarioListView = null;
	private MimamoriSettingAdapter adapter = null;
	/**
	 * Last non-null payload read from appSettings; updateList reads its "total", "max" and
	 * "mimamoriList" keys.
	 */
	JSONObject mimamoriData = null;
	/**
	 * First visible list position and that row's pixel top, captured by saveScrollPosition and
	 * passed to setSelectionFromTop on each rebuild.
	 */
	int scrollPosition = 0;
	int scrollOffset = 0;
	List<MimamoriItem> items = null;
	private ImageView addScenarioButton;
	private TextView scenarioNumText;
	private TextView noScenarioText;
	/**
	 * Written by the explanation dialog's checkbox and persisted by applyTransitionParams type 1.
	 */
	private int mimamoriChecked = 1;
	/**
	 * Cleared after the first handleResponse so the menu_mimamori_checked lookup and its dialog
	 * happen at most once per activity instance.
	 */
	private boolean initialLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(appSettings.resolveStringResource(R.string.family_care_settings));
		setContentView(R.layout.smart_control_multi_trigger_scenario_list_activity);

		scenarioListView = (ListView) findViewById(R.id.scenariolistview);
		addScenarioButton = (ImageView) findViewById(R.id.add_scenario);
		scenarioNumText = (TextView) findViewById(R.id.scenario_num_text);
		noScenarioText = (TextView) findViewById(R.id.list_no_scenario_txt);
		addScenarioButton.setOnClickListener(this);
		scenarioListView.setOnItemClickListener(this);
		scenarioListView.setOnItemLongClickListener(this);
		// The footer is added here, before updateList first calls setAdapter, and takes the
		// position after the last entry.
		scenarioListView.addFooterView(new View(this), null, true);
		noScenarioText.setText(appSettings.resolveStringResource(R.string.family_care_scenario_add_msg));

		// Drops any MimamoriData left from an earlier visit before the GET request is sent.
		appSettings.putProperty("MimamoriData", (Object) null);
		appController.resetSetupIfNeeded();
		appController.selectTab(UiEvent.SETTING_MIMAMORI_GET);
		// With 0 and 0 the counts are equal, so the add button starts disabled and the remaining
		// count reads 0 until a response supplies real totals.
		updateRemaining(0, 0);
	}

	@Override
	public void verifyLink() {
	}

	@Override
	public void handleResponse(int type, int result, JSONObject body, UiEvent evt) {
		// 保存済みの家族見守り設定を取得
		JSONObject data = (JSONObject) appSettings.getExtra2("MimamoriData");
		if (data != null) mimamoriData = data; // 取得できなかった場合は直前の内容をそのまま表示する

		// リスト更新
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateList();
			}
		});

		
		    // 初回のみチェックボックスの状態を取得し、未チェックなら説明ダイアログを表示
		    if(initialLoad){
		    	// A stored 0 means the explanation dialog's checkbox was left unchecked last time,
		    	// so the dialog is shown again.
		    	mimamoriChecked = SecuritySettingUtility.getInt(getContentResolver(), "menu_mimamori_checked");
			    if(mimamoriChecked == Integer.parseInt("0")){
					int message = appSettings.resolveStringResource(R.string.family_care_settings);
					// Dialog id 1 routes through onPrepareDialog to showFamilyCareDialog, through
					// applyTransitionParams to the save step, and on cancel to BACK.
					showConfirmDialog(new TransitionRequest(1, message, -1, new TransitionParams(R.string.ok)));
				}
				initialLoad = false;
			}
	}

	/**
	 * Picks one of three states: no devices, no entries, or the entry list. It stops silently
	 * while no data has arrived or when a key is missing.
	 */
	private void updateList() {
		try {
			if (mimamoriData == null) return;
			int entryCount = mimamoriData.getInt("total");
			updateRemaining(entryCount, mimamoriData.getInt("max"));
			List<DeviceInfo> devices = appSettings.getDeviceList();
			// A null device list is treated like a non-empty one; only an empty list shows the
			// no_devices message.
			if (devices == null || !devices.isEmpty()) {
				noScenarioText.setVisibility(View.GONE);
				scenarioListView.setVisibility(View.VISIBLE);
			} else {
				// Overrides the enabled state that updateRemaining may have just set, so the add
				// button stays disabled without devices.
				addScenarioButton.setEnabled(false);
				noScenarioText.setText(R.string.no_devices);
				noScenarioText.setVisibility(View.VISIBLE);
				scenarioListView.setVisibility(View.GONE);
				return;
			}
			if (entryCount == 0) {
				noScenarioText.setVisibility(View.VISIBLE);
				scenarioListView.setVisibility(View.GONE);
				return;
			}

			items = new ArrayList<MimamoriItem>();
			final JSONArray ia = mimamoriData.getJSONArray("mimamoriList");
			int k = ia.length();
			for (int i = 0; i < k; i++) {
				MimamoriItem item = buildItem(ia.getJSONObject(i));
				items.add(item);
			}

			// A new adapter is built on every refresh; for example, saved position 4 with offset
			// -20 puts row 4 twenty pixels above the top edge.
			adapter = new MimamoriSettingAdapter(this, 0, items);
			scenarioListView.setAdapter(adapter);
			scenarioListView.setSelectionFromTop(scrollPosition, scrollOffset);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void saveScrollPosition() {
		// No child exists when no rows are laid out, and in that case the previously saved values
		// are kept.
		if (scenarioListView.getChildAt(0) == null) return;
		scrollPosition = scenarioListView.getFirstVisiblePosition();
		scrollOffset = scenarioListView.getChildAt(0).getTop();
	}

	/** 残りの登録可能件数を表示し、上限に達したら追加ボタンを無効にする */
	private void updateRemaining(int num, int max) {
		String remaining = getString(R.string.remaining, (max - num));
		scenarioNumText.setText(remaining);

		// For example, total 3 and max 10 shows 7 and keeps the button enabled; total 10 and max
		// 10 shows 0 and disables it. Only exact equality disables it.
		if (num == max) {
			addScenarioButton.setEnabled(false);
		} else {
			addScenarioButton.setEnabled(true);
		}
	}

	/**
	 * Fills the dialog with the message and a visible checkbox that keeps mimamoriChecked in step
	 * with its state.
	 */
	private void showFamilyCareDialog(int id, AlertDialog.Builder builder) {
		LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = lif.inflate(R.layout.dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.dialog_message);
		tv.setText(getString(R.string.family_care_settings_msg));

		CheckBox chk = (CheckBox) view.findViewById(R.id.dialog_check);
		chk.setVisibility(View.VISIBLE);
		// Reads the checkbox's initial state so mimamoriChecked is correct even if the user never
		// taps it.
		mimamoriChecked = (chk.isChecked() ? 1 : 0);
        //チェックイベント
		chk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox chk = (CheckBox) view;
				//mimamoriChecked: 0 = 未チェック, 1 = チェック
				mimamoriChecked = (chk.isChecked() ? 1 : 0);
			}
		});

		builder.setView(view);
	}	
	
	@Override
	public void onPrepareDialog(int id, AlertDialog.Builder builder) {
		// R.string.conflict gets the inherited conflict view and id 1 gets the explanation dialog;
		// every other id goes to the superclass.
		switch (id) {
		case R.string.conflict:
			super.setConflictDialogView(id, builder);
			return;
		case 1:
		    showFamilyCareDialog(id, builder);
			return;
		default:
			super.onPrepareDialog(id, builder);
			return;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		appController.resetSetupIfNeeded();
		appController.selectTab(UiEvent.SETTING_MIMAMORI_DEL);
		scrollPosition = 0;
		scrollOffset = 0;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.add_scenario // 登録ボタン
			:
				saveScrollPosition();
				appController.selectTab(UiEvent.SETTING_MIMAMORI_SELECT);
				return;
			case R.id.layout_device_info // リスト項目を選択
			    :
			case R.id.activate_check_box // 有効チェックボックス
			:
			{
				saveScrollPosition();
				// タグからリスト上の位置を取得
				final int i = (Integer) view.getTag(); // リスト上の位置
				// Reads the row through mimamoriData, so the tag must be a position inside
				// mimamoriList.
				final JSONArray ja = mimamoriData.getJSONArray("mimamoriList");
				final JSONObject io = ja.getJSONObject(i);
				// Inverts the stored state; for example, a stored true stages false.
				final boolean enabled = (io.getBoolean("enable") ? false : true);
				setMimamoriEnabled(i, enabled);
				// Conflicts are checked only when enabling. Disabling is sent immediately, and a
				// conflict shows the dialog without sending anything.
				if (enabled && checkScheduleConflict()) {
					showConfirmDialog(new TransitionRequest(R.string.conflict,
							R.string.error, -1, new TransitionParams(R.string.ok)));
					return;
				}
				appController.resetSetupIfNeeded();
				appController.selectTab(UiEvent.SETTING_MIMAMORI_SET);
				return;
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts one mimamoriList entry into a display row. On a JSONException it returns the item
	 * with only the fields set before the failing key.
	 */
	public MimamoriItem buildItem(JSONObject io) {
		final MimamoriItem item = new MimamoriItem();
		try {
			StringBuilder str = new StringBuilder();
			// sensorAreaNo が31の場合は「その他」を表示
			if (io.optInt("sensorAreaNo") != 31) {
				item.setLocation(appSettings.getEntryText(io
						.optInt("sensorAreaNo")) + " :");
			} else {
				item.setLocation(getString(R.string.location_other) + " :");
			}
			item.setDeviceInfo(io.getString("sensorName")
					+ getSensorLabel(io));
			// Values other than 0, 1 or 2 leave the condition text unset.
			int j = io.getInt("noticeCondition");// 0,1,2
			switch (j) {
			case 0:
				str = new StringBuilder();
				str.append(getString(R.string.detected_only));
				item.setCondition(str.toString());
				break;
			case 1:
				str = new StringBuilder();
				str.append(getString(R.string.undetected_only));
				item.setCondition(str.toString());
				break;
			case 2:
				str = new StringBuilder();
				str.append(getString(R.string.report_all));
				item.setCondition(str.toString());
				break;
			}
			item.setWeek(DeviceInfo.getWeekdayNames(io.getInt("week")));
			final String s1 = io.getString("startingTime");
			final String s2 = io.getString("endingTime");
			// Compares zero-padded strings. Start "22:00:00" against end "06:00:00" compares
			// greater, so the previous-day prefix is added; equal times get it too.
			final String prev = (s1.compareTo(s2) >= 0 ? ("("
					+ getString(R.string.previous_day) + ")") : "");
			final String s3 = CameraSettings.formatTimeDisplay(s1);
			final String s4 = CameraSettings.formatTimeDisplay(s2);
			item.setDetectionTime(prev + s3 + " - " + s4);
			// The notification time shown is the formatted end time.
			item.setNotificationTime(s4);
			boolean enabled = io.getBoolean("enable");
			item.setActivated(enabled);
			item.setIconRes(DeviceInfo.getSensorIcon(io.getInt("sensorKind"),
					enabled));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int index,
			long id) {
		// Stages a copy of the row with enable forced to true before the edit screen opens.
		setMimamoriEnabled(index, true);
		appController.setView(ScreenId.SETTING_MIMAMORI_EDIT);
		saveScrollPosition();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int index, long l) {
		try {
			// Stages only the entry's mimamoriNo; the delete request is sent when the user
			// confirms.
			final JSONObject io = new JSONObject();
			io.put("mimamoriNo",
					mimamoriData.getJSONArray("mimamoriList").getJSONObject(index).getInt("mimamoriNo"));
			appSettings.setCameraInfo(io);
			showDeleteConfirm();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	private void showDeleteConfirm() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.delete_scenario));
		builder.setMessage(getString(R.string.confirm_delete_scnenario_message));
		builder.setPositiveButton(getString(R.string.ok), this);
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}

	public void setMimamoriEnabled(int index, boolean enable) {
		try {
			final JSONArray ja = mimamoriData.getJSONArray("mimamoriList");
			final JSONObject io = ja.getJSONObject(index);
			// Copies the row through toString, so the flag change goes only to the staged object
			// and mimamoriData keeps the server state. updateInAct is staged as 0.
			final JSONObject jo = new JSONObject(io.toString());
			jo.put("enable", enable);
			jo.put("updateInAct", 0);
			appSettings.setCameraInfo(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up data that the edit screen stored under MimamoriData before returning here.
		final JSONObject data = (JSONObject) appSettings.getExtra2("MimamoriData");
		if (data != null) mimamoriData = data; // 取得できなかった場合は直前の内容をそのまま表示する
		updateList();
	}
	
	@Override
	public void applyTransitionParams(DialogInterface dialog, int resId, int type, TransitionParams params) {
		switch (type) {
		case 1:
			// Persists the checkbox state only when the dialog is confirmed.
			SecuritySettingUtility.setInt(getContentResolver(), "menu_mimamori_checked", mimamoriChecked);
			break;
		case R.string.conflict:
			try {
				// The edit screen's onResume reads overlapItems and shows the overlap details
				// once.
				appSettings.getSettingData().put("overlapItems", true);
				appController.setView(ScreenId.SETTING_MIMAMORI_EDIT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDialogCanceled(DialogInterface dialog, int id) {
		switch (id) {
		case 1:
			appController.switchViewItem(UiEvent.BACK);
			return;
		default:
			// Rebuilds the rows from the unchanged mimamoriData, so a toggle that was not sent is
			// shown in its stored state again.
			updateList();
		}
	}
}
