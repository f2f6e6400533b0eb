package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.OnWriteContactListener;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDataSecurity;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogListData;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusLayout;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView;
import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.util.List;

/**
 * Hosts the dialer, the call log tabs, the base unit and wireless AP settings screens and the
 * contact transfer flow, and routes their button clicks through one switch.
 */
public class DialActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
        ,AdapterView.OnItemClickListener, ConfirmDialog.ConfirmListener {
    /**
     * Static, so the value outlives a single activity instance; -1 means nothing is saved, and the
     * base selection actions reset it to -1 after handling.
     */
    private static int savedIndex = -1;

    private AlertDialog choiceDialog;
    private AlertDialog baseEditDialog;


    private EditText baseNameEdit;
    private CheckBox missedCallCheck;
    private CheckBox answeringSystemCheck;
    private CheckBox autoBootCheckBox;

    private CheckBox voiceQualityAlarmCheckBox;

    private Button dial5Button;
    private Button dial7Button;
    private Button dialButtonR;
    private Context appContext;
    //call log
    private ListView callLogList;
    private ImageView callIcon;
    private TextView dialTabLabel;
    private AlertDialog detailDialog;
    private AlertDialog deleteCallLogDialog;
    private AlertDialog deleteAllCallLogDialog;
    private FrameLayout contentFrame;
    private TextView callLogTabLabel;
    private ImageView arrowView;


    private LinearLayout bodyLayout;

    private int selectedPosition;
    private ListView handsetList;

    private Button actionButtonU;
    private Button actionButtonV;
    private Button cancelButtonN;

    protected Button actionButton2;
    protected Button clearAllButton;
    protected Button addContactButton;

    private TextView frText;

    private LinearLayout dialPanelLayout;

    CallLogDataSecurity callLogSecurity;

    private LinearLayout dialInfoLayout;
    private BaseUnitFixedAdapter regToBaseList;
    private BaseUnitSelectAdapter deregisterAdapter;
    private BaseUnitSelectAdapter ringAdapter;
    private TextView baseNameView;
    private WirelessApAdapter editHelper;
    private AlertDialog confirmDialog;
    private CallLogAdapter callLogAdapterTask;
    AsyncTask<Object, Integer, List<CallLogData>> callLogLoadTask;
    private VolumeDialog volumeController;

    private CheckBox voiceMailCheckBox;
    protected CallLogModelInterface callLogModel = CallLogModelInterface.getInstance();

    /**
     * Cases that end with return skip the reset at the bottom; only cases that end with break
     * clear the saved index, so switching one between return and break changes that reset.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.d("DialActivity", "onClick() id=" + id);
        switch (id) {
            case R.id.btn_1: {
                String dialString = (String) ((Button) v).getText();
                ContentType state = appController.getContactListState();
                // The label decides the action: "send" starts the transfer, any other label only
                // stops the blink timer on the add-to-list and send-contacts screens.
                if (dialString.equalsIgnoreCase(getString(R.string.button_send))) {
                    if (state == ContentType.RINGTONE) {
                        // For ringtones a handset must be picked first; if the handset list is not
                        // in the current layout, open it and stop here.
                        if (findViewById(R.id.list_handset) == null) {
                            appController.dispatchUiEvent(UiEvent.SELECT_HANDSET, true);
                            return;
                        }
                    }
                    callInterface.getPsInfoForTransferTargetList();
                    appController.dispatchUiEvent(UiEvent.SEND_PROGRESS, true);
                } else if (appController.getScreenState() == ScreenId.ADD_TO_LIST ||
                        appController.getScreenState() == ScreenId.SEND_CONTACTS) {
                    stopBlinkTimer();
                }


                return;
            }
            case R.id.btn_2: {
                String text = (String) ((Button) v).getText();
                if (text == null) {
                    return;
                }
                if (text.equalsIgnoreCase(getString(R.string.button_send_all))) {
                    getActionBarIcon();
                } else {
                    ConfirmDialog dialog = ConfirmDialog.getInstance(this);
                    // On confirm the mode becomes ADD_TO_LIST with END_OK status and no handset
                    // list reload, then the add-to-list flow finishes; negative and close do
                    // nothing.
                    dialog.showAlternateConfirmDialog(
                            R.layout.confirm_dialog,
                            R.string.message_confirm_s3_2,
                            appContext.getResources().getStringArray(R.array.button_action1),
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onPositive() {
                                    appController.setDispatchMode(
                                            ViewManager.DispatchMode.ADD_TO_LIST);
                                    appController.setTransferStatus(
                                            DataTransferStatusView.TransferStatus.END_OK);
                                    appController.setReloadHandsetList(false);
                                    finishAddToList();
                                }

                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onClose() {
                                }
                            }
                    );
                }
                return;
            }
            case R.id.btn_3: {
                appController.setContentType(ContentType.CONTACTS);
                appController.setProgressVisible(true);
                startContactTransfer(appController.getContactList(), false, false, true,
                        OnWriteContactListener.OutputFileType.CONTACTS, false);
                return;
            }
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
                // The same button serves as cancel and close; only its label tells them apart, so
                // the string resources must stay distinct.
                boolean isFinished =
                        ((Button) v).getText().equals(getString(R.string.close));
                ScreenId screenId = appController.getScreenState();
                // Contacts on SEND_CONTACTS, or a finished transfer on the progress or end screen,
                // reset at once without asking; every other path goes through the confirm dialog.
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
                        // For other content types, only a finished transfer on the progress screen
                        // skips the confirmation.
                        if (screenId == ScreenId.SEND_PROGRESS) {
                            resetView(false);
                            return ;
                        }
                    }
				}
                ConfirmDialog dialog = ConfirmDialog.getInstance(this);
                dialog.showConfirmDialog(
                        R.layout.confirm_dialog,
                        R.string.message_confirm_s3,

                        appContext.getResources().getStringArray(R.array.button_action1),
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onPositive() {
                                appController.setDispatchMode(ViewManager.DispatchMode.ADD_TO_LIST);
                                appController.setTransferStatus(
                                        DataTransferStatusView.TransferStatus.END_OK);
                                appController.setReloadHandsetList(false);
                                // Read when the user confirms, not when the dialog opens, so a
                                // screen change while the dialog is up is taken into account.
                                boolean isProgressVisible = appController.getScreenState()
                                        .equals(ScreenId.SEND_PROGRESS);
                                switch (contentType) {
                                    case CONTACTS: {
                                        resetView(isProgressVisible);
                                        break;
                                    }
                                    // No break here: after the wallpaper file is erased, the
                                    // wallpaper case falls through into the default teardown
                                    // below.
                                    case WALLPAPER:
                                        // delete the wallpaper file being transferred
                                        ModelInterface.getInstance().eraseTransferWallPaperFile();
                                    default:
                                        bodyLayout.removeAllViews();

                                        // Cancelling while the progress screen is still running
                                        // sends SEND_CANCEL; a finished or hidden transfer just
                                        // returns to the More tab.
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
                            public void onNegative() {
                            }

                            @Override
                            public void onClose() {
                            }
                        }
                );


                return;
            }


            case R.id.backSpace:
                deleteLastDigit();
                appController.selectTab(UiEvent.BS);
                return;



            // The handler is told about ADD_TO_LIST here because the base-select cancel button
            // below checks getScreenController() against ADD_TO_LIST to decide where to go back.
            case R.id.btn_wireless_ap_add_to_list:
                ConnectionEventHandler connectionHandler =
                        ConnectionEventHandler.getInstance();
                connectionHandler.onResult(UiEvent.ADD_TO_LIST);
                appController.selectTab(UiEvent.SELECT_BASE);
                // Ends with break, so the saved index is reset.
                break;


            case R.id.btn_select_base_details:
                // A click with no selection or an unavailable item does nothing; the same guard
                // protects every base list action below.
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

            // Cancel returns to the phone tab when the handler reports ADD_TO_LIST and to settings
            // otherwise; both paths reset the saved index.
            case R.id.btn_select_base_cancel:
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
                // Builds baseEditDialog, so it must run before the dialog field is used.
                showEditBaseDetailsDialog();
                baseEditDialog.show();
                // getButton only returns the button once the dialog has been shown, so this must
                // come after show(); the OK button starts enabled or disabled from the current
                // name text.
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
                    // With exactly 36 registered units the limit is already reached, so the
                    // register screen does not open.
                    Toast.makeText(this,
                            getString(R.string.registered_maximum_base),
                            Toast.LENGTH_LONG)
                            .show();
                } else {
                    appController.selectTab(UiEvent.REGISTER_TO_BASE);
                }
                return;

            case R.id.btn_reg_to_base_ok:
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
                // Builds confirmDialog; calling show() before this would use a stale or null
                // dialog.
                createDeregistrationDialog();
                confirmDialog.show();
                return;

            case R.id.dialer:
                Log.d("DialActivity", "onClick() id = dialer " +
                        "eventHttpRequestCallLogResourceRelease");
                // The call log resources are released before leaving for another tab; missed,
                // outgoing, more and the detail actions do the same.
                callLogModel.eventHttpRequestCallLogResourceRelease();
                appController.switchView(UiEvent.TAB_PHONE);
                return;

            case R.id.wireless_ap:
                ConnectionEventHandler.getInstance().onResult(UiEvent.WIRELESS_AP);
                appController.selectTab(UiEvent.WIRELESS_AP);
                return;

            case R.id.missed_call:
                Log.d("DialActivity", "onClick() id = missed_call eventHttpRequestCallLogResourceRelease()");
                callLogModel.eventHttpRequestCallLogResourceRelease();
                switchTab(UiEvent.TAB_MISSED);
                appController.switchView(UiEvent.TAB_MISSED);
                return;

            case R.id.outgoing_call:
                Log.d("DialActivity", "onClick() id = outgoing_call eventHttpRequestCallLogResourceRelease()");
                callLogModel.eventHttpRequestCallLogResourceRelease();
                switchTab(UiEvent.TAB_OUTGOING);
                appController.switchView(UiEvent.TAB_OUTGOING);
                return;

            case R.id.incoming_call:
                // Clicking the incoming tab while it is already shown is ignored; otherwise only a
                // resource and call log request is made, and no view switch happens here.
                if(appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    return;
                }
                callLogModel.eventHttpRequestGetResourceAndCallLog();
                return;

            case R.id.add_contact: {
                dismissDetailDialog();
                Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                // Cleared before starting another activity, which pauses this one; every external
                // launch below does the same.
                setFinishOnPause(false);
                launchActivity(intent, RequestCode.PICK_CONTACT_CALL_ADD);
                return;
            }

            case R.id.answering_system:
                modelInterface.setTamDisplayEnabled(answeringSystemCheck.isChecked());
                return;

            case R.id.auto_launch:
                modelInterface.setApplicationAutoBootEnabled(autoBootCheckBox.isChecked());
                return;

            case R.id.btn_wireless_ap_delete: {
                WirelessApData apData = editHelper.getSelectedItem();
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
                // The incoming tab takes its rows from callLogSecurity, while the other tabs use
                // the list adapter at selectedPosition.
                if (appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    Log.d("DialActivity",
                            "onClick() id = call_detail_log eventHttpRequestCallLogResourceRelease()");
                    callLogModel.eventHttpRequestCallLogResourceRelease();
                } else {
                    CallLogData item = (CallLogData) callLogList.getAdapter().getItem(selectedPosition);
                    appController.setCallLog(item);
                }
                dismissDetailDialog();
                appController.selectTab(UiEvent.LIST_CALL_LOG);
                return;

            case R.id.call_log:
                // Call log opens only when the screen is unlocked, it is not already shown, and
                // the landline is not in TALK state.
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
                setFinishOnPause(false);
                contactsHelper.open(this);
                return;

            case R.id.delete_detail_log:
                if (appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    dismissDetailDialog();
                    createDeleteAllCallLogDialog();
                    deleteAllCallLogDialog.show();
                    return;
                }
                dismissDetailDialog();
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
                createIntercomRingtoneDialog();
                choiceDialog.show();
                return;

            case R.id.landline_call_handling:
                createLandlineCallHandlingDialog();
                choiceDialog.show();
                return;

            case R.id.log_send: {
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
                setFinishOnPause(false);
                appController.selectTab(UiEvent.MOBILE_PHONE);
                return;

            case R.id.more:
                Log.d("DialActivity",
                        "onClick() id = more eventHttpRequestCallLogResourceRelease()");
                // Released before the lock check, so the call log resources are freed even when
                // the screen is locked and nothing else happens.
                callLogModel.eventHttpRequestCallLogResourceRelease();
                if (modelInterface.isLocked()) {
                    logInfo(new Throwable(), "Screen is Locked.");
                    return;
                }
                // A pending event takes priority over opening the More tab.
                if (!appController.hasPendingEvent()) {
                    appController.switchView(UiEvent.TAB_MORE);
                    return;
                }
                appController.dispatchUiEvent(appController.getPendingEvent(), true);
                return;

            case R.id.new_contact: {
                String name;
                String number;
                if (appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    // Incoming rows supply name and number; the other tabs use the log item's dial
                    // number.
                    name = ((CallLogListData) callLogSecurity.getCallList().get(selectedPosition)).getName();
                    number = ((CallLogListData) callLogSecurity.getCallList().get(selectedPosition)).getNumber();
                } else {
                    CallLogData item = (CallLogData) callLogList.getAdapter().getItem(selectedPosition);
                    name = item.getName();
                    number = item.getDialNumber();
                }
                dismissDetailDialog();
                Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
                intent.setType("vnd.android.cursor.dir/contact");
                // The "name" and "phone" keys are the extras the contacts insert screen reads to
                // prefill a new contact.
                intent.putExtra("name", name);
                intent.putExtra("phone", number);
                setFinishOnPause(false);
                launchActivity(intent, RequestCode.INSERT_CONTACT);
                return;
            }

            case R.id.ringtone:
                createRingtoneDialog();
                choiceDialog.show();
                return;

            case R.id.select_base:
                ConnectionEventHandler.getInstance().onResult(UiEvent.SELECT_BASE);
                appController.selectTab(UiEvent.SELECT_BASE);
                break;

            case R.id.tap_layout:
                if (appController.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
                    // The detail dialog is built for this row before it is shown; for tabs other
                    // than incoming, the tapped row also becomes the current call log.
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
                createVolumeDialog();
                volumeController.show();
                return;

            default:
                // An id that no case handles is logged as an error and otherwise ignored.
                logError(new Throwable(), "Illegal view id: id=" + id);
                return;
        }
        // only the base selection actions get here
        setSavedIndex(-1);
    }

}
