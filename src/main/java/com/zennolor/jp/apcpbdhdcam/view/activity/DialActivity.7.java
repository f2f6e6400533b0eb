package com.zennolor.jp.apcpbdhdcam.view.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.view.ActionButton;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferNextButton;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferSendButton;
import com.zennolor.jp.apcpbdhdcam.view.SendContactsTextView;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmListener;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

/**
 * Hosts the dialer keypad, call log, contacts, settings and base-unit panels from one layout. It
 * implements every listener interface itself, so each handler receives events from many views and
 * must tell them apart by the view passed in.
 */
public class DialActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnLongClickListener,
                                                          View.OnTouchListener, AdapterView.OnItemClickListener
                                                                                                        , ConfirmListener
{
    private Button          callCancelButton;
    private Button          endButton;
    protected Button        baseDetailCancelButton;
    protected Button        clearAllButton;
    private Button          dial0Button;
    private Button          dial1Button;
    private Button          dial2Button;
    private Button          dial3Button;
    private Button          dial4Button;
    private Button          dial5Button;
    private Button          dial6Button;
    private Button          dial7Button;
    private Button          dial8Button;
    private Button          dial9Button;
    private Button          dialAsterButton;
    private Button          dialSharpButton;
    private TextView        firstKeyLabel;
    private TextView        baseNameView;
    private TextView        frText;
    private ImageButton     backSpaceButton;
    private Button          mobilePhoneButton;
    private Button          actionButton;
    private ImageView       callImage;
    private TextView        callText;
    private Button          intercomButton;
    private ImageView       dialIcon;
    private TextView        dialLabelView;
    private LinearLayout    dialPanelLayout;
    private LinearLayout    addViewLayout;
    private LinearLayout    dialInfoLayout;
    private LinearLayout    bottomLayout;
    protected Button                actionButton2;
    private LinearLayout            dialerContacts;
    private LinearLayout            dialerMore;
    private ListView                moreList;
    private ScrollView              dialerSettingScroll;
    private Button                  ringtoneButton;
    private Button                  intercomRingtoneButton;
    private Button                  keypadButton;
    private CheckBox                missedCallCheck;
    private CheckBox                answeringSystemCheck;
    private CheckBox                voiceMailCheckBox;
    private CheckBox                autoBootCheckBox;
    private CheckBox                selectNoneCheckBox;
    private Button                  landlineCallHandlingButton;
    private Button                  registerToBaseButton;
    private Button                  selectBaseButton;
    private Button                  wirelessApButton;
    private Button                  cancelButton;
    private Button                  incomingCallButton;
    private Button                  clearButton;
    private ListView                callLogList;
    private Button                  wirelessApDeleteButton;
    private Button                  wirelessApAddButton;
    private FrameLayout             deregisterLayout;
    private ListView                deregisterListView;
    private Button                  deregisterButton;
    private FrameLayout             contactsFrame;
    private SendContactsTextView    sendContactsText;
    private LinearLayout            bodyLayout;
    private DataTransferSendButton  sendButton;
    private ActionButton            actionButton3;
    private DataTransferNextButton  nextButton;
    private LinearLayout            footerLayout;
    private AlertDialog             dialog;
    private Context                                 appContext;

    // View
    private EditText            dialEditText;

    private Button      dialTabButton;
    private ImageView   callIcon;
    private TextView    dialTabLabel;

    private Button      callLogTabButton;
    private ImageView   callLogImage;
    private TextView    callLogTabLabel;

    private Button      contactsTabButton;
    private ImageView   arrowView;
    private TextView    contactsTabLabel;

    private Button      moreTabButton;
    private ImageView   moreTabImage;
    private TextView    moreTabLabel;

    private ListView        callLogListView;
    private Button          deregistrationButton;
    private FrameLayout     registerLayout;
    private ListView        blankBaseUnitList;
    private Button          regToBaseOkButton;
    private Button          regToBaseCancelButton;
    private FrameLayout     contentFrame;
    private ListView        handsetList;
    private Button          selectBaseSelectButton;
    private Button          selectBaseDetailsButton;
    private FrameLayout     baseDetailLayout;
    private ListView        baseDetailList;
    private Button          baseDetailButton;
    private Button          baseDetailEditButton;
    private FrameLayout     editFrame;
    private ListView        editListView;
    protected Button        addContactButton;
    protected ActionButton  actionButtonFour;

    // Controller
	protected CallLogModelInterface			callLogModel		= CallLogModelInterface.getInstance();
	
    /**
     * Builds the screen in a fixed order: content view, then view lookups, then listeners. Every
     * findViewById below depends on R.layout.dialer already being set, or the lookups return null.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The logTime markers bracket each phase of startup so their timings can be compared in
        // the log.
        logTime("onCreate            :START");

        super.onCreate(savedInstanceState);

        setPhoneTitle();
        logTime("super.onCreate      :END  ");
        setContentView(R.layout.dialer);
        logTime("setContentView      :END  ");

        // Only the DIAL_ADDVIEW and DIAL_CALL_LOG screens appear over the lock screen. The flag
        // and mask are the same bit, so no other window flags are changed.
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

        // Whenever focus changes, in either direction, the soft keyboard is hidden and the window
        // is told to keep it hidden. Input therefore comes only from the on-screen dial keys.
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

        callLogTabButton = (Button) findViewById(R.id.call_log);
        callLogImage = (ImageView) findViewById(R.id.image_call_log);
        callLogTabLabel = (TextView) findViewById(R.id.text_call_log);

        contactsTabButton = (Button) findViewById(R.id.contacts);
        arrowView = (ImageView) findViewById(R.id.image_contacts);
        contactsTabLabel = (TextView) findViewById(R.id.text_contacts);

        moreTabButton = (Button) findViewById(R.id.more);
        moreTabImage = (ImageView) findViewById(R.id.image_more);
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

        intercomButton = (Button) findViewById(R.id.intercom);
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
        // This is the same view as callLogListView below, since both use R.id.list_calllog. The
        // item listener is attached through this field.
        callLogList = (ListView) findViewById(R.id.list_calllog);

        // CallLogList
        callLogListView = (ListView) findViewById(R.id.list_calllog);
        dialerContacts = (LinearLayout) findViewById(R.id.dialer_contacts);

        dialerMore = (LinearLayout) findViewById(R.id.dialer_more);
        moreList = (ListView) findViewById(R.id.list_more);
        dialerSettingScroll = (ScrollView) findViewById(R.id.dialer_setting);
        ringtoneButton = (Button) findViewById(R.id.ringtone);
        intercomRingtoneButton = (Button) findViewById(R.id.intercom_ringtone);
        keypadButton = (Button) findViewById(R.id.volume);
        missedCallCheck = (CheckBox) findViewById(R.id.missed_calls);
        answeringSystemCheck = (CheckBox) findViewById(R.id.answering_system);
        voiceMailCheckBox = (CheckBox) findViewById(R.id.voice_mail);
        autoBootCheckBox = (CheckBox) findViewById(R.id.auto_launch);
        selectNoneCheckBox = (CheckBox) findViewById(R.id.voice_quality_alarm);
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
        selectBaseSelectButton = (Button) findViewById(R.id.btn_select_base_select);
        selectBaseDetailsButton = (Button) findViewById(R.id.btn_select_base_details);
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
        wirelessApDeleteButton = (Button) findViewById(R.id.btn_wireless_ap_delete);
        wirelessApAddButton = (Button) findViewById(R.id.btn_wireless_ap_add_to_list);
        addContactButton = (Button) findViewById(R.id.btn_wireless_ap_cancel);

        // Deregistration
        deregisterLayout = (FrameLayout) findViewById(R.id.DeregistrationView);
        deregisterListView = (ListView) findViewById(R.id.list_regist_base_unit);
        deregisterButton = (Button) findViewById(R.id.btn_deregistration_base_ok);
        clearAllButton = (Button) findViewById(R.id.btn_deregistration_base_cancel);

        // Contacts to handset
        contactsFrame = (FrameLayout) findViewById(R.id.SendContactsView);
        // These lookups search only inside contactsFrame. Ids as generic as Separator, Body and
        // btn_1 to btn_4 then resolve to the views in this panel and not to a match elsewhere in
        // the layout.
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

        // Registered after the initial setText, so from here on every edit, including ones made by
        // the dial keys, reaches the TextWatcher methods.
        dialEditText.addTextChangedListener(this);
        dialEditText.setOnLongClickListener(this);

        // Digit keys react to touch rather than click. Only 0, * and # also get long-click
        // handling, and backspace gets both click and long click.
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
        // The cancel and end buttons share the click handler with the dial and call buttons.
        callCancelButton.setOnClickListener(this);
        endButton.setOnClickListener(this);

        // List
        cancelButton.setOnClickListener(this);
        incomingCallButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // callLogList and moreList share one item-click handler with the base-unit, wireless AP
        // and deregistration lists, so the handler has to check which list the event came from.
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

        // Stored last, once all views and listeners exist. It refers to this activity, so it is
        // valid only until onDestroy.
        appContext = this;

        logTime("LISTENER SET        :END  ");
    }

    /**
     * Tears down everything onCreate and later use may have opened. Each dialog is dismissed so
     * that none stays attached to the destroyed window, then call-log loading is stopped, the
     * model's resources are released and the camera is reset.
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
        // The dialog field is dismissed only when one has been created.
        if (dialog != null) {
            dialog.dismiss();
        }
        
        Log.d("DialActivity", "onDestroy() eventHttpRequestCallLogResourceRelease");
		// The model instance was obtained when the activity's fields were initialised. Its HTTP
		// call-log resources are released here, after loading has been stopped above.
		callLogModel.eventHttpRequestCallLogResourceRelease();
        
        resetCamera();
    }
}
