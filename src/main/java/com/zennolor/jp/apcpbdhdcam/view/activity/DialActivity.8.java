package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.debug.Preferences;
import com.zennolor.jp.apcpbdhdcam.debug.VoiceQualityAlarmSettings;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.TemporaryContacts;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.MediaHandler;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.ActionButton;
import com.zennolor.jp.apcpbdhdcam.view.AsyncDialog;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusLayout;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.File;

/**
 * Screen host for the dial pad, call log, "more" menu, base unit and access point lists. It routes
 * list taps, dial-key long presses, the back key and the options menu to appController by the
 * current ScreenId.
 */
public class DialActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ConfirmDialog.ConfirmListener {

    protected CallLogModelInterface callLogModel = CallLogModelInterface.getInstance();

    /**
     * Gates the dial-pad long-press edits: while false, those presses return false unhandled.
     * onLongClick resets it to false after every press that reaches the end of its switch.
     */
    private boolean listLoadedFlag = false;

    /**
     * コンタクト読み込みタスク。
     */
    private LoadTask loadTask;
    private AlertDialog dialog;

    private AlertDialog voiceDialog;

    private Button dial3Button;
    private Button headerLeftButton;
    private Button headerRightButton;
    private Button dialSharpButton;

    private EditText dialEditText;

    protected ActionButton actionButtonFour;

    private Button footerLeftButton;
    private Button footerButtonA;

    private ListView callLogList;
    private ListView moreList;
    private ListView editListView;
    private ListView deregisterListView;

    private TextView callLogTabLabel;
    private TextView contactsTabLabel;
    private TextView dialTabLabel;

    private ListView handsetList;

    private ListView blankBaseUnitList;
    private LinearLayout bodyLayout;

    private AlertDialog baseEditDialog;

    private AlertDialog confirmDialog;

    private String supportUrl = "http://vendor.example/support/tel/air";

    protected Button baseDetailCancelButton;

    private Context appContext;

    private AsyncDialog progressDialog6;
    protected Button actionButton2;
    protected Button addContactButton;
    protected Button clearAllButton;

    /**
     * When true, onPause keeps the send state during a progress screen instead of clearing it.
     */
    private boolean pendingFlag = false;

    private Button ringButtonM;

    private Button footerRightButton;

    private Button regToBaseOkButton;
    private Button deregisterButton;
    private Button ringButtonN;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        ListView list = (ListView) parent;

        if (parent.equals(callLogList)) {

            CallLogData callLog = (CallLogData) list.getAdapter().getItem(position);

            appController.setCallLog(callLog);
            appController.selectTab(UiEvent.LIST_CALL_LOG);
        } else if (parent.equals(moreList)) {
            // Switches on the adapter's item id, not the row position, so the menu rows can be
            // reordered without changing these cases.
            switch ((int) moreList.getItemIdAtPosition(position)) {
                case 0:
                    // 「Answerphone settings」
                    appController.selectTab(UiEvent.TAM);
                    break;
                case 1:
                    // 「 Contacts」
                    if (!callInterface.isPsDataTransferAvailable()) {
                        // Leaves without selecting a tab, so nothing changes when PS data transfer
                        // is unavailable.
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

                    // The old transfer end info is cleared and the target list info is copied
                    // before the screen launches, so the transfer list starts from fresh data.
                    callInterface.clearRemoteStateTransferEndInfo();
                    // 転送先リスト表示の為の情報を取得する
                    callInterface.copyPsInfoForTransferList();

                    launchScreen(ScreenId.START_CONTACTS);
                    appController.selectTab(UiEvent.SEND_CONTACTS);
                    break;
                case 2:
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

                        launchScreen(ScreenId.START_WALLPAPER);
                    }
                    break;
                case 3:
                    // 「Ringtone」
                    if (!modelInterface.isSdCardPresent(false)) {
                        // SDカード無し
                        appController.notifyPendingSync();
                    } else {
                        MediaHandler handler = MediaHandler.getInstance(appContext);

                        // The checks run in this order: ringtone URI, then path, then file-name
                        // format. Each failure sets its own error state and stops before any
                        // transfer state is touched.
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

                        // The file must be stored before the ringtone screen is launched, since
                        // that screen transfers this file.
                        modelInterface.setTransferRingtoneFile(path);

                        launchScreen(ScreenId.START_RINGTONE);
                        appController.setView(ScreenId.START_RINGTONE);
                    }
                    break;
                case 4:
                    // 「Settings」
                    appController.selectTab(UiEvent.SETTING);
                    break;
                case 5:
                    // 「Support website」
                    setDisconnectOnLeave(false);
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

            // Rows with a negative id are ignored. A selectable row enables the OK button, but
            // nothing here disables it again.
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
                setPendingIndex(position);
                adapter.selectItem(position);
                adapter.notifyDataSetChanged();

                ringButtonN.setEnabled(item.isSelectable());

                UiEvent event = ConnectionEventHandler.getInstance().getScreenController();
                int itemId = item.getId();
                // Ringing the selected base with ringButtonM is blocked only when it is the
                // connected base, a user-selected base exists, and the id is nonzero, unless the
                // flow is ADD_TO_LIST.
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

            boolean enabled = item.isSelectable();
            if (enabled) {
                String mac = ModelInterface.getInstance().getWirelessMacAddress();
                // The device's own access point, matched by wireless MAC, can never be chosen,
                // even when it is selectable.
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ScreenId screen = appController.getScreenState();
            // The cases are ScreenId ordinals, so they depend on the enum's declaration order.
            // Reordering ScreenId silently changes which screen each case matches.
            switch (screen.ordinal()) {
                case 3:
                case 15:
                case 16:
                    appController.setView(ScreenId.START_MORE);
                    return true;
                case 19:
                case 20:
                    // On these screens Back acts as that screen's own cancel or close button and
                    // is consumed, so super.onKeyUp is not called.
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
                    // Other screens release the call-log HTTP resources first, then let the
                    // default Back handling run.
                    callLogModel.eventHttpRequestCallLogResourceRelease();
                    break;
            }

        }
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = true;
        int id = v.getId();
        switch (id) {

            case R.id.dial0:

                if (appController.getScreenState() == ScreenId.START_DIAL) {

                    String str = dialEditText.getText().toString();
                    // The "+" replaces only a leading "0" that the cursor sits just after. For "0"
                    // with the cursor at 1, the result is "+".
                    if ((str.length() > 0) && (dialEditText.getSelectionStart() == 1)
                            && (dialEditText.getText().toString().substring(0, 1).equals("0"))) {
                        if (!listLoadedFlag) {
                            // Returning false leaves the long press unconsumed, so the key's
                            // normal click still runs. The flag is not reset on this path.
                            return false;
                        }
                        // A long press first removes the digit its own short press inserted, then
                        // inserts the special character.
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
                    // The symbol depends on the model's recall setting: "R" for recall, otherwise
                    // "F".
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

                // A long press on backspace clears the whole number. It returns directly, so
                // listLoadedFlag is left unchanged.
                clearDialText();
                appController.selectTab(UiEvent.CLEAR);

                return true;

            case R.id.uri:
                if (appController.getScreenState() == ScreenId.START_DIAL) {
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

        // Reached only by the dial0, dialSharp and dialAster cases. Every other case returns
        // earlier.
        listLoadedFlag = false;
        return result;
    }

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

                // Deleting call logs is offered only on the two call-log screens. Elsewhere the
                // menu item falls through to super with no dialog.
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
                        // The missed-call tab has no delete dialog. This matches
                        // onPrepareOptionsMenu, which keeps the item hidden for that tab.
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
                                // The deletion itself is started through the DELETE event, only
                                // when OK is pressed.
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

    @Override
    protected void onPause() {
        Log.d("TEST", "onPause called.");
        String deleteFailedMsg = getString(R.string.message_send_incomplete);
        String transferFailedMsg = getString(R.string.title_result_no_retry);

        DataTransferStatusLayout progress = (DataTransferStatusLayout) bodyLayout.findViewById(R.id.layout_progress);

        // A transfer screen showing one of the failure titles also has a ConfirmDialog open. That
        // dialog is dismissed so it does not outlive the pause.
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

        if (appController.isConfirm2()) {
            ConfirmDialog.getInstance(this).dismiss();
            clearSendState();
            appController.setConfirmed(false);
        }

        if (appController.isProgress2()) {
            if (!pendingFlag) {
                clearSendState();
            }

            if (loadTask != null) {
                // Besides cancelling the task, the contacts value and the temporary DB save flag
                // are reset, so a half-finished load is not treated as complete.
                loadTask.cancel(true);
                modelInterface.setContactsValue(false);
                //閉じるため、フラグ変更
                final TemporaryContacts db = TemporaryContacts.getInstance(getApplicationContext());
                db.settempDbSave(false);
            }

            // The progress indicator is hidden only when neither the load task nor progressDialog6
            // exists.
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

        // Runs before super.onPause so the loading work is stopped while the activity state is
        // still intact.
        releaseLoadTasks();

        super.onPause();
    }

    // オプションメニュー
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Delete
        menu.findItem(R.id.action_delete).setVisible(false);

        ScreenId key = appController.getScreenState();
        // The cases are ScreenId ordinals, as in onKeyUp. Ordinals 1 and 5 are the call-log
        // screens that onOptionsItemSelected accepts for delete.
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
                // Known screens with no delete option keep the item hidden.
                break;
            default:
                String message = "Illegal Arguments Error: key="
                        + appController.getScreenState();
                logError(new Throwable(), message);
                // An unlisted screen is logged, and returning false stops the menu from being
                // shown.
                return false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The contacts permission outcome is handed to the helper after the base class has handled
        // the result.
        ContactsPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }
}
