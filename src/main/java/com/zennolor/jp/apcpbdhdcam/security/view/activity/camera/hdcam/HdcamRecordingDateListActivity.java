/*
 * Shows a list of recording dates and lets the user open a date, refresh the list, load more dates
 * by scrolling, or delete dates one at a time, by selection, or all at once. Requests go out by
 * putting values into the deviceState request objects and then calling appController.selectTab
 * with a UiEvent. Results arrive in cameraData.response, and onCaptureFinished reads
 * data/"Recoding" from it to rebuild items and the adapter. The flags listRequested,
 * dateListRequested and appendingList record which request is still pending, so the back-key and
 * cancel handlers send the matching cancel event.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamRecordingDateListActivity extends HdcamCameraBaseActivity
		implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Delete-selection mode: it is passed to adapter.refresh and turns the update button into the
	 * confirm-delete button.
	 */
	private boolean checkMode;
	/**
	 * Set after onItemClick asks for one date's recordings, and cleared by the cancel paths and by
	 * onResume.
	 */
	private boolean listRequested;
	/**
	 * First visible row, tracked by onScroll and restored with setSelection after each rebuild. A
	 * full refresh resets it to 0.
	 */
	private int selectedPosition;
	/**
	 * Set only by requestDateList. The request sent from onCreate leaves it false.
	 */
	private boolean dateListRequested;
	/**
	 * True while a scroll-triggered page request is pending, so onCaptureFinished adds to items
	 * instead of replacing them. An empty response returns before the reset at the end of
	 * onCaptureFinished, so the flag stays set.
	 */
	private boolean appendingList;
	/**
	 * Row remembered by onItemLongClick, which dialog 19's positive button then checks before
	 * building the delete request.
	 */
	private int longClickPosition;
	private ListView listView;

	private RecordingListAdapter adapter;
	private ArrayList<RecordingListAdapter.RecordingItem> items;
	private TextView emptyText;
	private Button updateButton;

	/**
	 * Row count when the last page request was sent. onScroll compares the growth since then
	 * against 100, and buildDeleteRequest subtracts one for each deleted date.
	 */
	private int recordCount;

	/**
	 * Does nothing when not in check mode. The button is enabled again explicitly because
	 * onSettingsChanged may have disabled it while nothing was checked.
	 */
	private void exitCheckMode() {
		if (checkMode) {
			checkMode = false;
			if (adapter != null) {
				adapter.refresh(checkMode, appendingList);
			}
			setHdcamVideosTitle();
			updateButton.setText(R.string.refresh);
			updateButton.setEnabled(true);
		}
	}

	/**
	 * onSettingsChanged runs after checkMode becomes true, so the OK button stays disabled until
	 * at least one item is checked.
	 */
	private void enterCheckMode() {
		if (!checkMode) {
			checkMode = true;
			if (adapter != null) {
				adapter.refresh(checkMode, appendingList);
			}
			setEraseSelectedTitle();
			updateButton.setText(R.string.ok);
			onSettingsChanged();
		}
	}

	/**
	 * Only dialogs 1060 and 1061 are affected. Their dialog is cast to AlertDialog to reach the
	 * positive button.
	 */
	private void disableDialogPositiveButton() {
		if ((dialogFragment != null) && (dialogFragment.getDialog() != null)) {
			if (dialogFragment.getDialogId() == 1061
					|| dialogFragment.getDialogId() == 1060) {
				AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}
		}
	}

	@Override
	public int getDefaultBitrateMode() {
		return listView.getFirstVisiblePosition();
	}

	@Override
	public int getDefaultFramerate() {
		return listView.getLastVisiblePosition();
	}

	@Override
	public void onSettingsChanged() {
		if (hasCheckedItems()) {
			updateButton.setEnabled(true);
			updateButton.setOnClickListener(this);
		} else {
			updateButton.setEnabled(false);
			updateButton.setOnClickListener(null);
		}
	}

	/**
	 * Outside check mode this returns true, so the refresh button is always usable. In check mode
	 * it needs at least one checked item.
	 */
	private boolean hasCheckedItems() {
		if (checkMode == false) {
			return true;
		}
		for (RecordingListAdapter.RecordingItem item : items) {
			if (item.isChecked()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCaptureFinished() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]refleshViewReal");

		updateSession();
		JSONArray array = null;
		if ((cameraData.response != null) && (cameraData.response.optJSONObject("data") != null)) {
			array = cameraData.response.optJSONObject("data").optJSONArray("Recoding");
		} else {
			array = new JSONArray();
		}

		// For an empty result, a full load shows the empty text. While appending, the rows already
		// shown are kept.
		if (array==null || 0 == array.length()) {
			if (!appendingList) {
				listView.setVisibility(View.INVISIBLE);
				emptyText.setVisibility(View.VISIBLE);
			}
			return;
		}

		listView.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);

		if (!appendingList) {
			items = new ArrayList<RecordingListAdapter.RecordingItem>();
		}
		for (int i = 0; i < array.length(); i++) {
			RecordingListAdapter.RecordingItem item = new RecordingListAdapter.RecordingItem();
			// An element that is not a JSON object still adds an item, with an empty date.
			String rawDate = "";
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				rawDate = o.optString("recordDate");
			}
			item.setDateOnly(rawDate);
			// The title holds the formatted date. dateOnly keeps the raw string that is later sent
			// back in select and delete requests.
			item.setTitle(CameraSettings.formatDateString(rawDate, true));
			items.add(item);
		}

		// A new adapter is built on every rebuild, and then the earlier scroll position is
		// restored.
		adapter = new RecordingListAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setSelection(selectedPosition);
		// A full reload leaves check mode. When appending, enterCheckMode does nothing, because
		// checkMode is already true.
		if (checkMode) {
			if (!appendingList) {
				exitCheckMode();
			} else {
				enterCheckMode();
			}
		}
		appendingList = false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onClick(DialogInterface)");
		if (dialogFragment == null) {
			return;
		}
		try {
			switch (dialogFragment.getDialogId()) {
			case 29:
			case 30:
				requestDateList();
				break;

			case 13:
			case 19:
				// For dialogs 13 and 19 the negative button just closes. Any other button starts
				// the delete.
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					break;
				}
				showDialogId(1061);
				ViewManager viewManager = appController;
				UiEvent uiEvent;
				if (dialogFragment.getDialogId() == 13) {
					uiEvent = UiEvent.HDCAM_REC_DELETE_DATE_ALL_LIST;
				} else {
					// A single delete from a long press reuses the selection path: it checks that
					// row and then builds the list of checked dates.
					adapter.checkItem(longClickPosition);
					buildDeleteRequest();
					uiEvent = UiEvent.HDCAM_REC_DELETE_DATE_SELECT_LIST;
				}
				viewManager.selectTab(uiEvent);
				break;

			case 1061:
				cancelDeleteMode();
				break;

			case 1004:
				appController.selectTab(UiEvent.HDCAM_RECORDING_LIST_FINISH);
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits items into checked and unchecked dates, each as {"recordDate": raw}. The checked ones
	 * go to deviceState.deleteRequest, and the response's Recoding is replaced by the unchecked
	 * ones, so onPrepareOptionsMenu and any later rebuild see only the dates that remain.
	 * getJSONObject throws when "data" is absent, which leads to the error dialog.
	 */
	private void buildDeleteRequest() {
		try {
			JSONArray deleteList = new JSONArray();
			JSONArray showList = new JSONArray();
			for (RecordingListAdapter.RecordingItem item : items) {
				if (item.isChecked()) {
					JSONObject o = new JSONObject();
					CameraLogger.logTrace("[HDCAM] Recording List delete date: " + item.getDateOnly());
					o.put("recordDate", item.getDateOnly());
					deleteList.put(o);
					// Example: with recordCount at 100 and 3 items checked, it ends at 97.
					recordCount--;
				} else {
					JSONObject o = new JSONObject();
					o.put("recordDate", item.getDateOnly());
					showList.put(o);
				}
			}
			deviceState.deleteRequest.put("deleteList", deleteList);
			cameraData.response.getJSONObject("data").put("Recoding", showList);
		} catch (JSONException e) {
			e.printStackTrace();
			appController.showCommonErrorDialog(1, "HTTP Request error. : RecordingList(Date) Individual Delete.");
		}
	}

	@Override
	public void onClick(View view) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onClick : view.getId() = " + view.getId());

		switch (view.getId()) {
		case 1060:
			// Disabled right away so a second tap cannot send another cancel.
			view.setEnabled(false);
			cancelPendingRequests();
			break;

		case 1061:
			view.setEnabled(false);
			cancelDeleteMode();
			break;

		// Outside check mode this refreshes the list. In check mode it confirms deletion of the
		// checked dates.
		case R.id.hdcam_recording_list_update_button:
			if (checkMode == false) {
				requestDateList();
			} else {
				showDialogId(1061);
				buildDeleteRequest();
				appController.selectTab(UiEvent.HDCAM_REC_DELETE_DATE_SELECT_LIST);
			}
			break;

		default:
			break;
		}
	}

	private void requestDateList() {
		// Resets the scroll position and the page counter before a full reload. isReflesh is true
		// here, while onScroll sends false for page requests.
		try {
			showDialogId(1060);
			selectedPosition=0;
			recordCount = 0;
			dateListRequested = true;
			deviceState.refreshRequest.put("isReflesh", true);
			appController.selectTab(UiEvent.HDCAM_REC_GET_DATE_LIST);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CameraLogger.logDebug("[HD_CAMERA_LOG]onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdcam_recording_list);

		setHdcamVideosTitle();

		listView = (ListView) findViewById(R.id.hdcam_lv_day);
		emptyText = (TextView) findViewById(R.id.rec_date_list_no_item_txt);
		updateButton = (Button) findViewById(R.id.hdcam_recording_list_update_button);
		updateButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);

		// The views and listeners are already set up when a finishing activity returns here.
		if (isFinishing()) {
			return;
		}
		checkMode = false;
		listRequested = false;
		selectedPosition = 0;
		dateListRequested = false;
		appendingList = false;
		// Clearing the response makes the onCaptureFinished call below show the empty text until
		// the first result arrives.
		cameraData.response=null;

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		onCaptureFinished();
		showDialogId(1060);
		try {
			deviceState.refreshRequest.put("isReflesh", true);
		} catch (JSONException e) {
			e.printStackTrace();
			appController.showCommonErrorDialog(1, "RecordingList(Date) Disp error.");
		}
		appController.selectTab(UiEvent.HDCAM_REC_GET_DATE_LIST);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			if (appendingList) {
				return;
			} else {
				selectedPosition = firstVisibleItem;
				// When the first row is still visible no page is requested, so a list that fits on
				// one screen never pages.
				if (firstVisibleItem == 0) {
					return;
				}
			}
			if (totalItemCount == 0 || !(totalItemCount == firstVisibleItem + visibleItemCount)) {
				return;
			}
			if (totalItemCount - recordCount < 100) {
				return;
			}
			CameraLogger.logTrace("[HD_CAMERA_LOG]onScroll : add List get start.");
			showDialogId(1060);
			deviceState.refreshRequest.put("isReflesh", false);
			appController.selectTab(UiEvent.HDCAM_REC_GET_DATE_LIST);
			appendingList = true;
			recordCount = totalItemCount;

		} catch (JSONException e) {
			e.printStackTrace();
			appController.showCommonErrorDialog(1, "HTTP Request error. : RecordingList(Date) Scroll");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onItemClick");
		if (!allowQuickAction()) {
			return;
		}
		// Taps are ignored in check mode and before any list has loaded. Otherwise the raw date of
		// the row is sent as the date whose recordings are fetched.
		if (checkMode) {
			return;
		}
		if (items == null) {
			return;
		}

		String date = items.get(position).getDateOnly();
		CameraLogger.logTrace("[HDCAM] select date : " + date);
		try {
			deviceState.selectRequest.put("recordDate", date);
			deviceState.selectRequest.put("isReflesh", true);
			showDialogId(1060);
			appController.selectTab(UiEvent.HDCAM_REC_GET_LIST);
			listRequested = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onItemLongClick");
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		if (checkMode) {
			return true;
		}
		longClickPosition = position;
		showDialogId(19);
		return true;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onKey(DialogInterface)");
		// Acts only on the key-up of BACK while a dialog is showing. Returning false lets the
		// dialog's own handling still run.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		} else if (dialogFragment == null) {
			return false;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			switch (dialogFragment.getDialogId()) {
			case 1060:
			case 1061:
				disableDialogPositiveButton();
				// A pending per-date list is cancelled first, then a pending date list or page.
				// With neither pending, delete mode is cancelled instead.
				if (listRequested) {
					appController.selectTab(UiEvent.HDCAM_REC_CANCEL_LIST);
					listRequested = false;
				} else if (dateListRequested || appendingList) {
					appController.selectTab(UiEvent.HDCAM_REC_CANCEL_DATE_LIST);
					dateListRequested = false;
					appendingList = false;
				} else {
					cancelDeleteMode();
				}
				break;

			case 29:
			case 30:
				requestDateList();
				break;

			case 1004:
				appController.selectTab(UiEvent.HDCAM_RECORDING_LIST_FINISH);
				break;
			default:
				break;
			}
		}
		return false;
	}

	private void cancelDeleteMode() {
		// The title is set even when check mode is already off, because exitCheckMode sets it only
		// when leaving check mode.
		setHdcamVideosTitle();
		exitCheckMode();
		selectedPosition=0;
		appController.selectTab(UiEvent.HDCAM_REC_DELETE_CANCEL_DATE_LIST);
	}

	private void cancelPendingRequests() {
		if (listRequested) {
			appController.selectTab(UiEvent.HDCAM_REC_CANCEL_LIST);
			listRequested = false;
		} else if (dateListRequested || appendingList) {
			appController.selectTab(UiEvent.HDCAM_REC_CANCEL_DATE_LIST);
			dateListRequested = false;
			appendingList = false;
		}
		// After a cancel the remembered position moves back one row and the page counter is
		// cleared. For example, 40 becomes 39, and 0 stays 0.
		if (selectedPosition != 0) {
			selectedPosition--;
			recordCount = 0;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp : keyCode = " + keyCode + " , event = " + event);

		// Back is handled in this order: dialog 1061 cancels delete mode, dialog 1060 cancels
		// pending requests, check mode is left, and otherwise the screen is finished through the
		// BACK event.
		if (!allowQuickAction()) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialogFragment != null) {
				if (dialogFragment.getDialogId() == 1061) {
					cancelDeleteMode();
					disableDialogPositiveButton();
					return true;
				} else if (dialogFragment.getDialogId() == 1060) {
					cancelPendingRequests();
					disableDialogPositiveButton();
					return true;
				}
			}
			if (checkMode) {
				exitCheckMode();
				return true;
			}
			setFinishOnPause(true);
			appController.selectTab(UiEvent.BACK);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onOptionsItemSelected : item = " + item.getItemId());

		switch (item.getItemId()) {
		case R.id.action_hdcam_delete_selected_item_recording_list:
			enterCheckMode();
			break;

		case R.id.action_hdcam_delete_all_recording_list:
			showDialogId(13);
			break;

		default:
			break;
		}
		// Runs after either menu choice so the update button's state matches the current mode.
		onSettingsChanged();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onPrepareOptionsMenu");
		// Both delete items are always visible, and they are enabled only when the current
		// response has at least one date.
		menu.findItem(R.id.action_hdcam_delete_all_recording_list).setVisible(true);
		menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setVisible(true);
		try {
			JSONArray array = null;
			if ((cameraData.response != null) && (cameraData.response.optJSONObject("data") != null)) {
				array = cameraData.response.getJSONObject("data").optJSONArray("Recoding");
			} else {
				array = new JSONArray();
			}

			if (array==null || 0 == array.length()) {
				menu.findItem(R.id.action_hdcam_delete_all_recording_list).setEnabled(false);
				menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setEnabled(false);
			} else {
				menu.findItem(R.id.action_hdcam_delete_all_recording_list).setEnabled(true);
				menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setEnabled(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			appController.showCommonErrorDialog(1, "RecordingList(Date) Disp error.");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		CameraLogger.logDebug("[HD_CAMERA_LOG]onResume");
		super.onResume();
		// A result that arrived for a pending date-list or page request is applied here.
		// appendingList is not cleared at this point, so onCaptureFinished can still tell an
		// append apart from a full load.
		if (appendingList || dateListRequested) {
			onCaptureFinished();
		}
		listRequested = false;
		dateListRequested = false;
		JSONArray array = null;
		if ((cameraData.response != null) && (cameraData.response.optJSONObject("data") != null)) {
			array = cameraData.response.optJSONObject("data").optJSONArray("Recoding");
		} else {
			array = new JSONArray();
		}
		if (array==null || 0 == array.length()) {
			if (!appendingList) {
				listView.setVisibility(View.INVISIBLE);
				emptyText.setVisibility(View.VISIBLE);
			}
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}
	}
}
