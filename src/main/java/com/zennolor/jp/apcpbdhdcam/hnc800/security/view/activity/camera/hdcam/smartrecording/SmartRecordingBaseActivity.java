/*
 * Shared base for the smart-recording screens. loadScenarioList parses the camera's JSON reply and
 * stores the scenarios, sorted, as the backup list in the ScenarioManager singleton. If the
 * reply's list is empty, it opens a trigger-selection dialog. checkConflict and the back and
 * cancel handlers read that backup list, so it must be loaded before they are used. On a clash,
 * checkConflict stores a copy of the new scenario in the camera manager, works out the shared
 * window from per-minute masks and shows a conflict dialog. The list ids 6 and 10 set here are the
 * keys that adjustDialogHeight switches on.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.smartrecording;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.SmartRecording;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.weekday.RepeatDayAdapter;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.BaseHdCameraActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スマート録画画面のベースクラス
 */
public abstract class SmartRecordingBaseActivity extends BaseHdCameraActivity implements
		OnItemClickListener {
	/**
	 * Row-count source for adjustDialogHeight id 5; nothing in this class assigns it, so that case
	 * needs it set first.
	 */
	protected ListView triggerListView;
	/**
	 * Created by cancelBitrateMonitor and dismissed and cleared by scheduleBitrateCheck; the
	 * cancel and back handlers test it for null.
	 */
	protected TriggerListDialog triggerDialog;
	protected HdcamDialogFragment conflictDialog;
	protected ListView conflictListView;
	/**
	 * Its backup list is what checkConflict compares against and what loadScenarioList replaces.
	 */
	protected ScenarioManager smartRecordingList = ScenarioManager.getInstance();

	/**
	 * 重複時間帯を表示用文字列で取得する
	 *
	 * @param scenario1
	 * @param scenario2
	 * @return
	 */
	private String formatOverlapRange(SmartRecording scenario1, SmartRecording scenario2) {
		// Both masks are indexed by minute of the day (0-1439). The scan runs from a chosen minute
		// to 1439 and then wraps from 0. The start is the first minute set in both masks; the end
		// is the first later minute clear in either. If no end is found, endOverlapTime stays 0.
		String overlapTimeRange;
		if (scenario1.isAllDay() && scenario2.isAllDay()){
			overlapTimeRange = SmartRecording.formatDefaultRange();
		}else{
			int startMinutesS1;
			int startOverlapTime = 0;
			int endOverlapTime = 0;
			int[] minuteMask1 = scenario1.getMinuteMask();
			int[] minuteMask2 = scenario2.getMinuteMask();
			boolean isStarted = false;
			boolean isEnded = false;

			// Two overnight scenarios start the scan at the later start, any other pair at the
			// earlier one; e.g. starts 1320 and 1380 give 1380 in the overnight case.
			if (scenario1.isOvernight() && scenario2.isOvernight()) {
				startMinutesS1 = Math.max(scenario1.getStartMinutes(), scenario2.getStartMinutes());
				int maxMinutes = 1440;
				for (int i = startMinutesS1; i < maxMinutes; i++) {
					// isStarted and isEnded latch each bound on its first hit, so any second
					// shared window later in the scan is ignored.
					if (minuteMask1[i] == minuteMask2[i] && minuteMask1[i] == 1 && !isStarted) {
						startOverlapTime = i;
						isStarted = true;
					}
					if ((minuteMask1[i] == 0 || minuteMask2[i] == 0) && !isEnded && isStarted) {
						endOverlapTime = i;
						isEnded = true;
					}
				}
				for (int i = 0; i < startMinutesS1; i++) {
					if (minuteMask1[i] == minuteMask2[i] && minuteMask1[i] == 1 && !isStarted) {
						startOverlapTime = i;
						isStarted = true;
					}
					if ((minuteMask1[i] == 0 || minuteMask2[i] == 0) && !isEnded && isStarted) {
						endOverlapTime = i;
						isEnded = true;
					}
				}
			} else {
				startMinutesS1 = Math.min(scenario1.getStartMinutes(), scenario2.getStartMinutes());
				for (int i = startMinutesS1; i < 1440; i++) {
					if (minuteMask1[i] == minuteMask2[i] && minuteMask1[i] == 1 && !isStarted) {
						startOverlapTime = i;
						isStarted = true;
					}
					if ((minuteMask1[i] == 0 || minuteMask2[i] == 0) && !isEnded && isStarted) {
						endOverlapTime = i;
						isEnded = true;
					}
				}
				for (int i = 0; i < startMinutesS1; i++) {
					if (minuteMask1[i] == minuteMask2[i] && minuteMask1[i] == 1 && !isStarted) {
						startOverlapTime = i;
						isStarted = true;
					}
					if ((minuteMask1[i] == 0 || minuteMask2[i] == 0) && !isEnded && isStarted) {
						endOverlapTime = i;
						isEnded = true;
					}
				}
			}
			// Minutes become unpadded hour:minute text before formatTimeShort; e.g. 600 gives
			// "10:0" and 665 gives "11:5".
			String startOverlapText = startOverlapTime/60 + ":" + startOverlapTime%60;
			String endOverlapText = endOverlapTime/60 + ":" + endOverlapTime%60;
			overlapTimeRange = HdCameraManager.formatTimeShort(startOverlapText)
					+ " - " + HdCameraManager.formatTimeShort(endOverlapText);
		}

		return overlapTimeRange;
	}

	/**
	 * シナリオを開始時間で並び替える
	 *
	 * @param scenarios
	 * @return
	 */
	protected List<SmartRecording> sortTriggers(List<SmartRecording> scenarios) {
		// Kind 1 scenarios come first, sorted by getStartingTime; all other kinds follow in input
		// order. The result is a new list, so the input is not reordered.
		List<SmartRecording> smartRecordings = new ArrayList<SmartRecording>();
		List<SmartRecording> others = new ArrayList<SmartRecording>();

		for (int i = 0; i < scenarios.size(); i++) {
			if (scenarios.get(i).getKind() == 1) {
				smartRecordings.add(scenarios.get(i));
			} else {
				others.add(scenarios.get(i));
			}
		}

		Collections.sort(smartRecordings, new TriggerNameComparator());

		for (int i = 0; i < others.size(); i++) {
			smartRecordings.add(others.get(i));
		}

		return smartRecordings;
	}

	/**
	 * Gets the row count for list id 6 (trigger dialog), 10 (conflict list) or 5
	 * (triggerListView). Above five rows it sets the window height to 75% of screen height, e.g.
	 * 1920 px gives 1440 px. Any other id leaves the count 0 and the dialog unchanged. Ids 10 and
	 * 5 dereference their fields directly.
	 */
	protected void adjustDialogHeight(int listViewID, AlertDialog dialog) {
		ListView view = null;
		int listCount = 0;
		switch (listViewID) {
			case 6:
				if (triggerDialog != null) {
					listCount = triggerDialog.getTriggerCount();
				}
				break;
			case 10:
				view = conflictListView;
				listCount = view.getCount();
				break;
			case 5:
				view = triggerListView;
				listCount = view.getCount();
				break;
		}

		if (listCount > 5) {
			int displayHeight = getResources().getDisplayMetrics().heightPixels;
			int dialogHeight = (int) ((0.75) * displayHeight);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.height = dialogHeight;
			dialog.getWindow().setAttributes(params);
		}
	}

	/**
	 * Caches a trigger row's label so findViewById runs only when a row is inflated.
	 */
	static class TriggerViewHolder {
		TextView nameView;
	}

	/**
	 * リストで一覧表示するシナリオ用のアダプターです。
	 *
	 */
	public static class TriggerAdapter extends BaseAdapter {
		private Context context;
		private List<SmartRecording> triggers;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 * @param triggers
		 */
		public TriggerAdapter(Context context, List<SmartRecording> triggers) {
			this.context = context;
			this.triggers = triggers;
		}

		/**
		 * Inflates only when convertView is null, otherwise reuses the row and the holder from its
		 * tag, then sets the kind icon as left drawable and the kind label as text.
		 */
		private View bindTriggerRow(View convertView, int position) {
			SmartRecording trigger = triggers.get(position);
			TriggerViewHolder viewHolder;
			View row;
			if (convertView == null) {
				viewHolder = new TriggerViewHolder();
				row = View.inflate(context, R.layout.hnc800_row_smart_recording_add_trigger, null);
				viewHolder.nameView = (TextView) row.findViewById(R.id.row_sm_add_trigger_name);
				row.setTag(viewHolder);
			} else {
				row = convertView;
				viewHolder = (TriggerViewHolder) row.getTag();
			}

			viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(
					trigger.getKindIconRes(), 0, 0, 0);
			viewHolder.nameView.setText(trigger.getKindLabel(context));
			return row;
		}

		@Override
		public int getCount() {
			return triggers == null ? 0 : triggers.size();
		}

		@Override
		public Object getItem(int position) {
			return triggers == null ? null : triggers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bindTriggerRow(convertView, position);
		}

	}

	/**
	 * シナリオリストのダイアログクラス
	 *
	 */
	@SuppressLint("ValidFragment")
	public static class TriggerListDialog extends DialogFragment {
		private List<SmartRecording> triggers;

		private OnItemClickListener itemClickListener;
		private TriggerAdapter adapter;
		private ListView listView;

		/**
		 * Only the title resource id goes into the arguments bundle; the list and listener are
		 * held in fields that onCreateDialog reads.
		 */
		public TriggerListDialog(int title, List<SmartRecording> triggers, OnItemClickListener listener) {
			Bundle args = new Bundle();
			args.putInt("title", title);
			this.triggers = triggers;
			this.itemClickListener = listener;
			setArguments(args);
		}

		/**
		 * リストのシナリオ数を取得します。
		 * @return
		 */
		public int getTriggerCount(){
			// Stays 0 until onCreateDialog has built the list view, and when no trigger list was
			// given.
			if(listView != null){
				return listView.getCount();
			}
			return 0;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			// The cast requires the host activity to implement DialogInterface.OnClickListener;
			// the base class's onClick receives this cancel press.
			builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) getActivity());

			if (triggers != null) {
				listView = new ListView(getActivity());
				adapter = new TriggerAdapter(getActivity(), triggers);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
				// Id 6 is the key adjustDialogHeight uses for this dialog.
				listView.setId(6);
				builder.setView(listView);
			}

			if (getActivity() instanceof DialogInterface.OnKeyListener) {
				builder.setOnKeyListener((DialogInterface.OnKeyListener) getActivity());
			}
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
		@Override
		public void onStart() {
			super.onStart();
			// Sizing happens in onStart, once the dialog window exists. Five rows or fewer keep
			// the default height; more get wrap-content width and 75% of screen height.
			if (listView == null) {
				return;
			}

			if (listView.getCount() <= 5) {
				return;
			}

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int dialogHeight = (int) (0.75 * metrics.heightPixels);

			if (getDialog() != null && getDialog().getWindow() != null) {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, dialogHeight);
			}
		}
	}

	/**
	 * Orders scenarios by getStartingTime's compareTo; the raw Comparator casts both arguments to
	 * SmartRecording.
	 */
	static class TriggerNameComparator implements Comparator {
		public int compare(Object o, Object p) {
			return compareByName((SmartRecording) o, (SmartRecording) p);
		}

		public int compareByName(SmartRecording s1, SmartRecording s2) {
			return s1.getStartingTime().compareTo(s2.getStartingTime());
		}
	}
	/**
	 * 重複ダイアログを表示
	 *
	 * @param picker
	 * @param overlappedRepeat
	 * @param overlappedRange
	 */
	private void showConflictDialog(SmartRecording picker,int overlappedRepeat, String overlappedRange) {
		// Title and message go first to the showMessage hook, which does nothing unless
		// overridden. Then a dialog with id 1019 shows the range and repeat days.
		String title,message;
		title = getString(R.string.conflict) + " : "
				+ ScenarioManager.getWeekdayLabel(overlappedRepeat);
		message = getString(R.string.conflict) + " : "
				+ overlappedRange;
		showMessage(message, title);

		conflictDialog = HdcamDialogFragment.newInstance();
		conflictDialog.setDialogId(1019);
		// checkConflict passes the existing scenario as picker; kind 1 selects the
		// recording-overlap text, any other kind the operating-overlap text.
		conflictDialog.setMessage(getString(
				(picker.getKind() == 1) ? R.string.recording_overlap_message : R.string.operating_overlap_message)
				+ "\n\t" + overlappedRange
				+ "\n\t\t" +getString(R.string.repeat) + " : "
				+ ScenarioManager.getWeekdayLabel(overlappedRepeat));
		conflictDialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * 重複内容を通知するためのフック（既定では何もしない）
	 *
	 * @param message
	 * @param title
	 */
	protected void showMessage(String message, String title) {}

	/**
	 * 重複時リストを表示
	 * @param builder
	 * @param overlappedRepeat
	 */
	protected void addConflictList(AlertDialog.Builder builder, int overlappedRepeat) {
		// Lists the weekdays in the overlappedRepeat bitmask; row clicks reach this activity's
		// onItemClick.
		conflictListView = new ListView(this);
		conflictListView.setAdapter(new RepeatDayAdapter(this, overlappedRepeat));
		conflictListView.setOnItemClickListener(this);
		conflictListView.setId(10);
		builder.setView(conflictListView);
	}

	/*
	 * 新規・変更時シナリオの整合チェック処理
	 *
	 * return : true 重複の場合 ダイアログ表示 false　非重複の場合
	 */
	protected boolean checkConflict(SmartRecording newScenario) {

		// A missing store or a disabled new scenario returns false without any comparison.
		if (smartRecordingList == null) {
			return false;
		}
		if (!newScenario.isEnabled()) {
			return false;
		}

		List<SmartRecording> backupScenarios = smartRecordingList.getBackupScenarios();
		for (SmartRecording oldScenario : backupScenarios) {
			// Skipping the same scenario number keeps an edited scenario from being compared with
			// its own saved copy.
			if (oldScenario.getScenarioNum() == newScenario.getScenarioNum()) {
				continue;
			}

			if (oldScenario.isEnabled() && oldScenario.getKind() == newScenario.getKind()) {
				int week = oldScenario.getWeek();
				int timerWeek = newScenario.getWeek();
				// Overnight scenarios use getWeekMask instead of getWeek. The AND gives the shared
				// days, and 0 means no common day, so times need no check.
				int overlappedRepeat = (oldScenario.isOvernight() ? oldScenario
						.getWeekMask() : week)
						& (newScenario.isOvernight() ? newScenario.getWeekMask() : timerWeek);
				if(overlappedRepeat == 0) continue;

				boolean isConflicted = false;

				// An all-day scenario clashes with anything on a shared day.
				if (newScenario.isAllDay() || oldScenario.isAllDay()) {
					isConflicted = true;
				} else if (oldScenario.getStartMinutes() < oldScenario.getEndMinutes()) {
					// With the old range inside one day, there is a clash if the new start lies in
					// [oldStart, oldEnd), the new end in (oldStart, oldEnd], or the new range
					// covers it. An overnight new range (end <= start) that none of these catch
					// still clashes unless it starts and ends strictly inside the old range. E.g.
					// old 540-1020 and new 480-600 clash; new 1020-1080 only touches the end and
					// does not.
					isConflicted =
							   ((newScenario.getStartMinutes() >= oldScenario.getStartMinutes())
									   && (newScenario.getStartMinutes() < oldScenario
										   .getEndMinutes())
									|| (newScenario.getEndMinutes() > oldScenario
										   .getStartMinutes())
									&& (newScenario.getEndMinutes() <= oldScenario
										   .getEndMinutes()) ||

									(newScenario.getStartMinutes() <= oldScenario
										   .getStartMinutes())
									&& (newScenario.getEndMinutes() >= oldScenario
										   .getEndMinutes()))
							|| (newScenario.getEndMinutes() <= newScenario.getStartMinutes())
							&& !((newScenario.getStartMinutes() > oldScenario
								   .getStartMinutes() && newScenario
									   .getEndMinutes() < oldScenario.getEndMinutes()));
				} else {
					// With the old range wrapping midnight, the only clash-free case is a same-day
					// new range between the old end and the old start; e.g. old 1320-360 and new
					// 480-1200 do not clash.
					isConflicted = !(((newScenario.getStartMinutes() >= oldScenario
							.getEndMinutes()) && (newScenario.getEndMinutes() <= oldScenario
							.getStartMinutes()))
							&& (newScenario.getStartMinutes() < newScenario.getEndMinutes()));
				}

				if (isConflicted) {
					// The copy goes under the same key the list adapter uses for editing. The loop
					// returns at the first clash, so only one conflict is reported.
					hdCameraManager.putExtra("HdcamSmartRecordingTriggerItem",
							newScenario.copy());

					String overlappedTime = formatOverlapRange(newScenario, oldScenario);
					showConflictDialog(oldScenario, overlappedRepeat, overlappedTime);
					return true;
				}

			}
		}

		return false;
	}

	/**
	 * シナリオ選択ダイアログを表示する
	 */
	protected void cancelBitrateMonitor() {
		// Opens a selection dialog over getScenarios, with this activity as row-click listener,
		// only when none is showing, so repeated calls do not stack dialogs.
		if ((triggerDialog == null) || (triggerDialog.getDialog() == null)
				|| !triggerDialog.getDialog().isShowing()) {
			triggerDialog = new TriggerListDialog(R.string.select_trigger,
					smartRecordingList.getScenarios(),
					this
			);
			triggerDialog.show(getFragmentManager(), "");
		}
	}

	/**
	 * シナリオ選択ダイアログを閉じる
	 */
	protected void scheduleBitrateCheck() {
		// A null field makes this a no-op; clearing it lets cancelBitrateMonitor create a fresh
		// dialog.
		if (triggerDialog != null) {
			triggerDialog.dismiss();
			triggerDialog = null;
		}

	}

	/**
	 * Reads data.scenarioList. A non-empty array closes the selection dialog and becomes
	 * SmartRecording objects. An empty or absent array opens the dialog, and a missing data object
	 * does neither. The backup list is then replaced with the sorted result, which is empty if
	 * nothing was read. A JSONException is printed and leaves the previous backup list in place.
	 */
	protected void loadScenarioList(JSONObject json) {
		try {
			List<SmartRecording> scenarios = new ArrayList<SmartRecording>();
			JSONObject jsonData = json.optJSONObject("data");
			if (jsonData != null) {
				JSONArray scenariosArray = jsonData.optJSONArray("scenarioList");
				if (scenariosArray != null && scenariosArray.length() > 0) {
					CameraLogger.logInfo("List scenario in Hdcam: " + scenariosArray.toString());
					scheduleBitrateCheck();
					for (int i = 0; i < scenariosArray.length(); i++) {
						JSONObject jsonScenario = scenariosArray.getJSONObject(i);
						scenarios.add(new SmartRecording(jsonScenario));
					}
				} else {
					cancelBitrateMonitor();
				}
			}
			smartRecordingList.setBackupScenarios(sortTriggers(scenarios));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success it calls resetSetupIfNeeded; if the request throws HdcamRequestException, it
	 * shows the common error dialog with code 10032 instead.
	 */
	protected void sendScenarioRequest(int cameraId, JSONObject json) {
		try {
			HdcamRequestManager.getInstance().sendJsonCommand(cameraId, json);
			uiController.resetSetupIfNeeded();
		} catch (HdcamRequestManager.HdcamRequestException e) {
			uiController.showCommonErrorDialog(10032,
					"HTTP Request error. Response is not success");
			e.printStackTrace();
		}
	}

	@Override
	public void onTemperatureHelpClick() {}

	@Override
	public void verifyLink() {
	}

	@Override
	public void onGeofenceEditClicked() {
	}

	@Override
	public void onGeofenceToggled() {
	}

	/**
	 * For the selection dialog's cancel button: on the list screen, with no scenarios loaded and
	 * the dialog present, it switches to the HD camera display tab.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (smartRecordingList.getBackupScenarios().isEmpty() &&
				triggerDialog != null &&
				triggerDialog.getDialog() != null &&
				this instanceof HNC800SmartRecordingListActivity){
			uiController.selectTab(UiEvent.HD_CAMERA_DISP);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Does the same tab switch for a released back key; checking ACTION_UP makes it act once per
	 * press. Returning false leaves the default key handling in place.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (smartRecordingList.getBackupScenarios().isEmpty() &&
				keyCode == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_UP &&
				triggerDialog != null &&
				triggerDialog.getDialog() != null &&
				this instanceof HNC800SmartRecordingListActivity){
			uiController.selectTab(UiEvent.HD_CAMERA_DISP);
		}
		return false;
	}
}
