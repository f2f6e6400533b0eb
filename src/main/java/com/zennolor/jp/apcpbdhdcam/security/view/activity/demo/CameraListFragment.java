/*
 * Shows a demo list of recording days built from a fixed string array and, when a row is tapped,
 * shows a cancellable spinner and after one second asks the host activity for the recording list.
 * With a back flag of 2, the first fill of the list is also held back one second behind the same
 * spinner. The fields progressDialog, pendingTask and pendingAction describe the one delayed step
 * in flight. dismissPending drops that step; it runs on pause, on the dialog's cancel button and
 * on the back key. pendingAction decides whether cancelling also re-requests the camera list.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.DemoActivity.DemoAction;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.RecordingListAdapter.RecordingItem;

import java.util.ArrayList;
import java.util.List;

public class CameraListFragment extends DemoFragment implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The spinner on screen, or null; while it is set a delayed step is pending, so onItemClick
	 * ignores further taps.
	 */
	protected Dialog progressDialog;
	/**
	 * The last runnable posted to handler; it is kept so dismissPending can remove it before it
	 * runs.
	 */
	private Runnable pendingTask;
	/**
	 * Raw row values; buildItems passes each through the inherited formatDate, giving one row per
	 * entry in this order.
	 */
	private static final String[] dates = new String[]{ "2015-08-15", "2015-08-14", "2015-08-13", "2015-08-12", "2015-08-11", "2015-08-10", "2015-08-09", "2015-08-08", "2015-08-07"};
	RecordingListAdapter adapter;
	protected ListView listView = null;
	protected Button updateButton = null;
	private Handler handler = new Handler();
	/**
	 * Which delayed step is pending: 1 for the delayed first list fill, 2 for the move to the
	 * recording list, 0 before either.
	 */
	private int pendingAction = 0;
	/**
	 * Copied from the BACK_FLG argument in onAttach; onViewCreated reads it, so it must be set
	 * before the view exists.
	 */
	private int backFlag = 0;

	/**
	 * onAttach reads both keys back with getInt, so the arguments must be attached before the
	 * fragment is added.
	 */
	public static CameraListFragment newInstance(int demoMode, int backFlag) {
		CameraListFragment fragment = new CameraListFragment();
		Bundle data = new Bundle();
		data.putInt("MODE_SELECT", demoMode);
		data.putInt("BACK_FLG", backFlag);
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * Cancelling the delayed first fill (pendingAction 1) leaves an empty list, so the camera list
	 * is requested again; cancelling a row tap only drops the spinner.
	 */
	private void cancelAndGoBack() {
		dismissPending();
		if (pendingAction == 1) {
			activity.handleAction(DemoAction.DEMO_CAMERA_LIST);
		}
	}

	private void dismissPending() {
		if (this.progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		if (this.handler != null && this.pendingTask!=null) {
			handler.removeCallbacks(pendingTask);
		}
	}

	/**
	 * A resource id of 0 skips the title or that button. Both buttons report to
	 * onClick(DialogInterface, int) and keys go to onKey, so subclasses can change the handling by
	 * overriding those methods.
	 */
	protected Dialog showProgressDialog(int title_id, int msg_id, int positive_button_test_id, int negative_button_text_id) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		
		if (title_id != 0) {
			progressDialog.setTitle(this.getString(title_id));
		}
		progressDialog.setMessage(this.getString(msg_id));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.incrementProgressBy(0);
		progressDialog.setCanceledOnTouchOutside(false);

		Drawable progressDrawable = activity.getResources().getDrawable(R.drawable.custom_progress_normal);
		if (progressDrawable != null) {
			progressDialog.setIndeterminateDrawable(progressDrawable);
		}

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

	@Override
	public DemoAction getNextAction() {
		return DemoAction.DEMO_CAMERA_LIST;
	}

	/**
	 * RecordingDateListFragment overrides this, and onViewCreated calls it through dynamic
	 * dispatch, so the subclass's rows are used there.
	 */
	protected List<RecordingItem> buildItems() {
		List<RecordingItem> items = new ArrayList<RecordingItem>();
		for (int i = 0; i < dates.length; i++) {
			RecordingItem item = new RecordingItem();
			item.setMainText(formatDate(dates[i]));
			items.add(item);
		}
		return items;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		final Bundle args = getArguments();
		this.demoMode = args.getInt("MODE_SELECT");
		this.backFlag = args.getInt("BACK_FLG");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the negative (cancel) button has an effect; the positive button is never created by
		// the callers here.
		if (!isClickAllowed()){
			return;
		}

		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			cancelAndGoBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (!isClickAllowed()){
			return;
		}

		switch (v.getId()) {
		case R.id.update_button:
			this.showTrialNotice();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_camera_list, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (!isClickAllowed()){
			return;
		}

		// A spinner still on screen means a step is already queued, so a second tap would stack
		// another dialog and runnable.
		if (progressDialog!=null) {
			return;
		}

		dismissPending();
		progressDialog = showProgressDialog(R.string.retrieving, R.string.please_wait, 0, R.string.cancel);
		pendingAction = 2;
		pendingTask = new Runnable() {
			public void run() {
				// The field is cleared before handing control to the activity, so later taps are
				// not blocked by a dismissed dialog.
				progressDialog.cancel();
				progressDialog = null;
				activity.handleAction(DemoAction.DEMO_RECORDING_LIST);
			}
		};
		handler.postDelayed(pendingTask, 1000);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acting only on ACTION_DOWN makes one back press cancel once. Returning false leaves the
		// key unconsumed, so the dialog still gets it as well.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				cancelAndGoBack();
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		// The queued runnable would otherwise still fire after the fragment has paused.
		dismissPending();
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item;

		// Expects the menu to hold all three items; findItem returns null for a missing id, and
		// setVisible would then throw.
		item = (MenuItem)menu.findItem(R.id.action_sort);
		item.setVisible(true);
		item = (MenuItem)menu.findItem(R.id.action_erase_all_messages);
		item.setVisible(true);
		item = (MenuItem)menu.findItem(R.id.action_erase_selected_items);
		item.setVisible(true);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView)view.findViewById(R.id.common_camera_list_view);
		updateButton = (Button)view.findViewById(R.id.update_button);

		updateButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// Branch 2 delays the fill by 1000 ms behind a spinner whose cancel returns to the camera
		// list; any other value fills the list at once.
		if (backFlag == 2) {
			progressDialog = showProgressDialog(R.string.retrieving, R.string.please_wait, 0, R.string.cancel);
			pendingAction = 1;
			pendingTask = new Runnable() {
				public void run() {
					adapter = new RecordingListAdapter(activity, buildItems());
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					progressDialog.cancel();
					progressDialog = null;
				}
			};
			handler.postDelayed(pendingTask, 1000);
		} else {
			adapter = new RecordingListAdapter(activity, buildItems());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
}
