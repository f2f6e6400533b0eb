package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.TemporaryContacts;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.GalleryHandler;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.MediaHandler;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseDetailRowData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.ActionButton;
import com.zennolor.jp.apcpbdhdcam.view.AsyncDialog;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferNextButton;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferSendButton;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusLayout;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView;
import com.zennolor.jp.apcpbdhdcam.view.SendContactsTextView;
import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main dialer screen; switches between the dial pad, the call log, the more menu with its
 * base unit settings and the data transfer views.
 */
public class DialActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, ConfirmDialog.ConfirmListener {
    /**
     * Index of a base unit entry to reselect when SELECT_BASE is built; -1 means none. Being
     * static, it is shared by every instance of this activity and outlives any one of them.
     */
    private static int pendingIndex = -1;

    private Button dial6Button;

    private TextView firstKeyLabel;

    private TextView baseNameView;

    private TextView frText;

    private ImageButton backSpaceButton;

    private Button actionButton;

    private ImageView callImage;

    private TextView callText;

    private LinearLayout dialerContacts;

    private LinearLayout addViewLayout;

    private LinearLayout dialInfoLayout;

    private LinearLayout bottomLayout;

    protected Button addContactButton;

    private LinearLayout dialerMore;

    private LinearLayout dialerMoreContent;

    private ListView moreList;

    private ScrollView dialerSettingScroll;

    private Button dial3Button;

    private Button footerButtonA;

    private Button footerButtonB;

    private FrameLayout deregisterLayout;

    private ListView deregisterListView;

    private BaseUnitSelectAdapter deregisterAdapter;

    private Button deregisterButton;

    private FrameLayout contactsFrame;

    private SendContactsTextView sendContactsText;

    private LinearLayout bodyLayout;

    private DataTransferSendButton sendButton;

    private ActionButton actionButton3;

    private DataTransferNextButton nextButton;

    private AsyncDialog progressDialog6;

    private Context appContext;

    private FrameLayout registerLayout;

    private ListView blankBaseUnitList;

    private SettingItemAdapter regToBaseList;

    private Button regToBaseOkButton;

    private FrameLayout contentFrame;

    private ListView handsetList;

    private BaseUnitSelectAdapter ringAdapter;

    private Button ringButtonM;

    private Button ringButtonN;

    private FrameLayout baseDetailLayout;

    private ListView baseDetailList;

    private BaseDetailAdapter baseDetailAdapter;

    private Button baseDetailButton;

    private Button baseDetailEditButton;

    private FrameLayout editFrame;

    private ListView editListView;

    private WirelessApAdapter editHelper;

    protected Button actionButton2;

    protected ActionButton actionButtonFour;

    List<CallLogData> callLogs;

    private Button dialTabButton;

    private ImageView callIcon;

    private TextView dialTabLabel;

    private Button buttonN;

    private ImageView callLogImage;

    private TextView callLogTabLabel;

    private Button buttonQ;

    private ImageView arrowView;

    private TextView contactsTabLabel;

    private Button buttonT;

    private ImageView imageViewU;

    private TextView moreTabLabel;

    private EditText dialEditText;

    private Button cancelButton;

    /**
     * Starts empty and is replaced by the retained temporary list whenever the add-to-list view is
     * rebuilt.
     */
    private List<IF_Contacts.Contact> contactList = new ArrayList<IF_Contacts.Contact>();

    /**
     * Shows the given screen and updates the tab captions, the buttons and the data transfer
     * views to match it.
     */
    private void applyViewState(ScreenId itemId) {
        Log.d("TEST", "selectViewReal called.");
        logTime("selectView          :START");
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

        // Limit on phone numbers in the contacts list. When the list's adapter counts this many or
        // more, the send button is grayed, e.g. a limit of 100 with 100 numbers counted.
        int maxContacts = getResources().getInteger(R.integer.max_contacts);

        // Every case that breaks out of this switch must leave the visibility flags as intended,
        // since the code after it draws the tabs and frames only from those flags.
        // START_WALLPAPER, SEND_ALL and SEND_RINGTONE set no flag, so all frames are hidden and no
        // tab is highlighted. The PHONE_ cases and default return early and change none of the
        // views below.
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

                // The dial pad shows the backspace key and the stored number. The first key and
                // flash key captions depend on the model's oper and recall modes.
                backSpaceButton.setVisibility(View.VISIBLE);
                showDialNumber(modelInterface.getDial());
                addViewLayout.setVisibility(View.INVISIBLE);
                dialInfoLayout.setVisibility(View.VISIBLE);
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

                // The stored number is read before the edit text is cleared, so insertDial can put
                // it back into the emptied field.
                backSpaceButton.setVisibility(View.GONE);
                String phoneNumber = modelInterface.getDial();
                dialEditText.setText("");
                insertDial(phoneNumber);
                addViewLayout.setVisibility(View.VISIBLE);
                dialInfoLayout.setVisibility(View.INVISIBLE);
                // Key captions are blanked while the add view covers the dial info.
                firstKeyLabel.setText("");
                baseNameView.setText("");
                frText.setText("");
                break;

            case START_CALL_LOG:
            case DIAL_CALL_LOG:
                // Filtering uses the controller's current view item, not itemId, so both call log
                // ids share one path.
                filterCallLog(appController.getCurrentViewItem());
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
                    // A transfer left active is reset before the menu is shown: the transfer body
                    // is emptied and the security flag is cleared.
                    appController.resetDataTransfer();
                    bodyLayout.removeAllViews();
                    appController.setSecurityFlag(false);
                }

                // The menu options are enabled only when PS data transfer is available at the
                // moment the screen is built.
                MoreAdapter listAdapter = new MoreAdapter(DialActivity.this);
                if (callInterface.isPsDataTransferAvailable()) {
                    listAdapter.setOptionsEnabled(true);
                } else {
                    listAdapter.setOptionsEnabled(false);
                }
                moreList.setAdapter(listAdapter);
                break;

            case START_SETTING:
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
                List<BaseUnitData> freeBaseUnits = modelInterface.getBaseInfos(false);
                regToBaseList = new SettingItemAdapter(this, freeBaseUnits);
                blankBaseUnitList.setAdapter(regToBaseList);
                // The OK button starts disabled each time this list is rebuilt, whatever was
                // chosen before.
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

                List<BaseUnitData> takenUnits = modelInterface.getBaseInfos(true);

                // The adapter's third argument is false only while the screen controller is in
                // ADD_TO_LIST.
                if (ConnectionEventHandler.getInstance().getScreenController() == UiEvent.ADD_TO_LIST) {
                    ringAdapter = new BaseUnitSelectAdapter(this, takenUnits, false);
                } else {
                    ringAdapter = new BaseUnitSelectAdapter(this, takenUnits, true);
                }

                handsetList.setAdapter(ringAdapter);
                // Both buttons start disabled and are re-enabled only by the pending selection
                // below.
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

                // An earlier selection is restored only when pendingIndex is set. pendingIndex
                // must be below the adapter's item count, because getItem is called with it
                // unchecked. An entry with a negative id leaves both buttons disabled.
                if (pendingIndex >= 0) {
                    BaseUnitData tempBase = (BaseUnitData) ringAdapter.getItem(pendingIndex);

                    if (tempBase.getId() >= 0) {
                        handsetList.setSelection(pendingIndex);
                        ringAdapter.selectItem(pendingIndex);
                        ringAdapter.notifyDataSetChanged();
                        // Button N follows the entry's selectable flag in every mode.
                        ringButtonN.setEnabled(tempBase.isSelectable());

                        // Button M is always enabled in ADD_TO_LIST. Otherwise it is disabled when
                        // the entry is the connected base, a non-zero base is user-selected and
                        // the entry id is non-zero. Example: connected base 2, user-selected base
                        // 2, entry 2 gives a disabled button. With user-selected base 0, the
                        // selectable flag decides.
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
                // The value from getTimestamp is used as the base number here. The int cast keeps
                // only its low 32 bits.
                int baseNumber = (int) appController.getTimestamp();
                List<BaseDetailRowData> data = new ArrayList<BaseDetailRowData>();
                boolean isCurrentBase = false;
                // Base number 0 takes the auto details path: one row naming the connected base,
                // with both buttons disabled and blank.
                if (baseNumber == 0) {

                    String auto = getString(R.string.auto_details);
                    TextView title = (TextView) findViewById(R.id.base_detail_title);
                    title.setText(auto);

                    // name in form of "2 My phone"
                    String currentBaseName = "-";
                    // Without a connected base (number 0 or less) the row shows "-". A connected
                    // base with an empty name shows its MAC address instead, e.g. "2" followed by
                    // the MAC.
                    int currentBaseNumber = modelInterface.getCurrentConnectedBaseNumber();
                    if (currentBaseNumber > 0) {
                        DataContract.BaseInfo currentBase = modelInterface.getBaseInfo(currentBaseNumber);
                        currentBaseName = currentBase.name.isEmpty() ? Integer.toString(currentBaseNumber)
                                + " " + currentBase.macAddress : Integer.toString(currentBaseNumber) + " " + currentBase.name;

                    }

                    data.add(new BaseDetailRowData(getString(R.string.current_base_unit), currentBaseName, false));
                    baseDetailButton.setEnabled(false);
                    baseDetailEditButton.setEnabled(false);
                    baseDetailButton.setText("");
                    baseDetailEditButton.setText("");

                } else {
                    // A base counts as current only when it is the connected one and the
                    // user-selected base number is non-zero.
                    DataContract.BaseInfo baseDetail = modelInterface.getBaseInfo(baseNumber);
                    // a specific base was selected
                    if (baseNumber == modelInterface.getCurrentConnectedBaseNumber()
                            && (modelInterface.getUserSelectedBaseNumber() != 0)) {
                        isCurrentBase = true;

                    } else {
                        isCurrentBase = false;
                    }

                    // name in form of "2 My phone"
                    String baseName = Integer.toString(baseDetail.number) + " " + baseDetail.name;

                    TextView title = (TextView) findViewById(R.id.base_detail_title);
                    title.setText(baseName);


                    // Only the MAC address row carries the current-base flag; the other rows
                    // always pass false.
                    data.add(new BaseDetailRowData(getString(R.string.macaddress),
                            baseDetail.macAddress, isCurrentBase));
                    data.add(new BaseDetailRowData(getString(R.string.ipaddress),
                            baseDetail.ipAddress, false));
                    data.add(new BaseDetailRowData(getString(R.string.mobile_phones_name),
                            baseDetail.phoneName, false));

                    // one line per access point of this base: id, then SSID or MAC address
                    StringBuilder wirelessList = new StringBuilder();
                    List<WirelessApData> wirelessApList = modelInterface.getWirelessApInfos(baseNumber);
                    // Reads exactly ten entries, so the list returned for this base number must
                    // hold at least ten. Only entries whose base number matches are shown.
                    for (int i = 0; i < 10; i++) {
                        WirelessApData apData = wirelessApList.get(i);

                        if (apData.getBaseNumber() == baseNumber) {
                            // A newline is added only before the second and later lines, so the
                            // text has no leading or trailing break. Example: access points 1 and
                            // 3 give "1 HomeAP" and "3 <MAC>" on two lines, where 3 has an empty
                            // SSID.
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

                    // Select is enabled in ADD_TO_LIST, or when the shown base is not the current
                    // one.
                    if (((ConnectionEventHandler.getInstance().getScreenController() == UiEvent.ADD_TO_LIST) || (isCurrentBase == false))) {
                        baseDetailButton.setEnabled(true);
                    } else {
                        baseDetailButton.setEnabled(false);
                    }
                    baseDetailButton.setText(getString(R.string.select));

                    // In ADD_TO_LIST the edit button is disabled and blank; otherwise it reads
                    // "edit" and is enabled.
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
                // Runs from the end so that each removal only shifts entries already visited.
                // Entries with a base number of 0 or below are dropped from the list in place.
                for (int indexR = wirelessAp.size(); indexR > 0; indexR--) {
                    WirelessApData apData = wirelessAp.get(indexR - 1);
                    if (apData.getBaseNumber() <= 0) {
                        wirelessAp.remove(apData);
                    }
                }

                editHelper = new WirelessApAdapter(this, wirelessAp);
                editListView.setAdapter(editHelper);
                footerButtonA.setEnabled(false);

                // Cleared first so that no candidate from an earlier visit remains when the SSID
                // below is empty or already listed.
                modelInterface.setWirelessApDataForAddList(null);

                // offer the current SSID for adding unless it is empty or already listed
                String wirelessSsid = modelInterface.getWirelessSsid();

                // The current SSID is offered for adding only if it is non-empty and no listed
                // entry has an equal SSID. String.equals makes the match exact and case-sensitive.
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

                        // The candidate entry is stored in the model with the current SSID and the
                        // device's wireless MAC address, and footer button B is enabled.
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
                // A ringtone send starts from an empty body. Only the file-name part of the
                // current ringtone path is kept, e.g. "Tone.ogg" from a path ending in
                // "/Tone.ogg". The path must not be null, since File rejects a null path.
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

                if (parentView1 != null && maxContacts <= ((ContactsListAdapter) ((ListView) parentView1
                        .findViewById(R.id.list_contacts)).getAdapter()).countPhoneNumbers()) {
                    sendButton.setEnabled(ActionButton.ButtonState.GLEY);
                } else {
                    sendButton.setEnabled(true);
                }

                // For SEND_CONTACTS, a finished successful transfer empties the body. Any other
                // status raises SEND_PROGRESS through the controller. The flags set above still
                // drive the common code after the switch.
                if (itemId == ScreenId.SEND_CONTACTS) {
                    if (appController.getTransferStatus() == DataTransferStatusView.TransferStatus.END_OK) {
                        bodyLayout.removeAllViews();
                    } else {
                        appController.setUiEvent(UiEvent.SEND_PROGRESS, true);
                    }
                    actionButton3.setLabel(R.string.button_send_all);
                    actionButton3.setEnabled(true);
                    actionButtonFour.setLabel(R.string.cancel);
                } else {
                    // For START_RINGTONE, only the send button can act; action button 3 and next
                    // are disabled.
                    actionButton3.setEnabled(false);
                    nextButton.setEnabled(false);
                }
                break;

            case START_WALLPAPER:
                setPendingFlag(false);
                appController.setContentType(ContentType.WALLPAPER);
                // The handler instance is obtained with the application context before the picker
                // intent is built; the returned instance is not kept.
                GalleryHandler.getInstance(appContext);
                Intent pickIntent = GalleryHandler.createStartupIntent();
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this activity from receiving onUserLeaveHint
                // when the picker is launched.
                pickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForRequest(pickIntent, RequestCode.PICK_PICTURE);
                break;

            // Sets no flag, so the common code below hides every frame.
            case SEND_ALL:
                break;

            case ADD_TO_LIST:
                // The dispatch mode is set before the views below are drawn for ADD_TO_LIST.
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

                // Same contact limit rule as above: grayed at maxContacts numbers or more, enabled
                // when no list is in the body.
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

            // Call states are handed to the controller and return at once. The tabs and frames
            // below are left as they were.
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

            case SEND_RINGTONE:
                // Raises SELECT_HANDSET through the controller. This case sets no flag, so the
                // common code hides every frame.
                appController.setContentType(ContentType.RINGTONE);
                appController.setUiEvent(UiEvent.SELECT_HANDSET, true);
                break;
            // The transfer progress screen disables send, next and action button 3, and keeps only
            // the cancel action.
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
                // An unknown id is logged and no view is changed.
                logError(new Throwable(), "Illegal Arguments Error: key=" + itemId);
                return;
        }

        // The white color marks the highlighted tab and the gray color the others. The disabled
        // color is used only for the more tab while it is locked.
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

        // The contacts tab is always drawn unselected here.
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


        // The lock follows the controller's screen state, not itemId. It runs after the highlight
        // above so that its disabled icon and color take precedence.
        if ((appController.getScreenState() == ScreenId.DIAL_ADDVIEW)
                || (appController.getScreenState() == ScreenId.DIAL_CALL_LOG)) {
            buttonT.setEnabled(false);

            imageViewU.setImageResource(R.drawable.draw_02_010_3);
            moreTabLabel.setTextColor(textGray);

        } else {
            buttonT.setEnabled(true);
        }

        // INVISIBLE keeps each frame's layout space, unlike GONE. dialerMore is hidden on every
        // screen.
        dialerContacts.setVisibility(visibleDialKeyPad ? View.VISIBLE : View.INVISIBLE);
        bottomLayout.setVisibility(visibleCallLog ? View.VISIBLE : View.INVISIBLE);
        dialerMore.setVisibility(View.INVISIBLE);
        dialerMoreContent.setVisibility((visibleMenu || visibleSetting) ? View.VISIBLE : View.INVISIBLE);
        moreList.setVisibility(visibleMenu ? View.VISIBLE : View.INVISIBLE);
        dialerSettingScroll
                .setVisibility((visibleSetting) ? View.VISIBLE : View.INVISIBLE);


        // Makes the system rebuild the options menu for the screen just chosen.
        invalidateOptionsMenu();

        registerLayout.setVisibility(visibleRegisterBase ? View.VISIBLE : View.INVISIBLE);

        contentFrame.setVisibility(visibleSelectBase ? View.VISIBLE : View.INVISIBLE);
        baseDetailLayout.setVisibility(visibleMoreBaseDetail ? View.VISIBLE : View.INVISIBLE);
        editFrame.setVisibility(visibleMoreWireless ? View.VISIBLE : View.INVISIBLE);
        deregisterLayout.setVisibility(visibleDeregistration ? View.VISIBLE : View.INVISIBLE);

        // The contacts frame hosts every send variant: contacts, add to list, handset choice,
        // ringtone and progress.
        if (visibleContactList || visibleContactMessage || visibleContactAddToList
                || visibleSelectHandset || visibleContactProgress || visibleRingtoneMessage) {
            // contact frame should appear for all variants of send
            contactsFrame.setVisibility(View.VISIBLE);
        } else {
            contactsFrame.setVisibility(View.INVISIBLE);
        }

        // The content type read here decides the message text and the send button rules below.
        ContentType contentType = appController.getContactListState();

        if (visibleContactMessage || visibleContactAddToList || visibleSelectHandset
                || visibleRingtoneMessage || visibleContactProgress) {

            View parentView = bodyLayout.findViewById(R.id.send_contacts_message);
            ListView contactsList = (ListView) bodyLayout.findViewById(R.id.list_contacts);

            // The old empty-list message is removed here so that the block near the end inflates a
            // single fresh copy.
            if (visibleContactMessage && !visibleContactAddToList) {
                if (parentView != null) {
                    ViewGroup vg = ((ViewGroup) parentView.getParent());

                    if (vg != null) {
                        vg.removeView(parentView);
                    }
                }
            }

            // Choosing a handset for non-contact content starts from an empty body.
            if (visibleSelectHandset && contentType != ContentType.CONTACTS) {
                bodyLayout.removeAllViews();
            }

            // The add-to-list view has no list yet, so it is built from the retained temporary
            // contacts. The list is scrolled with cameraCount as the position and dialogAction as
            // the pixel offset from the top.
            if (visibleContactAddToList && contactsList == null) {
                TemporaryContacts temporaryContacts = TemporaryContacts.getInstance(
                        getApplicationContext());
                contactList = temporaryContacts.retrieveTemporaryList();
                appController.setContactList(contactList);
                ListView view = buildContactList(null, true);
                if (view != null) {
                    view.setSelectionFromTop(appController.cameraCount, appController.dialogAction);
                }

                // delete the ContactsMessage bottom of Add contacts
                TextView textView3 = (TextView) bodyLayout.findViewById(R.id.send_contacts_message);
                if (textView3 != null) {
                    ViewGroup vg = (ViewGroup) textView3.getParent();
                    vg.removeView(textView3);
                }
            }


            // The message counts are computed only for the contact list and add-to-list views.
            // Handset, ringtone and progress views use the branches further down.
            if (!visibleSelectHandset && !visibleRingtoneMessage && !visibleContactProgress) {
                int numbersCount;
                int photoCount;

                // A list is already in the add-to-list view, so the body is replaced with a list
                // rebuilt from the retained contacts.
                if (!visibleContactMessage && contactsList != null) {
                    // rebuild the list from the retained contacts
                    bodyLayout.removeAllViews();

                    TemporaryContacts temporaryContacts = TemporaryContacts.getInstance(appContext);
                    contactList = temporaryContacts.retrieveTemporaryList();
                    appController.setContactList(contactList);
                    ListView view = buildContactList(null, true);
                    if (view != null) {
                        int storedIndex = appController.getSelectedContactIndex();
                        // The selected contact is cleared after its index is read. A negative
                        // stored index keeps the previous cameraCount.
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

                appController.setContactCounts(sendContactsText.getCountHolder());

            } else if (contentType != ContentType.CONTACTS) {
                if (contentType == ContentType.WALLPAPER) {
                    sendContactsText.setText(R.string.more_wallpaper);
                } else {
                    sendContactsText.setText(R.string.more_ringtone);
                }
            } else {
                // Contact counts for the handset and progress views come from the stored send
                // state, not from a list in the body.
                int numbersCount = appController.getSendContactsState().displayNameCount;
                int photoCount = appController.getSendContactsState().photoCount;

                sendContactsText.onChange(numbersCount, photoCount);

                appController.setContactCounts(sendContactsText.getCountHolder());
            }
        }
        // Any contact list still in the body is removed before the handset targets are shown.
        if (visibleSelectHandset) {
            if (bodyLayout.findViewById(R.id.list_contacts) != null) {
                bodyLayout.removeAllViews();
            }
            sendButton.setLabel(R.string.button_send);
            List<PsInfoForTransfer> psInfoList = buildTransferList();
            showTransferTargets(psInfoList, appController.isAllowTransfer());

            appController.setReloadHandsetList(true);
            // This runs after the SELECT_HANDSET case enabled send, so the gray state wins. Send
            // is grayed when there are no targets, or when non-contact content has no target that
            // can take it.
            boolean result2 = appController.hasTransferTarget(psInfoList);


            // without a usable transfer target the send button is disabled
            if (psInfoList.size() == 0 || (contentType != ContentType.CONTACTS && result2 == false)) {

                sendButton.setEnabled(ActionButton.ButtonState.GLEY);
            }
        }
        if (visibleContactProgress) {
            findViewById(R.id.layout_progress);
            // The body is replaced by the progress layout, which must contain R.id.layout_progress
            // for the cast below.
            bodyLayout.removeAllViews();
            LayoutInflater
                    .from(this).inflate(R.layout.data_transfer_progress_list, bodyLayout);

            // The list is built before the removal call, so the progress view shows the targets as
            // they were before it.
            List<PsInfoForTransfer> psInfoList2 = buildTransferList();
            callInterface.removeHandsetFromPsInfoForTransferList();

            DataTransferStatusView.TransferStatus result;



            // A stored END_NG wins over the recomputed summary. Otherwise the status is summarized
            // from the target list.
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

            // END_OK and END_NG are written back to the controller; an in-progress status is not.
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

                // Send stays enabled after a failure so the transfer can be retried.
                sendEnabled = true;

            } else {
                // in-progress
                progressView.setTitle(R.string.title_send_progress);

                sendEnabled = false;
            }

            // Next and the NG justification are enabled only for contacts.
            if (contentType == ContentType.CONTACTS) {
                nextEnabled = true;
                justifyNg = true;
            } else {
                nextEnabled = false;
                justifyNg = false;
            }

            // Only the send button is handed to the progress layout.
            List<TransferControls.Control> buttons = new ArrayList<TransferControls.Control>();
            buttons.add(sendButton);
            progressView.setupList(buttons, false, sendEnabled, nextEnabled, justifyNg);
        }
        // The contact list view offers add-to-list and send-all, with next disabled.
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
        // ringtoneName is assigned only in the START_RINGTONE case, the only case that sets this
        // flag.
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
}
