/*
 * Reuses CameraListFragment's layout and list setup but fills rows from a fixed table of
 * per-camera recordings built in onCreate. Tapping a row shows a horizontal percent dialog driven
 * by a 5 s CountDownTimer, and when it ends the activity is asked to play the recording. This
 * dialog and timer pair is separate from the parent's spinner state. The overridden onClick, onKey
 * and onItemClick route to this class's own cancelAndGoBack. After layout a popup is shown below
 * the action bar, offset by the update button and a settings row.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.DemoActivity.DemoAction;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.RecordingListAdapter.RecordingItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RecordingDateListFragment extends CameraListFragment {
	private String[][] records;
	protected PopupWindow popupWindow;
	private View anchorView;
	/**
	 * Timer driving progressDialog2; non-null only while a row tap is in progress.
	 */
	private CountDownTimer progressTimer;
	private ProgressDialog progressDialog2;

	/**
	 * Max is 100, so setProgress takes a percentage; a null number format hides the "n/100" text
	 * and leaves only the percent.
	 */
	private ProgressDialog createProgressDialog(int title_id, int msg_id, int positive_button_test_id, int negative_button_text_id) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		
		progressDialog.setTitle(this.getString(title_id));
		progressDialog.setMessage(this.getString(msg_id));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.incrementProgressBy(0);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setCanceledOnTouchOutside(false);

		if (positive_button_test_id != 0) {
			progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, this.getString(positive_button_test_id), this);
		}

		if (negative_button_text_id != 0) {
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.getString(negative_button_text_id), this);
		}
		progressDialog.setOnKeyListener(this);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * BACK_FLG is not set, so the parent's onAttach reads 0 and the list is filled at once without
	 * a spinner.
	 */
	public static RecordingDateListFragment newInstance(int demoMode) {
		RecordingDateListFragment fragment = new RecordingDateListFragment();
		Bundle data = new Bundle();
		data.putInt("MODE_SELECT", demoMode);
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * Private, so it does not replace the parent's method; it stops only this class's dialog and
	 * timer, and never navigates.
	 */
	private void cancelAndGoBack() {
		if (progressDialog2 != null) {
			progressDialog2.cancel();
			progressDialog2 = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	@Override
	public DemoAction getNextAction() {
		return DemoAction.DEMO_RECORDING_DATE_LIST;
	}

	@Override
	protected List<RecordingItem> buildItems() {
		List<RecordingItem> items = new ArrayList<RecordingItem>();
		for (int i = 0; i < records.length; i++) {
			RecordingItem item = new RecordingItem();
			item.setMainText(records[i][0]);
			item.setSubText(this.formatDateTime(records[i][1]));
			item.setIconType(Integer.parseInt(records[i][2]));
			int t = Integer.parseInt(records[i][3]);
			item.setRecTime(String.format("%1$02d", (int)t/60) + ":" + String.format("%1$02d", (int)t%60));
			items.add(item);
		}
		return items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Unlike the parent, this does not check isClickAllowed; the cancel button always stops
		// the timer and dialog.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			cancelAndGoBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Records are built here because getString needs the fragment attached, and
		// onViewCreated's call to buildItems needs them ready.
		super.onCreate(savedInstanceState);
		final String title1 = this.getString(R.string.location_name_4) + " : \n" + this.getString(R.string.camera) + " 1";
		final String title2 = this.getString(R.string.location_name_9) + " : \n" + this.getString(R.string.camera) + " 2";
		final String title3 = this.getString(R.string.location_name_22) + " : \n" + this.getString(R.string.camera) + " 3";
		records = new String[][] {
				{ title1, "2015-08-15 15:35:00", String.valueOf(7), "128" },
				{ title1, "2015-08-15 14:52:00", String.valueOf(5), "83" },
				{ title1, "2015-08-15 14:08:00", String.valueOf(4), "37" },
				{ title1, "2015-08-15 13:16:00", String.valueOf(6), "139" },
				{ title1, "2015-08-15 12:21:00", String.valueOf(1), "116" },
				{ title2, "2015-08-15 11:46:00", String.valueOf(9), "102" },
				{ title2, "2015-08-15 11:04:00", String.valueOf(8), "59" },
				{ title2, "2015-08-15 10:19:00", String.valueOf(1), "167" },
				{ title3, "2015-08-15 9:51:00", String.valueOf(7), "99" },
				{ title3, "2015-08-15 8:03:00", String.valueOf(6), "133" },
		};
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A dialog still open means a countdown is running; a second tap would start a second
		// timer.
		if (progressDialog2 != null) {
			return;
		}

		cancelAndGoBack();
		progressDialog2 = createProgressDialog(R.string.retrieving, R.string.please_wait, 0, R.string.cancel);
		final BigDecimal t = new BigDecimal(5000);
		final BigDecimal m = new BigDecimal(100);
		progressTimer = new CountDownTimer(5000, 1) {
			public void onTick(long msec) {
				int progress;
				// msec is the time left. With 3750 left, (5000-3750)/5000 = 0.25 at two decimals,
				// times 100 gives 25. Rounding to two places keeps the value a whole percent.
				progress = new BigDecimal(5000 - msec).divide(t, 2, BigDecimal.ROUND_HALF_UP).multiply(m).intValue();
				progressDialog2.setProgress(progress);
			}
			public void onFinish() {
				// The activity is asked to play first, then the dialog is closed and cleared so
				// the next tap is accepted.
				activity.handleAction(DemoAction.DEMO_RECORDING_PLAY);
				progressDialog2.cancel();
				progressDialog2 = null;
			}
		}.start();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Key-up is ignored, so one back press cancels only on its down event; false leaves the
		// key to the dialog.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelAndGoBack();
		}
		return false;
	}

	@Override
	public void onPause() {
		// Stopping the timer here keeps onFinish from navigating after pause. super.onPause then
		// also runs the parent's dismissPending.
		cancelAndGoBack();
		dismissPopup(popupWindow);
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		anchorView = activity.findViewById(R.id.common_camera_list_view);
		// Posted so the anchor views are laid out and report real heights and positions. The null
		// check stops a second popup from opening over the first.
		anchorView.post(new Runnable() {
			@Override
			public void run() {
				if (popupWindow == null) {
					popupWindow = createPopup(R.drawable.demo_recording_list);
					int dy = activity.findViewById(R.id.outdoor_camera_settings_row).getHeight();
					// The popup sits below the action bar, shifted right to the update button's
					// left edge and down by the settings row's height.
					int dx = activity.findViewById(R.id.update_button).getLeft();
					popupWindow.showAsDropDown(activity.findViewById(R.id.action_bar), dx, dy);
				}
			}
		});
	}
}
