package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.OnWriteContactListener;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.view.AsyncDialog;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.util.ArrayList;
import java.util.List;

public class DialActivity extends BaseActivity implements
	TextWatcher, View.OnClickListener, View.OnLongClickListener,
	View.OnTouchListener, AdapterView.OnItemClickListener, ConfirmDialog.ConfirmListener {

	private Button actionButton;
	private Button dialSharpButton;
	private Button dial5Button;
	private Button dial9Button;
	private ImageView callLogImage;
	private TextView contactsTabLabel;
	private LinearLayout addViewLayout;
	private LinearLayout bottomLayout;
	protected Button actionButton2;
	private CheckBox selectNoneCheckBox;
	private CheckBox selectAllCheckBox;
	private ListView callLogList;
	private AsyncDialog progressDialog6;
	private Context appContext;
	private BaseUnitSelectAdapter ringAdapter;
	private ListView baseDetailList;
	protected Button clearAllButton;
	private long lastInteractionTime;
	protected Button dialNumberAddButton;
	List<CallLogData> callLogDataList;
	private ImageView arrowView;
	private ImageView callIcon;
	private TextView callLogTabLabel;
	private ImageView dialIcon;
	private TextView moreTabLabel;
	private Button extraButton;
	private ImageView dialCustomView;
	private TextView dialLabelView;
	private Button dial3Button;
	private List<IF_Contacts.Contact> contactList = new ArrayList<>();
	protected CallLogModelInterface callLogModel = CallLogModelInterface.getInstance();
	private boolean listLoadedFlag = false;

	@Override
	protected void onResume() {
		logTime("onResume            :START");
		super.onResume();
		// The call log is requested only on the two call-log screens with the incoming tab
		// selected. In every other state the call-log resource is released and the current screen
		// state is applied again.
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

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int id = view.getId();
		int action = event.getAction();
		// Only ACTION_DOWN inserts a character, so holding a key adds it once. The event is
		// consumed only when another dial key is already pressed. Every other path returns false,
		// so the view's own touch handling still runs.
		if (action == MotionEvent.ACTION_DOWN) {
			if(isOtherDialPressed(id)){
				return true;
			}
			switch (id) {
			case R.id.dial0:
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
		// Throttles interaction reports. With the last mark at 10,000 ms, touches at 12,000 and
		// 14,999 ms return here, and one at 15,000 ms marks again and becomes the new base.
		// Because the field starts at 0, the first interaction always marks.
		if (intentTime - lastInteractionTime < 5000L) {
			return;
		}
		lastInteractionTime = intentTime;
		appSettings.markInteraction();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		updateDialGravity();
		super.onWindowFocusChanged(hasFocus);
	}

	public void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		intent.setFlags(262144);
		startActivityForRequest(intent, RequestCode.PICK_CONTACT);
	}

	public void getActionBarIcon() {
		// Define tasks
		List<Runnable> runTasks = new ArrayList<Runnable>();
		runTasks.add(buildSendAllRunnable());
		Runnable[] actions = runTasks.toArray(new Runnable[runTasks.size()]);
		// The confirmed flag is set before the progress task starts, so it is already set when the
		// dialog runnable runs.
		appController.setConfirmed(true);
		final Activity activity = this;
		createSaveProgressDialog(0).execute(new Runnable() {
			@Override
			public void run() {
				ConfirmDialog dialog = ConfirmDialog.getInstance(activity);
				String msg1 = getString(R.string.message_confirm_send_all_level1);
				int threshold = getResources().getInteger(R.integer.max_contacts);
				
				// The level-2 message is used only when transfer progress is strictly above
				// max_contacts. A value equal to the threshold keeps the level-1 text.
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
	public void beforeConfirm() {
		
	}
	
	void getActionBarTitleView() {
		final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForRequest(intent, RequestCode.PICK_CONTACT_SELECT);
		appController.switchView(UiEvent.TAB_CONTACTS);
	}

	void onSelectionCleared() {
		 
	}

	@Override
	public void initViews() {
		initPrimaryButtons();
		initSecondaryButtons();
		initImageViews();
		initTextViews();
		initHeaderLayout();
		initFooterLayout();
	}

	void onSelectionStarted() {
		
	}

	@Override
	public void refreshView() {
		logDebug(new Throwable(), "refleshView");
		applyScreenState(appController.getScreenState());
	}

	/**
	 * Sends all contacts in the background. The progress dialog and settings are set up on the
	 * main thread in onPreExecute before doInBackground runs.
	 */
	private class LoadTask extends AsyncTask<Integer, Integer, Boolean> {
		public LoadTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			// The settings opened here are closed by sendAllContacts on each path that sends
			// nothing.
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
			appController.setDispatchMode(ViewManager.DispatchMode.SEND_ALL);
			Log.d("TIME","start ...");
			
			// isProgress2 is checked again after the contacts are fetched. If it is false at
			// either check, settings are closed and nothing is sent.
			if(appController.isProgress2()){
				contactList = modelInterface.getContactsValue().contactList;
				appController.setContacts(contactList);

				if (appController.isProgress2()) {
					final int size = contactList.size();
					// An empty contact list cancels the task, closes the progress dialog, clears
					// the record item and returns to the SEND_CONTACTS tab.
					if (size == 0) {
						this.cancel(true);
						progressDialog6.close();
						appController.setRecordViewItem2((UiEvent) null);
						appController.selectTab(UiEvent.SEND_CONTACTS);
						appController.closeSettings();
					} else {
						Log.d("TIME","end ...");
						// The dialog is recreated with the contact count before sending starts, so
						// its total matches the list size.
						createSaveProgressDialog(size);
						sendContacts(contactList, true, true, false, OnWriteContactListener.OutputFileType.PHOTO, false);
					}
				} else {
					appController.closeSettings();
				}
			} else {
				appController.closeSettings();
			}
			// TRUE is returned on every path, including cancellation and an empty list, so the
			// result does not show whether anything was sent.
			return Boolean.TRUE;
		}

		/**
		 * Post process when sendAllContacts() is completed
		 */
		protected void onSendAllFinished(Boolean result) {
			
		}
	}
}
