/*
 * Edits one staged mimamori entry held in appSettings.getSettingData(): the notice condition, the
 * weekdays (on a separate screen) and the start and end times. Each editor writes straight into
 * that object and then calls verifyLink to redraw every field. OK first checks for a schedule
 * conflict, then sends SETTING_MIMAMORI_SET with updateInAct 1. handleResponse either stores the
 * returned data under MimamoriData and returns to the list, or on result 620 offers to resend with
 * updateInAct 0. sensorAreaNo and sensorName are lifted out of the staged object in onCreate and
 * put back at the end of each verifyLink.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.TimePickerDialog2;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMimamoriEditActivity extends SettingActivity implements View.OnClickListener, DialogInterface.OnClickListener {
	int sensorAreaNo;
	String sensorName;
	/**
	 * Set to 1 by showResetDialog so the dialog click handler takes the resend branch.
	 */
	int pendingAction2;
	/**
	 * The noticeCondition captured when the condition dialog is built; onDialogCanceled writes it
	 * back.
	 */
	int selectedCondition = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarLayout(false, false);
		setActionBarTitle(appSettings.resolveStringResource(R.string.family_care_settings));
		setContentView(R.layout.setting_mimamori_edit);

		findViewById(R.id.condition_layout).setOnClickListener(this);
		findViewById(R.id.repeat_day_layout).setOnClickListener(this);
		findViewById(R.id.sensor_start_time).setOnClickListener(this);
		findViewById(R.id.sensor_end_time).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		JSONObject jsonObject = appSettings.getSettingData();
		sensorAreaNo = jsonObject.optInt("sensorAreaNo");
		sensorName = jsonObject.optString("sensorName");
		// The two keys stay absent until verifyLink's final step puts the cached values back.
		jsonObject.remove("sensorAreaNo");
		jsonObject.remove("sensorName");
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.condition_layout:
				// Dialog id R.id.condition_layout routes to showConditionDialog, then to
				// verifyLink on confirm or to the restore step on cancel.
				showConfirmDialog(new TransitionRequest(R.id.condition_layout, R.string.conditions, -1, new TransitionParams(R.string.ok)));
				break;
			case R.id.repeat_day_layout:
				appController.setView(ScreenId.SETTING_MIMAMORI_SELECT_WEEK);
				break;
			case R.id.sensor_start_time:
				showTimePicker(R.string.setting_start_time);
				break;
			case R.id.sensor_end_time:
				showTimePicker(R.string.setting_end_time);
				break;
			case R.id.ok: {
				// A conflict shows dialog id R.id.ok, and confirming or cancelling it both end in
				// showOverlapInfo; nothing is sent.
				if (checkScheduleConflict()) {
					showConfirmDialog(new TransitionRequest(R.id.ok, R.string.error, -1, new TransitionParams(R.string.ok)));
				} else {
					// Edits from this screen are sent with updateInAct 1, list toggles with 0, and
					// the resend after result 620 with 0.
					appSettings.getSettingData().put("updateInAct", 1);
					appController.resetSetupIfNeeded();
					appController.selectTab(UiEvent.SETTING_MIMAMORI_SET);
				}
				break;
			}
			case R.id.cancel:
				// Returns to the list without sending; the staged object keeps any edits made
				// here.
				appController.setView(ScreenId.SETTING_MIMAMORI);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws every field from the staged object. getSensorLabel runs while sensorAreaNo and
	 * sensorName are still removed.
	 */
	@Override
	public void verifyLink() {
		try {
			JSONObject jsonObject = appSettings.getSettingData();
			String devicesName;
			// Area 31 shows location_other, matching the list rows, but this label breaks onto a
			// new line.
			if (sensorAreaNo != 31) {
				devicesName = appSettings.getEntryText(sensorAreaNo) + " :\n";
			} else {
				devicesName = getString(R.string.location_other) + " :\n";
			}
			devicesName = devicesName + sensorName + getSensorLabel(jsonObject);
			TextView nameText = (TextView) findViewById(R.id.sensor_name);
			nameText.setText(devicesName);

			TextView conditionText = (TextView) findViewById(R.id.condition);
			int noticeCondition = jsonObject.getInt("noticeCondition");// 0,1,2
			// Values outside 0 to 2 leave the condition text unchanged.
			switch (noticeCondition) {
			case 0:
				devicesName = getString(R.string.detected_only);
				conditionText.setText(devicesName);
				break;
			case 1:
				devicesName = getString(R.string.undetected_only);
				conditionText.setText(devicesName);
				break;
			case 2:
				devicesName = getString(R.string.report_all);
				conditionText.setText(devicesName);
				break;
			}

			devicesName = DeviceInfo.getWeekdayNames(jsonObject.getInt("week"));
			TextView repeatDayText = (TextView) findViewById(R.id.week);
			repeatDayText.setText(devicesName);

			TextView startTimeText = (TextView) findViewById(R.id.start_text);
			String startTime = jsonObject.getString("startingTime");
			String endTime = jsonObject.getString("endingTime");
			// Same zero-padded string rule as the list: start "23:00:00" and end "05:00:00" adds
			// the previous-day line under the start label.
			if (startTime.compareTo(endTime) >= 0)
				startTimeText.setText(getString(R.string.start_time) + "\n"
						+ ("(" + getString(R.string.previous_day) + ")"));
			else
				startTimeText.setText(getString(R.string.start_time));

			// The end label always carries the report_time note.
			String prev = new String(getString(R.string.end_time) + "\n" + ("(" + getString(R.string.report_time) + ")"));
			TextView sensorEndTimeIndex = ((TextView) findViewById(R.id.sensor_end_time_index));
			sensorEndTimeIndex.setText(prev);

			startTime = CameraSettings.formatTimeDisplay(startTime);
			endTime = CameraSettings.formatTimeDisplay(endTime);

			TextView startTimeTexts = (TextView) findViewById(R.id.sensor_start_time);
			startTimeTexts.setText(startTime);

			TextView endTimeText = (TextView) findViewById(R.id.sensor_end_time);
			endTimeText.setText(endTime);

			// Restores the keys removed in onCreate. A JSONException earlier in this method skips
			// this step.
			jsonObject.put("sensorAreaNo", sensorAreaNo);
			jsonObject.put("sensorName", sensorName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a picker for either the start or the end time, chosen by dialogTitle; the picked time
	 * is written into the staged object.
	 */
	private void showTimePicker(final int dialogTitle) {
		TimePickerDialog2.Callback callback = new TimePickerDialog2.Callback() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				JSONObject object = appSettings.getSettingData();
				// For example, hour 7 and minute 5 become "07:05:00"; seconds are always 00.
				String hhmmssmmm = String.format("%02d:%02d:00", hourOfDay, minute);
				try {
					switch (dialogTitle) {
					case R.string.setting_start_time:
						object.put("startingTime", hhmmssmmm);
						break;
					case R.string.setting_end_time:
						object.put("endingTime", hhmmssmmm);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				verifyLink();
			}
		};
		try {
			JSONObject object = appSettings.getSettingData();
			String time = object.getString(dialogTitle == R.string.setting_start_time ? "startingTime" : "endingTime");
			// Expects an "HH:MM" prefix; "07:30:00" gives hour 7 and minute 30.
			int hour = Integer.parseInt(time.substring(0, 2));
			int min = Integer.parseInt(time.substring(3, 5));
			boolean is24h = CameraSettings.is24HourFormat();
			TimePickerDialog2 timePickerDialog = new TimePickerDialog2(this, callback, hour, min, is24h);
			timePickerDialog.setTitle(dialogTitle);
			timePickerDialog.show();

			// The dialog's next_day view is reused to hold the previous-day text.
			final TextView view = (TextView) timePickerDialog.findViewById(R.id.next_day);
			view.setText(R.string.previous_day);
			if (dialogTitle == R.string.setting_start_time) {
				// Shown at open only when the current start is not before the end; otherwise its
				// layout default stays.
				if (time.compareTo(object.getString("endingTime")) >= 0) {
					view.setVisibility(View.VISIBLE);
				}
				timePickerDialog.setUserTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view2, int hour, int min) {
						String endingTime = appSettings.getSettingData().optString("endingTime");
						String startingTime = String.format("%02d:%02d:00", hour, min);
						// With end "06:00:00", choosing 23:00 shows the label and 05:00 hides it.
						// INVISIBLE keeps its space.
						if (startingTime.compareTo(endingTime) >= 0) {
							view.setVisibility(View.VISIBLE);
						} else {
							view.setVisibility(View.INVISIBLE);
						}
					}
				});
			} else {
				// The end-time picker never shows the label.
				view.setVisibility(View.GONE);
			}
			// change button text
			Button ok = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			ok.setText(getString(R.string.ok));

			// hide cancel button
			Button cancel = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			cancel.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleResponse(int type, int result, JSONObject body, UiEvent evt) {
		// Result 620 leads to the reset dialog. Any other result stores the "data" object, which
		// is null if absent, and returns to the list, whose onResume reads it.
		if (body.optInt("result") == 620) {
			showResetDialog();
		} else {
			appSettings.putProperty("MimamoriData", (Object) body.optJSONObject("data"));
			appController.setView(ScreenId.SETTING_MIMAMORI);
		}
	}

	private void showResetDialog() {
		pendingAction2 = 1;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error));
		builder.setMessage(getString(R.string.reatction_times_reset_ok));
		builder.setPositiveButton(getString(R.string.ok), this);
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			switch (pendingAction2) {
			case 0:
				appController.resetSetupIfNeeded();
				appController.selectTab(UiEvent.SETTING_MIMAMORI_DEL);
				break;
			// Resends the same staged entry with updateInAct switched to 0.
			case 1:
				appSettings.getSettingData().put("updateInAct", 0);
				appController.resetSetupIfNeeded();
				appController.selectTab(UiEvent.SETTING_MIMAMORI_SET);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepareDialog(int id, AlertDialog.Builder builder) {
		// R.id.ok uses the inherited conflict view and other ids fall through to the superclass.
		switch (id) {
		case R.id.condition_layout:
			showConditionDialog(id, builder);
			return;
		case R.id.ok:
			super.setConflictDialogView(id, builder);
			return;
		}
		super.onPrepareDialog(id, builder);
	}

	private void showConditionDialog(int id, AlertDialog.Builder builder) {
		int index = 0;
		Resources res = getResources();
		CharSequence[] items = new CharSequence[3];
		items[0] = res.getString(R.string.detected_only);
		items[1] = res.getString(R.string.undetected_only);
		items[2] = res.getString(R.string.report_all);

		JSONObject jsonObject = appSettings.getSettingData();
		try {
			// Saved first so that cancelling can undo the live writes made by the list taps.
			selectedCondition = jsonObject.getInt("noticeCondition");
			switch (selectedCondition) {
			case 0:
				index = 0;
				break;
			case 1:
				index = 1;
				break;
			// The preselected row mirrors noticeCondition; values outside 0 to 2 keep index 0, or
			// the earlier value if the key is missing.
			case 2:
				index = 2;
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Each tap writes noticeCondition at once, before the dialog is confirmed.
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					try {
						appSettings.getSettingData().put("noticeCondition", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						appSettings.getSettingData().put("noticeCondition", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						appSettings.getSettingData().put("noticeCondition", 2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		builder.setSingleChoiceItems(items, index, clickListener);
	}

	@Override
	public void applyTransitionParams(DialogInterface dialog, int resId, int type, TransitionParams params) {
		switch (type) {
		case R.id.condition_layout:
			// Redraws so the confirmed condition text appears.
			verifyLink();
			break;
		case R.id.ok:
			showOverlapInfo();
			break;
		}
	}

	@Override
	public void onDialogCanceled(DialogInterface dialog, int id) {
		switch (id) {
		case R.id.condition_layout: {
			try {
				JSONObject jsonObject = appSettings.getSettingData();
				// Undoes the taps made while the dialog was open.
				jsonObject.put("noticeCondition", selectedCondition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.ok:
			showOverlapInfo();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return, so, for example, weekdays chosen on the week screen appear here.
		verifyLink();
		JSONObject jsonObject = appSettings.getSettingData();
		if (jsonObject.optBoolean("overlapItems", false)) {
			// Its result is unused here; showOverlapInfo then reads the inherited timeRangeText
			// and repeatText. The flag is removed so this happens once per request from the list.
			checkScheduleConflict();
			showOverlapInfo();
			jsonObject.remove("overlapItems");
		}
	}

	/**
	 * Hides both overlap rows, then shows both together with a ":" prefix when timeRangeText is
	 * non-null, so old details never linger.
	 */
	private void showOverlapInfo() {
		LinearLayout detectionOverlapLayout = (LinearLayout) findViewById(R.id.detection_overlap);
		TextView detectionOverlapText = (TextView) findViewById(R.id.detection_overlap_text);
		detectionOverlapLayout.setVisibility(View.GONE);

		LinearLayout repeatOverlapLayout = (LinearLayout) findViewById(R.id.repeat_overlap);
		TextView repeatOverlapText = (TextView) findViewById(R.id.repeat_overlap_text);
		repeatOverlapLayout.setVisibility(View.GONE);

		if (timeRangeText != null) {
			detectionOverlapLayout.setVisibility(View.VISIBLE);
			detectionOverlapText.setText(":" + timeRangeText);

			repeatOverlapLayout.setVisibility(View.VISIBLE);
			repeatOverlapText.setText(":" + repeatText);
		}
	}
}
