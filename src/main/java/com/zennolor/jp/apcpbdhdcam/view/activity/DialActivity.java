/*
 * Runs the phone app's main screen: a dial keypad, call log tabs, a "more" menu with settings,
 * base unit registration, selection, details and deregistration, a wireless access point list, and
 * the sending of contacts, wallpaper and ringtones to handsets. Touch, click, long-click and list
 * events become UiEvent values for appController, which later calls applyScreenState; that posts
 * applyViewState, which sets per-screen visibility flags and then shows, hides and restyles the
 * layouts bound in onCreate. The dial text is copied into modelInterface on every change,
 * selectedPosition links the call log dialogs to the actions launched from them, and one
 * AsyncDialog held in progressDialog6 runs the contact writes for sendContacts and LoadTask. The
 * dialog builders only create dialogs and their callers show them, and onCreate must bind every
 * view before any handler can run.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.DspConfig;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDataSecurity;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.view.ActionButton;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferNextButton;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferSendButton;
import com.zennolor.jp.apcpbdhdcam.view.SendContactsTextView;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmDialog.ConfirmListener;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.OnWriteContactListener;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDetail;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogListData;
import com.zennolor.jp.apcpbdhdcam.model.db.TemporaryContacts;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer;
import com.zennolor.jp.apcpbdhdcam.view.AsyncDialog;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.GalleryHandler;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.MediaHandler;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseDetailRowData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusLayout;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView;
import android.annotation.SuppressLint;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.Toast;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogResponseData;
import java.util.Date;
import org.json.JSONException;
import permissions.dispatcher.PermissionRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import android.provider.ContactsContract;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import com.zennolor.jp.apcpbdhdcam.debug.Preferences;
import com.zennolor.jp.apcpbdhdcam.debug.VoiceQualityAlarmSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import android.app.Activity;
import android.view.MotionEvent;



/**
 * Serves as its own listener for all the events it registers: TextWatcher for the dial field,
 * click, long-click and touch for the buttons, item clicks for the lists, and ConfirmListener, so
 * the send-all confirmation opened by getActionBarIcon calls onConfirmed, onCancelled and
 * onBeforeShow here.
 */
public class DialActivity extends BaseActivity implements TextWatcher, android.view.View.OnClickListener, android.view.View.OnLongClickListener, android.view.View.OnTouchListener, AdapterView.OnItemClickListener, ConfirmListener {
	/**
	 * Row of the select-base list clicked last, written by onItemClick through setPendingIndex and
	 * read when applyViewState builds SELECT_BASE, to restore the highlight and the button states.
	 * -1 means no row. Because the field is static, it outlives a recreated activity.
	 */
	private static int pendingIndex = -1;
	private Button dial4Button;
	private Button dial5Button;
	private Button dial6Button;
	private Button dial7Button;
	private Button dial8Button;
	private Button dial9Button;
	private Button dial0Button;
	private Button dialAsterButton;
	private Button dialSharpButton;
	private TextView firstKeyLabel;
	private TextView callText;
	private TextView baseNameView;
	private ImageButton backSpaceButton;
	private Button clearButton;
	private Button incomingCallButton;
	private ImageView dialIcon;
	private TextView dialLabelView;
	private Button callActionButton;
	private ImageView callIcon;
	private TextView frText;
	private Button actionButton;
	private Button handsetButton;
	private LinearLayout dialPanelLayout;
	private LinearLayout dialerMore;
	private LinearLayout dialerContacts;
	private ScrollView dialerSettingScroll;
	protected Button addContactButton;
	private AlertDialog deleteCallLogDialog;
	private AlertDialog deleteAllCallLogDialog;
	private AlertDialog contactsDialog;
	private LinearLayout addViewLayout;
	private LinearLayout dialInfoLayout;
	private ListView moreList;
	private ScrollView settingScrollView;
	private Button landlineCallHandlingButton;
	private Button intercomRingtoneButton;
	private Button landlineRingtoneButton;
	private CheckBox missedCallCheck;
	private CheckBox answeringSystemCheck;
	private CheckBox voiceMailCheckBox;
	private CheckBox autoBootCheckBox;
	private CheckBox selectNoneCheckBox;
	private Button volumeButton;
	private Button editBaseButton;
	private Button deregisterBaseButton;
	private Button registerBaseButton;
	private Button firmwareUpdateButton;
	private Button deleteAllCallLogButton;
	private Button supportButton;
	private ListView callLogList;

    /**
     * Adapter for the incoming tab. reloadCallLog rebuilds it on a worker thread, and
     * selectCallLogTab attaches it to callLogListView once that work has finished.
     */
    private SecurityCallLogAdapter callLogAdapter;
	private SecurityCallLogAdapter securityCallLogAdapter;
	private AlertDialog detailDialog;
	protected Button clearAllButton;
	private Button regToBaseOkButton;
	private Button regToBaseCancelButton;
	private FrameLayout handsetLayout;
	private ListView handsetList;
	private BaseUnitSelectAdapter ringAdapter;
	private Button handsetOkButton;
	private AlertDialog confirmDialog;
	private FrameLayout registerLayout;
	private SendContactsTextView sendContactsText;
	private LinearLayout sendLayout;
	private DataTransferSendButton sendButton;
	private ActionButton sendActionButton;
	private DataTransferNextButton nextButton;
	private LinearLayout footerLayout;
	/**
	 * Set to this activity at the end of onCreate. It is the Context passed to MediaHandler,
	 * GalleryHandler, TemporaryContacts and some resource lookups, and it is null until onCreate
	 * completes.
	 */
	private Context appContext;
	/**
	 * Send-all task started by onConfirmed. onPause cancels it while a transfer is in progress and
	 * uses its presence to decide whether the progress view may be hidden.
	 */
	private DialActivity.LoadTask loadTask;
	private AlertDialog firmwareDialog;
	private AlertDialog voiceDialog;
	private ListView lastBaseList;
	/**
	 * Row index of the call log entry whose dialog is open. showCallLogDialog and
	 * showCallLogDetail set it, and the delete dialog, new_contact, call_detail_log and the
	 * PICK_CONTACT_CALL_ADD result read it. onClick sets it to -1 after every action that leaves
	 * its switch with break.
	 */
	private int selectedPosition;
    protected Button        baseDetailCancelButton;
	private AlertDialog choiceDialog;
	/**
	 * Volume dialog currently built. dismissVolumeDialog and the OK listener created in
	 * showVolumeDialog both read it, and it is null while no dialog exists.
	 */
	private VolumeDialog volumeController;
	private FrameLayout baseDetailLayout;
	private ListView baseDetailList;
	private BaseDetailAdapter baseDetailAdapter;
	private Button baseDetailButton;
	private Button baseDetailEditButton;
	private FrameLayout deregisterLayout;
	private ListView deregisterListView;
	private BaseUnitSelectAdapter deregisterAdapter;
	private Button deregisterButton;
	private Button deregisterCancelButton;
	private FrameLayout baseSelectLayout;
	private ListView baseSelectListView;
	private BaseUnitListAdapter baseSelectAdapter;
	private Button baseSelectOkButton;
	private Button baseSelectCancelButton;
	private AlertDialog baseEditDialog;
	private EditText unitNameEdit;
	private EditText baseNameEdit;
	private EditText mobileNameEdit;
	private FrameLayout regToBaseLayout;
    /**
     * Adapter of the free base units shown for REGISTER_TO_BASE. The btn_reg_to_base_ok handler
     * reads its selected item.
     */
    private BaseUnitFixedAdapter regToBaseList;
	private BaseUnitFixedAdapter regToBaseAdapter;
	protected Button clearAllHistoryButton;
	/**
	 * Snapshot of the entries offered by the number picker from showCallLogSelectDialog. The
	 * picker's click handler indexes this list and checks its size, so a pick can still be matched
	 * after the adapter's data has moved on.
	 */
	private List<CallLogData> cachedCallLogs;
	/**
	 * Time in milliseconds of the last interaction that onUserInteraction passed on, used to
	 * throttle those reports.
	 */
	private long lastInteractionTime;
	protected Button actionButton2;
	protected ActionButton actionButtonFour;
	/**
	 * Incoming call log data built by reloadCallLog, possibly filtered. The position tags of
	 * incoming rows and selectedPosition index into its call list.
	 */
	CallLogDataSecurity callLogSecurity;
	protected File cropFile;
	/**
	 * Entries shown for the outgoing and missed tabs. The Runnable posted by startCallLogLoading
	 * copies this list when it starts running.
	 */
	List<CallLogData> callLogs;
	/**
	 * Loader started by startCallLogLoading. stopCallLogLoading cancels it and clears the field.
	 */
	AsyncTask<Object, Integer, List<CallLogData>> callLogLoadTask;
	private Button dialTabButton;
	private ImageView dialTabIcon;
	private TextView dialTabLabel;
	private Button callLogTabButton;
	private ImageView callLogTabIcon;
	private TextView callLogTabLabel;
	private Button contactsTabButton;
	private ImageView contactsTabIcon;
	private TextView contactsTabLabel;
	private Button moreTabButton;
	private ImageView moreTabIcon;
	private TextView moreTabLabel;
	private EditText dialEditText;
	private Button dial1Button;
	private Button dial2Button;
	private Button dial3Button;

	/**
	 * Contacts shown in the send list. Before each list inflation it is replaced from
	 * appController or TemporaryContacts, and LoadTask fills it for send-all.
	 */
	private List<IF_Contacts.Contact> contactList = new ArrayList<IF_Contacts.Contact>();

    /**
     * Page that the support entry of the more menu opens in a browser. The PICK_CONTACT_CALL_ADD
     * result also passes it to the CallLogData constructor.
     */
    private String supportUrl = "http://vendor-support.example/pcc/support/tel/air";
	/**
	 * True from the moment sendContacts hands its writes to the AsyncDialog until the completion
	 * Runnable starts. While it is true, onPause does not call resetSendContacts.
	 * cancelAsyncDialog and cancelQueryContactsCountDialog clear it.
	 */
	private boolean pendingFlag = false;
	protected CallLogModelInterface callLogModel = CallLogModelInterface
			.getInstance();
	/**
	 * Result of the last insertDial made by a touch on 0, * or #. onLongClick replaces that
	 * character only while this is true, and it clears the flag after any long click that reaches
	 * the end of its switch.
	 */
	private boolean listLoadedFlag = false;
	/**
	 * Handler, thread and looper of the background queue used by startCallLogLoading. All three
	 * are replaced on every start, and stopCallLogLoading nulls the handler and the thread.
	 */
	private Handler listHandler = null;
	private HandlerThread handlerThread = null;
	private Looper listLooper = null;

	/**
	 * Cancels the delete confirmation opened from the options menu, which is kept in voiceDialog,
	 * and forgets it, so a second call does nothing.
	 */
	private void returnHomeIfNeeded() {
		if (voiceDialog != null) {
			voiceDialog.cancel();
			voiceDialog = null;
		}
	}

	/**
	 * Cancels the call log detail dialog built by showCallLogDialog or showCallLogDetail. It is
	 * called before the actions launched from that dialog continue, and when the activity is torn
	 * down.
	 */
	private void dismissConfirmDialog() {
		if (detailDialog != null) {
			detailDialog.cancel();
			detailDialog = null;
		}
	}

	/**
	 * Copies the five option flags from modelInterface into their check boxes, so the settings
	 * screen shows the stored values rather than whatever state the boxes were last left in.
	 * applyViewState calls it each time START_SETTING is built.
	 */
	private void refreshOptionCheckBoxes() {
		getContentResolver();
		missedCallCheck.setChecked(modelInterface
				.getMissedCallDisplayEnabled());
		answeringSystemCheck
				.setChecked(modelInterface.getTamDisplayEnabled());
		voiceMailCheckBox.setChecked(modelInterface.getVoiceMailDisplay());
		autoBootCheckBox.setChecked(modelInterface
				.isApplicationAutoBootEnabled());
		selectNoneCheckBox.setChecked(modelInterface.isVoiceQualityAlarm());
	}

	/**
	 * Removes the character just before the cursor, which is not necessarily the last character,
	 * and leaves the cursor where that character was. For "1234" with the cursor at 2, the text
	 * becomes "134" and the cursor moves to 1. Nothing happens on an empty field or with the
	 * cursor at 0.
	 */
	private void deleteLastDigit() {
		if (dialEditText.length() <= 0) {
			return;
		}
		int cursorPosition = dialEditText.getSelectionEnd();
		if (cursorPosition == 0) {
			return;
		}
		String contents = dialEditText.getText().toString();
		// setText fires afterTextChanged, which already stores the dial. The setDial call below
		// stores it again after the cursor has been placed.
		dialEditText.setText(contents.substring(0, cursorPosition - 1)
				+ contents.substring(cursorPosition));
		dialEditText.setSelected(false);
		dialEditText.setSelection(cursorPosition - 1);
		modelInterface.setDial(dialEditText.getText().toString());
	}

	/**
	 * afterTextChanged runs on this change and stores the empty dial in modelInterface.
	 */
	private void clearDialText() {
		dialEditText.setText("");
	}

	/**
	 * Loads full details for the outgoing or missed entries without blocking the UI.
	 * doInBackground only posts a Runnable to a fresh HandlerThread and returns at once, so
	 * onPostExecute fires before any detail exists. The Runnable then drives the redraws through
	 * publishProgress. Any earlier loader is stopped first, so only one thread works on the list.
	 */
	private void startCallLogLoading() {
		stopCallLogLoading();
		handlerThread = new HandlerThread("listThread");
		handlerThread.start();
		listLooper = handlerThread.getLooper();
		listHandler = new Handler(listLooper);
		callLogLoadTask = new AsyncTask() {
			private List<CallLogData> loadedLogs = new ArrayList<CallLogData>();
			private boolean hasUpdates = false;

			protected List<CallLogData> loadCallLogs(final Object... params) {
				listHandler.post(new Runnable() {
					@Override
					public void run() {
						// Copies the list as it stands when the Runnable runs. selectCallLogTab
						// assigns callLogs before starting the loader, which this step depends on.
						loadedLogs.addAll(callLogs);
						try {
							// Waits 300 ms before fetching. An interrupt only ends the wait early,
							// and the loop still runs.
							Thread.sleep(300L);
						} catch (InterruptedException e) {
						}

						// Counts the updated entries since the last redraw. With 23 updated
						// entries, the list is redrawn after the 10th and the 20th, and the final
						// publish below carries the remaining 3.
						int progress = 0;
						for (CallLogData data : loadedLogs) {
							modelInterface.getCallLogRealData(data);
							if (data.isUpdate()) {
								progress++;
								hasUpdates = true;
							}
							// 10件更新ごとに画面へ反映する
							if (progress >= 10) {
								publishProgress(new Integer[] { progress });
								progress = 0;
							}
						}
						logDebug(new Throwable(), "resetAdapter");
						// This final publish happens even when nothing was updated. updateProgress
						// then skips the redraw unless some entry was updated at any point.
						publishProgress(new Integer[] { progress });
					}
				});
				// Returns the list object without waiting for the posted work. The onLoaded hook
				// receives it and does nothing with it.
				return callLogs;
			}

			protected void onLoaded(List<CallLogData> logs) {
			}

			// Redraws only the visible rows, because the adapter holds the same CallLogData
			// objects that getCallLogRealData filled in. hasUpdates stays true once set, so every
			// later publish also redraws.
			protected void updateProgress(Integer... progress) {
				if (hasUpdates) {
					callLogList.invalidateViews();
					logDebug(new Throwable(), "onProgressUpdate:drawAdapter");
				}
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return loadCallLogs(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onLoaded((List<CallLogData>) result);
			}

			@Override
			protected void onProgressUpdate(Object[] values) {
				updateProgress((Integer[]) values);
			}
		};
		callLogLoadTask.execute();
	}

	/**
	 * cancel(true) stops the AsyncTask side. quit() on the HandlerThread discards the loading
	 * Runnable if it has not started yet, while a Runnable already running finishes its loop. Does
	 * nothing when no loader exists.
	 */
	private void stopCallLogLoading() {
		if (callLogLoadTask != null) {
			callLogLoadTask.cancel(true);
			callLogLoadTask = null;
		}
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
			listHandler = null;
		}
	}

	/**
	 * Returns the text of the first clipboard item, or an empty string when the clipboard holds no
	 * clip.
	 */
	private String getClipboardText() {
		ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = clipManager.getPrimaryClip();
		String text = "";

		if (clipData != null) {
			ClipData.Item item = clipData.getItemAt(0);
			text = item.getText().toString();
		}
		return text;
	}

	/**
	 * Right-aligns the text once it fills the field, so the end of a long number stays visible;
	 * shorter text stays left-aligned. onWindowFocusChanged calls this too, because the width is
	 * known only after layout.
	 */
	private void updateDialGravity() {
		// 入力がはみ出す場合は右寄せにする
		if (isDialTextFitting()) {
			dialEditText.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
		} else {
			dialEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * Measures the current text at the field's text size and returns true when that width reaches
	 * or exceeds the view width. Example: a field 600 px wide holding text that measures 640 px
	 * gives true. Before layout the width is 0, so any text, even empty text, gives true.
	 */
	private boolean isDialTextFitting() {
		int width = dialEditText.getWidth();
		float textSize = dialEditText.getTextSize();
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		if (width <= paint.measureText(dialEditText.getText().toString()))
			return true;
		else
			return false;
	}

	/**
	 * Builds, but does not show, the edit dialog for the base chosen in appController, with the
	 * fields prefilled from its stored BaseInfo. The btn_base_detail_edit handler shows it and
	 * then sets the OK button state, because AlertDialog.getButton has no button to return until
	 * the dialog has been shown.
	 */
	private void showEditBaseDetailsDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(
				R.layout.dialog_edit_base_details, null);
		final int baseNo = (int) appController.getSelectedBaseNumber();
		// NOTE: 現在の設定値を取得
		BaseInfoTable.BaseInfo baseInfo = modelInterface
				.getBaseInfo(baseNo);
		final String number = baseInfo.number;
		final String ipAddress = baseInfo.ipAddress;
		final String ownName = baseInfo.ownName;

		unitNameEdit = (EditText) view
				.findViewById(R.id.edit_base_details_unit_name);
		baseNameEdit = (EditText) view
				.findViewById(R.id.edit_base_details_ip_address);
		mobileNameEdit = (EditText) view
				.findViewById(R.id.edit_base_details_mobile_name);

		// NOTE: 設定値をViewにセット
		unitNameEdit.setText(number);
		// Places the cursor after the prefilled number, so typing appends to it.
		unitNameEdit.setSelection(unitNameEdit.getText().toString().length());
		baseNameEdit.setText(ipAddress);
		mobileNameEdit.setText(ownName);

		baseEditDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.edit_settings))
				.setView(view)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String newNumber = unitNameEdit.getText()
										.toString();
								String newIpAddress = baseNameEdit.getText()
										.toString();
								// Double quotes in the mobile name are replaced with '*' before
								// the comparison and the save, so My "Phone" becomes My *Phone*.
								String mobileName = mobileNameEdit.getText()
										.toString().replace('"', '*');
								// フォーム変更時に保存する
								if (!newNumber.equals(number)
										|| !newIpAddress.equals(ipAddress)
										|| !mobileName.equals(ownName)) {
									// Saves only when at least one field differs from its
									// prefilled value. OK with no change saves nothing but still
									// runs verifyLink.
									modelInterface.updateBaseInfo(
											(int) appController.getSelectedBaseNumber(),
											newNumber, newIpAddress, mobileName);

									// The steps below apply only when the edited base is the base
									// currently connected.
									if ((int) appController.getSelectedBaseNumber() == modelInterface
											.getCurrentConnectedBaseNumber()) {

										// Base number の更新
										if (!newIpAddress.equals(ipAddress)) {
											// A changed IP address resets the connected base
											// number to 0 and then sends SELECT_BASE_ITEM to
											// appController. Whenever the connected base was
											// edited, the own-name registration flag is cleared as
											// well.
											try {
												modelInterface
														.setCurrentConnectedBaseNumber(Integer
																.parseInt("0"));
											} catch (NumberFormatException e) {
												logError(
														new Throwable(),
														"createDialogEditBaseDetals:onClick() Invalid parameter GeneralSettings.CURRENT_CONNECTED_BASE_NUMBER_DEFAULT_VALUE = 0");
												modelInterface
														.setCurrentConnectedBaseNumber(0);
											}

											appController
													.sendEvent(UiEvent.SELECT_BASE_ITEM);
										}
										// Config設定フラグのリセット
										callInterface
												.setOwnNameRegistered(false);
									}
								}
								// Runs after every OK, whether or not anything was saved.
								verifyLink();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		// Re-checks the host text on every edit, so OK is enabled only while setEnabledIfValidHost
		// accepts the address. The watcher reads baseEditDialog, which is assigned above before
		// any typing can happen.
		baseNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Button okButton = baseEditDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				setEnabledIfValidHost(okButton, baseNameEdit.getText()
						.toString());
			}
		});
	}

	/**
	 * Builds, but does not show, the deregistration confirmation. OK only sends UiEvent.OK, so the
	 * base to remove must already be stored; btn_deregistration_base_ok stores it with
	 * setPendingTime before showing this dialog.
	 */
	private void createDeregistrationDialog() {
		confirmDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.dialog_message_deregistration))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								appController.sendEvent(UiEvent.OK);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
	}

	/**
	 * Cancels the deregistration confirmation and forgets it.
	 */
	private void dismissDeregistrationDialog() {
		if (confirmDialog != null) {
			confirmDialog.cancel();
			confirmDialog = null;
		}
	}

	/**
	 * Builds the confirmation for deleting one entry. OK looks up the entry at selectedPosition
	 * when it is pressed, not when the dialog is built, so selectedPosition must still point at
	 * the row whose detail dialog was open.
	 */
	private void createDeleteCallLogDialog() {
		deleteCallLogDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(
						getString(R.string.dialog_message_delete_detail_calllog))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CallLogData callLogData = (CallLogData) (callLogList
										.getAdapter().getItem(selectedPosition));
								appController.setSelectedCallLog(callLogData);
								appController
										.sendEvent(UiEvent.DELETE_1RECODE_CALLLOG);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
	}

	private void dismissDeleteCallLogDialog() {
		if (deleteCallLogDialog != null) {
			deleteCallLogDialog.cancel();
			deleteCallLogDialog = null;
		}
	}

	/**
	 * Builds the confirmation used by the incoming tab's delete action. OK sends an HTTP delete
	 * request through callLogModel with the code 802 rather than an event to appController.
	 */
	private void createDeleteAllCallLogDialog() {

		deleteAllCallLogDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(
						getString(R.string.dialog_message_delete_detail_calllog))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callLogModel.eventHttpRequestDeteleCallLog(802);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
	}

	private void dismissDeleteAllCallLogDialog() {
		if (deleteAllCallLogDialog != null) {
			deleteAllCallLogDialog.cancel();
			deleteAllCallLogDialog = null;
		}
	}

	/**
	 * Cancels the number picker built by showCallLogSelectDialog and forgets it.
	 */
	private void dismissSecondaryDialog() {
		if (contactsDialog != null) {
			contactsDialog.cancel();
			contactsDialog = null;
		}
	}

	/**
	 * Builds a two-item choice for the voice quality handling and leaves showing it to the
	 * landline_call_handling click. A stored value of 0 checks the first item and any other value
	 * checks the second, so a stored 3 shows the second item. Picking an item writes back only 0
	 * or 1.
	 */
	private void showVoiceQualityAlarmDialog() {
		final CharSequence[] items = new CharSequence[] {
				getString(R.string.voice_quality_alarm_hold),
				getString(R.string.voice_quality_alarm_disconnect) };

		int checkedItem = modelInterface.getWifiTalkAbortExec() == 0 ? 0 : 1;

		// The three choice dialogs share choiceDialog, so any dialog still open is cancelled
		// first.
		if (choiceDialog != null) {
			dismissChoiceDialog();
		}
		choiceDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.select))
				.setSingleChoiceItems(items, checkedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								modelInterface
										.setWifiTalkAbortExec(which == 0 ? 0
												: 1);
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}

	/**
	 * Builds the landline ringtone choice; the caller shows it. The first item is checked when the
	 * stored URI is empty, and picking it stores an empty URI. The second item opens the system
	 * ringtone picker, whose result arrives in onActivityResult under SET_RINGTONE.
	 */
	private void showLandlineRingtoneDialog() {
		final CharSequence[] items = new CharSequence[] {
				getString(R.string.default_ringtone),
				getString(R.string.select_music) };

		int checkedItem = modelInterface.getLandlineRingtoneUri().toString()
				.equals("") ? 0 : 1;

		if (choiceDialog != null) {
			dismissChoiceDialog();
		}
		choiceDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.select))
				.setSingleChoiceItems(items, checkedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									modelInterface
											.setLandlineRingtoneUri(Uri
													.parse(""));
								} else {
									// 特殊文字列の場合は選択中の着信音なしとしてピッカーを開く
									Uri existingUri = modelInterface
											.getLandlineRingtoneUri();
									// onActivityResult stores this sentinel when the picker
									// returns silence, so here the sentinel is passed to the
									// picker as no current selection.
									if (existingUri
											.toString()
											.equals("TGDECT_SPECIAL_STRING_SLT")) {
										existingUri = null;
									}
									// setSwitch(false) is called before leaving the activity, and
									// onActivityResult calls setSwitch(true) when the picker
									// returns.
									setSwitch(false);
									final Intent intent = new Intent(
											RingtoneManager.ACTION_RINGTONE_PICKER);
									intent.putExtra(
											RingtoneManager.EXTRA_RINGTONE_TYPE,
											RingtoneManager.TYPE_RINGTONE);
									intent.putExtra(
											RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
											true);
									// デフォルトの着信音を表示させない
									intent.putExtra(
											RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
											false);
									intent.putExtra(
											RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
											existingUri);

									startActivityForRequest(intent,
											RequestCode.SET_RINGTONE);
								}
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}

	/**
	 * Same flow as showLandlineRingtoneDialog for the intercom ringtone. It writes through
	 * setIntercomRingtoneUri and its picker result returns under SET_INTERCOM_RINGTONE.
	 */
	private void showIntercomRingtoneDialog() {
		final CharSequence[] items = new CharSequence[] {
				getString(R.string.default_ringtone),
				getString(R.string.select_music) };

		int checkedItem = modelInterface.getIntercomRingtoneUri().toString()
				.equals("") ? 0 : 1;

		if (choiceDialog != null) {
			dismissChoiceDialog();
		}
		choiceDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.select))
				.setSingleChoiceItems(items, checkedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									modelInterface
											.setIntercomRingtoneUri(Uri
													.parse(""));
								} else {
									// 特殊文字列の場合は選択中の着信音なしとしてピッカーを開く
									Uri existingUri = modelInterface
											.getIntercomRingtoneUri();
									if (existingUri
											.toString()
											.equals("TGDECT_SPECIAL_STRING_SLT")) {
										existingUri = null;
									}

									setSwitch(false);
									final Intent intent = new Intent(
											RingtoneManager.ACTION_RINGTONE_PICKER);
									intent.putExtra(
											RingtoneManager.EXTRA_RINGTONE_TYPE,
											RingtoneManager.TYPE_RINGTONE);
									intent.putExtra(
											RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
											true);
									// デフォルトの着信音を表示させない
									intent.putExtra(
											RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
											false);
									intent.putExtra(
											RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
											existingUri);
									startActivityForRequest(intent,
											RequestCode.SET_INTERCOM_RINGTONE);
								}
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}

	/**
	 * Cancels whichever choice dialog is open and forgets it.
	 */
	private void dismissChoiceDialog() {
		if (choiceDialog != null) {
			choiceDialog.cancel();
			choiceDialog = null;
		}
	}

	/**
	 * Builds a fresh volume dialog loaded with the saved speaker and microphone volumes; the
	 * volume click shows it. OK copies both values from the dialog into a new DspConfig and saves
	 * it. The listener reads volumeController, so the field must still hold this dialog when OK is
	 * pressed.
	 */
	private void showVolumeDialog() {
		dismissVolumeDialog();
		volumeController = new VolumeDialog(this,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DspConfig dspConfig = new DspConfig();
						dspConfig.setSpeakerVolume(volumeController
								.getSpeakerVolume());
						dspConfig.setMicrophoneVolume(volumeController
								.getMicrophoneVolume());
						dspConfig.save(DialActivity.this);
					}
				});

		DspConfig dspConfig = new DspConfig();
		dspConfig.load(DialActivity.this);
		volumeController.setSpeakerVolume(dspConfig.getSpeakerVolume());
		volumeController.setMicrophoneVolume(dspConfig.getMicrophoneVolume());
	}

	private void dismissVolumeDialog() {
		if (volumeController != null) {
			volumeController.dismiss();
			volumeController = null;
		}
	}

    // Maximum number of characters in the dial input
    private static final int KEYPAD_MAX_NUM_LENGTH = 48;

    /**
     * Outgoing tab button of the call log screen, bound to R.id.outgoing_call. selectCallLogTab
     * styles it as the left tab.
     */
    private Button cancelButton;

    /**
     * Adapter for the outgoing and missed entries, rebuilt on each selection of those tabs.
     */
    private CallLogAdapter callLogAdapterTask;

    /**
     * Container inside the send frame for the contact list, the handset list, the progress list or
     * a message. Many steps remove all its children and inflate new content into it, and the
     * lookups by id below depend on what is currently inside.
     */
    private LinearLayout bodyLayout;

    /**
     * The one AsyncDialog shared by sendContacts, getActionBarIcon and LoadTask.
     * createProgressDialog reuses it while it is non-null, and only cancelQueryContactsCountDialog
     * sets it back to null.
     */
    private AsyncDialog progressDialog6;

    /**
     * Same ListView as callLogList, since both are bound to R.id.list_calllog. The incoming tab
     * attaches its adapter through this name.
     */
    private ListView callLogListView;

    private FrameLayout contentFrame;

    /**
     * List of free base units for REGISTER_TO_BASE.
     */
    private ListView blankBaseUnitList;

    protected Button clearAllButton2;

    /**
     * Same Button as intercomButton. afterTextChanged disables it and changes its background while
     * the dial field holds text.
     */
    private Button ringButton;

    /**
     * Static setter, so the chosen row survives until the next SELECT_BASE build, even across
     * activity instances.
     */
    static void setPendingIndex(int index){
        DialActivity.pendingIndex = index;
    }


    /**
     * Inflates a contact list into bodyLayout and binds a new ContactsListAdapter to it. Inflate
     * with a root returns the root, so the lookup below finds the first list_contacts under
     * bodyLayout, which is an older list if one is still attached. The data is the controller's
     * contact list, or an empty list, plus any newList entries. Changes are reported to the count
     * text, the next button and TemporaryContacts.
     */
    private ListView inflateContactsList(List<IF_Contacts.Contact> newList, boolean reload) {
        Log.d("TAG", "inflateContactsList called. reload=" + reload);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        ViewGroup contacts_list = (ViewGroup) inflater.inflate(com.zennolor.jp.apcpbdhdcam.R.layout.contacts_list, bodyLayout);
        ListView list_contacts = (ListView) contacts_list.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.list_contacts);

        this.contactList = appController.getContactList();
        if (this.contactList == null) {
            this.contactList = new ArrayList<>();
        }
        if (newList != null) {
            this.contactList.addAll(newList);
        }
        int maxContactsContacts = getResources().getInteger(com.zennolor.jp.apcpbdhdcam.R.integer.max_contacts);
        // An adapter exists only when the list found was already bound, so the limit check uses
        // the count of the list being replaced. A freshly inflated list skips the check.
        ListAdapter listAdapter = list_contacts.getAdapter();
        if (listAdapter != null) {
            // Send button control
            if (maxContactsContacts <= ((ContactsListAdapter) listAdapter).countPhoneNumbers()) {
                // At or above the max_contacts resource, the send button goes to its GLEY state
                // instead of the plain disabled state.
                sendButton.setEnabled(ActionButton.ButtonState.GLEY);
            }else {
                sendButton.setEnabled(true);
            }
        }

        List<ContactsListAdapter.ContactsChangeListener> listeners = new ArrayList<ContactsListAdapter.ContactsChangeListener>();
        listeners.add(sendContactsText);
        listeners.add(nextButton);

        // TemporaryContacts also listens, so edits to the list reach the stored copy that
        // applyViewState reloads from.
        listeners.add(TemporaryContacts.getInstance(appContext));

        ContactsListAdapter contactsListAdapter = new ContactsListAdapter(this, this.contactList, listeners, reload);
        contactsListAdapter.setWriteContactListener(modelInterface);

        // The adapter also serves as the scroll listener, and reload is passed through to it.
        list_contacts.setOnScrollListener(contactsListAdapter);
        list_contacts.setAdapter(contactsListAdapter);
        return list_contacts;
    }

    /**
     * Keeps only the incoming entries (type 2) in each caller's detail list and drops any caller
     * left with none. It rewrites and returns the same object it was given. Example: a caller
     * whose details have types 1, 2, 2 keeps two details, and a caller with 1, 1 is removed. Only
     * bbicIdx, date and type are copied into the new detail objects.
     */
    private CallLogDataSecurity filterIncomingCallLogs(CallLogDataSecurity callLogDataSecurity) {

        ArrayList<CallLogListData> CallLogList = new ArrayList<CallLogListData>();

        int listSize = callLogDataSecurity.getCallList().size();

        for (int i = 0; i < listSize; i++) {
            CallLogListData callLogListData = new CallLogListData();
            ArrayList<CallLogDetail> detailList = new ArrayList<CallLogDetail>();
            int detailSize = callLogDataSecurity.getCallList().get(i).getDetailList().size();
            for (int n = 0; n < detailSize; n++) {
                CallLogDetail detailData = new CallLogDetail();
                int incomingTypedata = callLogDataSecurity.getCallList().get(i).getDetailList().get(n).getIncomingType();
                int bbicIdxData = callLogDataSecurity.getCallList().get(i).getDetailList().get(n).getBbicIdx();
                String incomingDateData = callLogDataSecurity.getCallList().get(i).getDetailList().get(n).getIncomingDate();

                if (incomingTypedata == 2/*着信履歴*/) {
                    detailData.setBbicIdx(bbicIdxData);
                    detailData.setIncomingDate(incomingDateData);
                    detailData.setIncomingType(incomingTypedata);
                    detailList.add(detailData);
                }
            }

            // 着信履歴があるデータのみaddする。
            if (detailList.size() != 0) {
                // Index, name and number are carried over unchanged from the source entry.
                callLogListData.callLogListDataSet(callLogDataSecurity.getCallList().get(i).getIndex(),
                        callLogDataSecurity.getCallList().get(i).getName(),
                        callLogDataSecurity.getCallList().get(i).getNumber(), detailList);
                CallLogList.add(callLogListData);
            }
        }

        callLogDataSecurity.setCallList(CallLogList);
        return callLogDataSecurity;
    }


    /**
     * create Runnable for writing a contact.
     */
    private Runnable createContactWriteRunnable(
            final IF_Contacts.Contact contact, final SendContactsTextView.ContactCounts countHolder,
            final boolean close, final boolean closeDispatcher,
            final OnWriteContactListener.OutputFileType fileType)
    {

        // Each queued write skips a contact whose display name is unchecked, unless close is set.
        // In ALL mode it marks the name checked, builds the photo bitmap, clears the photo flag
        // and writes through onWrite. In the other modes it writes the contact unless the mode is
        // PHOTO, and builds the photo unless the mode is CONTACTS. displayNameCount grows by the
        // contact's phone-number count only after a contact write, so a contact with three numbers
        // in CONTACTS mode adds 3, and PHOTO mode adds nothing.
        return new Runnable() {

            // Set when the runnable finds that the screen has left contact sending, and checked in
            // the finally blocks after writing.
            private boolean aborted = false;

            @Override
            public void run() {
                // Abort when the screen has left the contact sending state
                ScreenId screen = appController.getScreenState();
                // Only SEND_CONTACTS and ADD_TO_LIST may write. On any other screen the contact is
                // skipped and nothing is counted.
                if (screen != ScreenId.SEND_CONTACTS && screen != ScreenId.ADD_TO_LIST) {
                    aborted = true;
                    return;
                }

                if (contact.isDisplayNameChecked() || close) {
                    if (fileType == OnWriteContactListener.OutputFileType.ALL) {
                        contact.setIsDisplayNameChecked(true);
                        try {
                            contact.createPhotoBitmap();
                            contact.setIsPhotoChecked(false);
                            modelInterface.onWrite(contact, true, false);
                        } finally {
                            if (aborted) {
                                // Contact sending state has turned INITIAL during the process
                                return;
                            }
                        }
                        countHolder.displayNameCount
                                += contact.getPhoneNumberList().size();
                        Log.d("TEST", "countHolder.countDisplayName=" + countHolder.displayNameCount);
                    } else {
                        // Outside PHOTO mode, close marks the display name checked before the
                        // write.
                        if (fileType != OnWriteContactListener.OutputFileType.PHOTO && close) {
                            contact.setIsDisplayNameChecked(true);
                        }
                        boolean successWriteContact = false;
                        try {
                            if (fileType != OnWriteContactListener.OutputFileType.PHOTO) {
                                modelInterface.onWrite(contact, /* close */ true, /* addSpace */false);
                                successWriteContact = true;
                            }
                            // The contact is passed to appController whether or not a contact
                            // write happened.
                            appController.setContact(contact);
                            if (fileType != OnWriteContactListener.OutputFileType.CONTACTS) {
                                contact.createPhotoBitmap();
                                if (close) {
                                    contact.setIsPhotoChecked(true);
                                    contact.setIsPhotoChecked(false);
                                } else {
                                    contact.isPhotoChecked();
                                }
                            }
                        } finally {
                            if (aborted) {
                                // Contact sending state has turned INITIAL during the process
                                return;
                            }
                            // Counts only when onWrite returned normally, which
                            // successWriteContact records.
                            if (successWriteContact) {
                                countHolder.displayNameCount
                                        += contact.getPhoneNumberList().size();
                                Log.d("TEST", "countHolder.countDisplayName=" + countHolder.displayNameCount);
                            }
                        }
                    }
                }
            }
        };// Runnable
    }

    /**
     * create Runnable list from contacts.
     */
    private List<Runnable> createWriteRunnables(
            List<IF_Contacts.Contact> contacts, SendContactsTextView.ContactCounts countHolder,
            final boolean close, final boolean closeDispatcher,
            final OnWriteContactListener.OutputFileType fileType)
    {

        // A null or empty list gives null, which sendContacts takes to mean nothing is left to
        // send.
        if(contacts == null || contacts.size() == 0)
            return null;

        // One runnable per contact. They all share countHolder, so their counts add up into the
        // same send state.
        List<Runnable> runnables = new ArrayList<Runnable>();
        for(IF_Contacts.Contact contact : contacts) {
            runnables.add(
                    createContactWriteRunnable(contact, countHolder, close, closeDispatcher, fileType));
        }

        return runnables;

    }

    /**
     * Adds one contact picked from the system contacts to the send list, by writing it through
     * sendContacts in PHOTO mode with close and overwrite set. Both check flags are set first, so
     * the write runnable does not skip the contact.
     */
    private void addContactToList(IF_Contacts.Contact contact) {

        com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "test2");

        contact.setIsDisplayNameChecked(true);
        contact.setIsPhotoChecked(true);

        View list_contacts = bodyLayout.findViewById(R.id.list_contacts);
        ListView listContacts;

        List<IF_Contacts.Contact> listContact;
        // With no list on screen, the body is cleared and this contact becomes the only entry.
        if(list_contacts == null){
            bodyLayout.removeAllViews();
            listContact = new ArrayList<IF_Contacts.Contact>();
        } else {
            listContacts  = (ListView)list_contacts.findViewById(R.id.list_contacts);

            int phoneCount;
            ContactsListAdapter adapter = (ContactsListAdapter) listContacts.getAdapter();
            phoneCount = adapter.countPhoneNumbers();

            // The limit is checked against the numbers already listed plus this contact's numbers.
            phoneCount += contact.getPhoneNumberList().size();
            com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "addList() PhoneNumberCount =" + adapter.countPhoneNumbers() + "PhoneNumberSize =" + contact.getPhoneNumberList().size());
            int maxContactsContacts = getResources().getInteger(R.integer.max_contacts);

            // Send button control
            if (maxContactsContacts <= phoneCount) {
                // Reaching the limit greys the send button and shows a warning; only going past
                // the limit cancels the add. If max_contacts were 100, 98 listed plus 2 new gives
                // 100 and the contact is still added, while 98 plus 3 gives 101 and the method
                // returns.
                sendButton.setEnabled(ActionButton.ButtonState.GLEY);
                showToast(R.string.toast_max_add_list);
                if (maxContactsContacts != phoneCount) {
                    return;
                }
            }
            listContact = new ArrayList<IF_Contacts.Contact>();
        }

        listContact.add(contact);
        // Shows the progress view before the write starts. The completion Runnable in sendContacts
        // hides it again.
        appController.setProgressVisible(true);
        sendContacts(listContact,  true, false, false,  OnWriteContactListener.OutputFileType.PHOTO, true);
    }

    /**
     * Called when a call log tab is selected.
     * @param item
     */
    private void selectCallLogTab(UiEvent item) {

        // Outgoing lights the left tab, incoming lights the right tab, and missed lights neither.
        // The status chosen here is used only by the outgoing and missed path below.
        CALL_LOG_STATUS callLogStatus = CALL_LOG_STATUS.NON;
        boolean isLeft1 = false;
        boolean isRight1 = false;
        // The controller is told about the tab before any styling or loading happens.
        appController.notifyWebApiCallback(item);

        switch (item) {
            case TAB_OUTGOING: {
                callLogStatus = CALL_LOG_STATUS.OUTGOING_CALL;
                isLeft1 = true;
                break;
            }
            case TAB_INCOMING: {
                callLogStatus = CALL_LOG_STATUS.INCOMING_CALL;
                isRight1 = true;
                break;
            }
            case TAB_MISSED: {
                callLogStatus = CALL_LOG_STATUS.MISSED_CALL;
                break;
            }
            // Any other event is logged and leaves the tabs as they were.
            default: {
                // Illegal arguments
                logError(new Throwable(), "Illegal Arguments Error: item=" + item);
                return;
            }
        }

        // 選択されたタブを表示
        cancelButton.setBackgroundResource(isLeft1?
                R.drawable.selector_tab_calllog_left1_portrait :
                R.drawable.selector_tab_calllog_left2_portrait);

        // Selected and unselected text colours come from colour-list XML stored under drawable. A
        // load failure only prints the stack trace and leaves both values null.
        ColorStateList xmlTrue = null;
        ColorStateList xmlFalse = null;

        try
        {
            XmlResourceParser xpp;
            xpp = getResources().getXml(R.drawable.selector_calllog_tab_select_true);
            xmlTrue = ColorStateList.createFromXml(getResources(), xpp);
            xpp = getResources().getXml(R.drawable.selector_calllog_tab_select_false);
            xmlFalse = ColorStateList.createFromXml(getResources(), xpp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        cancelButton.setTextColor(isLeft1?xmlTrue:xmlFalse);

        incomingCallButton.setBackgroundResource(isRight1 ?
                R.drawable.selector_tab_calllog_right1_portrait :
                R.drawable.selector_tab_calllog_right2_portrait);
        incomingCallButton.setTextColor(isRight1?xmlTrue:xmlFalse);

        // The incoming tab rebuilds callLogSecurity on a worker thread, then, on the UI thread,
        // refreshes contact names, attaches the adapter and tells the controller that loading is
        // done. The other tabs read their entries at once and let startCallLogLoading fill in the
        // details.
        if(item == UiEvent.TAB_INCOMING ) {
            new AsyncTask<Void, Object, Long>() {

                @Override
                protected Long doInBackground(Void... params) {
                    reloadCallLog(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Long result) {
                    // Runs on the UI thread after reloadCallLog has replaced callLogAdapter in the
                    // background.
                    callLogAdapter.updateAllContacts();
                    callLogListView.setAdapter(callLogAdapter);
                    callLogAdapter.notifyDataSetChanged();

                    appController.onCallLogLoaded();
                }
            }.execute();
        } else {
            // Synchronous read for the chosen status. callLogs must be assigned before
            // startCallLogLoading, because its Runnable copies this field.
            callLogs = modelInterface.getCallLogData(callLogStatus);

            callLogAdapterTask = new CallLogAdapter(DialActivity.this, callLogs, DialActivity.this);
            callLogList.setAdapter(callLogAdapterTask);
            logDebug(new Throwable(), "setAdapter");
            startCallLogLoading();
        }
    }

    /**
     * Post-process of screen transition
     * @param screen : ScreenId - key of a screen
     */
    @Override
    public void applyScreenState(final ScreenId screen) {
        // Defers the work to handler, so applyViewState runs after the current event finishes, and
        // calls made one after another are applied in that order.
        DebugLog.d(new Throwable(), new Object[]{"selectView called. key:" + screen});
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyViewState(screen);
            }
        });
    }

    /**
     * Returns true when appending the given text would exceed the input limit.
     */
    private boolean isWithinInputLimit(String number) {
        // Example: 46 characters plus "12" makes 48, which is within KEYPAD_MAX_NUM_LENGTH, so the
        // result is false; plus "123" makes 49 and the result is true.
        if (dialEditText.length() + number.length() > KEYPAD_MAX_NUM_LENGTH) {
            return true;
        }
        return false;
    }

    /**
     * Create Dialog to Select phone number.
     *
     * @param phoneNumbers
     *            Selectable phone numbers
     */
    private void showCallLogSelectDialog(List<CallLogData> phoneNumbers) {
        // A null or empty list builds nothing and leaves contactsDialog unchanged; the caller in
        // onActivityResult only gets here with two or more entries.
        if (phoneNumbers == null) {
            return;
        }
        if (phoneNumbers.size() == 0) {
            return;
        }

        // The click handler reads this cached list. The dialog is only built here, and the
        // PICK_CONTACT_SELECT result makes it cancelable and shows it.
        cachedCallLogs = phoneNumbers;
        PhoneNumberPickerAdapter adapter = new PhoneNumberPickerAdapter(DialActivity.this, phoneNumbers);
        this.contactsDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_select_number)).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared on a pick, since the dialog closes itself. Cancel leaves the field set
                // until dismissSecondaryDialog runs.
                contactsDialog = null;
                // Example: with 2 cached entries, which = 2 returns without doing anything.
                if(DialActivity.this.cachedCallLogs.size() <= which){
                    //リストが変化して整合性がない場合は何もしないようにする
                    return;
                }

                CallLogData callData = DialActivity.this.cachedCallLogs.get(which);
                appController.setCallLog(callData);
                appController.selectTab(UiEvent.SELECT_CONTACTS);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nop.
                    }
        }).create();
    }


    /**
     * Starts writing contacts through the shared AsyncDialog. The counts in the controller's send
     * state are reset first, and when close is set the contacts are also saved to
     * TemporaryContacts. Every early exit calls endSend. The arguments shift when passed to
     * createWriteRunnables: closeDispatcher becomes each runnable's close flag and
     * phonenumberSelalectOnly becomes its closeDispatcher. The completion Runnable also reads
     * phonenumberSelalectOnly to choose the next screen.
     */
    private void sendContacts(
            final List<IF_Contacts.Contact> contacts,
            final boolean close, final boolean closeDispatcher,
            final boolean phonenumberSelalectOnly,
            final OnWriteContactListener.OutputFileType fileType,
            final boolean overwrite)
    {
        appController.beginSend();

        // Counts contacts, not phone numbers. The value goes to createSaveProgressDialog, which
        // uses it only when it has to create the dialog.
        int phonenumberCount = 0;
        if(contacts != null){
            phonenumberCount = contacts.size();
        }

        SendContactsTextView.ContactCounts countHolder = appController.getSendContactsState();
        // The display name count restarts on every send, and the photo count only when the send
        // includes photos.
        countHolder.displayNameCount = 0;

        if(fileType != OnWriteContactListener.OutputFileType.CONTACTS){
            /* File Counts clear */
            countHolder.photoCount = 0;
        }

        TemporaryContacts temporary = null;

        // With close set, nothing happens unless a transfer is in progress. The contacts are saved
        // with the overwrite flag and then read back from TemporaryContacts.
        if(close){
            if(!appController.isProgress2()) {
                appController.endSend();
                return;
            }
            temporary = TemporaryContacts.getInstance(getApplicationContext());
            if(contacts != null) {
                temporary.saveTemporary(contacts, overwrite);
            }

            if(appController.isProgress2()) {
                List<IF_Contacts.Contact> tmpContacts = temporary.retrieveTemporaryList();
                // No stored list ends the send, and in SEND_ALL mode the stored list is deleted as
                // well.
                if (tmpContacts == null) {
                    appController.endSend();

                    if(appController.getTransferMode() == ViewManager.DispatchMode.SEND_ALL){
                        temporary.deleteTemporary();
                    }
                    return;
                } else {

                    int index = 0;
                    for (IF_Contacts.Contact contact : contacts) {
                        IF_Contacts.Contact tmpContact = tmpContacts.get(index++);
                    }
                }
            } else {
                appController.endSend();

                if(appController.getTransferMode() == ViewManager.DispatchMode.SEND_ALL){
                    temporary.deleteTemporary();
                }

                return;
            }
        }

        List<Runnable> contactRunnableList
                = createWriteRunnables(
                contacts,
                countHolder,
                closeDispatcher,
                phonenumberSelalectOnly,
                fileType);

        // A null list means there were no contacts to write.
        if (contactRunnableList == null) {
            appController.endSend();

            if(appController.getTransferMode() == ViewManager.DispatchMode.SEND_ALL){
                temporary.deleteTemporary();
            }

            return;
        }

        Runnable[] contactRunnableArray
                = contactRunnableList
                .toArray(new Runnable[contactRunnableList.size()]);

        // 状態監視
        if (!appController.isProgress2()) {
            appController.endSend();
            if(appController.getTransferMode() == ViewManager.DispatchMode.SEND_ALL){
                temporary.deleteTemporary();
            }

            return;
        }

        // Stays true until the completion Runnable starts, so onPause does not reset the send
        // while writes are still queued.
        pendingFlag = true;

        AsyncDialog writeTask
                = createSaveProgressDialog(phonenumberCount);
        // Passes the completion Runnable first and then the write runnables to the AsyncDialog.
        writeTask.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // The completion clears pendingFlag, then ends the send if the transfer
                        // was stopped, deleting the transfer resources in SEND_ALL mode. On
                        // SEND_CONTACTS or ADD_TO_LIST it moves to SELECT_HANDSET with an empty
                        // body when phonenumberSelalectOnly is set, or back to ADD_TO_LIST
                        // otherwise, and then ends the send and hides the progress view. On any
                        // other screen it returns without calling endSend.
                        pendingFlag = false;

                        // 状態監視
                        if (!appController.isProgress2()) {
                            appController.endSend();
                            if(appController.getTransferMode() == ViewManager.DispatchMode.SEND_ALL){
                                ModelInterface.getInstance().deleteDataTransferResources();
                            }
                            return;
                        }

                        ScreenId screenId = appController.getScreenState();
                        if(screenId == ScreenId.SEND_CONTACTS || screenId == ScreenId.ADD_TO_LIST){
                            if (phonenumberSelalectOnly) {
                                appController.showViewItem(UiEvent.SELECT_HANDSET, true);
                                bodyLayout.removeAllViews();
                            } else {

                                appController.showViewItem(UiEvent.ADD_TO_LIST, true);

                            }
                            appController.endSend();
                            appController.setProgressVisible(false);
                        } else {
                            return;
                        }
                    }
                },
                contactRunnableArray);

    } // sendContacts()

    /**
     * Return transfer information from OthersInterface
     * @return
     */
    private List<PsInfoForTransfer> getTransferInfoList() {
        return this.callInterface.getPsInfoForTransferList();
    }

    /**
     * Hides and cancels the shared progress dialog but keeps the reference, so the next
     * createProgressDialog returns this same object with its original ids.
     */
    private void cancelAsyncDialog() {

        if (this.progressDialog6 != null) {
            com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "cancelAsyncDialog() cancel");
            pendingFlag = false;
            progressDialog6.hide();
            progressDialog6.cancel2();
        }
    }

    /**
     * Cancels the shared progress dialog and drops the reference, so the next createProgressDialog
     * builds a new dialog with the ids it is given.
     */
    private void cancelQueryContactsCountDialog() {
        if (progressDialog6 != null) {
            com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "cancelQueryContactsCountAsyncDialog() cancel");
            pendingFlag = false;
            progressDialog6.cancel2();
            progressDialog6 = null;
        }
    }

    /**
     * Builds the task that getActionBarIcon queues. The task reads the phone-number count from the
     * model and stores it through appController.setRetryLimit.
     */
    private Runnable createQueryContactsCountRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                int count = modelInterface.getPhonenumberCount();
                appController.setRetryLimit(count);

                com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "createQueryContactsCountRunnable() count=" + count);
            }
        };
    }

    /**
     * Abandons a send: it cancels and drops the progress dialog, resets the controller's transfer
     * state, clears the body and asks for the SEND_CONTACTS view. onPause uses it for a
     * confirmation still open and for a transfer with no queued writes.
     */
    private void resetSendContacts(){
        cancelQueryContactsCountDialog();
        appController.resetDataTransfer();
        bodyLayout.removeAllViews();
        appController.showViewItem(UiEvent.SEND_CONTACTS, true);

    }

    /**
     * Prepares the handset list view. The send message is removed, and a title is added once, with
     * the icon view marking that it is already there. Outside CONTACTS mode the icon is hidden,
     * the title shows the handset selection text and the fourth button reads Cancel. newList and
     * reload only reach the log.
     */
    private ListView inflateHandsetList(List<PsInfoForTransfer> newList, boolean reload) {
        ListView list_handset = (ListView)bodyLayout.findViewById(R.id.list_handset);
        Log.d("TAG" , "inflateHandsetList called. reload=" + reload);

        View send_contacts_message = bodyLayout.findViewById(R.id.send_contacts_message);
        if(send_contacts_message != null) {
            bodyLayout.removeView(send_contacts_message);
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        ContentType contactsListState = appController.getContactListState();
        View viewSendContactsIcon = bodyLayout.findViewById(R.id.view_send_contacts_icon);
        if (viewSendContactsIcon == null) {
            if (contactsListState == ContentType.CONTACTS) {
                // for Send Mode (SendContacts
                ViewGroup title = (ViewGroup) inflater.inflate(R.layout.data_transfer_send_contacts_handset_list_title, bodyLayout);
            } else {
                // for Register Mode
                ViewGroup title = (ViewGroup) inflater.inflate(R.layout.data_transfer_send_contacts_handset_list_title, bodyLayout);
                ImageView icon = (ImageView) title.findViewById(R.id.view_send_contacts_icon);
                icon.setVisibility(View.GONE);
                TextView txtView = (TextView)title.findViewById(R.id.title_send_contacts);
                txtView.setText(R.string.title_select_handset);
                actionButtonFour.setLabel(R.string.cancel);
            }
        }

        if(!appController.hasCheckedPhoto()){
            ContentType type = ContentType.CONTACTS;
        }

        // A new handset_list layout is inflated on every call. Inflate returns bodyLayout, so the
        // lookup returns the first list_handset under it.
        ViewGroup handset_list = (ViewGroup) inflater.inflate(R.layout.handset_list, bodyLayout);
        list_handset = (ListView) handset_list.findViewById(R.id.list_handset);

        return list_handset;
    } // inflateHandsetList

    /**
     * Loads a picked contact on a worker thread and then, on the UI thread, adds it to the send
     * list only when it has at least one phone number.
     */
    private void loadContactFromUri(Uri uri) {
        new AsyncTask<Uri, Object, IF_Contacts.Contact>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected IF_Contacts.Contact doInBackground(Uri... params) {
                Uri uri = params[0];

                IF_Contacts.Contact contact = modelInterface.getContact(uri);

                return contact;
            }

            @Override
            protected void onPostExecute(IF_Contacts.Contact contact) {
                onContactLoaded(contact);
            }

            /**
             * Adds the loaded contact to the list when it has phone numbers.
             * @param contact	loaded contact
             */
            protected void onContactLoaded(IF_Contacts.Contact contact) {

                if(contact == null){
                    return;
                }
                List<String> addresses = contact.getPhoneNumberList();
                if(addresses == null){
                    return;
                }
                if(addresses.isEmpty()){
                    return;
                }
                addContactToList(contact);
            }
        }.execute(uri);
    }

    /**
     * Icon of the call button, passed to updateCallButton together with the button and its
     * caption.
     */
    private ImageView callImage;

    private LinearLayout bottomLayout;

    /**
     * Same LinearLayout as dialerMore. applyViewState sets dialerMore invisible and then sets this
     * name, so the second call decides the visibility.
     */
    private LinearLayout dialerMoreContent;

    /**
     * Same Button as wirelessApDeleteButton. It is enabled only for a selectable access point that
     * is not the device's own.
     */
    private Button footerButtonA;

    /**
     * Same Button as wirelessApAddButton. It is enabled only when the current SSID is non-empty
     * and not yet listed.
     */
    private Button footerButtonB;

    /**
     * Frame shared by every send screen: contact list, add-to-list, handset selection, progress
     * and the ringtone message.
     */
    private FrameLayout contactsFrame;

    /**
     * Second footer button of the send frame (R.id.btn_2), labelled send-all or clear-list by
     * applyViewState. onClick chooses its action from the label text.
     */
    private ActionButton actionButton3;

    /**
     * Same Button as selectBaseSelectButton, which selects the highlighted base.
     */
    private Button ringButtonM;

    /**
     * Same Button as selectBaseDetailsButton, which opens the highlighted base's details.
     */
    private Button ringButtonN;

    /**
     * Frame of the wireless access point screen.
     */
    private FrameLayout editFrame;

    private ListView editListView;

    /**
     * Adapter for the wireless access point screen. btn_wireless_ap_delete reads its selected
     * entry.
     */
    private WirelessApAdapter editHelper;

    /**
     * Same Button as callLogTabButton. applyViewState styles the call log tab through this name.
     */
    private Button buttonN;

    /**
     * Icon of the call log tab, swapped between its selected and unselected images.
     */
    private ImageView callLogImage;

    /**
     * Same Button as contactsTabButton.
     */
    private Button buttonQ;

    /**
     * Icon of the contacts tab.
     */
    private ImageView arrowView;

    /**
     * Same Button as moreTabButton. It is disabled while the controller reports DIAL_ADDVIEW or
     * DIAL_CALL_LOG.
     */
    private Button buttonT;

    /**
     * Same ImageView as moreTabImage.
     */
    private ImageView imageViewU;

    /**
     * Shows the given screen and updates the tab captions, the buttons and the data transfer
     * views to match it.
     */
    private void applyViewState(ScreenId itemId) {
        Log.d("TEST", "selectViewReal called.");
        logTime("selectView          :START");
        // The switch sets these flags and prepares each screen's data. The code after it derives
        // the tab styles and panel visibility from the flags, so a case that leaves them all
        // false, such as START_WALLPAPER, SEND_ALL or SEND_RINGTONE, hides every panel.
        boolean visibleDialKeyPad = false;
        boolean visibleCallLog = false;
        boolean visibleMenu = false;
        boolean visibleSetting = false;
        boolean visibleRegisterBase = false;
        boolean visibleSelectBase = false;
        boolean visibleMoreBaseDetail = false;
        boolean visibleMoreWireless = false;
        boolean visibleDeregistration = false;
        boolean visibleContactList = false;
        boolean visibleContactMessage = false;
        boolean visibleContactAddToList = false;
        boolean visibleSelectHandset = false;
        boolean visibleRingtoneMessage = false;
        boolean visibleContactProgress = false;
        String ringtoneName = null;

        // Limit on listed phone numbers, shared by all the send-button checks below.
        int maxContacts = getResources().getInteger(R.integer.max_contacts);

        switch (itemId) {
            case START_DIAL:
                visibleDialKeyPad = true;
                visibleCallLog = false;
                visibleMenu = false;
                visibleDeregistration = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleSetting = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;

                backSpaceButton.setVisibility(View.VISIBLE);
                // Restores the number stored in the model, with the cursor at the end.
                setDial(modelInterface.getDial());
                addViewLayout.setVisibility(View.INVISIBLE);
                dialInfoLayout.setVisibility(View.VISIBLE);
                // The captions under the first and the flash keys follow model flags; the caption
                // under the pause key is fixed.
                if (modelInterface.isOper()) {
                    firstKeyLabel.setText(R.string.oper);
                } else {
                    firstKeyLabel.setText(R.string.plus);
                }
                baseNameView.setText(R.string.pause);
                if (modelInterface.isRecall()) {
                    frText.setText(R.string.recall);
                } else {
                    frText.setText(R.string.flash);
                }
                updateCallButton(actionButton, callImage, callText);
                break;
            case DIAL_ADDVIEW:
                visibleDialKeyPad = true;
                visibleCallLog = false;
                visibleMenu = false;
                visibleDeregistration = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleSetting = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;

                // While adding to a call, backspace is hidden and the stored number is inserted
                // again into an emptied field. insertDial skips its length check while
                // appController reports DIAL_ADDVIEW.
                backSpaceButton.setVisibility(View.GONE);
                String phoneNumber = modelInterface.getDial();
                dialEditText.setText("");
                insertDial(phoneNumber);
                addViewLayout.setVisibility(View.VISIBLE);
                dialInfoLayout.setVisibility(View.INVISIBLE);
                firstKeyLabel.setText("");
                baseNameView.setText("");
                frText.setText("");
                break;

            case START_CALL_LOG:
            case DIAL_CALL_LOG:
                // The tab to show comes from the controller's current view item, and
                // selectCallLogTab starts its loading.
                selectCallLogTab(appController.getCurrentViewItem());
                visibleDialKeyPad = false;
                visibleMenu = false;
                visibleDeregistration = false;
                visibleSetting = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;

                visibleCallLog = true;
                break;

            case START_MORE:
                visibleDialKeyPad = false;
                visibleCallLog = false;
                visibleDeregistration = false;
                visibleSetting = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;
                visibleMenu = true;

                // a transfer still active when the menu opens is reset
                if (appController.isTransferActive()) {
                    appController.resetDataTransfer();
                    bodyLayout.removeAllViews();
                    appController.setSecurityFlag(false);
                }

                MoreAdapter listAdapter = new MoreAdapter(DialActivity.this);
                // The transfer entries of the menu are enabled only when PS data transfer is
                // available.
                if (callInterface.isPsDataTransferAvailable()) {
                    listAdapter.setOptionsEnabled(true);
                } else {
                    listAdapter.setOptionsEnabled(false);
                }
                moreList.setAdapter(listAdapter);
                break;

            case START_SETTING:
                // Refreshed on every visit, so the check boxes match the stored values.
                refreshOptionCheckBoxes();
                visibleDialKeyPad = false;
                visibleCallLog = false;
                visibleDeregistration = false;
                visibleMenu = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;

                visibleSetting = true;
                break;

            case REGISTER_TO_BASE:
                // false requests the free base units. OK stays disabled until a selectable row is
                // clicked.
                List<BaseUnitData> freeBaseUnits = modelInterface.getBaseInfos(false);
                regToBaseList = new BaseUnitFixedAdapter(this, freeBaseUnits);
                blankBaseUnitList.setAdapter(regToBaseList);
                regToBaseOkButton.setEnabled(false);

                visibleDialKeyPad = false;
                visibleCallLog = false;
                visibleDeregistration = false;
                visibleMenu = false;
                visibleSetting = false;
                visibleSelectBase = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;
                visibleRegisterBase = true;
                break;

            case SELECT_BASE:

                // Registered base units. The adapter's last argument is false in the ADD_TO_LIST
                // flow and true otherwise.
                List<BaseUnitData> takenUnits = modelInterface.getBaseInfos(true);

                if (ConnectionEventHandler.getInstance().getScreenController() == UiEvent.ADD_TO_LIST) {
                    ringAdapter = new BaseUnitSelectAdapter(this, takenUnits, false);
                } else {
                    ringAdapter = new BaseUnitSelectAdapter(this, takenUnits, true);
                }

                handsetList.setAdapter(ringAdapter);
                // Both buttons start disabled and are enabled below only when a remembered row is
                // restored.
                ringButtonM.setEnabled(false);
                ringButtonN.setEnabled(false);

                visibleDialKeyPad = false;
                visibleCallLog = false;
                visibleDeregistration = false;
                visibleMenu = false;
                visibleSetting = false;
                visibleRegisterBase = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;

                visibleSelectBase = true;

                // Restores the row clicked before the details screen. Select is blocked for the
                // connected base when a user selection exists and the row's id is not 0, except in
                // the ADD_TO_LIST flow. Example: with connected base 2 and user selection 2, row
                // id 2 turns Select off, while row id 3 follows isSelectable.
                if (pendingIndex >= 0) {
                    BaseUnitData tempBase = (BaseUnitData) ringAdapter.getItem(pendingIndex);

                    // Rows with a negative id are not real bases and leave both buttons disabled.
                    if (tempBase.getId() >= 0) {
                        handsetList.setSelection(pendingIndex);
                        ringAdapter.selectItem(pendingIndex);
                        ringAdapter.notifyDataSetChanged();
                        ringButtonN.setEnabled(tempBase.isSelectable());

                        if (ConnectionEventHandler.getInstance().getScreenController() == UiEvent.ADD_TO_LIST) {
                            ringButtonM.setEnabled(true);

                        } else if (tempBase.getId() == modelInterface.getCurrentConnectedBaseNumber()
                                && modelInterface.getUserSelectedBaseNumber() != 0
                                && tempBase.getId() != 0) {
                            ringButtonM.setEnabled(false);
                        } else {
                            ringButtonM.setEnabled(tempBase.isSelectable());
                        }
                    } else {
                        ringButtonM.setEnabled(false);
                        ringButtonN.setEnabled(false);
                    }
                } else {
                    ringButtonM.setEnabled(false);
                    ringButtonN.setEnabled(false);
                }
                break;

            case BASE_DETAIL:
                // The base number is read through appController.getTimestamp. A value of 0 shows
                // the automatic entry instead of a single base.
                int baseNumber = (int) appController.getTimestamp();
                List<BaseDetailRowData> data = new ArrayList<BaseDetailRowData>();
                boolean isCurrentBase = false;
                // For the automatic entry, the single row names the connected base as "number
                // name", or "number macAddress" when the name is empty, or "-" when no base is
                // connected; both buttons are disabled and blank. Example: connected base 2 with
                // no name shows "2 " followed by its MAC address.
                if (baseNumber == 0) {

                    String auto = getString(R.string.auto_details);
                    TextView title = (TextView) findViewById(R.id.base_detail_title);
                    title.setText(auto);

                    // name in form of "2 My phone"
                    String currentBaseName = "-";
                    int currentBaseNumber = modelInterface.getCurrentConnectedBaseNumber();
                    if (currentBaseNumber > 0) {
                        DataContract.SettingsContract.BaseInfoTable.BaseInfo currentBase = modelInterface.getBaseInfo(currentBaseNumber);
                        currentBaseName = currentBase.name.isEmpty() ? Integer.toString(currentBaseNumber)
                                + " " + currentBase.macAddress : Integer.toString(currentBaseNumber) + " " + currentBase.name;

                    }

                    data.add(new BaseDetailRowData(getString(R.string.current_base_unit), currentBaseName, false));
                    baseDetailButton.setEnabled(false);
                    baseDetailEditButton.setEnabled(false);
                    baseDetailButton.setText("");
                    baseDetailEditButton.setText("");

                } else {
                    // For a specific base, isCurrentBase is true only for the connected base when
                    // the user selection is non-zero. It is passed to the MAC row and blocks
                    // Select below.
                    DataContract.SettingsContract.BaseInfoTable.BaseInfo baseDetail = modelInterface.getBaseInfo(baseNumber);
                    // a specific base was selected
                    if (baseNumber == modelInterface.getCurrentConnectedBaseNumber()
                            && (modelInterface.getUserSelectedBaseNumber() != 0)) {
                        isCurrentBase = true;

                    } else {
                        isCurrentBase = false;
                    }

                    // name in form of "2 My phone"
                    String baseName = Integer.toString(baseDetail.type) + " " + baseDetail.name;

                    // The title joins baseDetail.type and the name with a space; the base number
                    // itself is not shown.
                    TextView title = (TextView) findViewById(R.id.base_detail_title);
                    title.setText(baseName);


                    data.add(new BaseDetailRowData(getString(R.string.macaddress),
                            baseDetail.macAddress, isCurrentBase));
                    data.add(new BaseDetailRowData(getString(R.string.ipaddress),
                            baseDetail.ipAddress, false));
                    data.add(new BaseDetailRowData(getString(R.string.mobile_phones_name),
                            baseDetail.ownName, false));

                    // one line per access point of this base: id, then SSID or MAC address
                    StringBuilder wirelessList = new StringBuilder();
                    // Positions 0 to 9 of the returned list are read. Entries belonging to this
                    // base become lines of "id SSID", or "id MAC" when the SSID is empty, joined
                    // by newlines.
                    List<WirelessApData> wirelessApList = modelInterface.getWirelessApInfos(baseNumber);
                    for (int i = 0; i < 10; i++) {
                        WirelessApData apData = wirelessApList.get(i);

                        if (apData.getBaseNumber() == baseNumber) {
                            if (!wirelessList.toString().equals("")) {
                                wirelessList.append("\n");
                            }
                            wirelessList.append(Integer.toString(apData.getId()));
                            wirelessList.append(" ");
                            wirelessList.append(apData.getSsid().isEmpty() ? apData.getMacAddress() : apData.getSsid());
                        }
                    }

                    data.add(new BaseDetailRowData(
                            getString(R.string.wireless_access_point), wirelessList.toString(),
                            false));

                    // Select is allowed in the ADD_TO_LIST flow or for a base that is not current.
                    // In the ADD_TO_LIST flow Edit is disabled and its text blanked.
                    if (((ConnectionEventHandler.getInstance().getScreenController() == UiEvent.ADD_TO_LIST) || (isCurrentBase == false))) {
                        baseDetailButton.setEnabled(true);
                    } else {
                        baseDetailButton.setEnabled(false);
                    }
                    baseDetailButton.setText(getString(R.string.select));

                    if (ConnectionEventHandler.getInstance().getScreenController() == UiEvent.ADD_TO_LIST) {
                        baseDetailEditButton.setEnabled(false);
                        baseDetailEditButton.setText("");
                    } else {
                        baseDetailEditButton.setEnabled(true);
                        baseDetailEditButton.setText(getString(R.string.edit));
                    }
                }

                baseDetailAdapter = new BaseDetailAdapter(this, data);
                baseDetailList.setAdapter(baseDetailAdapter);

                visibleDialKeyPad = false;
                visibleCallLog = false;
                visibleMenu = false;
                visibleDeregistration = false;
                visibleSetting = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleMoreBaseDetail = true;
                visibleMoreWireless = false;
                break;

            case WIRELESS_AP:
                List<WirelessApData> wirelessAp = modelInterface.getWirelessApInfos();
                // Walks backwards, so removing an entry does not shift the entries still to be
                // visited. Entries with a base number of 0 or less are dropped; base numbers 1, 0,
                // 2 leave 1 and 2.
                for (int indexR = wirelessAp.size(); indexR > 0; indexR--) {
                    WirelessApData apData = wirelessAp.get(indexR - 1);
                    if (apData.getBaseNumber() <= 0) {
                        wirelessAp.remove(apData);
                    }
                }

                editHelper = new WirelessApAdapter(this, wirelessAp);
                editListView.setAdapter(editHelper);
                footerButtonA.setEnabled(false);

                // Clears the add candidate, so a candidate left from an earlier visit is never
                // offered. It is set again below only when the current SSID qualifies.
                modelInterface.setWirelessApDataForAddList(null);

                // offer the current SSID for adding unless it is empty or already listed
                String wirelessSsid = modelInterface.getWirelessSsid();

                if (!wirelessSsid.isEmpty()) {
                    boolean ssidExists = false;
                    for (WirelessApData apData : wirelessAp) {
                        if (apData.getSsid().equals(wirelessSsid)) {
                            ssidExists = true;
                            break;
                        }
                    }

                    if (!ssidExists) {
                        footerButtonB.setEnabled(true);

                        // The candidate gets id 0 and base number 0, together with the current
                        // SSID and this device's wireless MAC.
                        WirelessApData data5 = new WirelessApData(0, wirelessSsid,
                                ModelInterface.getInstance().getWirelessMacAddress(), 0);
                        modelInterface.setWirelessApDataForAddList(data5);
                    } else {
                        footerButtonB.setEnabled(false);
                    }
                } else {
                    footerButtonB.setEnabled(false);
                }
                visibleDialKeyPad = false;
                visibleCallLog = false;
                visibleDeregistration = false;
                visibleMenu = false;
                visibleSetting = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = true;
                break;

            case DEREGISTRATION:
                // Registered bases. Remove stays disabled until a selectable row is clicked.
                List<BaseUnitData> deregisteredBaseUnit = modelInterface.getBaseInfos(true);
                deregisterAdapter = new BaseUnitSelectAdapter(this, deregisteredBaseUnit, false);
                deregisterListView.setAdapter(deregisterAdapter);
                deregisterButton.setEnabled(false);

                visibleDialKeyPad = false;
                visibleMenu = false;
                visibleSetting = false;
                visibleRegisterBase = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;
                visibleSelectBase = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleCallLog = false;
                visibleDeregistration = true;
                break;
            case SEND_CONTACTS:
            case START_RINGTONE:
                // The ringtone screen starts from an empty body and shows the current ringtone's
                // file name. The contacts screen shows the list together with its message.
                if (itemId == ScreenId.START_RINGTONE) {
                    bodyLayout.removeAllViews();
                    appController.setContentType(ContentType.RINGTONE);

                    MediaHandler mediaHandler = MediaHandler.getInstance(appContext);

                    String path = mediaHandler.getCurrentRingtonePath();

                    File file = new File(path);

                    ringtoneName = file.getName();

                    visibleRingtoneMessage = true;
                } else {
                    appController.setContentType(ContentType.CONTACTS);
                    visibleContactList = true;
                    visibleContactMessage = true;
                }

                // button is disabled if contact limit is reached
                View parentView1 = bodyLayout.findViewById(R.id.list_contacts);

                // parentView1 is already the list, so the inner findViewById returns that view
                // itself. The send button is greyed when the listed numbers reach max_contacts.
                if (parentView1 != null && maxContacts <= ((ContactsListAdapter) ((ListView) parentView1
                        .findViewById(R.id.list_contacts)).getAdapter()).countPhoneNumbers()) {
                    sendButton.setEnabled(ActionButton.ButtonState.GLEY);
                } else {
                    sendButton.setEnabled(true);
                }

                if (itemId == ScreenId.SEND_CONTACTS) {
                    // After a finished transfer the body is cleared; otherwise the controller is
                    // asked to show SEND_PROGRESS again.
                    if (appController.getTransferStatus() == DataTransferStatusView.TransferStatus.END_OK) {
                        bodyLayout.removeAllViews();
                    } else {
                        appController.setUiEvent(UiEvent.SEND_PROGRESS, true);
                    }
                    actionButton3.setLabel(R.string.button_send_all);
                    actionButton3.setEnabled(true);
                    actionButtonFour.setLabel(R.string.cancel);
                } else {
                    actionButton3.setEnabled(false);
                    nextButton.setEnabled(false);
                }
                break;

            // Only launches the gallery picker. Every flag stays false, so the panels stay hidden,
            // and the flow continues in onActivityResult under PICK_PICTURE.
            case START_WALLPAPER:
                pendingFlag = false;
                appController.setContentType(ContentType.WALLPAPER);
                GalleryHandler.getInstance(appContext);
                Intent pickIntent = GalleryHandler.createStartupIntent();
                pickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForRequest(pickIntent, RequestCode.PICK_PICTURE);
                break;

            case SEND_ALL:
                break;

            case ADD_TO_LIST:
                // Switches the dispatch mode and relabels the send button as add-to-list. The
                // button stays greyed while the list is at the limit.
                appController.setDispatchMode(ViewManager.DispatchMode.ADD_TO_LIST);
                sendButton.setLabel(R.string.button_add_to_list);
                visibleDialKeyPad = false;
                visibleCallLog = false;
                visibleMenu = false;
                visibleDeregistration = false;
                visibleSetting = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = true;

                // button is disabled if contact limit is reached
                View parentView4 = bodyLayout.findViewById(R.id.list_contacts);

                if (parentView4 != null) {
                    ListView contactsList4 = (ListView) parentView4.findViewById(R.id.list_contacts);
                    ContactsListAdapter contactListAdapter4 = (ContactsListAdapter) contactsList4.getAdapter();

                    if (maxContacts <= contactListAdapter4.countPhoneNumbers()) {
                        sendButton.setEnabled(ActionButton.ButtonState.GLEY);
                    } else {
                        sendButton.setEnabled(true);
                    }
                } else {
                    sendButton.setEnabled(true);
                }

                actionButton3.setLabel(R.string.button_clear_list);
                actionButton3.setEnabled(true);

                nextButton.setLabel(R.string.button_next);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
                break;

            case SELECT_HANDSET:
                visibleDialKeyPad = false;
                visibleCallLog = false;
                visibleMenu = false;
                visibleDeregistration = false;
                visibleSetting = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleRingtoneMessage = false;
                visibleContactProgress = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;

                visibleSelectHandset = true;

                sendButton.setEnabled(true);
                actionButton3.setEnabled(false);
                nextButton.setEnabled(false);

                actionButtonFour.setEnabled(true);
                actionButtonFour.setLabel(R.string.cancel);

                break;

            // Call screens are handed to appController.setView, and the return skips the tab and
            // panel updates below.
            case PHONE_INCOMING:
                // FALLTHROUGH INTENDED

            case PHONE_CALLING:
                // FALLTHROUGH INTENDED

            case PHONE_CALLING_PRE:
                // FALLTHROUGH INTENDED

            case PHONE_TALKING:
                // FALLTHROUGH INTENDED

            case PHONE_CLOSING:
                // FALLTHROUGH INTENDED

            case PHONE_BUSY:
                // FALLTHROUGH INTENDED

            case PHONE_LOCK_HOLDING:
                appController.setView(itemId);
                return;

            // Marks ringtone content and raises SELECT_HANDSET. No flag is set, so this pass hides
            // the panels.
            case SEND_RINGTONE:
                appController.setContentType(ContentType.RINGTONE);
                appController.setUiEvent(UiEvent.SELECT_HANDSET, true);
                break;
            // During transfer progress the footer buttons are disabled here; the status handling
            // below decides whether send comes back on.
            case DATA_TRANSFER_PHONEBOOK_END:
            case SEND_PROGRESS:
                visibleDialKeyPad = false;
                visibleCallLog = false;
                visibleMenu = false;
                visibleDeregistration = false;
                visibleSetting = false;
                visibleRegisterBase = false;
                visibleSelectBase = false;
                visibleContactList = false;
                visibleContactMessage = false;
                visibleContactAddToList = false;
                visibleSelectHandset = false;
                visibleRingtoneMessage = false;
                visibleMoreBaseDetail = false;
                visibleMoreWireless = false;
                actionButton3.setEnabled(false);
                sendButton.setEnabled(false);
                nextButton.setEnabled(false);
                actionButtonFour.setLabel(R.string.cancel);

                visibleContactProgress = true;
                break;

            default:
                logError(new Throwable(), "Illegal Arguments Error: key=" + itemId);
                return;
        }

        // Colours for selected, unselected and disabled tab captions.
        int textGrayBlack = getResources().getColor(R.color.hmdect_text_gray);
        int textGrayWhite = getResources().getColor(R.color.hmdect_text_phone);
        int textGray = getResources().getColor(R.color.hmdect_text_disable);

        if (visibleDialKeyPad) {
            dialTabButton.setBackgroundResource(R.drawable.draw_02_003);
            callIcon.setImageResource(R.drawable.draw_02_007_1);
            dialTabLabel.setTextColor(textGrayWhite);

        } else {
            dialTabButton.setBackgroundResource(R.drawable.selector_02_005_1);
            callIcon.setImageResource(R.drawable.draw_02_007_2);
            dialTabLabel.setTextColor(textGrayBlack);
        }

        if (visibleCallLog) {
            buttonN.setBackgroundResource(R.drawable.draw_02_003);
            callLogImage.setImageResource(R.drawable.draw_02_008_1);
            callLogTabLabel.setTextColor(textGrayWhite);

        } else {
            buttonN.setBackgroundResource(R.drawable.selector_02_005_2);
            callLogImage.setImageResource(R.drawable.draw_02_008_2);
            callLogTabLabel.setTextColor(textGrayBlack);
        }

        // The contacts tab is always drawn unselected, because no screen in this switch selects
        // it.
        buttonQ.setBackgroundResource(R.drawable.selector_02_005_2);
        arrowView.setImageResource(R.drawable.draw_02_009_2);
        contactsTabLabel.setTextColor(textGrayBlack);

        // the more tab is highlighted for every screen reached from the more menu
        if (visibleMenu || visibleSetting || visibleRegisterBase || visibleSelectBase
                || visibleMoreBaseDetail || visibleMoreWireless || visibleDeregistration
                || visibleRingtoneMessage || visibleContactList || visibleContactMessage
                || visibleContactAddToList || visibleSelectHandset
                || visibleContactProgress) {
            buttonT.setBackgroundResource(R.drawable.draw_02_003);
            imageViewU.setImageResource(R.drawable.draw_02_010_1);
            moreTabLabel.setTextColor(textGrayWhite);

        } else {
            buttonT.setBackgroundResource(R.drawable.selector_02_005_3);
            imageViewU.setImageResource(R.drawable.draw_02_010_2);
            moreTabLabel.setTextColor(textGrayBlack);

        }


        // The screen state is read from the controller rather than from itemId. On these two
        // screens the more tab is disabled and greyed.
        if ((appController.getScreenState() == ScreenId.DIAL_ADDVIEW)
                || (appController.getScreenState() == ScreenId.DIAL_CALL_LOG)) {
            buttonT.setEnabled(false);

            imageViewU.setImageResource(R.drawable.draw_02_010_3);
            moreTabLabel.setTextColor(textGray);

        } else {
            buttonT.setEnabled(true);
        }

        dialerContacts.setVisibility(visibleDialKeyPad ? View.VISIBLE : View.INVISIBLE);
        bottomLayout.setVisibility(visibleCallLog ? View.VISIBLE : View.INVISIBLE);
        // dialerMore and dialerMoreContent are the same view, so the next line overrides this one.
        dialerMore.setVisibility(View.INVISIBLE);
        dialerMoreContent.setVisibility((visibleMenu || visibleSetting) ? View.VISIBLE : View.INVISIBLE);
        moreList.setVisibility(visibleMenu ? View.VISIBLE : View.INVISIBLE);
        dialerSettingScroll
                .setVisibility((visibleSetting) ? View.VISIBLE : View.INVISIBLE);


        // Rebuilds the options menu, so onPrepareOptionsMenu runs again for the new screen.
        invalidateOptionsMenu();

        registerLayout.setVisibility(visibleRegisterBase ? View.VISIBLE : View.INVISIBLE);

        contentFrame.setVisibility(visibleSelectBase ? View.VISIBLE : View.INVISIBLE);
        baseDetailLayout.setVisibility(visibleMoreBaseDetail ? View.VISIBLE : View.INVISIBLE);
        editFrame.setVisibility(visibleMoreWireless ? View.VISIBLE : View.INVISIBLE);
        deregisterLayout.setVisibility(visibleDeregistration ? View.VISIBLE : View.INVISIBLE);

        if (visibleContactList || visibleContactMessage || visibleContactAddToList
                || visibleSelectHandset || visibleContactProgress || visibleRingtoneMessage) {
            // contact frame should appear for all variants of send
            contactsFrame.setVisibility(View.VISIBLE);
        } else {
            contactsFrame.setVisibility(View.INVISIBLE);
        }

        // Content type of the send flow: contacts, wallpaper or ringtone.
        ContentType contentType = appController.getContactListState();

        if (visibleContactMessage || visibleContactAddToList || visibleSelectHandset
                || visibleRingtoneMessage || visibleContactProgress) {

            View parentView = bodyLayout.findViewById(R.id.send_contacts_message);
            ListView contactsList = (ListView) bodyLayout.findViewById(R.id.list_contacts);

            // On the plain contacts screen the old message is detached from its parent.
            if (visibleContactMessage && !visibleContactAddToList) {
                if (parentView != null) {
                    ViewGroup vg = ((ViewGroup) parentView.getParent());

                    if (vg != null) {
                        vg.removeView(parentView);
                    }
                }
            }

            // Handset selection for wallpaper or a ringtone starts from an empty body.
            if (visibleSelectHandset && contentType != ContentType.CONTACTS) {
                bodyLayout.removeAllViews();
            }

            // Entering add-to-list without a list rebuilds the list from TemporaryContacts and
            // restores the scroll position from appController.cameraCount and
            // appController.dialogAction. onPause records the first visible row through
            // setDialogType and its top offset through setDialogAction.
            if (visibleContactAddToList && contactsList == null) {
                TemporaryContacts temporaryContacts = TemporaryContacts.getInstance(
                        getApplicationContext());
                contactList = temporaryContacts.retrieveTemporaryList();
                appController.setContactList(contactList);
                ListView view = inflateContactsList(null, true);
                if (view != null) {
                    view.setSelectionFromTop(appController.cameraCount, appController.dialogAction);
                }

                // delete the ContactsMessage bottom of Add contacts
                TextView textView3 = (TextView) bodyLayout.findViewById(R.id.send_contacts_message);
                // The message under the list is removed, so only the list remains.
                if (textView3 != null) {
                    ViewGroup vg = (ViewGroup) textView3.getParent();
                    vg.removeView(textView3);
                }
            }


            // Only the list screens, not the handset, ringtone or progress screens, recount the
            // listed numbers and photos here.
            if (!visibleSelectHandset && !visibleRingtoneMessage && !visibleContactProgress) {
                int numbersCount;
                int photoCount;

                // Returning to a list that is still on screen rebuilds it. A stored selection
                // index of 0 or more replaces the saved row, and the counts come from the new
                // adapter.
                if (!visibleContactMessage && contactsList != null) {
                    // rebuild the list from the retained contacts
                    bodyLayout.removeAllViews();

                    TemporaryContacts temporaryContacts = TemporaryContacts.getInstance(appContext);
                    contactList = temporaryContacts.retrieveTemporaryList();
                    appController.setContactList(contactList);
                    ListView view = inflateContactsList(null, true);
                    if (view != null) {
                        int storedIndex = appController.getSelectedContactIndex();
                        appController.setContact((IF_Contacts.Contact) null);

                        if (storedIndex >= 0) {
                            appController.cameraCount = storedIndex;
                        }

                        // restore the stored scroll position
                        int positionFromTop = appController.dialogAction;
                        view.setSelectionFromTop(appController.cameraCount, positionFromTop);

                        // update the message text
                        ContactsListAdapter contactListAdapter = (ContactsListAdapter) view.getAdapter();
                        numbersCount = contactListAdapter.getPhoneNumberCount();
                        photoCount = contactListAdapter.getPhotoCount();
                    } else {
                        photoCount = 0;
                        numbersCount = 0;
                    }
                } else {
                    // disable the send button if the contact limit is reached
                    View parentView2 = bodyLayout.findViewById(R.id.list_contacts);

                    if (parentView2 != null) {
                        ListView contactsList2 = (ListView) parentView2
                                .findViewById(R.id.list_contacts);
                        ContactsListAdapter contactListAdapter2 = (ContactsListAdapter) contactsList2
                                .getAdapter();

                        if (maxContacts <= contactListAdapter2.countPhoneNumbers()) {
                            sendButton.setEnabled(ActionButton.ButtonState.GLEY);
                        } else {
                            sendButton.setEnabled(true);
                        }
                    } else {
                        sendButton.setEnabled(true);
                    }
                    photoCount = 0;
                    numbersCount = 0;
                }

                // set message text
                if (progressDialog6 == null || !progressDialog6.isBusy()) {
                    sendContactsText.onChange(numbersCount, photoCount);
                }

                // The counts the text view now holds are copied back to the controller.
                appController.setContactCounts(sendContactsText.getCountHolder());

            } else if (contentType != ContentType.CONTACTS) {
                if (contentType == ContentType.WALLPAPER) {
                    sendContactsText.setText(R.string.more_wallpaper);
                } else {
                    sendContactsText.setText(R.string.more_ringtone);
                }
            } else {
                int numbersCount = appController.getSendContactsState().displayNameCount;
                int photoCount = appController.getSendContactsState().photoCount;

                sendContactsText.onChange(numbersCount, photoCount);

                appController.setContactCounts(sendContactsText.getCountHolder());
            }
        }
        // Handset selection replaces any contact list with the title and the handset list.
        if (visibleSelectHandset) {
            if (bodyLayout.findViewById(R.id.list_contacts) != null) {
                bodyLayout.removeAllViews();
            }
            sendButton.setLabel(R.string.button_send);
            List<PsInfoForTransfer> psInfoList = getTransferInfoList();
            inflateHandsetList(psInfoList, appController.isAllowTransfer());

            appController.setReloadHandsetList(true);
            boolean result2 = appController.hasTransferTarget(psInfoList);


            // without a usable transfer target the send button is disabled
            if (psInfoList.size() == 0 || (contentType != ContentType.CONTACTS && result2 == false)) {

                // Example: three handsets in ringtone mode with no transfer target give GLEY, and
                // zero handsets give GLEY in any mode.
                sendButton.setEnabled(ActionButton.ButtonState.GLEY);
            }
        }
        // Progress always starts from an empty body holding a new progress layout.
        if (visibleContactProgress) {
            findViewById(R.id.layout_progress);
            bodyLayout.removeAllViews();
            LayoutInflater
                    .from(this).inflate(R.layout.data_transfer_progress_list, bodyLayout);

            List<PsInfoForTransfer> psInfoList2 = getTransferInfoList();
            callInterface.removeHandsetFromPsInfoForTransferList();

            DataTransferStatusView.TransferStatus result;



            // A failure recorded earlier stays a failure; otherwise the status is summarised from
            // the handset list read above.
            if (appController.getTransferStatus() == DataTransferStatusView.TransferStatus.END_NG) {
                result = DataTransferStatusView.TransferStatus.END_NG;
            } else {
                result = appController.summarizeTransferStatus(psInfoList2);

            }
            DataTransferStatusLayout progressView = (DataTransferStatusLayout) bodyLayout
                    .findViewById(R.id.layout_progress);
            progressView.setHandsets(psInfoList2);

            boolean sendEnabled;
            boolean nextEnabled;
            boolean justifyNg;

            // END_OK and END_NG are stored in the controller and switch the fourth button to
            // Close. Only END_NG turns send back on, for a retry.
            if (result == DataTransferStatusView.TransferStatus.END_OK) {
                // successfully sent
                appController.setTransferStatus(result);

                progressView.setTitle(R.string.title_result_no_retry);

                actionButtonFour.setLabel(R.string.close);

                sendEnabled = false;

            } else if (result == DataTransferStatusView.TransferStatus.END_NG) {
                // transfer failed, allow retry
                appController.setTransferStatus(result);

                progressView.setTitle(R.string.message_send_incomplete);

                actionButtonFour.setLabel(R.string.close);

                sendEnabled = true;

            } else {
                // in-progress
                progressView.setTitle(R.string.title_send_progress);

                sendEnabled = false;
            }

            // Next and the NG justification are turned on only for contacts.
            if (contentType == ContentType.CONTACTS) {
                nextEnabled = true;
                justifyNg = true;
            } else {
                nextEnabled = false;
                justifyNg = false;
            }

            // The send button listens to the progress list's target count.
            List<HandsetListAdapter.OnTargetCountListener> buttons = new ArrayList<HandsetListAdapter.OnTargetCountListener>();
            buttons.add(sendButton);
            progressView.setupList(buttons, false, sendEnabled, nextEnabled, justifyNg);
        }
        // The contacts message screen relabels the footer and inflates the empty-list layout only
        // when no message view is present.
        if (visibleContactMessage) {
            sendButton.setLabel(R.string.button_add_to_list);
            actionButton3.setLabel(R.string.button_send_all);
            nextButton.setEnabled(false);

            View parentView3 = bodyLayout.findViewById(R.id.send_contacts_message);

            // show the empty-list message once
            if (parentView3 == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                ViewGroup vg = (ViewGroup) inflater
                        .inflate(R.layout.data_transfer_send_contacts_list_empty, bodyLayout);
            }
        }
        // The ringtone screen keeps its send and cancel labels and adds its message with the file
        // name only once.
        if (visibleRingtoneMessage) {
            sendButton.setLabel(R.string.button_send);
            actionButtonFour.setLabel(R.string.cancel);

            TextView progress = (TextView) bodyLayout
                    .findViewById(R.id.send_contacts_message);

            // show the ringtone message with the current ringtone name once
            if (progress == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                ViewGroup vg = (ViewGroup) inflater
                        .inflate(R.layout.data_transfer_send_ringtone, bodyLayout);

                TextView textView4 = (TextView) vg.findViewById(R.id.send_ringtone2);
                textView4.setText(ringtoneName + "\n");
            }

        }
        logTime("selectView          :END  ");
    }

	/**
	 * Builds incoming call log data from the response held in CallLogResponseData, and a new
	 * adapter over it, without attaching the adapter. On a JSONException the stack trace is
	 * printed and the data stays null. selectCallLogTab runs this on a worker thread and attaches
	 * the adapter afterwards.
	 */
	private void reloadCallLog(boolean applyFilter) {
		CallLogDataSecurity callLogData = null;
		CallLogResponseData data = CallLogResponseData.getInstance();
		try {
			 callLogData = new CallLogDataSecurity(data.mCallLogGet);
		} catch (JSONException e) {
			 e.printStackTrace();
		}
		callLogSecurity = callLogData;
		// applyFilter keeps only incoming entries through filterIncomingCallLogs, which rewrites
		// the same object.
		if (applyFilter) {
			callLogSecurity = filterIncomingCallLogs(callLogData);
		}
		callLogAdapter = new SecurityCallLogAdapter(getApplicationContext(), callLogSecurity, this);
		// Deletes the local entries with MISSED_CALL_NOT_CHECKED status after every reload.
		modelInterface.deleteCallLog(CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED);
	}
	/**
	 * Builds, but does not show, the detail dialog for a caller in callLogSecurity; the tap_layout
	 * click shows it. The title is the name, or the number when the name is null or empty, and the
	 * contact buttons are hidden for a caller already in the contacts. Every call time is listed,
	 * and the caller's bbic indexes, number and name are stored in callLogModel for later
	 * requests.
	 */
	private void showCallLogDialog(int position) {
		selectedPosition = position;
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialer_calllog_detail,null);
		Button callDetailButton= (Button)dialogView.findViewById(R.id.call_detail_log);
		Button newContactButton= (Button)dialogView.findViewById(R.id.new_contact);
		Button addContactButton= (Button)dialogView.findViewById(R.id.add_contact);
		Button deleteDetailButton= (Button)dialogView.findViewById(R.id.delete_detail_log);
		ImageView callDetailIconView= (ImageView)dialogView.findViewById(R.id.call_detail_icon);
		LinearLayout contactButtonsLayout = (LinearLayout)dialogView.findViewById(R.id.contact_buttons);
		TextView calDetailView = (TextView)dialogView.findViewById(R.id.calllog_detail);
		int resId = R.drawable.draw_03_002;
		callDetailIconView.setImageResource(resId);
		callDetailButton.setOnClickListener(this);
		newContactButton.setOnClickListener(this);
		addContactButton.setOnClickListener(this);
		deleteDetailButton.setOnClickListener(this);
		CallLogListData callLogListData = callLogSecurity.getCallList().get(position);
		List<CallLogDetail> callLogs = callLogListData.getDetailList();
		List<Integer> callBbicIditx = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		String name = callLogListData.getName();
		if(name == null || name.equals("")) name = callLogListData.getNumber();
		if (callLogListData.existInContact()) {
			contactButtonsLayout.setVisibility(View.GONE);
		}
		for(int i=0;i<callLogs.size();i++){
			CallLogDetail callLogDetailData = callLogs.get(i);
			// Each call adds its date and time in the device's format, followed by a blank line.
			sb.append(DateUtils.formatDateTime(appContext, callLogDetailData.getIncomingDateLong(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
			sb.append("\n\n");
			callBbicIditx.add(callLogDetailData.getBbicIdx());
		}
		calDetailView.setText(sb);
		callLogModel.setListBbicIndex(callBbicIditx);
		callLogModel.setCallLogSelectNumber(callLogListData.getNumber());
		callLogModel.setCallLogSelectName(callLogListData.getName());
		detailDialog = new AlertDialog.Builder(this)
				.setTitle(name)
				.setView(dialogView)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).create();
	}
	/**
	 * Builds, but does not show, the detail dialog for an entry of the outgoing or missed adapter,
	 * after getCallLogRealData has filled it in. The title is the contact's view name, or the view
	 * number when the name is null or empty, and the icon follows the status of the first call.
	 * The tap_layout click shows it.
	 */
	private void showCallLogDetail(int position){
		selectedPosition = position;
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialer_calllog_detail,null);
		Button callDetailButton= (Button)dialogView.findViewById(R.id.call_detail_log);
		Button newContactButton= (Button)dialogView.findViewById(R.id.new_contact);
		Button addContactButton= (Button)dialogView.findViewById(R.id.add_contact);
		Button deleteDetailButton= (Button)dialogView.findViewById(R.id.delete_detail_log);
		ImageView callDetailIconView= (ImageView)dialogView.findViewById(R.id.call_detail_icon);
		LinearLayout contactButtonsLayout = (LinearLayout)dialogView.findViewById(R.id.contact_buttons);
		TextView calDetailView = (TextView)dialogView.findViewById(R.id.calllog_detail);
		callDetailButton.setOnClickListener(this);
		newContactButton.setOnClickListener(this);
		addContactButton.setOnClickListener(this);
		deleteDetailButton.setOnClickListener(this);
		CallLogData callLogData = (CallLogData) callLogList.getAdapter().getItem(position);
		modelInterface.getCallLogRealData(callLogData);
		String viewName = modelInterface.getViewName(callLogData.getContactsId(), callLogData.getCallerId(0));
		if(viewName == null || viewName.equals("")) {
			viewName = ModelInterface.getInstance().getViewNumber(callLogData.getDialNumber(), callLogData.getCallerId(0));
		}
		int resId;
		switch (callLogData.getStatus(0)) {
			case OUTGOING_CALL:
				resId = R.drawable.draw_03_001;
				break;
			case INCOMING_CALL:
				resId = R.drawable.draw_03_002;
				break;
			case MISSED_CALL_CHECKED:
				resId = R.drawable.draw_03_004;
				break;
			case MISSED_CALL_NOT_CHECKED:
				resId = R.drawable.draw_03_003;
				break;
			default:
				resId = 0;
				break;
		}
		// An unknown status hides the icon.
		if (resId == 0) {
			callDetailIconView.setVisibility(View.INVISIBLE);
		} else {
			callDetailIconView.setVisibility(View.VISIBLE);
			callDetailIconView.setImageResource(resId);
		}
		// The add and new contact buttons appear only for an entry with no contact id (-1) whose
		// view number is not empty.
		if (callLogData.getContactsId() == -1L
				&& !modelInterface.getViewNumber(callLogData.getDialNumber(), callLogData.getName()).equals("")) {
			contactButtonsLayout.setVisibility(View.VISIBLE);
		} else {
			contactButtonsLayout.setVisibility(View.GONE);
		}
		String detail = "";
		// One block per call: the date with weekday and time, with the long date text replaced by
		// the locale's short date, then the duration as mm:ss except for missed calls. Example: a
		// 125 second call gives minutes 2 and seconds 5, shown as 02:05.
		for(int i=0;i<callLogData.getCount();i++){
			if (!detail.equals("")) {
				detail = detail + "\n\n";
			}
			// show the date part in the locale's short date format
			String shortDate = DateFormat.getDateFormat(this).format(new Date(callLogData.getDate(i)));
			String longDate = DateUtils.formatDateTime(this, callLogData.getDate(i),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
			String line = (detail + DateUtils.formatDateTime(this, callLogData.getDate(i),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
							| DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME)).replace(longDate, shortDate);
			int time = callLogData.getTime(i);
			int minutes = time / 60;
			int seconds = time - minutes * 60;
			detail = line + "\n";
			if (callLogData.getStatus(0) != CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED
					&& callLogData.getStatus(0) != CALL_LOG_STATUS.MISSED_CALL_CHECKED) {
				detail = detail + String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds));
			}
		}
		calDetailView.setText(detail);
		detailDialog = new AlertDialog.Builder(this)
				.setTitle(viewName)
				.setView(dialogView)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).create();
	}

	/**
	 * Inserts str at the cursor, replacing any selection, and stores the dial. Returns false and
	 * changes nothing when the length limit would be passed (outside DIAL_ADDVIEW) or when a '+'
	 * sits at or after the cursor, so nothing can be typed in front of a '+'. Example: "+81" with
	 * the cursor at 0 is refused; with the cursor at 3 the text is appended. onTouch keeps the
	 * result for onLongClick.
	 */
	private boolean insertDial(String str) {
		if (appController.getScreenId() != ScreenId.DIAL_ADDVIEW &&
				isWithinInputLimit(str)) {
			return false;
		}
		int start = dialEditText.getSelectionStart();
		int end = dialEditText.getSelectionEnd();
		Editable editable = dialEditText.getText();

		if(editable.toString().substring(start).indexOf("+") != -1) return false;
		// min and max cover a selection made from right to left.
		editable.replace(Math.min(start, end), Math.max(start, end), str);

		modelInterface.setDial(dialEditText.getText().toString());

		return true;
	}

	/**
	 * Replaces the whole text and puts the cursor at the end, with no length or '+' check.
	 * afterTextChanged stores the new dial.
	 */
	private void setDial(String str) {
		dialEditText.setText(str);
		dialEditText.setSelection(dialEditText.getText().toString().length());
	}

	/**
	 * Abandons the current send: the progress dialog is cancelled, the screen state reset and the
	 * body cleared. With isMove, SEND_CANCEL is fired; otherwise any pending event is dropped and
	 * the more tab is posted.
	 */
	private void resetView(boolean isMove) {
		cancelAsyncDialog();
		appController.resetScreenState();
		bodyLayout.removeAllViews();
		if (isMove) {
			appController.fireEvent(UiEvent.SEND_CANCEL, true);
		} else {
			appController.setPendingEvent(null);
			appController.postEvent(UiEvent.TAB_MORE);
		}
	}

	private void showToast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true when any keypad key other than excludeId is held down. onTouch uses this to
	 * ignore a second key pressed while one is down; holding 5 and touching 7 gives true for 7.
	 */
	private boolean isOtherDialPressed(int excludeId) {
		return (dial1Button.isPressed() && excludeId != R.id.dial1) ||
				(dial2Button.isPressed() && excludeId != R.id.dial2) ||
				(dial3Button.isPressed() && excludeId != R.id.dial3) ||
				(dial4Button.isPressed() && excludeId != R.id.dial4) ||
				(dial5Button.isPressed() && excludeId != R.id.dial5) ||
				(dial6Button.isPressed() && excludeId != R.id.dial6) ||
				(dial7Button.isPressed() && excludeId != R.id.dial7) ||
				(dial8Button.isPressed() && excludeId != R.id.dial8) ||
				(dial9Button.isPressed() && excludeId != R.id.dial9) ||
				(dial0Button.isPressed() && excludeId != R.id.dial0) ||
				(dialAsterButton.isPressed() && excludeId != R.id.dialAster) ||
				(dialSharpButton.isPressed() && excludeId != R.id.dialSharp);
	}


	/**
	 * messageId is passed as the title id, and the body text is always the save-progress message.
	 */
	private AsyncDialog createSaveProgressDialog(int messageId) {
		return createProgressDialog(messageId, R.string.message_save_progress);
	}

	/**
	 * Returns the existing dialog while progressDialog6 is set, so later ids are ignored. Example:
	 * LoadTask creates the dialog with 0 in onPreExecute, and createSaveProgressDialog(size) in
	 * sendAllContacts gets that same dialog back.
	 */
	private AsyncDialog createProgressDialog(int titleMessageId, int messageId) {
		if (progressDialog6 == null) {
			progressDialog6 = new AsyncDialog(this, titleMessageId, messageId);
		}

		return progressDialog6;
	}

	/**
	 * Puts the text on the clipboard as a single item, labelled "text_data" with the MIME type
	 * text/uri-list.
	 */
	private void copyToClipboard(String text) {
		ClipData.Item clipItem = new ClipData.Item(text);
		final String[] CLIP_MIMETYPE = { "text/uri-list" };
		ClipData clip = new ClipData(new ClipDescription("text_data",
				CLIP_MIMETYPE), clipItem);
		ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipBoard.setPrimaryClip(clip);
	}

	/**
	 * Calls refreshAll and then openSettings from the base activity. onTemperatureHelpClick calls
	 * it after closing every dialog.
	 */
	private void disablePermanentMenuKey() {
		refreshAll();
		openSettings();
	}
	/**
	 * Rationale dialog for PermissionsDispatcher. Allow lets the library continue the contacts
	 * permission request, and Cancel abandons it.
	 */
	@SuppressLint("NoCorrespondingNeedsPermission")
	void requestContactPermission(PermissionRequest request) {
		new AlertDialog.Builder(DialActivity.this)
				.setTitle("WARNING!")
				.setMessage("Need permission to read contacts")
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.proceed();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.cancel();
					}
				}).show();
	}

	/**
	 * Starts a wallpaper transfer from an image URI; a null URI or an unresolved path does
	 * nothing. An image already of wallpaper size goes straight to setTransferWallpaper. Any other
	 * image is cropped into a new file kept in cropFile, and the result arrives in
	 * onActivityResult under REQUEST_CROP_PICK.
	 */
	public void setWallpaper(Uri uri) {
		if(uri==null){
			return;
		}
		String filePath = modelInterface.getPathFromUri(uri);
		if(filePath==null){
			return;
		}
		callInterface.copyPsInfoForTransferList();
		appController.showContent(ContentType.WALLPAPER);
		GalleryHandler handler = GalleryHandler.getInstance(this);
		if(handler.isWallpaperSize(filePath)){
			File file = new File(filePath);
			setTransferWallpaper(file);
		}else{
			File cropFile = handler.createCropFile();
			setTransferFile(cropFile);
			Intent intent = GalleryHandler.createRequestCropIntent(uri,cropFile);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForRequest(intent,RequestCode.REQUEST_CROP_PICK);
		}
	}
	/**
	 * Keeps the crop target, so REQUEST_CROP_PICK can resize it, transfer it and delete it.
	 */
	public void setTransferFile(File file){
		this.cropFile = file;
	}
	/**
	 * Closes any child activity still open for each request code this screen uses, then runs the
	 * base reset.
	 */
	@Override
	public void resetCamera() {
		finishActivity(RequestCode.SET_RINGTONE.getCode());
		finishActivity(RequestCode.SET_INTERCOM_RINGTONE.getCode());
		finishActivity(RequestCode.INSERT_CONTACT.getCode());
		finishActivity(RequestCode.PICK_CONTACT_SELECT.getCode());
		finishActivity(RequestCode.PICK_CONTACT_CALL_ADD.getCode());
		finishActivity(RequestCode.PICK_CONTACT.getCode());
		finishActivity(RequestCode.PICK_PICTURE.getCode());
		finishActivity(RequestCode.REQUEST_CROP_PICK.getCode());

		super.resetCamera();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Runs on every change, including setText called from code. On START_DIAL an empty field
	 * enables the intercom button with its normal look, and any text disables it. The gravity is
	 * then refreshed and the dial stored.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (appController.getScreenId() == ScreenId.START_DIAL) {
			if (dialEditText.length() > 0) {
				dialIcon.setImageResource(R.drawable.draw_02_047_2);
				dialLabelView.setTextColor(this.getResources().getColor(R.color.white));
				ringButton.setBackgroundResource(R.drawable.draw_02_038_3);
				ringButton.setEnabled(false);
			} else {
				dialIcon.setImageResource(R.drawable.draw_02_047);
				dialLabelView.setTextColor(this.getResources().getColor(R.color.hmdect_text_gray));
				ringButton.setBackgroundResource(R.drawable.selector_02_040);
				ringButton.setEnabled(true);
			}
		}
		updateDialGravity();
		modelInterface.setDial(dialEditText.getText().toString());

	}
	/**
	 * ConfirmDialog calls this when the send-all confirmation from getActionBarIcon is accepted,
	 * because that dialog was given this activity as its listener. It starts LoadTask with loading
	 * flagged.
	 */
	@Override
	public void onConfirmed() {
		loadTask = new LoadTask();
		appController.setLoading(true);
		loadTask.execute(new Integer[]{0});
	}
	/**
	 * Creates the transfer copy. A null result ends here with the screen unchanged; otherwise the
	 * file is registered in the model and handset selection is fired.
	 */
	protected void setTransferWallpaper(File file) {
		String saveFile = GalleryHandler.getInstance(appContext).makeTransferFile(file);
		if (saveFile == null) {
			return;
		}
		modelInterface.setTransferWallPaperFile(saveFile);
		appController.fireEvent(UiEvent.SELECT_HANDSET, true);
	}

	@Override
	public void onGeofenceToggled() {
		logDebug(new Throwable(),"setDialog");
	}

	/**
	 * Closes every dialog this activity may hold, including the shared ConfirmDialog, then calls
	 * disablePermanentMenuKey.
	 */
	@Override
	public void onTemperatureHelpClick() {
		dismissConfirmDialog();
		dismissDeleteCallLogDialog();
		dismissDeleteAllCallLogDialog();
		dismissChoiceDialog();
		dismissVolumeDialog();
		dismissDeregistrationDialog();
		ConfirmDialog.getInstance(this).dismiss();
		returnHomeIfNeeded();
		disablePermanentMenuKey();
	}

	@Override
	public void onGeofenceEditClicked() {
		logDebug(new Throwable(),"setToast");
		showToast(R.string.deleted);
	}

	/**
	 * Returns true only when the resize produced a bitmap and saveFileForGallery reported success.
	 * An exception is logged and gives false.
	 */
	protected boolean resizeAndSaveFile2(File file) {
		boolean rtn = false;

		GalleryHandler handler = GalleryHandler.getInstance(appContext);

		Bitmap resizedBitmap = handler.resizeFile(file);
		if (resizedBitmap != null) {
			try {
				rtn = handler.saveFileForGallery(file, resizedBitmap);
				if (!rtn)  com.zennolor.jp.apcpbdhdcam.middle.Log.e("Error", "resizeAndSaveFile() gallery file write error");
			} catch (Exception e) {
				com.zennolor.jp.apcpbdhdcam.middle.Log.e("Error", "resizeAndSaveFile()" + e.toString());
			}
		}

		com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity ", "resizeAndSaveFile() rtn=" + rtn);

		return rtn;
	}
	/**
	 * When the send-all confirmation is refused, any pending event is dropped and the more tab is
	 * posted.
	 */
	@Override public void onCancelled() {
		appController.setPendingEvent(null);
		appController.postEvent(UiEvent.TAB_MORE);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The stored request code is cleared before any result is handled.
        clearActivityRequestCode();

        switch (RequestCode.fromCode(requestCode)) {
            case SET_RINGTONE:
                if (resultCode == RESULT_OK) {
                    Uri devUri = (Uri) intent.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null pick means silence was chosen and is stored as the sentinel URI. The
                    // system default ringtone URI is not stored, so the previous value stays.
                    // setSwitch(true) runs for every outcome.
                    Uri defaultUri = Uri.parse("TGDECT_SPECIAL_STRING_SLT");    // Default
                    if (devUri == null) {
                        devUri = defaultUri;
                    }
                    Uri siletUri = Uri.parse("content://settings/system/ringtone");     // System default ringtone
                    if (!devUri.equals(siletUri)) {
                        // case another is choosen
                        modelInterface.setLandlineRingtoneUri(devUri);           // update application configuration
                    }
                }
                setSwitch(true);
                break;

            case SET_INTERCOM_RINGTONE:
                if (resultCode == RESULT_OK) {
                    Uri devUri = (Uri) intent.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Uri defaultUri = Uri.parse("TGDECT_SPECIAL_STRING_SLT");    // Default
                    if (devUri == null) {
                        devUri = defaultUri;
                    }
                    Uri siletUri = Uri.parse("content://settings/system/ringtone");     // System default ringtone
                    if (!devUri.equals(siletUri)) {
                        // case another is choosen
                        modelInterface.setIntercomRingtoneUri(devUri);           // update application configuration
                    }
                }
                setSwitch(true);
                break;

            case PICK_CONTACT:
                // A null result returns at once, skipping both setSwitch(true) and the super
                // call at the end.
                if (intent == null) return;
                // The contact is loaded in the background and added through addContactToList when
                // it has numbers.
                loadContactFromUri(intent.getData());
                setSwitch(true);
                break;

            case PICK_PICTURE:
                // A successful pick does not call setSwitch(true) here, because the crop
                // request is chained next and REQUEST_CROP_PICK does it on every outcome.
                if (resultCode != RESULT_OK) {
                    setSwitch(true);
                    break;
                }

                Uri uri = intent.getData();
                cropFile = GalleryHandler.getInstance(appContext).createCropFile();
                Intent intentCropImage = GalleryHandler.createRequestCropIntent(uri, cropFile);
                // The crop writes into cropFile, which the REQUEST_CROP_PICK case reads.
                intentCropImage.setFlags(262144);
                startActivityForRequest(intentCropImage, RequestCode.REQUEST_CROP_PICK);
                break;

            case REQUEST_CROP_PICK:
                // setSwitch(true) runs for every crop outcome, including cancel.
                setSwitch(true);
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (cropFile == null) {
                    Log.d("DialActivity ", "onActivityResult() clopFile is null");
                    break;
                }
                // The cropped file is resized and saved first, and handed to setTransferWallpaper
                // only if that succeeds. It is deleted afterwards in either case, and the outcome
                // is logged.
                if(resizeAndSaveFile2(cropFile)) {
                    setTransferWallpaper(cropFile);
                }
                boolean isFileDeleted = cropFile.delete();
                if (isFileDeleted) {
                    CameraLogger.logTrace(String.format("%s%s%s", "Deleted the ", cropFile.getAbsolutePath(), " success"));
                } else {
                    CameraLogger.logTrace(String.format("%s%s%s", "Deleted the ", cropFile.getAbsolutePath(), " false"));
                }
                break;

            case INSERT_CONTACT:
                setSwitch(true);
                appController.selectTab(UiEvent.INSERT_CONTACTS);
                break;

            case PICK_CONTACT_SELECT:
                // 連絡先選択の完了時
                setSwitch(true);
                // One number is used directly; several are offered in the picker, shown cancelable
                // on the phone tab; none shows the no-number message.
                if (resultCode == RESULT_OK) {
                    Uri contactUri = intent.getData();
                    List<CallLogData> callList = modelInterface.selectContactsDial(contactUri);
                    if (callList != null && callList.size() != 0) {
                        if (callList.size() == 1) {
                            appController.setCallLog(callList.get(0));
                            appController.selectTab(UiEvent.SELECT_CONTACTS);
                        } else {
                            showCallLogSelectDialog(callList);
                            appController.switchView(UiEvent.TAB_PHONE);
                            contactsDialog.setCancelable(true);
                            contactsDialog.setCanceledOnTouchOutside(true);
                            contactsDialog.show();
                        }
                    } else {
                        appController.showDialogById(R.string.no_number);
                    }
                }
                break;

            case PICK_CONTACT_CALL_ADD:
                // 連絡先選択(着信名/ID用)の完了時
                setSwitch(true);
                if (resultCode == RESULT_OK) {
                    Uri contactUri = intent.getData();
                    CallLogData callLog = new CallLogData(resultCode, supportUrl, null, resultCode, resultCode, supportUrl);

                    // The dial number comes from the call log row at selectedPosition, read as
                    // CallLogListData. The picked contact's URI is passed through setRingtoneUri.
                    callLog.setDialNumber(((CallLogListData) callLogList.getAdapter().getItem(selectedPosition)).getNumber());
                    appController.setRingtoneUri(contactUri);
                    appController.setCallLog(callLog);

                    appController.selectTab(UiEvent.ADD_CONTACTS);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }
    private static int savedIndex = -1;

    private CheckBox voiceQualityAlarmCheckBox;
    private Button dialButtonR;

    private Button actionButtonU;
    private Button actionButtonV;
    private Button cancelButtonN;

    /**
     * One handler for every button bound in onCreate and in the call log dialogs, chosen by view
     * id. Most cases return; the cases that break reach the line at the end that resets
     * selectedPosition.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.d("DialActivity", "onClick() id=" + id);
        switch (id) {
            case R.id.btn_1: {
                // The label decides the action. With the send label, a ringtone send first shows
                // handset selection when no handset list is on screen; otherwise the targets are
                // fetched and progress is shown. With any other label, only the call button blink
                // is stopped on the list screens.
                String dialString = (String) ((Button) v).getText();
                ContentType state = appController.getContactListState();
                if (dialString.equalsIgnoreCase(getString(R.string.button_send))) {
                    if (state == ContentType.RINGTONE) {
                        if (findViewById(R.id.list_handset) == null) {
                            appController.dispatchUiEvent(UiEvent.SELECT_HANDSET, true);
                            return;
                        }
                    }
                    callInterface.getPsInfoForTransferTargetList();
                    appController.dispatchUiEvent(UiEvent.SEND_PROGRESS, true);
                } else if (appController.getScreenState() == ScreenId.ADD_TO_LIST ||
                        appController.getScreenState() == ScreenId.SEND_CONTACTS) {
                    stopCallButtonBlink();
                }


                return;
            }
            case R.id.btn_2: {
                String text = (String) ((Button) v).getText();
                if (text == null) {
                    return;
                }
                // The send-all label starts the count query and confirmation. Any other label asks
                // before clearing the list, then resets the transfer state and the view.
                if (text.equalsIgnoreCase(getString(R.string.button_send_all))) {
                    getActionBarIcon();
                } else {
                    ConfirmDialog dialog = ConfirmDialog.getInstance(this);
                    dialog.showClearListDialogWithMessageId(
                            R.layout.confirm_dialog,
                            R.string.message_confirm_s3_2,
                            appContext.getResources().getStringArray(R.array.button_action1),
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirmed() {
                                    appController.setDispatchMode(
                                            ViewManager.DispatchMode.ADD_TO_LIST);
                                    appController.setTransferStatus(
                                            DataTransferStatusView.TransferStatus.END_OK);
                                    appController.setReloadHandsetList(false);
                                    resetView(appController.getScreenState() == ScreenId.SEND_PROGRESS);
                                }

                                @Override
                                public void onCancelled() {
                                }

                                @Override
                                public void onBeforeShow() {
                                }
                            }
                    );
                }
                return;
            }
            case R.id.btn_3: {
                // Writes the listed contacts without close and with phonenumberSelalectOnly set,
                // so the completion moves on to handset selection.
                appController.setContentType(ContentType.CONTACTS);
                appController.setProgressVisible(true);
                sendContacts(appController.getContactList(), false, false, true,
                        OnWriteContactListener.OutputFileType.CONTACTS, false);
                return;
            }
            // Cancel or Close. Contacts on SEND_CONTACTS, a closing contacts transfer on the
            // progress or end screens, and closing a non-contacts progress all reset at once;
            // anything else asks for confirmation first.
            case R.id.btn_4: {
                DataTransferStatusLayout progressLayout = (DataTransferStatusLayout)
                        bodyLayout.findViewById(R.id.layout_progress);
                Log.d("DialActivity","onClick() id=" + id +
                        " progressLayout=" + progressLayout);
                if(progressLayout != null) {
                    String title = progressLayout.getTitle();
                    if(title.equalsIgnoreCase(getString(
                            R.string.message_send_incomplete))) {
                        Log.d("DialActivity",
                                "onClick() id=" + id +
                                        " title=" + title);
                    }
                }
                ContentType contentType = appController.getContactListState();
                // isFinished is true when the button shows the close label.
                boolean isFinished =
                        ((Button) v).getText().equals(getString(R.string.close));
                ScreenId screenId = appController.getScreenState();
                if(contentType == ContentType.CONTACTS) {
                    if(screenId == ScreenId.SEND_CONTACTS){
                        resetView(false);
                        return;
                    }
                    else if (isFinished && (screenId == ScreenId.SEND_PROGRESS ||
                            screenId == ScreenId.DATA_TRANSFER_PHONEBOOK_END) ) {
                        resetView(false);
                        return ;
                    }

                    if (appController.getTransferMode() ==
                            ViewManager.DispatchMode.ADD_TO_LIST || isFinished) {
                    }
                }
                else if (isFinished) {
                    if (contentType != ContentType.CONTACTS) {
                        if (screenId == ScreenId.SEND_PROGRESS) {
                            resetView(false);
                            return ;
                        }
                    }
				}
                ConfirmDialog dialog = ConfirmDialog.getInstance(this);
                dialog.showDefaultDialogWithMessageId(
                        R.layout.confirm_dialog,
                        R.string.message_confirm_s3,

                        appContext.getResources().getStringArray(R.array.button_action1),
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirmed() {
                                appController.setDispatchMode(ViewManager.DispatchMode.ADD_TO_LIST);
                                appController.setTransferStatus(
                                        DataTransferStatusView.TransferStatus.END_OK);
                                appController.setReloadHandsetList(false);
                                boolean isProgressVisible = appController.getScreenState()
                                        .equals(ScreenId.SEND_PROGRESS);
                                // On confirm, contacts reset the view, moving away with
                                // SEND_CANCEL when on the progress screen. Wallpaper deletes its
                                // transfer file and falls through to the default, which clears the
                                // body and either cancels a running transfer or returns to the
                                // more tab.
                                switch (contentType) {
                                    case CONTACTS: {
                                        resetView(isProgressVisible);
                                        break;
                                    }
                                    case WALLPAPER:
                                        // delete the wallpaper file being transferred
                                        ModelInterface.getInstance().eraseTransferWallPaperFile();
                                    default:
                                        bodyLayout.removeAllViews();

                                        if (isProgressVisible && !isFinished) {


                                            appController.setRecordViewItem2(null);
                                            appController.selectTab(UiEvent.SEND_CANCEL);

                                        } else {

                                            appController.setRecordViewItem2(null);
                                            appController.selectTab(UiEvent.TAB_MORE);

                                        }
                                }
                            }

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onBeforeShow() {
                            }
                        }
                );


                return;
            }


            // The backspace click deletes one character before the cursor and reports BS to the
            // controller.
            case R.id.backSpace:
                deleteLastDigit();
                appController.selectTab(UiEvent.BS);
                return;



            // Marks the connection handler as being in the ADD_TO_LIST flow before opening base
            // selection. Base selection and base details read that marker to decide their buttons.
            case R.id.btn_wireless_ap_add_to_list:
                ConnectionEventHandler connectionHandler =
                        ConnectionEventHandler.getInstance();
                connectionHandler.onEventHandled(UiEvent.ADD_TO_LIST);
                appController.selectTab(UiEvent.SELECT_BASE);
                break;


            case R.id.btn_select_base_details:
                // Only available rows go on. The base id is stored with setPendingTime before the
                // details screen is requested.
                BaseUnitData baseItem = ringAdapter.getSelectedItem();
                if (baseItem == null || !baseItem.isAvailable()) {
                    return;
                }
                appController.setPendingTime(baseItem.getId());
                appController.selectTab(UiEvent.BASE_DETAIL);
                return;

            case R.id.btn_select_base_select:
                baseItem = ringAdapter.getSelectedItem();
                if (baseItem == null || !baseItem.isAvailable()) {
                    return;
                }
                appController.setPendingTime(baseItem.getId());
                appController.selectTab(UiEvent.SELECT_BASE_ITEM);
                break;

            case R.id.btn_select_base_cancel:
                // In the ADD_TO_LIST flow, cancel goes back to the phone tab; otherwise it goes to
                // settings.
                if (ConnectionEventHandler.getInstance().getScreenController() ==
                        UiEvent.ADD_TO_LIST) {
                    appController.switchView(UiEvent.TAB_PHONE);
                    break;
                }
                appController.selectTab(UiEvent.SETTING);
                break;

            case R.id.btn_base_detail_select:
                appController.selectTab(UiEvent.SELECT_BASE_ITEM);
                return;

            case R.id.btn_base_detail_edit:
                // The dialog is shown before its OK button is fetched, since getButton has no
                // button until then.
                showEditBaseDetailsDialog();
                baseEditDialog.show();
                setEnabledIfValidHost(
                        baseEditDialog.getButton(AlertDialog.BUTTON_POSITIVE),
                        baseNameEdit.getText().toString()
                );
                return;

            case R.id.btn_base_detail_cancel:
                appController.selectTab(UiEvent.SELECT_BASE);
                return;

            case R.id.register_to_base:
                // at most 36 base units can be registered
                if (ModelInterface.getInstance().getBaseInfoCount(true) >= 36) {
                    Toast.makeText(this,
                            getString(R.string.registered_maximum_base),
                            Toast.LENGTH_LONG)
                            .show();
                } else {
                    appController.selectTab(UiEvent.REGISTER_TO_BASE);
                }
                return;

            case R.id.btn_reg_to_base_ok:
                // regToBaseList is the adapter set for REGISTER_TO_BASE. Its selected base is
                // stored and a search is started.
                baseItem = regToBaseList.getSelectedItem();
                if (baseItem == null || !baseItem.isAvailable()) {
                    return;
                }
                appController.setPendingTime(baseItem.getId());
                appController.selectTab(UiEvent.SEARCH_BASE);
                return;

            case R.id.btn_reg_to_base_cancel:
            case R.id.btn_deregistration_base_cancel:
            case R.id.btn_wireless_ap_cancel:
                appController.selectTab(UiEvent.SETTING);
                return;

            case R.id.btn_deregistration_base_ok:
                baseItem = deregisterAdapter.getSelectedItem();
                if (baseItem == null || !baseItem.isAvailable()) {
                    return;
                }
                appController.setPendingTime(baseItem.getId());
                // The base is stored before the confirmation is built, and OK in that dialog sends
                // UiEvent.OK.
                createDeregistrationDialog();
                confirmDialog.show();
                return;

            case R.id.dialer:
                Log.d("DialActivity", "onClick() id = dialer " +
                        "eventHttpRequestCallLogResourceRelease");
                // Releases the call log resources before leaving the call log for the keypad.
                callLogModel.eventHttpRequestCallLogResourceRelease();
                appController.switchView(UiEvent.TAB_PHONE);
                return;

            case R.id.wireless_ap:
                ConnectionEventHandler.getInstance().onEventHandled(UiEvent.WIRELESS_AP);
                appController.selectTab(UiEvent.WIRELESS_AP);
                return;

            case R.id.missed_call:
                Log.d("DialActivity", "onClick() id = missed_call eventHttpRequestCallLogResourceRelease()");
                callLogModel.eventHttpRequestCallLogResourceRelease();
                // Styles and loads the tab here before the controller switches the view.
                selectCallLogTab(UiEvent.TAB_MISSED);
                appController.switchView(UiEvent.TAB_MISSED);
                return;

            case R.id.outgoing_call:
                Log.d("DialActivity", "onClick() id = outgoing_call eventHttpRequestCallLogResourceRelease()");
                callLogModel.eventHttpRequestCallLogResourceRelease();
                selectCallLogTab(UiEvent.TAB_OUTGOING);
                appController.switchView(UiEvent.TAB_OUTGOING);
                return;

            case R.id.incoming_call:
                // Ignored while already on the incoming tab; otherwise resources and incoming data
                // are requested.
                if(appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    return;
                }
                callLogModel.eventHttpRequestGetResourceAndCallLog();
                return;

            case R.id.add_contact: {
                dismissConfirmDialog();
                // Opens the contact picker. The result is handled under PICK_CONTACT_CALL_ADD.
                Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                setSwitch(false);
                startActivityForRequest(intent, RequestCode.PICK_CONTACT_CALL_ADD);
                return;
            }

            case R.id.answering_system:
                // The check box has already toggled when the click arrives, so its new state is
                // stored.
                modelInterface.setTamDisplayEnabled(answeringSystemCheck.isChecked());
                return;

            case R.id.auto_launch:
                modelInterface.setApplicationAutoBootEnabled(autoBootCheckBox.isChecked());
                return;

            case R.id.btn_wireless_ap_delete: {
                WirelessApData apData = editHelper.getSelectedAp();
                // Deletion needs an available entry, whose id is stored before DELETE is selected.
                if (apData == null || !apData.isAvailable()) {
                    return;
                }
                appController.setSelectedWirelessApId(apData.getId());
                appController.selectTab(UiEvent.DELETE);
                return;
            }

            case R.id.call:
                appController.selectTab(UiEvent.TALK);
                return;

            case R.id.call_detail_log:
                // On the incoming tab, resources are released before the detail list opens; on the
                // other tabs, the entry at selectedPosition is passed to the controller.
                if (appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    Log.d("DialActivity",
                            "onClick() id = call_detail_log eventHttpRequestCallLogResourceRelease()");
                    callLogModel.eventHttpRequestCallLogResourceRelease();
                } else {
                    CallLogData item = (CallLogData) callLogList.getAdapter().getItem(selectedPosition);
                    appController.setCallLog(item);
                }
                dismissConfirmDialog();
                appController.selectTab(UiEvent.LIST_CALL_LOG);
                return;

            case R.id.call_log:
                // Ignored while locked, while a call log screen is already showing, or during a
                // PSTN talk; otherwise resources and incoming data are requested.
                if (modelInterface.isLocked()) {
                    logInfo(new Throwable(), "Screen is Locked.");
                    return;
                }
                if (appController.getScreenState() != ScreenId.START_CALL_LOG
                        && appController.getScreenState() != ScreenId.DIAL_CALL_LOG) {
                    if (callInterface.getPstnState() == PSTN_STATE.TALK) {
                        showToast(R.string.cant_operate);
                        return;
                    }
                    callLogModel.eventHttpRequestGetResourceAndCallLog();
                    return;
                }
                logInfo(new Throwable(), "Call log is already displayed.");
                return;

            case R.id.cancel:
                appController.selectTab(UiEvent.CANCEL);
                return;

            case R.id.contacts:
                if (modelInterface.isLocked()) {
                    logInfo(new Throwable(), "Screen is Locked.");
                    return;
                }
                // setSwitch(false) runs before the permission flow, which may leave the activity.
                setSwitch(false);
                ContactsPermissionHelper.requestContactsPermission(this);
                return;

            case R.id.delete_detail_log:
                // The incoming tab deletes through the delete-all request; the other tabs delete
                // the single entry at selectedPosition.
                if (appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    dismissConfirmDialog();
                    createDeleteAllCallLogDialog();
                    deleteAllCallLogDialog.show();
                    return;
                }
                dismissConfirmDialog();
                createDeleteCallLogDialog();
                deleteCallLogDialog.show();
                return;

            case R.id.deregistration:
                appController.selectTab(UiEvent.DEREGISTRATION);
                return;

            case R.id.end:
                appController.selectTab(UiEvent.DISCONNECT);
                return;

            case R.id.intercom:
                appController.selectTab(UiEvent.INTERCOM);
                return;

            case R.id.intercom_ringtone:
                showIntercomRingtoneDialog();
                choiceDialog.show();
                return;

            case R.id.landline_call_handling:
                showVoiceQualityAlarmDialog();
                choiceDialog.show();
                return;

            case R.id.log_send: {
                // The row position is held in the view's tag. On the incoming tab, the caller's
                // number is stored in callLogModel before the detail list opens; on the other
                // tabs, the adapter entry is passed to the controller.
                if (appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    callLogModel.setCallLogSelectNumber(((CallLogListData) callLogSecurity.getCallList()
                            .get((Integer) v.getTag())).getNumber());
                    callLogModel.setCallLogSelectName(((CallLogListData) callLogSecurity.getCallList()
                            .get((Integer) v.getTag())).getNumber());
                    Log.d("DialActivity",
                            "onClick() id = log_send eventHttpRequestCallLogResourceRelease()");
                    callLogModel.eventHttpRequestCallLogResourceRelease();
                    appController.selectTab(UiEvent.LIST_CALL_LOG);
                    return;
                }
                CallLogData item = (CallLogData) callLogList.getAdapter().getItem((Integer) v.getTag());
                appController.setCallLog(item);
                appController.selectTab(UiEvent.LIST_CALL_LOG);
                return;
            }

            case R.id.missed_calls:
                modelInterface.setMissedCallDisplayEnabled(missedCallCheck.isChecked());
                return;

            case R.id.mobile_phone:
                setSwitch(false);
                appController.selectTab(UiEvent.MOBILE_PHONE);
                return;

            case R.id.more:
                Log.d("DialActivity",
                        "onClick() id = more eventHttpRequestCallLogResourceRelease()");
                callLogModel.eventHttpRequestCallLogResourceRelease();
                // Resources are released even when the lock then blocks the tab. A pending event,
                // if any, is dispatched instead of switching to the more tab.
                if (modelInterface.isLocked()) {
                    logInfo(new Throwable(), "Screen is Locked.");
                    return;
                }
                if (!appController.hasPendingEvent()) {
                    appController.switchView(UiEvent.TAB_MORE);
                    return;
                }
                appController.dispatchUiEvent(appController.getPendingEvent(), true);
                return;

            case R.id.new_contact: {
                String name;
                String number;
                // Name and number come from callLogSecurity on the incoming tab and from the
                // adapter entry otherwise. They are passed to the system insert screen, whose
                // result returns under INSERT_CONTACT.
                if (appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    name = ((CallLogListData) callLogSecurity.getCallList().get(selectedPosition)).getName();
                    number = ((CallLogListData) callLogSecurity.getCallList().get(selectedPosition)).getNumber();
                } else {
                    CallLogData item = (CallLogData) callLogList.getAdapter().getItem(selectedPosition);
                    name = item.getName();
                    number = item.getDialNumber();
                }
                dismissConfirmDialog();
                Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
                intent.setType("vnd.android.cursor.dir/contact");
                intent.putExtra("name", name);
                intent.putExtra("phone", number);
                setSwitch(false);
                startActivityForRequest(intent, RequestCode.INSERT_CONTACT);
                return;
            }

            case R.id.ringtone:
                showLandlineRingtoneDialog();
                choiceDialog.show();
                return;

            case R.id.select_base:
                ConnectionEventHandler.getInstance().onEventHandled(UiEvent.SELECT_BASE);
                appController.selectTab(UiEvent.SELECT_BASE);
                break;

            case R.id.tap_layout:
                // The tag holds the row position. The matching detail dialog is built and shown,
                // and CALL_LOG_DETAIL is then selected.
                if (appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    showCallLogDetail(((Integer) v.getTag()).intValue());
                    detailDialog.show();
                } else {
                    showCallLogDialog(((Integer) v.getTag()).intValue());
                    detailDialog.show();
                    CallLogData data = (CallLogData) callLogList.getAdapter().getItem((Integer) v.getTag());
                    appController.setCallLog(data);
                }
                appController.selectTab(UiEvent.CALL_LOG_DETAIL);
                return;

            case R.id.voice_mail:
                modelInterface.setVoiceMailDisplay(voiceMailCheckBox.isChecked());
                return;

            case R.id.voice_quality_alarm:
                modelInterface.setVoiceQualityAlarm(voiceQualityAlarmCheckBox.isChecked());
                return;

            case R.id.volume:
                // showVolumeDialog only builds the dialog, so it is shown here.
                showVolumeDialog();
                volumeController.show();
                return;

            default:
                logError(new Throwable(), "Illegal view id: id=" + id);
                return;
        }
        // only the base selection actions get here
        selectedPosition = -1;
    }
    private Button          callCancelButton;
    private Button          endButton;
    private Button          mobilePhoneButton;
    private Button          intercomButton;
    private Button                  ringtoneButton;
    private Button                  keypadButton;
    private Button                  registerToBaseButton;
    private Button                  selectBaseButton;
    private Button                  wirelessApButton;
    private Button                  wirelessApDeleteButton;
    private Button                  wirelessApAddButton;
    /**
     * Copy and paste menu from a long press on the dial field; onDestroy dismisses it.
     */
    private AlertDialog             dialog;
    private ImageView   moreTabImage;
    private Button          deregistrationButton;
    private Button          selectBaseSelectButton;
    private Button          selectBaseDetailsButton;
	
    /**
     * Binds every view and listener before any event can arrive, in this order: base setup,
     * layout, optional show-when-locked, view lookups, listeners. Several views are bound under
     * two names so the rest of the class can use either name.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        logTime("onCreate            :START");

        super.onCreate(savedInstanceState);

        setPhoneTitle();
        logTime("super.onCreate      :END  ");
        setContentView(R.layout.dialer);
        logTime("setContentView      :END  ");

        // The window shows over the lock screen only when starting on DIAL_ADDVIEW or
        // DIAL_CALL_LOG.
        if (appController.getScreenId() == ScreenId.DIAL_ADDVIEW || appController.getScreenId() == ScreenId.DIAL_CALL_LOG) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        logTime("SHOW_WHEN_LOCKED    :END  ");

        // DECLARE ITEM =========================================>>
        // Tab==========
        dialEditText = (EditText) findViewById(R.id.uri);

        // ダイアラーデータ セット
        dialEditText.setText(modelInterface.getDial());

        // 通話番号入力ボックスのFocus設定
        dialEditText.setFocusable(appController.getScreenId() == ScreenId.START_DIAL);

        // The soft keyboard is hidden whenever the dial field gains or loses focus; digits are
        // entered through the keypad buttons.
        dialEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
            }
        });

        dialTabButton = (Button) findViewById(R.id.dialer);
        callIcon = (ImageView) findViewById(R.id.image_dialer);
        dialTabLabel = (TextView) findViewById(R.id.text_dialer);

        // buttonN, buttonQ, buttonT and imageViewU are the names applyViewState uses for these tab
        // views.
        callLogTabButton = buttonN = (Button) findViewById(R.id.call_log);
        callLogImage = (ImageView) findViewById(R.id.image_call_log);
        callLogTabLabel = (TextView) findViewById(R.id.text_call_log);

        contactsTabButton = buttonQ = (Button) findViewById(R.id.contacts);
        arrowView = (ImageView) findViewById(R.id.image_contacts);
        contactsTabLabel = (TextView) findViewById(R.id.text_contacts);

        moreTabButton = buttonT = (Button) findViewById(R.id.more);
        moreTabImage = imageViewU = (ImageView) findViewById(R.id.image_more);
        moreTabLabel = (TextView) findViewById(R.id.text_more);

        // Dialer===========
        dial1Button = (Button) findViewById(R.id.dial1);
        dial2Button = (Button) findViewById(R.id.dial2);
        dial3Button = (Button) findViewById(R.id.dial3);
        dial4Button = (Button) findViewById(R.id.dial4);
        dial5Button = (Button) findViewById(R.id.dial5);
        dial6Button = (Button) findViewById(R.id.dial6);
        dial7Button = (Button) findViewById(R.id.dial7);
        dial8Button = (Button) findViewById(R.id.dial8);
        dial9Button = (Button) findViewById(R.id.dial9);
        dial0Button = (Button) findViewById(R.id.dial0);
        dialAsterButton = (Button) findViewById(R.id.dialAster);
        dialSharpButton = (Button) findViewById(R.id.dialSharp);

        firstKeyLabel = (TextView) findViewById(R.id.plus);
        baseNameView = (TextView) findViewById(R.id.pause);
        frText = (TextView) findViewById(R.id.fr);

        backSpaceButton = (ImageButton) findViewById(R.id.backSpace);

        mobilePhoneButton = (Button) findViewById(R.id.mobile_phone);
        actionButton = (Button) findViewById(R.id.call);
        callImage = (ImageView) findViewById(R.id.image_call);
        callText = (TextView) findViewById(R.id.text_call);

        // ringButton is the same intercom button, which afterTextChanged restyles.
        intercomButton = ringButton = (Button) findViewById(R.id.intercom);
        dialIcon = (ImageView) findViewById(R.id.image_intercom);
        dialLabelView = (TextView) findViewById(R.id.text_intercom);

        // disconnect==========
        callCancelButton = (Button) findViewById(R.id.cancel);
        endButton = (Button) findViewById(R.id.end);


        // Dialer/call/transfer/on hold
        dialPanelLayout = (LinearLayout) findViewById(R.id.dialer_keypad);
        dialInfoLayout = (LinearLayout) findViewById(R.id.waitingView);
        addViewLayout = (LinearLayout) findViewById(R.id.talkingView);
        bottomLayout = (LinearLayout) findViewById(R.id.dialer_call_log);

        // Dialer/ call log===================
        cancelButton = (Button) findViewById(R.id.outgoing_call);
        incomingCallButton = (Button) findViewById(R.id.incoming_call);
        clearButton = (Button) findViewById(R.id.missed_call);
        // callLogList and callLogListView both refer to R.id.list_calllog.
        callLogList = (ListView) findViewById(R.id.list_calllog);

        // CallLogList
        callLogListView = (ListView) findViewById(R.id.list_calllog);
        dialerContacts = (LinearLayout) findViewById(R.id.dialer_contacts);

        // dialerMore and dialerMoreContent share one view.
        dialerMore = dialerMoreContent = (LinearLayout) findViewById(R.id.dialer_more);
        moreList = (ListView) findViewById(R.id.list_more);
        dialerSettingScroll = (ScrollView) findViewById(R.id.dialer_setting);
        ringtoneButton = (Button) findViewById(R.id.ringtone);
        intercomRingtoneButton = (Button) findViewById(R.id.intercom_ringtone);
        keypadButton = (Button) findViewById(R.id.volume);
        missedCallCheck = (CheckBox) findViewById(R.id.missed_calls);
        answeringSystemCheck = (CheckBox) findViewById(R.id.answering_system);
        voiceMailCheckBox = (CheckBox) findViewById(R.id.voice_mail);
        autoBootCheckBox = (CheckBox) findViewById(R.id.auto_launch);
        // selectNoneCheckBox and voiceQualityAlarmCheckBox share one check box.
        selectNoneCheckBox = voiceQualityAlarmCheckBox = (CheckBox) findViewById(R.id.voice_quality_alarm);
        landlineCallHandlingButton = (Button) findViewById(R.id.landline_call_handling);

        // Registration button
        registerToBaseButton = (Button) findViewById(R.id.register_to_base);
        // Selectbase button
        selectBaseButton = (Button) findViewById(R.id.select_base);
        // Select WiFi button
        wirelessApButton = (Button) findViewById(R.id.wireless_ap);
        // Deregistration button
        deregistrationButton = (Button) findViewById(R.id.deregistration);
        // Register to base Unit===========>>
        registerLayout = (FrameLayout) findViewById(R.id.RegisterToBaseView);
        blankBaseUnitList = (ListView) findViewById(R.id.list_blank_base_unit);
        regToBaseOkButton = (Button) findViewById(R.id.btn_reg_to_base_ok);
        regToBaseCancelButton = (Button) findViewById(R.id.btn_reg_to_base_cancel);

        // Select Base Unit===========>>
        contentFrame = (FrameLayout) findViewById(R.id.SelectBaseView);
        handsetList = (ListView) findViewById(R.id.list_select_base_unit);
        selectBaseSelectButton = ringButtonM = (Button) findViewById(R.id.btn_select_base_select);
        selectBaseDetailsButton = ringButtonN = (Button) findViewById(R.id.btn_select_base_details);
        actionButton2 = (Button) findViewById(R.id.btn_select_base_cancel);

        // Base Detail==============
        baseDetailLayout = (FrameLayout) findViewById(R.id.BaseDetailView);
        baseDetailList = (ListView) findViewById(R.id.list_base_detail);
        baseDetailButton = (Button) findViewById(R.id.btn_base_detail_select);
        baseDetailEditButton = (Button) findViewById(R.id.btn_base_detail_edit);
        baseDetailCancelButton = (Button) findViewById(R.id.btn_base_detail_cancel);

        // Wireless ap
        editFrame = (FrameLayout) findViewById(R.id.WirelessApView);
        editListView = (ListView) findViewById(R.id.list_wireless_ap);
        wirelessApDeleteButton = footerButtonA = (Button) findViewById(R.id.btn_wireless_ap_delete);
        wirelessApAddButton = footerButtonB = (Button) findViewById(R.id.btn_wireless_ap_add_to_list);
        // addContactButton holds the wireless AP cancel button, and onKeyUp clicks it for one of
        // its back-key cases.
        addContactButton = (Button) findViewById(R.id.btn_wireless_ap_cancel);

        // Deregistration
        deregisterLayout = (FrameLayout) findViewById(R.id.DeregistrationView);
        deregisterListView = (ListView) findViewById(R.id.list_regist_base_unit);
        deregisterButton = (Button) findViewById(R.id.btn_deregistration_base_ok);
        // clearAllButton holds the deregistration cancel button, also clicked by onKeyUp.
        clearAllButton = (Button) findViewById(R.id.btn_deregistration_base_cancel);

        // Contacts to handset
        contactsFrame = (FrameLayout) findViewById(R.id.SendContactsView);
        // The send frame's views are looked up inside contactsFrame.
        sendContactsText = (SendContactsTextView) contactsFrame.findViewById(R.id.Separator);
        bodyLayout = (LinearLayout) contactsFrame.findViewById(R.id.Body);
        sendButton = (DataTransferSendButton) contactsFrame.findViewById(R.id.btn_1);
        actionButton3 = (ActionButton) contactsFrame.findViewById(R.id.btn_2);
        nextButton = (DataTransferNextButton) contactsFrame.findViewById(R.id.btn_3);
        actionButtonFour = (ActionButton) contactsFrame.findViewById(R.id.btn_4);
        footerLayout = (LinearLayout) contactsFrame.findViewById(R.id.Footer);

        logTime("LOAD ITEM           :END  ");
        // <<===== DECLARE ITEM

        // SET LISTENER =============================================>>
        // TAB
        dialTabButton.setOnClickListener(this);
        callLogTabButton.setOnClickListener(this);
        contactsTabButton.setOnClickListener(this);
        moreTabButton.setOnClickListener(this);

        dialEditText.addTextChangedListener(this);
        dialEditText.setOnLongClickListener(this);

        // Keypad digits act on touch down through onTouch rather than on click. 0, * and # also
        // get long clicks for their alternate characters.
        dial1Button.setOnTouchListener(this);
        dial2Button.setOnTouchListener(this);
        dial3Button.setOnTouchListener(this);
        dial4Button.setOnTouchListener(this);
        dial5Button.setOnTouchListener(this);
        dial6Button.setOnTouchListener(this);
        dial7Button.setOnTouchListener(this);
        dial8Button.setOnTouchListener(this);
        dial9Button.setOnTouchListener(this);
        dial0Button.setOnTouchListener(this);
        dial0Button.setOnLongClickListener(this);
        dialAsterButton.setOnTouchListener(this);
        dialAsterButton.setOnLongClickListener(this);
        dialSharpButton.setOnTouchListener(this);
        dialSharpButton.setOnLongClickListener(this);
        backSpaceButton.setOnClickListener(this);
        backSpaceButton.setOnLongClickListener(this);

        mobilePhoneButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        intercomButton.setOnClickListener(this);
        callCancelButton.setOnClickListener(this);
        endButton.setOnClickListener(this);

        // List
        cancelButton.setOnClickListener(this);
        incomingCallButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        callLogList.setOnItemClickListener(this);
        moreList.setOnItemClickListener(this);

        ringtoneButton.setOnClickListener(this);
        intercomRingtoneButton.setOnClickListener(this);
        keypadButton.setOnClickListener(this);

        registerToBaseButton.setOnClickListener(this);
        selectBaseButton.setOnClickListener(this);
        wirelessApButton.setOnClickListener(this);
        deregistrationButton.setOnClickListener(this);

        // Option
        missedCallCheck.setOnClickListener(this);
        answeringSystemCheck.setOnClickListener(this);
        voiceMailCheckBox.setOnClickListener(this);
        autoBootCheckBox.setOnClickListener(this);
        selectNoneCheckBox.setOnClickListener(this);
        landlineCallHandlingButton.setOnClickListener(this);

        // Register to base Unit===========>>
        blankBaseUnitList.setOnItemClickListener(this);
        regToBaseOkButton.setOnClickListener(this);
        regToBaseCancelButton.setOnClickListener(this);

        // Select Base Unit===========>>
        handsetList.setOnItemClickListener(this);
        selectBaseSelectButton.setOnClickListener(this);
        selectBaseDetailsButton.setOnClickListener(this);
        actionButton2.setOnClickListener(this);

        // Base Detail==================
        baseDetailButton.setOnClickListener(this);
        baseDetailEditButton.setOnClickListener(this);
        baseDetailCancelButton.setOnClickListener(this);

        // Wireless ap
        editListView.setOnItemClickListener(this);
        wirelessApDeleteButton.setOnClickListener(this);
        wirelessApAddButton.setOnClickListener(this);
        addContactButton.setOnClickListener(this);

        // Deregistration
        deregisterListView.setOnItemClickListener(this);
        deregisterButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);

        // Contacts to handset
        sendButton.setOnClickListener(this);
        actionButton3.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        actionButtonFour.setOnClickListener(this);
        // <<==== SET LISTENER

        // call log View
        // 不在着信ボタンを消す
        clearButton.setVisibility(View.GONE);

        appContext = this;

        logTime("LISTENER SET        :END  ");
    }

    /**
     * Closes every dialog, stops the loader, releases the call log resources and, through
     * resetCamera, finishes any child activities still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 確認ダイアログの表示削除
        dismissConfirmDialog();
        // 削除ダイアログの表示削除
        dismissDeleteCallLogDialog();
        // 個人着信履歴全削除ダイアログの表示削除
        dismissDeleteAllCallLogDialog();
        // セカンダリダイアログの表示削除
        dismissSecondaryDialog();
        // 選択ダイアログの表示削除
        dismissChoiceDialog();
        // 音量ダイアログの表示削除
        dismissVolumeDialog();
        // 着信履歴取得終了
        stopCallLogLoading();
        // dialog is the copy and paste menu from a long press on the dial field.
        if (dialog != null) {
            dialog.dismiss();
        }
        
        Log.d("DialActivity", "onDestroy() eventHttpRequestCallLogResourceRelease");
		callLogModel.eventHttpRequestCallLogResourceRelease();
        
        resetCamera();
    }
    private Button headerLeftButton;
    private Button headerRightButton;

    private Button footerLeftButton;

    private Button footerRightButton;

    /**
     * Item clicks are dispatched by the list that raised them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        ListView list = (ListView) parent;

        if (parent.equals(callLogList)) {

            CallLogData callLog = (CallLogData) list.getAdapter().getItem(position);

            appController.setCallLog(callLog);
            appController.selectTab(UiEvent.LIST_CALL_LOG);
        } else if (parent.equals(moreList)) {
            // More menu items are chosen by the item id reported by the list, not by position.
            switch ((int) moreList.getItemIdAtPosition(position)) {
                case 0:
                    // 「Answerphone settings」
                    appController.selectTab(UiEvent.TAM);
                    break;
                // A contacts transfer needs PS data transfer and write access to internal storage.
                // Old transfer resources are deleted, the status reset and the handset info copied
                // before SEND_CONTACTS is selected.
                case 1:
                    // 「 Contacts」
                    if (!callInterface.isPsDataTransferAvailable()) {
                        return;
                    } else if (!modelInterface.checkInternalDataArea()) {
                        // 内部領域に書き込み権限ない
                        appController.notifyPendingFinish();
                        return;
                    } else {
                        modelInterface.deleteDataTransferResources();
                    }
                    appController.setReloadHandsetList(false);
                    appController.setTransferStatus(DataTransferStatusView.TransferStatus.END_OK);

                    callInterface.clearRemoteStateTransferEndInfo();
                    // 転送先リスト表示の為の情報を取得する
                    callInterface.copyPsInfoForTransferList();

                    appController.setViewKey(ScreenId.START_CONTACTS);
                    appController.selectTab(UiEvent.SEND_CONTACTS);
                    break;
                case 2:
                    // A wallpaper transfer needs an SD card and external storage access. On
                    // success, only the view key is set to START_WALLPAPER.
                    if (!modelInterface.isSdCardPresent(false)) {
                        // SDカード無し
                        appController.notifyPendingSync();
                    } else if (!modelInterface.checkExternalStorage()) {
                        // ストレージに書き込み権限ない
                        appController.notifyPendingFinish();
                    } else {
                        appController.setReloadHandsetList(false);
                        appController.setTransferStatus(DataTransferStatusView.TransferStatus.END_OK);
                        callInterface.clearRemoteStateTransferEndInfo();
                        // 転送先リスト表示の為の情報を取得する
                        callInterface.copyPsInfoForTransferList();

                        appController.setViewKey(ScreenId.START_WALLPAPER);
                    }
                    break;
                case 3:
                    // 「Ringtone」
                    if (!modelInterface.isSdCardPresent(false)) {
                        // SDカード無し
                        appController.notifyPendingSync();
                    } else {
                        // The ringtone must pass three checks, each with its own error screen: a
                        // valid ringtone URI, a resolvable path and a supported file format. Only
                        // then is the file registered and START_RINGTONE shown.
                        MediaHandler handler = MediaHandler.getInstance(appContext);

                        if (!(handler.checkRingtoneUri())) {
                            ViewManager.getInstance().setScreenState(ErrorCode.E5_01, null);
                            break;
                        }

                        String path = handler.getRingtonePath();
                        if (path == null) {
                            ViewManager.getInstance().setScreenState(ErrorCode.E5_03, null);
                            break;
                        }

                        File file = new File(path);

                        if (!(handler.checkFormat(file.getName()))) {
                            // 音声ファイルでない
                            ViewManager.getInstance().setScreenState(ErrorCode.E5_02, null);
                            break;
                        }

                        appController.setReloadHandsetList(false);
                        appController.setTransferStatus(DataTransferStatusView.TransferStatus.END_OK);

                        callInterface.clearRemoteStateTransferEndInfo();

                        // 転送先リスト表示の為の情報を取得する
                        callInterface.copyPsInfoForTransferList();

                        modelInterface.setTransferRingtoneFile(path);

                        appController.setViewKey(ScreenId.START_RINGTONE);
                        appController.setView(ScreenId.START_RINGTONE);
                    }
                    break;
                case 4:
                    // 「Settings」
                    appController.selectTab(UiEvent.SETTING);
                    break;
                case 5:
                    // 「Support website」
                    setSwitch(false);
                    // setSwitch(false) runs before handing off to the browser.
                    Uri uri = Uri.parse(supportUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                default:
                    String message = "Illegal Arguments Error: position=" + position;
                    logError(new Throwable(), message);
                    break;
            }
        } else if (parent.equals(blankBaseUnitList)) {

            BaseUnitFixedAdapter adapter = ((BaseUnitFixedAdapter) list.getAdapter());

            BaseUnitData item = (BaseUnitData) adapter.getItem(position);

            // Rows with a negative id are ignored. OK is enabled by a selectable row and is not
            // disabled again by a later click.
            if (0 <= item.getId()) {
                adapter.selectItem(position);
                adapter.notifyDataSetChanged();
                if (item.isSelectable()) {
                    regToBaseOkButton.setEnabled(true);
                }
            }

        } else if (parent.equals(handsetList)) {

            BaseUnitSelectAdapter adapter = (BaseUnitSelectAdapter) list.getAdapter();

            BaseUnitData item = (BaseUnitData) adapter.getItem(position);

            if (0 <= item.getId()) {
                // Remembers the row, so SELECT_BASE can restore it after the details screen.
                // Select follows the same rule as in applyViewState.
                setPendingIndex(position);
                adapter.selectItem(position);
                adapter.notifyDataSetChanged();

                ringButtonN.setEnabled(item.isSelectable());

                UiEvent event = ConnectionEventHandler.getInstance().getScreenController();
                int itemId = item.getId();
                if (event == UiEvent.ADD_TO_LIST || itemId != modelInterface.getCurrentConnectedBaseNumber() ||
                        modelInterface.getUserSelectedBaseNumber() == 0 || itemId == 0) {
                    ringButtonM.setEnabled(item.isSelectable());
                } else {
                    ringButtonM.setEnabled(false);
                }
            }
        } else if (parent.equals(editListView)) {
            WirelessApAdapter adapter = (WirelessApAdapter) list.getAdapter();

            WirelessApData item = (WirelessApData) adapter.getItem(position);

            adapter.selectAp(position);
            adapter.notifyDataSetChanged();

            // The device's own access point cannot be deleted: an entry whose MAC equals the
            // device's wireless MAC keeps Delete disabled.
            boolean enabled = item.isSelectable();
            if (enabled) {
                String mac = ModelInterface.getInstance().getWirelessMacAddress();
                if (mac.equals(item.getMacAddress())) {
                    enabled = false;
                }
            }

            footerButtonA.setEnabled(enabled);
        } else if (parent.equals(deregisterListView)) {

            BaseUnitSelectAdapter adapter = (BaseUnitSelectAdapter) list.getAdapter();

            BaseUnitData item = (BaseUnitData) adapter.getItem(position);
            if (0 <= item.getId()) {
                adapter.selectItem(position);
                adapter.notifyDataSetChanged();
                if (item.isSelectable()) {
                    deregisterButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Back is mapped by ScreenId ordinal, so reordering that enum changes which screen gets which
     * action. Most cases click the screen's own cancel button. Screens not listed release the call
     * log resources and pass the key on to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ScreenId screen = appController.getScreenState();
            switch (screen.ordinal()) {
                case 3:
                case 15:
                case 16:
                    appController.setView(ScreenId.START_MORE);
                    return true;
                case 19:
                case 20:
                    actionButton2.performClick();
                    return true;
                case 21:
                    baseDetailCancelButton.performClick();
                    return true;
                case 22:
                    addContactButton.performClick();
                    return true;
                case 23:
                    clearAllButton.performClick();
                    return true;
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                    actionButtonFour.performClick();
                    return true;
                default:
                    // 戻る通信リソースの解放
                    com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "onKeyUp() eventHttpRequestCallLogResourceRelease");
                    callLogModel.eventHttpRequestCallLogResourceRelease();
                    break;
            }

        }
        return super.onKeyUp(keyCode, event);

    }

    /**
     * Long presses on 0, # and * replace the character their touch just inserted with "+", R or F,
     * and "," respectively. listLoadedFlag must show that the touch inserted that character, and
     * paths reaching the end of the switch clear the flag.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean result = true;
        int id = v.getId();
        switch (id) {

            case R.id.dial0:

                if (appController.getScreenState() == ScreenId.START_DIAL) {

                    String str = dialEditText.getText().toString();
                    // Only a single leading "0" that was just typed is replaced: the text must
                    // start with "0" and the cursor must sit at 1. Example: in an empty field,
                    // holding 0 gives "0" on touch and then "+".
                    if ((str.length() > 0) && (dialEditText.getSelectionStart() == 1)
                            && (dialEditText.getText().toString().substring(0, 1).equals("0"))) {
                        if (!listLoadedFlag) {
                            return false;
                        }
                        deleteLastDigit();
                        insertDial("+");
                        appController.selectTab(UiEvent.PLUS);
                    } else {
                        result = false;
                    }

                } else {
                    result = false;
                }

                break;

            case R.id.dialSharp:

                if (appController.getScreenState() == ScreenId.START_DIAL) {
                    if (!listLoadedFlag) {
                        return false;
                    }
                    deleteLastDigit();
                    // R or F follows the model's recall setting, matching the caption under the
                    // key.
                    insertDial(modelInterface.isRecall() ? "R" : "F");
                    appController.selectTab(UiEvent.RECALL_FLASH);
                } else {
                    result = false;
                }

                break;

            case R.id.dialAster:

                if (appController.getScreenState() == ScreenId.START_DIAL) {
                    if (!listLoadedFlag) {
                        return false;
                    }
                    deleteLastDigit();
                    insertDial(",");

                    appController.selectTab(UiEvent.PAUSE);
                } else {
                    result = false;
                }

                break;

            case R.id.backSpace:

                // Clears the whole field and returns without touching listLoadedFlag.
                clearDialText();
                appController.selectTab(UiEvent.CLEAR);

                return true;

            case R.id.uri:
                if (appController.getScreenState() == ScreenId.START_DIAL) {
                    // Item 0 of the dial field's menu copies the number and item 1 pastes from the
                    // clipboard.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    dialog = builder.setItems(R.array.uri, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which==0) {
                                copyToClipboard(dialEditText.getText().toString());
                            } else if(which==1) {
                                //  Take the clipboard text and set it as the dial number:
                                //  1) remove any characters that cannot be dialled.
                                //  2) if there is a "+" character, cut the strings before it.

                                String copiedString = getClipboardText().replaceAll("[^0-9,pP+RF#*]","");

                                // Example: clipboard text "Tel 12+34-5" becomes "12+345" after
                                // filtering and "+345" after the cut. setDial applies no length
                                // limit.
                                if(copiedString.indexOf("+")!=-1) {
                                    copiedString = copiedString.substring(copiedString.indexOf("+"));
                                }
                                setDial(copiedString);
                            } else {
                                logError(new Throwable(),"Illegal parameters: item="+which);
                            }
                        }
                    }).create();
                    dialog.show();
                    return true;
                }
                return false;

            default:
                String message = "Illegal view id: id=" + id;
                logError(new Throwable(), message);
                return false;
        }

        listLoadedFlag = false;
        return result;
    }

    /**
     * Two items open debug screens. Delete shows a confirmation only on the call log screens, with
     * text for the outgoing or incoming tab, and OK selects DELETE. The confirmation is kept in
     * voiceDialog so returnHomeIfNeeded can close it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_test_voice_quality_alarm:
                intent = new Intent(this, VoiceQualityAlarmSettings.class);
                startActivity(intent);
                break;
            case R.id.action_debug:

                intent = new Intent(this, Preferences.class);
                startActivity(intent);

                break;
            case R.id.action_delete:
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.dialog, null);
                final TextView text = (TextView) textEntryView.findViewById(R.id.dialog_message);
                final CheckBox check = (CheckBox) textEntryView.findViewById(R.id.dialog_check);

                // チェックボックス隠し
                check.setVisibility(View.GONE);

                final Enum key = appController.getScreenState();

                // Other screens break out here and reach the super call.
                if (key != ScreenId.START_CALL_LOG && key != ScreenId.DIAL_CALL_LOG) {
                    break;
                }
                switch (appController.getCurrentViewItem()) {
                    case TAB_OUTGOING:
                        text.setText(getString(R.string.dialog_message_delete_outgoing_calllog));
                        break;
                    case TAB_INCOMING:
                        text.setText(getString(R.string.dialog_message_delete_incoming_calllog));
                        break;
                    case TAB_MISSED:
                        return super.onOptionsItemSelected(item);
                    default:
                        String message = "Illegal Arguments Error: key="
                                + appController.getScreenState() + " tab=" + appController.getCurrentViewItem();
                        logError(new Throwable(), message);
                        return false;
                }

                voiceDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title))
                        .setView(textEntryView)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                appController.setCurrentTab(UiEvent.DELETE);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int which) {
                                // Cancelボタン押下
                            }
                        }).show();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the send list's scroll position and abandons sends that cannot survive a pause. The
     * progress confirmation is dismissed when the progress layout shows one of its final titles.
     */
    @Override
    protected void onPause() {
        Log.d("TEST", "onPause called.");
        String deleteFailedMsg = getString(R.string.message_send_incomplete);
        String transferFailedMsg = getString(R.string.title_result_no_retry);

        DataTransferStatusLayout progress = (DataTransferStatusLayout) bodyLayout.findViewById(R.id.layout_progress);

        if (progress != null && (progress.getTitle().equals(deleteFailedMsg) || progress.getTitle().equals(transferFailedMsg))) {
            ConfirmDialog.getInstance(this).dismiss();
        }

        // ListViewのインスタンス生成
        ListView listView = (ListView) bodyLayout.findViewById(R.id.list_contacts);
        if (listView != null) {
            // Viewの総数
            int count = listView.getCount();

            // 現在表示しているアイテムの最小インデックス
            int current = listView.getFirstVisiblePosition();

            // ControllerクラスにViewの位置を保存する。
            appController.setDialogType(current);

            // 最初の項目を取得して、ListViewのTopからの距離を取得する。
            View topView = listView.getChildAt(0);
            if (topView != null) {
                int top = topView.getTop();
                // ControllerクラスにViewの位置を保存する。
                appController.setDialogAction(top);
            }
        }

        // A send-all confirmation still open is dismissed and its send abandoned.
        if (appController.isConfirm2()) {
            ConfirmDialog.getInstance(this).dismiss();
            resetSendContacts();
            appController.setConfirmed(false);
        }

        // During a transfer, the send is reset unless writes are queued, and a running LoadTask is
        // cancelled with temporary saving switched off. The progress view is hidden only when
        // neither a task nor the shared dialog remains.
        if (appController.isProgress2()) {
            if (!pendingFlag) {
                resetSendContacts();
            }

            if (loadTask != null) {
                loadTask.cancel(true);
                modelInterface.setContactsValue(false);
                //閉じるため、フラグ変更
                final TemporaryContacts db = TemporaryContacts.getInstance(getApplicationContext());
                db.settempDbSave(false);
            }

            if (loadTask == null && progressDialog6 == null) {
                // プログレスダイアログ消去
                appController.setProgressVisible(false);
            }
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (baseEditDialog != null && baseEditDialog.isShowing()) {
            baseEditDialog.dismiss();
        }

        // The loader thread is stopped, so no list redraw runs while the activity is paused.
        stopCallLogLoading();

        super.onPause();
    }

    // オプションメニュー
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Delete
        menu.findItem(R.id.action_delete).setVisible(false);

        // The delete item is hidden by default and shown only for ordinals 1 and 5 on the outgoing
        // or incoming tab, with a title for that tab. Any ordinal not listed is logged and returns
        // false, and Android then does not show the menu.
        ScreenId key = appController.getScreenState();
        switch (key.ordinal()) {
            case 1:
            case 5:
                // メニュー表示切替
                switch (appController.getCurrentViewItem()) {
                    case TAB_OUTGOING:
                        menu.findItem(R.id.action_delete).setVisible(true);
                        menu.findItem(R.id.action_delete).setTitle(R.string.delete_outgoing_calllog);
                        break;
                    case TAB_INCOMING:
                        menu.findItem(R.id.action_delete).setVisible(true);
                        menu.findItem(R.id.action_delete).setTitle(R.string.delete_incoming_calllog);
                        break;
                    case TAB_MISSED:
                        break;
                    default:
                        String message = "Illegal Arguments Error: key="
                                + appController.getScreenState() + " tab=" + appController.getCurrentViewItem();
                        logError(new Throwable(), message);
                        return false;
                }
                break;
            case 0:
            case 2:
            case 3:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
                break;
            default:
                String message = "Illegal Arguments Error: key="
                        + appController.getScreenState();
                logError(new Throwable(), message);
                return false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to ContactsPermissionHelper after the base class has handled it.
        ContactsPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }
	private CheckBox selectAllCheckBox;
	protected Button dialNumberAddButton;
	List<CallLogData> callLogDataList;
	private Button extraButton;
	private ImageView dialCustomView;

	@Override
	protected void onResume() {
		logTime("onResume            :START");
		super.onResume();
		// On a call log screen with the incoming tab, the data is requested again; otherwise the
		// call log resources are released and the current screen is rebuilt.
		if ((appController.getScreenState() == ScreenId.START_CALL_LOG || appController.getScreenState() == ScreenId.DIAL_CALL_LOG)
				&& appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
			callLogModel.eventHttpRequestGetResourceAndCallLog();
		} else {
			Log.d("DialActivity", "onResume() eventHttpRequestCallLogResourceRelease");
			callLogModel.eventHttpRequestCallLogResourceRelease();
			applyScreenState(appController.getScreenState());
		}
		logTime("onResume            :END  ");
	}

	@Override
	protected void onStart() {
		logTime("onStart             :START");
		super.onStart();
		logTime("onStart             :END  ");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * Acts on touch down only. It returns false, so the button still shows as pressed and can
	 * raise a long click.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int id = view.getId();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// A touch on a second key while another key is held is consumed and ignored.
			if(isOtherDialPressed(id)){
				return true;
			}
			switch (id) {
			case R.id.dial0:
				// Only 0, * and # keep the insert result, because only they have long-press
				// replacements.
				listLoadedFlag = insertDial("0");
				appController.selectTab(UiEvent.KEY0);
				break;
			case R.id.dial1:
				insertDial("1");
				appController.selectTab(UiEvent.KEY1);
				break;
			case R.id.dial2:
				insertDial("2");
				appController.selectTab(UiEvent.KEY2);
				break;
			case R.id.dial3:
				insertDial("3");
				appController.selectTab(UiEvent.KEY3);
				break;
			case R.id.dial4:
				insertDial("4");
				appController.selectTab(UiEvent.KEY4);
				break;
			case R.id.dial5:
				insertDial("5");
				appController.selectTab(UiEvent.KEY5);
				break;
			case R.id.dial6:
				insertDial("6");
				appController.selectTab(UiEvent.KEY6);
				break;
			case R.id.dial7:
				insertDial("7");
				appController.selectTab(UiEvent.KEY7);
				break;
			case R.id.dial8:
				insertDial("8");
				appController.selectTab(UiEvent.KEY8);
				break;
			case R.id.dial9:
				insertDial("9");
				appController.selectTab(UiEvent.KEY9);
				break;
			case R.id.dialAster:
				listLoadedFlag = insertDial("*");
				appController.selectTab(UiEvent.KEY_ASTER);
				break;
			case R.id.dialSharp:
				listLoadedFlag = insertDial("#");
				appController.selectTab(UiEvent.KEY_SHARP);
				break;
			default:
				logError(new Throwable(), "Illegal view id: id=" + id);
				return false;
			}
		}
		return false;
	}

 	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Report the interaction at most once every 5 seconds
		long intentTime = System.currentTimeMillis();
		// Example: interactions at 0, 3000 and 6000 ms are reported at 0 and 6000.
		if (intentTime - lastInteractionTime < 5000L) {
			return;
		}
		lastInteractionTime = intentTime;
		appSettings.markInteraction();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The field has been measured by the time the window gains focus, so the gravity check
		// sees a real width.
		updateDialGravity();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Opens the contact picker; the result arrives under PICK_CONTACT and is added to the send
	 * list.
	 */
	public void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		intent.setFlags(262144);
		startActivityForRequest(intent, RequestCode.PICK_CONTACT);
	}

	/**
	 * Queues the phone-number count query on the shared progress dialog. When it finishes, the
	 * send-all confirmation opens with this activity as its listener, using the stronger message
	 * when getTransferProgress exceeds max_contacts. Example: if max_contacts were 100, 150 gives
	 * the level 2 message and exactly 100 gives level 1.
	 */
	public void getActionBarIcon() {
		// Define tasks
		List<Runnable> runTasks = new ArrayList<Runnable>();
		runTasks.add(createQueryContactsCountRunnable());
		Runnable[] actions = runTasks.toArray(new Runnable[runTasks.size()]);
		appController.setConfirmed(true);
		final Activity activity = this;
		createSaveProgressDialog(0).execute(new Runnable() {
			@Override
			public void run() {
				ConfirmDialog dialog = ConfirmDialog.getInstance(activity);
				String msg1 = getString(R.string.message_confirm_send_all_level1);
				int threshold = getResources().getInteger(R.integer.max_contacts);
				
				if(appController.getTransferProgress() > threshold){
					msg1 = getString(R.string.message_confirm_send_all_level2);
				}
				dialog.showDefaultDialog(R.layout.confirm_dialog, msg1,
						appContext.getResources().getStringArray(
								R.array.button_action2), DialActivity.this);
				Log.d("DialActivity", "queryContactsCount() Runnable end");
			}
		}

		, actions);
	}

	@Override
	public void onBeforeShow() {
		
	}
	
	/**
	 * Opens the contact picker for dialing, with the result under PICK_CONTACT_SELECT, and
	 * switches the tab to contacts.
	 */
	void getActionBarTitleView() {
		final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForRequest(intent, RequestCode.PICK_CONTACT_SELECT);
		appController.switchView(UiEvent.TAB_CONTACTS);
	}

	void onSelectionCleared() {
		 
	}

	void onSelectionStarted() {
		
	}

	/**
	 * Rebuilds the current screen through applyScreenState.
	 */
	@Override
	public void refreshView() {
		logDebug(new Throwable(), "refleshView");
		applyScreenState(appController.getScreenState());
	}

	/**
	 * Runs send-all after confirmation: onPreExecute shows the shared progress dialog,
	 * doInBackground loads all contacts and queues their writes through sendContacts, and
	 * onPostExecute calls an empty hook.
	 */
	private class LoadTask extends AsyncTask<Integer, Integer, Boolean> {
		public LoadTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			createSaveProgressDialog(0);
			progressDialog6.show();
			appController.openSettings();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			return sendAllContacts(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onSendAllFinished(result);
		}

		/**
		 * Send all contacts.
		 */
		protected Boolean sendAllContacts(Integer... params) {
			// SEND_ALL mode makes the early exits in sendContacts also delete the stored temporary
			// list.
			appController.setDispatchMode(ViewManager.DispatchMode.SEND_ALL);
			Log.d("TIME","start ...");
			
			// The transfer state is checked before and after loading the contacts; when it has
			// stopped, closeSettings runs and nothing is sent. The result is always TRUE.
			if(appController.isProgress2()){
				contactList = modelInterface.getContactsValue().contactList;
				appController.setContacts(contactList);

				if (appController.isProgress2()) {
					final int size = contactList.size();
					// An empty contact list cancels this task, closes the dialog and returns to
					// SEND_CONTACTS. Otherwise every contact is written with close and
					// closeDispatcher set, photos included, and without overwrite.
					if (size == 0) {
						this.cancel(true);
						progressDialog6.close();
						appController.setRecordViewItem2((UiEvent) null);
						appController.selectTab(UiEvent.SEND_CONTACTS);
						appController.closeSettings();
					} else {
						Log.d("TIME","end ...");
						createSaveProgressDialog(size);
						sendContacts(contactList, true, true, false, OnWriteContactListener.OutputFileType.PHOTO, false);
					}
				} else {
					appController.closeSettings();
				}
			} else {
				appController.closeSettings();
			}
			return Boolean.TRUE;
		}

		/**
		 * Post process when sendAllContacts() is completed
		 */
		protected void onSendAllFinished(Boolean result) {
			
		}
	}
}
