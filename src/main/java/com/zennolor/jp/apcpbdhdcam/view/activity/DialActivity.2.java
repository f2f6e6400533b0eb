package com.zennolor.jp.apcpbdhdcam.view.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.OnWriteContactListener;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDataSecurity;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDetail;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogListData;
import com.zennolor.jp.apcpbdhdcam.model.db.TemporaryContacts;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer;
import com.zennolor.jp.apcpbdhdcam.view.ActionButton;
import com.zennolor.jp.apcpbdhdcam.view.AsyncDialog;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferNextButton;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferSendButton;
import com.zennolor.jp.apcpbdhdcam.view.SendContactsTextView;
import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.util.ArrayList;
import java.util.List;

public class DialActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ConfirmDialog.ConfirmListener {

    // Maximum number of characters in the dial input
    private static final int KEYPAD_MAX_NUM_LENGTH = 48;

    /**
     * Static, so the value is shared by all instances; -1 is the initial value.
     */
    private static int pendingIndex = -1;

    private Button clearButton;
    private Button dial7Button;
    private Button dial9Button;

    protected Button addContactButton;

    private AlertDialog contactsDialog;

    private CheckBox selectNoneCheckBox;
    private CheckBox autoBootCheckBox;

    private Button cancelButton;
    private Button incomingCallButton;
    private Button clearAllButton;

    private ListView callLogList;

    private CallLogAdapter callLogAdapterTask;

    private SecurityCallLogAdapter callLogAdapter;

    private SendContactsTextView sendContactsText;

    private LinearLayout bodyLayout;

    private DataTransferSendButton sendButton;

    private DataTransferNextButton nextButton;

    private AsyncDialog progressDialog6;
    private Context appContext;

    private ListView callLogListView;

    private ListView baseDetailList;

    private FrameLayout contentFrame;

    private ListView blankBaseUnitList;

    protected Button actionButton2;

    private List<CallLogData> cachedCallLogs;

    protected Button clearAllButton2;

    protected ActionButton actionButtonFour;

    List<CallLogData> callLogs;

    private TextView dialTabLabel;

    private Button ringButton;

    private EditText dialEditText;

    private List<IF_Contacts.Contact> contactList = new ArrayList<>();

    private boolean pendingFlag = false;

    /**
     * Writes the static shared by every instance.
     */
    static void setPendingIndex(int index){
        DialActivity.pendingIndex = index;
    }


    private ListView inflateContactsList(List<IF_Contacts.Contact> newList, boolean reload) {
        Log.d("TAG", "inflateContactsList called. reload=" + reload);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflating with a root attaches the layout to bodyLayout and returns bodyLayout itself,
        // so the lookup below finds the first list_contacts anywhere in bodyLayout.
        ViewGroup contacts_list = (ViewGroup) inflater.inflate(com.zennolor.jp.apcpbdhdcam.R.layout.contacts_list, bodyLayout);
        ListView list_contacts = (ListView) contacts_list.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.list_contacts);

        // newList is appended to whatever list the controller returns; null falls back to an empty
        // list.
        this.contactList = appController.getContactList();
        if (this.contactList == null) {
            this.contactList = new ArrayList<>();
        }
        if (newList != null) {
            this.contactList.addAll(newList);
        }
        int maxContactsContacts = getResources().getInteger(com.zennolor.jp.apcpbdhdcam.R.integer.max_contacts);
        // This is the adapter set by an earlier call, read before the new one replaces it. On the
        // first inflation it is null and the send button is left as it was.
        ListAdapter listAdapter = list_contacts.getAdapter();
        if (listAdapter != null) {
            // Send button control
            if (maxContactsContacts <= ((ContactsListAdapter) listAdapter).countPhoneNumbers()) {
                sendButton.setEnabled(ActionButton.ButtonState.GLEY);
            }else {
                sendButton.setEnabled(true);
            }
        }

        List<ContactsListAdapter.ContactsChangeListener> listeners = new ArrayList<ContactsListAdapter.ContactsChangeListener>();
        listeners.add(sendContactsText);
        listeners.add(nextButton);

        // Listeners are notified in this order: text, next button, temporary store.
        listeners.add(TemporaryContacts.getInstance(appContext));

        ContactsListAdapter contactsListAdapter = new ContactsListAdapter(this, this.contactList, listeners, reload);
        contactsListAdapter.setWriteContactListener(modelInterface);

        list_contacts.setOnScrollListener(contactsListAdapter);
        list_contacts.setAdapter(contactsListAdapter);
        return list_contacts;
    }

    /**
     * Keeps only detail rows of incoming type 2, and drops entries left with no such rows. For
     * example, an entry with types [1, 2, 2] keeps two rows, and one with [1] is removed. The
     * argument must not be null; it is modified in place and also returned.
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
                // Index, name and number are copied from the source entry; only the detail list is
                // filtered.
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

        return new Runnable() {

            // This flag is per runnable instance and is never cleared. Once a run has seen a
            // non-sending screen, later runs of the same instance stop at the finally block and
            // skip the count update.
            private boolean aborted = false;

            @Override
            public void run() {
                // Abort when the screen has left the contact sending state
                ScreenId screen = appController.getScreenState();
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
                            // A return in finally also discards any exception thrown by the try
                            // block, so an aborted write never propagates its error.
                            if (aborted) {
                                // Contact sending state has turned INITIAL during the process
                                return;
                            }
                        }
                        // Adds one per phone number, not per contact; e.g. a contact with 3
                        // numbers adds 3.
                        countHolder.displayNameCount
                                += contact.getPhoneNumberList().size();
                        Log.d("TEST", "countHolder.countDisplayName=" + countHolder.displayNameCount);
                    } else {
                        if (fileType != OnWriteContactListener.OutputFileType.PHOTO && close) {
                            contact.setIsDisplayNameChecked(true);
                        }
                        // Stays false for PHOTO and when onWrite throws, so only completed contact
                        // writes are counted.
                        boolean successWriteContact = false;
                        try {
                            if (fileType != OnWriteContactListener.OutputFileType.PHOTO) {
                                modelInterface.onWrite(contact, /* close */ true, /* addSpace */false);
                                successWriteContact = true;
                            }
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

        // A null or empty list yields null rather than an empty list; callers must check for it.
        if(contacts == null || contacts.size() == 0)
            return null;

        List<Runnable> runnables = new ArrayList<Runnable>();
        for(IF_Contacts.Contact contact : contacts) {
            runnables.add(
                    createContactWriteRunnable(contact, countHolder, close, closeDispatcher, fileType));
        }

        return runnables;

    }

    private void addContactToList(IF_Contacts.Contact contact) {

        com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "test2");

        // Name and photo are both marked, so the PHOTO send below treats the contact as selected.
        contact.setIsDisplayNameChecked(true);
        contact.setIsPhotoChecked(true);

        View list_contacts = bodyLayout.findViewById(R.id.list_contacts);
        ListView listContacts;

        List<IF_Contacts.Contact> listContact;
        // With no contacts list on screen yet, the body is cleared and the contact is sent without
        // a limit check.
        if(list_contacts == null){
            bodyLayout.removeAllViews();
            listContact = new ArrayList<IF_Contacts.Contact>();
        } else {
            listContacts  = (ListView)list_contacts.findViewById(R.id.list_contacts);

            int phoneCount;
            ContactsListAdapter adapter = (ContactsListAdapter) listContacts.getAdapter();
            phoneCount = adapter.countPhoneNumbers();

            phoneCount += contact.getPhoneNumberList().size();
            com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "addList() PhoneNumberCount =" + adapter.countPhoneNumbers() + "PhoneNumberSize =" + contact.getPhoneNumberList().size());
            int maxContactsContacts = getResources().getInteger(R.integer.max_contacts);

            // Send button control
            if (maxContactsContacts <= phoneCount) {
                sendButton.setEnabled(ActionButton.ButtonState.GLEY);
                showToast(R.string.toast_max_add_list);
                if (maxContactsContacts != phoneCount) {
                    return;
                }
            }
            listContact = new ArrayList<IF_Contacts.Contact>();
        }

        listContact.add(contact);
        // Progress is made visible before sendContacts, which ends early when isProgress2 is
        // false.
        appController.setProgressVisible(true);
        sendContacts(listContact,  true, false, false,  OnWriteContactListener.OutputFileType.PHOTO, true);
    }

    /**
     * Called when a call log tab is selected.
     * @param item
     */
    private void selectCallLogTab(UiEvent item) {

        CALL_LOG_STATUS callLogStatus = CALL_LOG_STATUS.NON;
        boolean isLeft1 = false;
        boolean isRight1 = false;
        // The callback is notified before the tab is validated, so it also fires for an item the
        // default branch rejects.
        appController.notifyWebApiCallback(item);

        // The missed tab sets neither flag, so both outgoing and incoming tabs get their
        // unselected style.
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

        // The incoming tab reloads in the background and fills callLogListView with
        // callLogAdapter. The other tabs load synchronously into callLogList with a new
        // CallLogAdapter.
        if(item == UiEvent.TAB_INCOMING ) {
            new AsyncTask<Void, Object, Long>() {

                @Override
                protected Long doInBackground(Void... params) {
                    reloadCallLog(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Long result) {
                    // Runs on the UI thread after the reload, so the adapter is refreshed only
                    // once the data is in.
                    callLogAdapter.updateAllContacts();
                    callLogListView.setAdapter(callLogAdapter);
                    callLogAdapter.notifyDataSetChanged();

                    appController.onCallLogLoaded();
                }
            }.execute();
        } else {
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
    private void postScreenSelection(final ScreenId screen) {
        DebugLog.d(new Throwable(), new Object[]{"selectView called. key:" + screen});
        // Posted, so applyViewState runs later on the handler's thread rather than inside the
        // caller.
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
        // Returns true when the text would overflow, despite the method's name. With 46 characters
        // already in the field, "123" gives 49 > 48 and returns true; a total of exactly 48
        // returns false.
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
        // A null or empty list creates no dialog.
        if (phoneNumbers == null) {
            return;
        }
        if (phoneNumbers.size() == 0) {
            return;
        }

        // Kept so a click is resolved against the list the dialog was built from. The bounds check
        // below guards against it having changed.
        cachedCallLogs = phoneNumbers;
        PhoneNumberPickerAdapter adapter = new PhoneNumberPickerAdapter(DialActivity.this, phoneNumbers);
        // The dialog is only created here; this method does not show it. An item click clears the
        // reference; cancel does not.
        this.contactsDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_select_number)).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                contactsDialog = null;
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


    private void sendContacts(
            final List<IF_Contacts.Contact> contacts,
            final boolean close, final boolean closeDispatcher,
            final boolean phonenumberSelalectOnly,
            final OnWriteContactListener.OutputFileType fileType,
            final boolean overwrite)
    {
        appController.beginSend();

        // Counts contacts, not phone numbers: two contacts with three numbers each give 2.
        int phonenumberCount = 0;
        if(contacts != null){
            phonenumberCount = contacts.size();
        }

        SendContactsTextView.ContactCounts countHolder = appController.getSendContactsState();
        // The name count always restarts at zero. The photo count is kept only when fileType is
        // CONTACTS.
        countHolder.displayNameCount = 0;

        if(fileType != OnWriteContactListener.OutputFileType.CONTACTS){
            /* File Counts clear */
            countHolder.photoCount = 0;
        }

        // Stays null unless close is true.
        TemporaryContacts temporary = null;

        if(close){
            if(!appController.isProgress2()) {
                appController.endSend();
                return;
            }
            temporary = TemporaryContacts.getInstance(getApplicationContext());
            if(contacts != null) {
                temporary.saveTemporary(contacts, overwrite);
            }

            // Checked again because saving the temporary list above may take time.
            if(appController.isProgress2()) {
                List<IF_Contacts.Contact> tmpContacts = temporary.retrieveTemporaryList();
                if (tmpContacts == null) {
                    appController.endSend();

                    if(appController.getTransferMode() == ViewManager.DispatchMode.SEND_ALL){
                        temporary.deleteTemporary();
                    }
                    return;
                } else {

                    int index = 0;
                    // Precondition: contacts is non-null and tmpContacts has at least as many
                    // entries, otherwise the iteration or get() throws.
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

        // createWriteRunnables returns null for a null or empty contacts list, so the send ends
        // here without a progress dialog.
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

        // Stays true while the write dialog runs. It is cleared by the completion runnable and by
        // both cancel methods.
        pendingFlag = true;

        AsyncDialog writeTask
                = createSaveProgressDialog(phonenumberCount);
        writeTask.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the write dialog's work, so progress and the current screen
                        // are checked again here.
                        pendingFlag = false;

                        // 状態監視
                        if (!appController.isProgress2()) {
                            appController.endSend();
                            if(appController.getTransferMode() == ViewManager.DispatchMode.SEND_ALL){
                                // In this path, SEND_ALL cleanup goes through the ModelInterface
                                // singleton rather than the temporary store.
                                ModelInterface.getInstance().deleteDataTransferResources();
                            }
                            return;
                        }

                        ScreenId screenId = appController.getScreenState();
                        if(screenId == ScreenId.SEND_CONTACTS || screenId == ScreenId.ADD_TO_LIST){
                            // Selecting a phone number only leads on to handset selection with an
                            // empty body. Otherwise the add-to-list view is shown again.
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
     * Hides and cancels the dialog but keeps the reference, unlike cancelQueryContactsCountDialog,
     * which drops it.
     */
    private void cancelAsyncDialog() {

        if (this.progressDialog6 != null) {
            com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "cancelAsyncDialog() cancel");
            pendingFlag = false;
            progressDialog6.hide();
            progressDialog6.cancel2();
        }
    }

    private void cancelQueryContactsCountDialog() {
        if (progressDialog6 != null) {
            com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "cancelQueryContactsCountAsyncDialog() cancel");
            pendingFlag = false;
            progressDialog6.cancel2();
            // Dropped so a later cancel on this path does nothing.
            progressDialog6 = null;
        }
    }

    private Runnable createQueryContactsCountRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                int count = modelInterface.getPhonenumberCount();
                // The phone number count becomes the retry limit.
                appController.setRetryLimit(count);

                com.zennolor.jp.apcpbdhdcam.middle.Log.d("DialActivity", "createQueryContactsCountRunnable() count=" + count);
            }
        };
    }

    private void resetSendContacts(){
        // The count dialog is cancelled before the transfer state is reset and the body is
        // cleared.
        cancelQueryContactsCountDialog();
        appController.resetDataTransfer();
        bodyLayout.removeAllViews();
        appController.showViewItem(UiEvent.SEND_CONTACTS, true);

    }

    private ListView inflateHandsetList(List<PsInfoForTransfer> newList, boolean reload) {
        ListView list_handset = (ListView)bodyLayout.findViewById(R.id.list_handset);
        Log.d("TAG" , "inflateHandsetList called. reload=" + reload);

        View send_contacts_message = bodyLayout.findViewById(R.id.send_contacts_message);
        if(send_contacts_message != null) {
            bodyLayout.removeView(send_contacts_message);
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        ContentType contactsListState = appController.getContactListState();
        // A GONE view is still found by id, so the title is added only once in either mode.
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

        // Appended to bodyLayout on every call. The lookup returns the first list_handset in
        // bodyLayout.
        ViewGroup handset_list = (ViewGroup) inflater.inflate(R.layout.handset_list, bodyLayout);
        list_handset = (ListView) handset_list.findViewById(R.id.list_handset);

        return list_handset;
    } // inflateHandsetList

    private void loadContactFromUri(Uri uri) {
        new AsyncTask<Uri, Object, IF_Contacts.Contact>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected IF_Contacts.Contact doInBackground(Uri... params) {
                Uri uri = params[0];

                // Runs off the UI thread; the result is handled in onPostExecute on the UI thread.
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

                // A missing contact, or one with a null or empty number list, is ignored.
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
}
