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
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.BaseInfoTable;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.DspConfig;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDataSecurity;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.view.ActionButton;
import com.zennolor.jp.apcpbdhdcam.view.ContactsHelper;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferNextButton;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferSendButton;
import com.zennolor.jp.apcpbdhdcam.view.SendContactsTextView;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmListener;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialer screen covering the keypad, the call log list and the settings dialogs. Each dialog field
 * holds at most one live dialog, and the dismiss helpers cancel it and set the field to null, so
 * calling them twice does nothing more.
 */
public class DialActivity extends BaseActivity implements TextWatcher,
		android.view.View.OnClickListener,
		android.view.View.OnLongClickListener,
		android.view.View.OnTouchListener, AdapterView.OnItemClickListener,
		ConfirmListener {
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one of
	 * them within the process.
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
	private LinearLayout dialerSettingScroll;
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
	private CallLogAdapter callLogAdapter;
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
	private ContactsHelper contactsHelper;
	private Context appContext;
	private DialActivity.LoadTask loadTask;
	private AlertDialog firmwareDialog;
	private AlertDialog voiceDialog;
	private ListView lastBaseList;
	private int selectedPosition;
	private Button baseDetailCancelButton;
	private AlertDialog choiceDialog;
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
	private FirmwareUpdateAdapter baseSelectAdapter;
	private Button baseSelectOkButton;
	private Button baseSelectCancelButton;
	private AlertDialog baseEditDialog;
	private EditText unitNameEdit;
	private EditText baseNameEdit;
	private EditText mobileNameEdit;
	private FrameLayout regToBaseLayout;
	private ListView regToBaseList;
	private BaseUnitFixedAdapter regToBaseAdapter;
	protected Button clearAllHistoryButton;
	private List<CallLogData> cachedCallLogs;
	private long lastInteractionTime;
	protected Button actionButton2;
	protected ActionButton actionButtonFour;
	CallLogDataSecurity callLogSecurity;
	protected File cropFile;
	List<CallLogData> callLogs;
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
	 * Starts empty, never null.
	 */
	private List<IF_Contacts.Contact> contactList = new ArrayList<IF_Contacts.Contact>();

	private String supportUrl = "http://vendor.example/pcc/support/tel/air";
	private boolean pendingFlag = false;
	protected CallLogModelInterface callLogModel = CallLogModelInterface
			.getInstance();
	private boolean listLoadedFlag = false;
	private Handler listHandler = null;
	private HandlerThread handlerThread = null;
	private Looper listLooper = null;

	/**
	 * Only cancels and clears voiceDialog.
	 */
	private void returnHomeIfNeeded() {
		if (voiceDialog != null) {
			voiceDialog.cancel();
			voiceDialog = null;
		}
	}

	/**
	 * Cancels detailDialog. confirmDialog is handled by dismissDeregistrationDialog.
	 */
	private void dismissConfirmDialog() {
		if (detailDialog != null) {
			detailDialog.cancel();
			detailDialog = null;
		}
	}

	/**
	 * Copies the model's current settings into the check boxes. selectNoneCheckBox mirrors the
	 * voice quality alarm setting.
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

	private void deleteLastDigit() {
		if (dialEditText.length() <= 0) {
			return;
		}
		// Removes the character just before the selection end. Example: "1234" with the cursor
		// after "12" becomes "134" with the cursor after "1". Empty text or a cursor at 0 leaves
		// the field and the model untouched.
		int cursorPosition = dialEditText.getSelectionEnd();
		if (cursorPosition == 0) {
			return;
		}
		String contents = dialEditText.getText().toString();
		dialEditText.setText(contents.substring(0, cursorPosition - 1)
				+ contents.substring(cursorPosition));
		dialEditText.setSelected(false);
		dialEditText.setSelection(cursorPosition - 1);
		// Keeps the model's dial string equal to the field after each deletion.
		modelInterface.setDial(dialEditText.getText().toString());
	}

	private void clearDialText() {
		// Clears only the field. The model's dial string is not set here.
		dialEditText.setText("");
	}

	private void startCallLogLoading() {
		// Stops any earlier task and quits its thread first, so at most one listThread exists per
		// activity.
		stopCallLogLoading();
		handlerThread = new HandlerThread("listThread");
		handlerThread.start();
		listLooper = handlerThread.getLooper();
		listHandler = new Handler(listLooper);
		callLogLoadTask = new AsyncTask() {
			private List<CallLogData> loadedLogs = new ArrayList<CallLogData>();
			private boolean hasUpdates = false;

			// The refresh is posted to listThread and this returns callLogs at once, so
			// onPostExecute can run before any entry is refreshed, while progress updates keep
			// arriving from listThread afterwards.
			protected List<CallLogData> loadCallLogs(final Object... params) {
				listHandler.post(new Runnable() {
					@Override
					public void run() {
						// Copies the entries into this task's own list on listThread, so callLogs
						// must be set before the task starts, and entries added to or removed from
						// callLogs after this point are not seen by this pass.
						loadedLogs.addAll(callLogs);
						try {
							// Waits 300 ms on listThread before fetching, which leaves the UI
							// thread free.
							Thread.sleep(300L);
						} catch (InterruptedException e) {
						}

						// progress counts updated entries since the last publish. With 23 updated
						// entries the UI gets 10, 10 and then 3; with none it still gets a single
						// 0.
						int progress = 0;
						for (CallLogData data : loadedLogs) {
							modelInterface.getCallLogRealData(data);
							if (data.isUpdate()) {
								progress++;
								hasUpdates = true;
							}
							// 10件更新ごとに画面へ反映する
							if (progress >= 10) {
								// publishProgress is called from listThread here. AsyncTask
								// delivers it on the UI thread and drops it once the task is
								// cancelled.
								publishProgress(new Integer[] { progress });
								progress = 0;
							}
						}
						logDebug(new Throwable(), "resetAdapter");
						publishProgress(new Integer[] { progress });
					}
				});
				return callLogs;
			}

			protected void onLoaded(List<CallLogData> logs) {
			}

			protected void updateProgress(Integer... progress) {
				// hasUpdates is never reset, so after the first updated entry every later progress
				// call redraws the list, including a trailing 0.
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
	 * Does nothing for fields that are already null.
	 */
	private void stopCallLogLoading() {
		if (callLogLoadTask != null) {
			// cancel(true) interrupts only the AsyncTask thread. The refresh runs on
			// handlerThread, whose quit() discards runnables not yet started but lets one already
			// running finish its loop.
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
	 * Reads only the first clip item and returns "" when there is no clip.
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
	 * Returns true when the measured text is at least as wide as the view, that is, when it does
	 * not fit. Before layout getWidth() is 0, so even empty text returns true.
	 */
	private boolean isDialTextFitting() {
		int width = dialEditText.getWidth();
		float textSize = dialEditText.getTextSize();
		// A fresh Paint carries only the text size, not the EditText's typeface, so the measured
		// width is an estimate.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		if (width <= paint.measureText(dialEditText.getText().toString()))
			return true;
		else
			return false;
	}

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
		unitNameEdit.setSelection(unitNameEdit.getText().toString().length());
		baseNameEdit.setText(ipAddress);
		mobileNameEdit.setText(ownName);

		// Only builds the dialog into baseEditDialog. It is not shown here.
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
								// Double quotes in the mobile name become '*', so ab"c is saved as
								// ab*c. The comparison below uses the replaced text, so typing a
								// quote always counts as a change.
								String mobileName = mobileNameEdit.getText()
										.toString().replace('"', '*');
								// フォーム変更時に保存する
								if (!newNumber.equals(number)
										|| !newIpAddress.equals(ipAddress)
										|| !mobileName.equals(ownName)) {
									// Writes to the base selected when OK is pressed, read again
									// from appController rather than from baseNo.
									modelInterface.updateBaseInfo(
											(int) appController.getSelectedBaseNumber(),
											newNumber, newIpAddress, mobileName);

									// Only edits to the currently connected base reset the
									// connection state below.
									if ((int) appController.getSelectedBaseNumber() == modelInterface
											.getCurrentConnectedBaseNumber()) {

										// Base number の更新
										if (!newIpAddress.equals(ipAddress)) {
											// Both this path and the catch set the connected base
											// number to 0 before asking for a base to be selected
											// again.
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
								// Runs on every OK, whether or not anything was saved.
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
		// Added after the stored values are filled in, so only later edits to the IP field enable
		// or disable the OK button through setEnabledIfValidHost.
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

	private void dismissDeregistrationDialog() {
		if (confirmDialog != null) {
			confirmDialog.cancel();
			confirmDialog = null;
		}
	}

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
								// The row is read when OK is pressed, so selectedPosition must
								// still point at it then.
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

	private void dismissSecondaryDialog() {
		if (contactsDialog != null) {
			contactsDialog.cancel();
			contactsDialog = null;
		}
	}

	private void showVoiceQualityAlarmDialog() {
		final CharSequence[] items = new CharSequence[] {
				getString(R.string.voice_quality_alarm_hold),
				getString(R.string.voice_quality_alarm_disconnect) };

		// Any nonzero stored value shows as the second choice, and a choice is stored back as 0 or
		// 1.
		int checkedItem = modelInterface.getWifiTalkAbortExec() == 0 ? 0 : 1;

		// choiceDialog is shared by the three choice dialogs, and an existing one is cancelled
		// before it is replaced. The new one is built but not shown here.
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

	private void showLandlineRingtoneDialog() {
		final CharSequence[] items = new CharSequence[] {
				getString(R.string.default_ringtone),
				getString(R.string.select_music) };

		// Only an empty URI string counts as the default ringtone. Any other value, including the
		// special marker string, selects the second item.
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
									// An empty URI is how the default ringtone is stored.
									modelInterface
											.setLandlineRingtoneUri(Uri
													.parse(""));
								} else {
									// 特殊文字列の場合は選択中の着信音なしとしてピッカーを開く
									Uri existingUri = modelInterface
											.getLandlineRingtoneUri();
									// With a null existing URI the picker highlights no entry.
									if (existingUri
											.toString()
											.equals("TGDECT_SPECIAL_STRING_SLT")) {
										existingUri = null;
									}
									setRingtonePicking(false);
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

									// The result comes back under SET_RINGTONE, and the intercom
									// picker uses SET_INTERCOM_RINGTONE, so the two results stay
									// apart.
									startActivityForRequest(intent,
											RequestCode.SET_RINGTONE);
								}
								// Cancels the choice dialog for both items, including while the
								// picker is being launched.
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
									// Same marker handling as the landline picker.
									if (existingUri
											.toString()
											.equals("TGDECT_SPECIAL_STRING_SLT")) {
										existingUri = null;
									}

									setRingtonePicking(false);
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

	private void dismissChoiceDialog() {
		if (choiceDialog != null) {
			choiceDialog.cancel();
			choiceDialog = null;
		}
	}

	private void showVolumeDialog() {
		// Dismisses any earlier volume dialog so only one controller is live.
		dismissVolumeDialog();
		volumeController = new VolumeDialog(this,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saves a new DspConfig holding only the two volumes read from the dialog
						// when the button is pressed.
						DspConfig dspConfig = new DspConfig();
						dspConfig.setSpeakerVolume(volumeController
								.getSpeakerVolume());
						dspConfig.setMicrophoneVolume(volumeController
								.getMicrophoneVolume());
						dspConfig.save(DialActivity.this);
					}
				});

		// Seeds the dialog with the stored volumes after it is built.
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

}
