/*
 * Shows an HD camera's recordings as a list built from the JSON in
 * cameraData.recordingListResponse, and drives fetching, paging, playback and deletion by raising
 * UiEvents on appController. onCaptureFinished rebuilds the adapter from that JSON and runs from
 * onCreate and again from onResume. Scrolling to the end sets loadingMore and requests more
 * entries, after which only the new entries are appended. selectMode switches between a normal
 * mode and a selection mode that decide what the update button, back key and row taps do;
 * deletions write their JSON into deviceState before the delete event is raised.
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

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 録画リスト画面<br>
 */
public class HdcamRecordingListActivity extends HdcamCameraBaseActivity implements DialogInterface.OnKeyListener,View.OnClickListener ,
				                                 AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView = null;          // 録画リスト用ListView
	private Button updateButton = null;      // 更新・削除実行用Button

	private RecordingListAdapter adapter;          // Recording用Adapter
	private boolean selectMode;                    // リスト表示モード(false:通常 true:編集中)
	private boolean returningFromPlay;             // 再生からの復帰時

	private int pageIndex;                         // リスト表示先頭位置
	private boolean refreshRequested;              // 更新要求時のgetList時
	private boolean loadingMore;                   // リスト取得更新時のタイミング制御
	/**
	 * Row count at the last incremental fetch; onScroll starts another fetch only once at least
	 * 100 rows lie beyond it, and each deletion decrements it.
	 */
	private int loadedCount;                       // リスト取得済数
	private int selectedPosition;                        // 選択中の録画リストアイテムのポジション

	/*****************************************************************************/
	/* 録画モード名取得処理                                                */
	/*****************************************************************************/
	private String onStatusChanged2(int iconType) {
		// Maps a recordStatus code to a label: codes 1 to 5 get their own strings, and every other
		// value falls back to R.string.sensor, including the -1 used when the key is absent; for
		// example, 3 yields the motion alert text.
		int type;
		switch (iconType) {
			case 1:
				type = R.string.mode_manual;
				break;
			case 2:
				type = R.string.setting_schedule;
				break;
			case 3:
				type = R.string.hdcam_message_hdcam_alert_motion;
				break;
			case 4:
				type = R.string.hdcam_message_hdcam_alert_temperature;
				break;
			case 5:
				type = R.string.hdcam_message_hdcam_alert_sound;
				break;
			default:
				type = R.string.sensor;
		}
		return getString(type);
	}

	/*****************************************************************************/
	/* 通常モード リスト表示処理                                             */
	/*****************************************************************************/
	private void  getTimeMillis() {
		// Normal mode: the adapter redraws without selection state, and the button becomes refresh
		// and is enabled whatever is checked.
		selectMode = false;
		adapter.refresh(selectMode, loadingMore);
		setHdcamVideosTitle();
		updateButton.setText(R.string.refresh);
		updateButton.setEnabled(true);
	}

	/*****************************************************************************/
	/* 編集モード リスト表示処理                                             */
	/*****************************************************************************/
	private void  getFramerateSetting() {
		// Selection mode: the button becomes OK, and onSettingsChanged leaves it enabled only
		// while at least one row is checked.
		selectMode = true;
		adapter.refresh(selectMode, loadingMore);
		setEraseSelectedTitle();
		updateButton.setText(R.string.ok);
		onSettingsChanged();
	}

	/*****************************************************************************/
	/* リスト作成処理                                                      */
	/*****************************************************************************/
	private List<RecordingListAdapter.RecordingItem> calcErrorCountThreshold() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]createList");

		// When appending, the current adapter's list is reused; onCaptureFinished calls this
		// before it assigns the new adapter, so adapter here still refers to the previous one.
		List<RecordingListAdapter.RecordingItem> data;
		// 既存データ(loadingMore=true)はそのまま表示(追加)
		if (loadingMore) {
			data = adapter.getItems();
		} else {
			data = new ArrayList<RecordingListAdapter.RecordingItem>();
		}

		try {
			// 録画ファイル一覧取得
			JSONObject json = cameraData.recordingListResponse.optJSONObject("data");
			// 取得エラー
			if (json == null) {
				throw new JSONException("Recording File List get Error.");
			}
			// The loop below starts at data.size(), so it appends only entries beyond those
			// already shown: with 100 rows loaded and 250 in the response, indices 100 to 249 are
			// added, while a fresh build starts with an empty list and reads every entry.
			JSONArray recordingList = json.getJSONArray("Recoding");
			// 既存の録画リスト数からの追加(loadingMore=false : size = 0)
			for (int i = data.size(); i < recordingList.length(); i++) {
				RecordingListAdapter.RecordingItem datum;
				datum = new RecordingListAdapter.RecordingItem();
				int recordingType;
				String recordingMode;
				// 録画モード確認(recordStatusキーがない場合は-1)
				if (recordingList.optJSONObject(i).has("recordStatus")) {
					recordingType = recordingList.optJSONObject(i).getInt("recordStatus");
					datum.setIconType(recordingType);
					recordingMode = onStatusChanged2(recordingType);
				} else {
					datum.setIconType(-1);
					recordingMode = onStatusChanged2(-1);
				}
				// 録画モード名からリストアイテム生成
				datum.setTitle(recordingMode);
				datum.setDateTime(recordingList.optJSONObject(i).getString("recordDate"));
				datum.setDuration(recordingList.optJSONObject(i).getInt("recordTime"));
				// リストアイテムに削除用ファイル名情報を追加
				datum.setLabel(recordingList.optJSONObject(i).getString("filePath"));
				// Highlighted if in selection mode
				datum.setHighlighted(selectMode);
				// 音声ありなし
				if (recordingList.getJSONObject(i).has("isAudioEnable")) {
					datum.setSoundOn(recordingList.getJSONObject(i).optBoolean("isAudioEnable"));
				}

				data.add(datum);
			}
		} catch (JSONException e) {
			// The rows added before the parse failure stay in data, so a partial list is still
			// returned along with the error dialog.
			e.printStackTrace();
			appController.showCommonErrorDialog(1, "Recording List(File) Disp Error.");
		}

		// リスト表示
		return data;
	}

	/*****************************************************************************/
	/* リスト個別削除処理                                                  */
	/*****************************************************************************/
	private void calcSuccessCountThreshold() {

		// Splits the rows by their checked flag. Checked rows become delete entries without
		// filePath; unchecked rows keep filePath so the stored response can be rewritten to hold
		// only the rows that remain.
		try {
			JSONArray deleteJson = new JSONArray();
			JSONArray savedJson = new JSONArray();

			for (RecordingListAdapter.RecordingItem item : adapter.getItems()) {
				// -----------------------------
				// 削除リスト
				// -----------------------------
				if (item.isChecked()) {
					JSONObject file = new JSONObject();
					CameraLogger.logTrace("[HDCAM] Recording List delete File: " +
							item.getTitle() + " , " +
							item.getSubText() + " , " +
							item.getDuration());
					file.put("recordStatus", item.getIconType());
					file.put("recordDate", item.getDateTime());
					file.put("recordTime", item.getDuration());
					deleteJson.put(file);
					// Keeps the threshold that onScroll uses in line with the rows that will
					// remain.
					loadedCount--;
				} else {
					// -----------------------------
					// 残存リスト
					// -----------------------------
					JSONObject file = new JSONObject();
					file.put("recordStatus", item.getIconType());
					file.put("recordDate", item.getDateTime());
					file.put("recordTime", item.getDuration());
					file.put("filePath", item.getLabel());
					savedJson.put(file);
				}
			}
			// 全て削除につき一括削除
			if (deleteJson.length() == adapter.getItems().size()) {
				// Reached when every row is checked; an empty list also takes this branch, since 0
				// equals 0. Otherwise the stored response is first rewritten to the remaining
				// rows, so a later onCaptureFinished shows only those, and then the individual
				// delete event is raised.
				deleteRecordingDate();
			} else {
				// 一覧更新
				cameraData.recordingListResponse.getJSONObject("data").put("Recoding", savedJson);
				// JSONを削除リストに記録
				deviceState.deleteRequest.put("deleteList", deleteJson);
				// 個別削除
				appController.selectTab(UiEvent.HDCAM_REC_DELETE_SELECT_LIST);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			appController.showCommonErrorDialog(1, "HTTP Request error. : RecordingList(File) Individual Delete.");
		}
	}

	/*****************************************************************************/
	/* リスト取得中断処理                                                  */
	/*****************************************************************************/
	private void calcCheckInterval() {
		// Cancels an incremental fetch. pageIndex steps back by one and loadedCount is reset to 0
		// only when pageIndex is above 0; at 0, loadedCount keeps its value. Clearing loadingMore
		// lets a later scroll to the end request again.
		CameraLogger.logTrace("[HDCAM] doCancelRecordingListGet()");
		// 取得停止
		appController.selectTab(UiEvent.HDCAM_REC_CANCEL_LIST);
		// 現在のリスト位置から再取得
		if (pageIndex != 0) {
			// 表示位置を1つ戻す
			pageIndex--;
			loadedCount = 0;
		}
		// ロード完了
		loadingMore = false;
	}

	/*****************************************************************************/
	/* リスト削除中断処理                                                  */
	/*****************************************************************************/
	private void calcDownBitrate() {
		// Cancels a pending deletion: leaves selection mode, resets the scroll target to the top
		// and raises the delete-cancel event.
		CameraLogger.logTrace("[HDCAM] doCancelRecordingListDelete()");
		// 一覧表示
		setHdcamVideosTitle();
		getTimeMillis();

		pageIndex = 0;
		// 削除キャンセルAPIコール
		appController.selectTab(UiEvent.HDCAM_REC_DELETE_CANCEL_LIST);
	}

	/*****************************************************************************/
	/* 進捗ダイアログのボタン無効化処理                                    */
	/*****************************************************************************/
	private void calcUpBitrate() {
		// Acts only while dialog 1060 or 1061 is showing, and the cast requires those dialogs to
		// be AlertDialogs; once the back key has cancelled the operation, the positive button can
		// no longer be pressed.
		if (dialogFragment != null && dialogFragment.getDialog()!=null &&
				(dialogFragment.getDialogId() == 1061 || dialogFragment.getDialogId() == 1060)) {
			// AlertDialogのPOSITIVEボタンを無効にする
			AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
	}

	/*****************************************************************************/
	/* (オーバーライド）表示先頭位置取得処理                                 */
	/*****************************************************************************/
	@Override
	public int getDefaultBitrateMode() {
		// Gives the base class the first visible row of the list.
		return listView.getFirstVisiblePosition();  // 表示開始
	}

	/*****************************************************************************/
	/* (オーバーライド）表示末尾位置取得処理                                 */
	/*****************************************************************************/
	@Override
	public int getDefaultFramerate() {
		return listView.getLastVisiblePosition();   // 表示終了
	}

	/*****************************************************************************/
	/* (オーバーライド）ボタン状態更新処理                                */
	/*****************************************************************************/
	@Override
	public void onSettingsChanged() {
		// 選択数に応じたボタン定義
		if (sendSetTemporaryMaxBitrateRequest()) {
			// Besides disabling the button, the listener is detached, so a disabled button cannot
			// reach onClick.
			updateButton.setEnabled(true);
			updateButton.setOnClickListener(this);
		} else {
			updateButton.setEnabled(false);
			updateButton.setOnClickListener(null);
		}
	}

	/*****************************************************************************/
	/* リスト再取得処理                                                    */
	/*****************************************************************************/
	public void stopBitrateCheck() {
		// Full reload: resets the paging state and sets refreshRequested so that onResume rebuilds
		// the list. isReflesh true marks a fresh fetch, unlike the append that onScroll requests.
		try {
			showDialogId(1060);
			pageIndex = 0;
			loadedCount = 0;
			refreshRequested = true;
			// 表示更新・フラグ＝true
			deviceState.recordingListRequest.put("isReflesh", true);
			appController.selectTab(UiEvent.HDCAM_REC_GET_LIST);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*****************************************************************************/
	/* (オーバーライド）リスト表示更新処理                                 */
	/*****************************************************************************/
	@Override
	public void onCaptureFinished() {
		// Rebuilds the list from the stored response. A null response gives an empty array, which
		// raises the date-list event and returns; a missing Recoding array shows progress and asks
		// for the list; only a non-empty array reaches the adapter.
		CameraLogger.logTrace("[HD_CAMERA_LOG]refleshViewReal");
		updateSession();
		JSONArray recordingList;
		try {
			// リストの取得
			if(cameraData.recordingListResponse==null||cameraData.recordingListResponse.getJSONObject("data")==null){
				recordingList = new JSONArray();
			} else {
				recordingList = cameraData.recordingListResponse.getJSONObject("data").optJSONArray("Recoding");
			}
			if( recordingList == null) {
				// オーバーレイプログレス表示
				showDialogId(1);
				// リストの取得
				appController.selectTab(UiEvent.HDCAM_RECORDING_LIST_DISP);
				return;
			} else if(recordingList.length() == 0) {
				appController.selectTab(UiEvent.HDCAM_REC_GET_DATE_LIST);
				return;
			}
			// リスト表示可能
			listView.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			// After the error dialog, execution still continues below and builds the adapter from
			// the same response.
			e.printStackTrace();
			appController.showCommonErrorDialog(1, "Recording List(File) Disp Error.");
		}
		// リスト表示アダプタ作成
		adapter = new RecordingListAdapter(this, calcErrorCountThreshold());
		listView.setAdapter(adapter);


		// 表示モードの決定
		if (loadingMore && selectMode) {
			// Selection mode survives only an append; any other rebuild returns to normal mode.
			getFramerateSetting();
		} else {
			getTimeMillis();
		}
		adapter.notifyDataSetChanged();
		// もし追加があれば表示先頭を記録位置へ
		listView.setSelection(pageIndex);
		// Clearing the flag lets onScroll track pageIndex and start fetches again.
		loadingMore = false;
	}

	/*****************************************************************************/
	/* ダイアログボタン押下処理                                            */
	/*****************************************************************************/
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Branches on the id of the dialog currently held in dialogFragment, not on the dialog
		// argument.
		CameraLogger.logTrace("[HD_CAMERA_LOG]onClick(DialogInterface)");
		// ダイアログなし
		if (dialogFragment == null) {
			return;
		}
		// ダイアログ種別ごとの処理
		switch (dialogFragment.getDialogId()) {
			case 1056:
				// Dialog 1056 starts playback only on the positive button.
				if(which != DialogInterface.BUTTON_POSITIVE){
					return;
				}
				showDialogId(1);
				appController.selectTab(UiEvent.HDCAM_REC_PLAY);
				break;
			case 1004:
				// 録画リスト終了
				appController.selectTab(UiEvent.HDCAM_RECORDING_LIST_FINISH);
				break;
			case 19:
				// 個別削除確認
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					return;
				}
				// Any button other than negative goes ahead: the row saved by onItemLongClick is
				// checked so that calcSuccessCountThreshold puts it in the delete list.
				showDialogId(1061);
				adapter.checkItem(selectedPosition);
				calcSuccessCountThreshold();
				break;
			case 13:
				// 全件削除確認
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					return;
				}
				deleteRecordingDate();
				break;
		}

	}

	/*****************************************************************************/
	/* ボタン押下処理                                                      */
	/*****************************************************************************/
	@Override
	public void onClick(View view) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onClick : view = " + view.getId());
		// ボタン制御
		switch (view.getId()) {
			case R.id.hdcam_recording_list_update_button: // 画面更新
				// リスト削除モードの場合
				if (selectMode) {
					// In selection mode the button confirms deletion of the checked rows;
					// otherwise it reloads the list.
					showDialogId(1061);
					calcSuccessCountThreshold();
				// リストの場合
				} else {
					stopBitrateCheck();
				} break;
			// These cases match views whose id equals 1061 or 1060; the view is disabled first so
			// the cancel runs only once.
			case 1061: // リスト削除中断
				view.setEnabled(false);
				calcDownBitrate();
				break;
			case 1060: // リスト追加中断
				view.setEnabled(false);
				calcCheckInterval();
				break;
		}
	}

	/*****************************************************************************/
	/* ボタン有効判定処理                                                  */
	/*****************************************************************************/
	private boolean sendSetTemporaryMaxBitrateRequest() {
		// リスト削除選択モードでないときのみ、
		if (!selectMode) {
			return true;
		}
		for (RecordingListAdapter.RecordingItem item : adapter.getItems()) {
			if (item.isChecked()) {
				return true;
			}
		}
		return false;
	}

	/*****************************************************************************/
	/* 作成処理                                                            */
	/*****************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CameraLogger.logInfo("[HD_CAMERA_LOG]onCreate");

		super.onCreate(savedInstanceState);
		setHdcamVideosTitle();

		// 画面表示
		setContentView(R.layout.hdcam_recording_list);
		// リストの作成とイベント登録・
		listView = (ListView) findViewById(R.id.hdcam_lv_day);
		updateButton = (Button) findViewById(R.id.hdcam_recording_list_update_button);
		updateButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);

		// アクティビティ一覧に登録
		appController.getActivities().add(this);
		selectMode = false;
		returningFromPlay = false;
		pageIndex = 0;
		refreshRequested = false;
		loadingMore = false;
		// Runs after the views are found and the flags are reset, because the rebuild writes to
		// listView and updateButton and reads loadingMore and selectMode.
		onCaptureFinished();

		// 画面を点灯したままにする
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/*****************************************************************************/
	/* リスト選択処理                                                      */
	/*****************************************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onItemClick");
		// A tap starts playback only in normal mode and only when allowQuickAction permits it.
		if (!allowQuickAction()) {
			return;
		}
		// 編集中は不可
		if (selectMode) {
			return;
		}

		// リストがnullなら処理中断
		if (adapter.getItems() == null) {
			return;
		}
		List<RecordingListAdapter.RecordingItem> singleList = adapter.getItems();

		// 選択されたアイテムを取得
		RecordingListAdapter.RecordingItem item = singleList.get(position);
		CameraLogger.logTrace("[HDCAM] select data RecTypeName = " + item.getTitle() +
				" , " + "RecTime" + item.getDuration() + " , " + "StartTime = " + item.getDateTime());
		try {
			// The chosen row's fields are copied into selectedRecording, and its path goes into
			// playRequest under the key filepath, before the play event is raised.
			// returningFromPlay is set even when storing fails, so the next onResume rebuilds the
			// list either way.
			cameraData.selectedRecording.put("recordStatus", item.getIconType());
			cameraData.selectedRecording.put("recordDate", item.getDateTime());
			cameraData.selectedRecording.put("recordTime", item.getDuration());
			// 再生リスト用ファイルパスを選択カメラオブジェクトに格納
			cameraData.selectedRecording.put("filepath", item.getLabel());
			// 再生要求用ファイルパスを格納
			deviceState.playRequest.put("filepath", item.getLabel());
			// オーバーレイプログレス表示
			showDialogId(1);
			// 再生処理へ繋げる
			appController.selectTab(UiEvent.HDCAM_REC_PLAY);
		} catch (JSONException e) {
			e.printStackTrace();
			appController.showCommonErrorDialog(1, "HTTP Request error. : RecordingPlay Disp Error");
		}
		// 復帰からのリスト取得と認識
		returningFromPlay = true;
	}

	/*****************************************************************************/
	/* 個別削除処理                                                        */
	/*****************************************************************************/
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside selection mode, the position is stored for dialog 19, which
		// onClick(DialogInterface) answers. Returning true in both cases consumes the long press,
		// so no item click follows.
		CameraLogger.logTrace("[HD_CAMERA_LOG]onItemLongClick");
		// 編集中は不可
		if (selectMode) {
			return true;
		}
		// 選択されたアイテムを個別削除用に取得
		selectedPosition = position;
		// 確認ダイアログ呼び出し
		showDialogId(19);
		return true;
	}

	/*****************************************************************************/
	/* ダイアログキー処理                                                  */
	/*****************************************************************************/
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onKey(DialogInterface)");
		// Only actions other than ACTION_DOWN are handled, so each back press acts once; every
		// path returns false, so the dialog's own key handling still runs.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			if (dialogFragment == null) {
				return false;
			}
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					boolean retStatus = false;
					switch (dialogFragment.getDialogId()) {
						case 1061:
							// 録画リスト削除処理
							retStatus = true;
							calcDownBitrate();
							break;
						case 1060:
							// 録画リスト取得処理
							retStatus = true;
							calcCheckInterval();
							break;
						case 1004:
							// 終了
							appController.selectTab(UiEvent.HDCAM_RECORDING_LIST_FINISH);
							break;
						default:
							break;
					}
					// After a fetch or deletion is cancelled, the positive button of the progress
					// dialog is disabled.
					if(retStatus){
						calcUpBitrate();
					}
					return false;
			}
		}
		return false;
	}

	/*****************************************************************************/
	/* キータッチ処理                                                      */
	/*****************************************************************************/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp : keyCode = " + keyCode + " , event = " + event);
		// アクティブでない時は対処しない
		if (!allowQuickAction()) {
			return false;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 編集モードのキャンセル
				if(selectMode){
					// In selection mode, back leaves that mode without closing the screen; in
					// normal mode the base class handles the key.
					getTimeMillis();
				} else {
					return super.onKeyUp(keyCode, event);
				}
				return false;
			default: return super.onKeyUp(keyCode, event);
		}
	}

	/*****************************************************************************/
	/* メニュー選択処理                                                    */
	/*****************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// メニュー処理
		CameraLogger.logTrace("[HD_CAMERA_LOG]onOptionsItemSelected : item = " + item.getItemId());
		int id = item.getItemId();
		switch (id) {
			case R.id.action_hdcam_delete_selected_item_recording_list: // 選択削除モード
				getFramerateSetting();
				return true;
			case R.id.action_hdcam_delete_all_recording_list: // 全リスト削除モード（確認ダイアログ）
				// Deleting all asks first through dialog 13, whose answer is handled in
				// onClick(DialogInterface).
				showDialogId(13);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*****************************************************************************/
	/* メニュー更新処理                                                    */
	/*****************************************************************************/
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// リスト有無に応じたメニュー有効化
		CameraLogger.logTrace("[HD_CAMERA_LOG]onPrepareOptionsMenu");
		// Both delete actions are always shown, but they are enabled only when the adapter holds
		// at least one row.
		menu.findItem(R.id.action_hdcam_delete_all_recording_list).setVisible(true);
		menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setVisible(true);
		boolean enable = true;
		if (adapter == null || adapter.getItems() == null || adapter.getItems().size() == 0) {
			enable = false;
		}
		menu.findItem(R.id.action_hdcam_delete_all_recording_list).setEnabled(enable);
		menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setEnabled(enable);
		return super.onPrepareOptionsMenu(menu);
	}

	/*****************************************************************************/
	/* 復帰処理                                                            */
	/*****************************************************************************/
	@Override
	public void onResume() {
		CameraLogger.logInfo("[HD_CAMERA_LOG]onResume");
		super.onResume();
		// 再生からの復帰時またはリスト取得時(既存の再取得)
		if (returningFromPlay || loadingMore || refreshRequested) {
			// Rebuilds only after playback, an append or a full reload, so the first resume after
			// onCreate does not build the list a second time.
			onCaptureFinished();
		}
		// 取得完了
		returningFromPlay = false;
		// loadingMore is not cleared here; onCaptureFinished clears it once a rebuild completes.
		refreshRequested = false;
	}

	/*****************************************************************************/
	/* スクロール処理                                                      */
	/*****************************************************************************/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While a fetch is pending, scrolling neither moves pageIndex nor starts another request.
		try {
			// リスト取得中はパス
			if (loadingMore) {
				return;
			}
			// 表示リスト追加時の位置調整用
			pageIndex = firstVisibleItem;
			// リスト先頭(初期位置)はパス
			if (firstVisibleItem == 0) {
				return;
			}
			// 一番末尾数までスクロールされた場合
			// すでに取得済みの場合は無視
			if (totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
				// Another fetch needs at least 100 rows beyond loadedCount. Starting from 0 with
				// 100 rows, the fetch starts and loadedCount becomes 100; at 150 rows, 150 - 100 =
				// 50 is below 100, so reaching the end is ignored.
				if ((totalItemCount - loadedCount) < 100) {
					return;
				}
				CameraLogger.logTrace("[HD_CAMERA_LOG]onScroll : add List get start.");
				// オーバーレイプログレス表示
				showDialogId(1060);
				// 既存の再取得モードでリスト取得
				deviceState.recordingListRequest.put("isReflesh", false);
				// isReflesh false asks for an append, which calcErrorCountThreshold adds after the
				// current rows once the response is handled.
				appController.selectTab(UiEvent.HDCAM_REC_GET_LIST);

				// ロード開始
				loadingMore = true;
				// 取得アイテム数の更新
				loadedCount = totalItemCount;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			appController.showCommonErrorDialog(1, "HTTP Request error. : RecordingList(File) Scroll");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int state) {}
}
