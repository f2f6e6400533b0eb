package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDataSecurity;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDetail;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogListData;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogResponseData;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.GalleryHandler;
import com.zennolor.jp.apcpbdhdcam.view.AsyncDialog;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import permissions.dispatcher.PermissionRequest;

/**
 * Dial screen: keypad entry into dialEditText, the call log list and its detail dialogs, and
 * wallpaper transfer. Every edit to the dial text is mirrored into modelInterface.setDial.
 */
public class DialActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener,View.OnLongClickListener , View.OnTouchListener,
		AdapterView.OnItemClickListener,
		ConfirmDialog.ConfirmListener {

	private ImageView dialIcon;
	private TextView dialLabelView;
	private ListView callLogList;
	private Button dial1Button,dial2Button,dial3Button,dial4Button,dial5Button;
	private Button dial6Button,dial7Button,dial8Button,dial9Button;
	private Button dial0Button,dialAsterButton,dialSharpButton;
	private Button ringButton;
	protected Button actionButton,actionButton2,addContactButton;
	private Button clearAllButton;
	private Button keypadButton,clearButton;
	private ImageButton backSpaceButton;
	private LinearLayout bodyLayout,bottomLayout,addViewLayout;
	private TextView dialTabLabel;
	private CheckBox autoBootCheckBox;
	private EditText dialEditText;
	private AlertDialog detailDialog;
	private Context appContext;
	private int selectedPosition;
	private LoadTask loadTask;

	protected CallLogModelInterface callLogModel = CallLogModelInterface.getInstance();
	CallLogDataSecurity callLogSecurity;
	private SecurityCallLogAdapter callLogAdapter;
	private AsyncDialog progressDialog6;
	protected File cropFile;// crop file

	/**
	 * On a JSONException callLogData stays null, and that null is what the adapter and filter
	 * receive.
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
		if (applyFilter) {
			callLogSecurity = applySecurityFilter(callLogData);
		}
		callLogAdapter = new SecurityCallLogAdapter(getApplicationContext(), callLogSecurity, this);
		// MISSED_CALL_NOT_CHECKED entries are deleted from the model only after the adapter has
		// been rebuilt.
		modelInterface.deleteCallLog(CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED);
	}

	List<CallLogData> callLogs;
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
		// position indexes callLogSecurity's call list, so reloadCallLog must have set
		// callLogSecurity first.
		CallLogListData callLogListData = callLogSecurity.getCallList().get(position);
		List<CallLogDetail> callLogs = callLogListData.getDetailList();
		List<Integer> callBbicIditx = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		String name = callLogListData.getName();
		// The number becomes the title when the name is null or empty. The model below still
		// receives the raw name.
		if(name == null || name.equals("")) name = callLogListData.getNumber();
		if (callLogListData.existInContact()) {
			contactButtonsLayout.setVisibility(View.GONE);
		}
		for(int i=0;i<callLogs.size();i++){
			CallLogDetail callLogDetailData = callLogs.get(i);
			sb.append(DateUtils.formatDateTime(appContext, callLogDetailData.getIncomingDateLong(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
			sb.append("\n\n");
			// The bbic indices are collected in the same order as the lines shown, and the whole
			// list is handed to the model.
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
		// The real data is loaded before the view name and status are read below.
		modelInterface.getCallLogRealData(callLogData);
		String viewName = modelInterface.getViewName(callLogData.getContactsId(), callLogData.getCallerId(0));
		// Falls back to the number text when no view name is found.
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
		// An unknown status maps to 0. The icon is hidden but keeps its space in the layout.
		if (resId == 0) {
			callDetailIconView.setVisibility(View.INVISIBLE);
		} else {
			callDetailIconView.setVisibility(View.VISIBLE);
			callDetailIconView.setImageResource(resId);
		}
		// Contact buttons appear only for a number with no contact id (-1) that still has a
		// non-empty view number.
		if (callLogData.getContactsId() == -1L
				&& !modelInterface.getViewNumber(callLogData.getDialNumber(), callLogData.getName()).equals("")) {
			contactButtonsLayout.setVisibility(View.VISIBLE);
		} else {
			contactButtonsLayout.setVisibility(View.GONE);
		}
		String detail = "";
		for(int i=0;i<callLogData.getCount();i++){
			// Blank-line separator goes only between entries, never before the first.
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
			// Splits the duration in seconds. For 125, minutes = 2 and seconds = 5, shown as
			// "02:05". %02d sets only a minimum width, so 6000 gives "100:00".
			int minutes = time / 60;
			int seconds = time - minutes * 60;
			detail = line + "\n";
			// Missed calls show no duration. Status index 0 decides this for every entry in the
			// loop.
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

	private boolean insertDial(String str) {
		// isBlockedDial is consulted only when the screen is not DIAL_ADDVIEW; there, any key is
		// accepted.
		if (appController.getScreenId() != ScreenId.DIAL_ADDVIEW &&
				isBlockedDial(str)) {
			return false;
		}
		int start = dialEditText.getSelectionStart();
		int end = dialEditText.getSelectionEnd();
		Editable editable = dialEditText.getText();

		// A "+" may not be moved off the front. Text "+81" with the cursor at 0 is refused,
		// because "+81" contains "+"; with the cursor at 1 the rest is "81", so the insert goes
		// ahead.
		if(editable.toString().substring(start).indexOf("+") != -1) return false;
		// The selection start can be past the end when it was dragged backwards, so min/max give a
		// valid range. With a bare cursor both are equal and str is simply inserted.
		editable.replace(Math.min(start, end), Math.max(start, end), str);

		modelInterface.setDial(dialEditText.getText().toString());

		return true;
	}

	private void setDial(String str) {
		dialEditText.setText(str);
		// Places the cursor at the end, so keypad input appends by default.
		dialEditText.setSelection(dialEditText.getText().toString().length());
	}

	private void resetView(boolean isMove) {
		clearBottomViews();
		appController.resetScreenState();
		bodyLayout.removeAllViews();
		if (isMove) {
			// With isMove, SEND_CANCEL fires at once. Otherwise the pending event is cleared and
			// TAB_MORE is posted, as in onCancelled.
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
	 * True when any keypad key other than excludeId is held down. An id outside the keypad checks
	 * all twelve keys.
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


	private AsyncDialog createSaveProgressDialog(int messageId) {
		return createProgressDialog(messageId, R.string.message_save_progress);
	}

	private AsyncDialog createProgressDialog(int titleMessageId, int messageId) {
		// The dialog is created once and then reused. Title and message ids apply only on the
		// first call; later calls return the same dialog with its original texts.
		if (progressDialog6 == null) {
			progressDialog6 = new AsyncDialog(this, titleMessageId, messageId);
		}

		return progressDialog6;
	}

	private void copyToClipboard(String text) {
		ClipData.Item clipItem = new ClipData.Item(text);
		final String[] CLIP_MIMETYPE = { "text/uri-list" };
		ClipData clip = new ClipData(new ClipDescription("text_data",
				CLIP_MIMETYPE), clipItem);
		ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipBoard.setPrimaryClip(clip);
	}

	/**
	 * Does nothing beyond refreshAll followed by openSettings.
	 */
	private void disablePermanentMenuKey() {
		refreshAll();
		openSettings();
	}
	/**
	 * Allow continues the permission request and Cancel aborts it.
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
	 * Returns without effect when the uri is null or no path resolves. Files already at wallpaper
	 * size are transferred directly; others go through the crop activity.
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
			// This local shadows the field. setTransferFile stores it in the field before the crop
			// activity starts.
			File cropFile = handler.createCropFile();
			setTransferFile(cropFile);
			Intent intent = GalleryHandler.createRequestCropIntent(uri,cropFile);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForRequest(intent,RequestCode.REQUEST_CROP_PICK);
		}
	}
	public void setTransferFile(File file){
		this.cropFile = file;
	}
	/**
	 * Any activity started under these request codes is finished before the base reset runs.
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

	@Override
	public void afterTextChanged(Editable s) {
		// Only on START_DIAL does typed text disable the ring button and change the icon; the
		// model is updated on every screen.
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
	@Override
	public void onConfirmed() {
		loadTask = new LoadTask();
		// Loading is flagged before the task starts. A new LoadTask is made on each confirmation.
		appController.setLoading(true);
		loadTask.execute(new Integer[]{0});
	}
	protected void setTransferWallpaper(File file) {
		String saveFile = GalleryHandler.getInstance(appContext).makeTransferFile(file);
		// When makeTransferFile yields null, nothing is stored and SELECT_HANDSET is not fired.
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
	 * All dialogs are dismissed before returning home and opening settings.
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
	 * Returns false when resizing gives null, when the save reports failure, or when it throws.
	 * Exceptions are logged, never rethrown.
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
	 * Same event handling as resetView(false), but the views are left in place.
	 */
	@Override public void onCancelled() {
		appController.setPendingEvent(null);
		appController.postEvent(UiEvent.TAB_MORE);
	}
}
