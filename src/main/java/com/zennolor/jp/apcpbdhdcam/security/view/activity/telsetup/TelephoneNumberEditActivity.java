/*
 * Provides an on-screen dial pad for editing one telephone number. The system keyboard stays
 * hidden and the text menu is blocked, so the field changes only through the pad keys. Short
 * presses insert a digit, "*" or "#" at the cursor, and backspace deletes the character before the
 * cursor. Long presses insert "+", "," or a recall or flash letter, or clear the field. onResume
 * fills the field and the titles according to the controller's current screen state; OK and Cancel
 * route back according to that same state, with OK first storing the number where that screen
 * keeps it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class TelephoneNumberEditActivity extends SettingActivity
		implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * The number being edited. Every pad handler reads and changes its text and cursor.
     */
    private EditText   numberField;
    private TextView   frText;
    private Button     dial1Button;
    private Button     dial2Button;
    private Button     dial3Button;
    private Button     dial4Button;
    private Button     dial5Button;
    private Button     dial6Button;
    private Button     dial7Button;
    private Button     dial8Button;
    private Button     dial9Button;
    private Button     dial0Button;
    private Button     dialAsterButton;
    private Button     dialSharpButton;
    private Button okButton;
    private Button  cancelButton;
    private ImageButton backspaceButton;
    
    
	/**
	 * Removes the character just before the cursor end, not necessarily the last one. For example,
	 * "1234" with the cursor after "2" becomes "134" with the cursor after "1". Nothing happens on
	 * an empty field or when the cursor is at the start.
	 */
	private void deleteLastDigit() {
		if(this.numberField.length() == 0){
		    return;
		}
	    int selectionEnd = this.numberField.getSelectionEnd();
	    if (selectionEnd == 0) {
	        return;
	    } else {
	        String str1 = this.numberField.getText().toString();
            String str2 = str1.substring(0, selectionEnd-1);
            String str3 = str1.substring(selectionEnd, str1.length());
            // setText replaces the whole text, so the cursor is placed again explicitly, one step
            // left of where it was.
            this.numberField.setText(str2 + str3);
            this.numberField.setSelected(false);
	        this.numberField.setSelection(selectionEnd-1);
	    }
	}
	private void clearNumber() {
		if (this.numberField.length() == 0) {
			return;
		}
		this.numberField.getText().clear();
	}
	private void insertDigit(String dialString) {
		// The 24-character LengthFilter installed in onCreate also trims what the replace below
		// may add, so a field already holding 24 characters gains nothing.
		if(this.numberField.length() > 24){
		    return;
		}
		int selectionStart = numberField.getSelectionStart();
		int selectionEnd = numberField.getSelectionEnd();
		Editable editable = this.numberField.getText();
		String str1 = editable.toString();
		// Takes the text from the cursor to the end. If it holds a "+", the insertion is refused,
		// so nothing can be put in front of the plus sign. For example, in "+81" a digit at
		// position 0 is refused, while "1" at position 1 gives "+181".
		String str2 = str1.substring(selectionStart, str1.length());
		if (str2.indexOf("+") != -1) {
		    return;
		}
		// The selection start can lie after its end when text was selected backwards, so the two
		// ends are put in order first. Any selected text is replaced by the key.
		int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
		editable.replace(start, end, dialString);
	}
	  @Override
	   public void onClick(View view){
	       String dialString;

	       // Every pad key goes through insertDigit, so all pad input gets the same length and
	       // plus-sign checks.
	       switch(view.getId()){
	       case R.id.tel_number_dial1:
	           dialString = new String("1");
	            this.insertDigit(dialString);
	            break;
	       case R.id.tel_number_dial2:
	           dialString = new String("2");
	           this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_dial3:
               dialString = new String("3");
               this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_dial4:
               dialString = new String("4");
               this.insertDigit(dialString);
               break;
	       case R.id.tel_number_dial5:
               dialString = new String("5");
               this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_dial6:
               dialString = new String("6");
               this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_dial7:
               dialString = new String("7");
               this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_dial8:
               dialString = new String("8");
               this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_dial9:
               dialString = new String("9");
               this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_dial0:
               dialString = new String("0");
               this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_dialAster:
               dialString = new String("*");
               this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_dialSharp:
               dialString = new String("#");
               this.insertDigit(dialString);
	           break;
	       case R.id.tel_number_backspace:
	           this.deleteLastDigit();
	           break;
	       // OK saves only on known screens. The alert-number screens store the number under
	       // "number" in appSettings, where onResume reads it, and go back. The answering-device
	       // screen stores it as the telephone number and moves on to the outgoing-call detail.
	       // Any other state is only logged.
	       case R.id.tel_number_edit_button_ok:
	    	   if(ScreenId.SETTING_SENSOR_ALERT_EDIT_NUMBER == this.appController.getScreenState()
	    	    	 ||	ScreenId.SETTING_BUB_ALERT_EDIT_NUMBER == this.appController.getScreenState() ){
	    		   this.appSettings.putValue("number", (Object) numberField.getText().toString());
	    		   appController.handleUiEvent(UiEvent.BACK);
	    	   }else if(ScreenId.START_ANS_DEV_TELNUMBER_EDIT
	                  == this.appController.getScreenState()){
	    		   this.appSettings.setTelephoneNumber(numberField.getText().toString());
	    		   appController.handleUiEvent(UiEvent.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL);
	    	   }else{
	    			CameraLogger.logErrorTrace("invalid case:" + view.getId());
	    	   }
	           break;
	       // Cancel follows the same routes as OK but does not save the field.
	       case R.id.tel_number_edit_button_cancel:
	    	   if(ScreenId.SETTING_SENSOR_ALERT_EDIT_NUMBER == this.appController.getScreenState() 
	    		           ||ScreenId.SETTING_BUB_ALERT_EDIT_NUMBER ==this.appController.getScreenState() ){
	               appController.handleUiEvent(UiEvent.BACK);
	    	   }else if(ScreenId.START_ANS_DEV_TELNUMBER_EDIT 
	                 == this.appController.getScreenState()){
	    		   appController.handleUiEvent(UiEvent.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL);
	    	   }else{
	    			CameraLogger.logErrorTrace("invalid case:" + view.getId());
	    	   }
	           break;
            default:
              break;
	       }
	  }
	// 長押しで英数字入力
	@Override
	public boolean onLongClick(View view) {
		// Returning true marks the long press as handled, so Android does not also deliver a click
		// for it. Keys not listed return false and then act as a normal click on release.
		String dialString;
		boolean conti = true;
		switch (view.getId()) {
		case R.id.tel_number_backspace:
			clearNumber();
			break;

		case R.id.tel_number_dial0:									// "0"or"+"
			// "+" can be entered only into an empty field, so it can only ever be the first
			// character. On a non-empty field the long press does nothing but is still consumed.
			if(numberField.length() == 0){
				dialString = new String("+");
			}else{
				break;
			}
			insertDigit(dialString);
			break;
		case R.id.tel_number_dialAster:								// "*" or ","
			dialString = new String(",");
			insertDigit(dialString);
			break;
		case R.id.tel_number_dialSharp:								// "#" or "R"or"F"
			// Uses the same recall/flash test as the label set in onCreate, so the inserted letter
			// matches what the key shows.
			if(modelInterface.isRecall()){
				dialString = new String("R");
			}else{
				dialString = new String("F");
			}
			insertDigit(dialString);
			break;
		default: 
			conti = false;
			break;
		}
		return conti;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        
        this.setSetupSubTitle();
        this.setActionBarTitleText("");
        this.setActionBarSubTitleText("");

	    setContentView(R.layout.setting_telephone_number_setting_layout);
	    
	    numberField = (EditText) this.findViewById(R.id.tel_number_edit_text);
		// Plain text without suggestions; input still comes only from the pad, since the keyboard
		// is kept hidden.
		numberField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        backspaceButton = (ImageButton) this.findViewById(R.id.tel_number_backspace);
        okButton = (Button) this.findViewById(R.id.tel_number_edit_button_ok);
        cancelButton = (Button) this.findViewById(R.id.tel_number_edit_button_cancel);
        dial1Button = (Button) this.findViewById(R.id.tel_number_dial1);
        dial2Button = (Button) this.findViewById(R.id.tel_number_dial2);
        dial3Button = (Button) this.findViewById(R.id.tel_number_dial3);
        dial4Button = (Button) this.findViewById(R.id.tel_number_dial4);
        dial5Button = (Button) this.findViewById(R.id.tel_number_dial5);
        dial6Button = (Button) this.findViewById(R.id.tel_number_dial6);
        dial7Button = (Button) this.findViewById(R.id.tel_number_dial7);
        dial8Button = (Button) this.findViewById(R.id.tel_number_dial8);
        dial9Button = (Button) this.findViewById(R.id.tel_number_dial9);
        dial0Button = (Button) this.findViewById(R.id.tel_number_dial0);
        dialAsterButton = (Button) this.findViewById(R.id.tel_number_dialAster);
        dialSharpButton = (Button) this.findViewById(R.id.tel_number_dialSharp);
        frText = (TextView) this.findViewById(R.id.tel_number_fr);
    	if(modelInterface.isRecall()){
    		frText.setText(R.string.recall);
    	}else{
    		frText.setText(R.string.flash);
    	}
    	
    	// Touches on the field go to onTouch, which moves the cursor but keeps the keyboard
    	// closed.
    	this.numberField.setOnTouchListener(this);
    	this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        
		numberField.setOnClickListener(this);
		// フォーカスが変化した場合キーボードを閉じる
		numberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs both when focus is gained and when it is lost, so the requestFocus in
				// onResume triggers it too.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		// Returning false from onCreateActionMode stops the cut, copy and paste bar from
		// appearing, so text cannot be pasted into the field.
		numberField.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});

        dial1Button.setOnClickListener(this);
        dial2Button.setOnClickListener(this);
        dial3Button.setOnClickListener(this);
        dial4Button.setOnClickListener(this);
        dial5Button.setOnClickListener(this);
        dial6Button.setOnClickListener(this);
        dial7Button.setOnClickListener(this);
        dial8Button.setOnClickListener(this);
        dial9Button.setOnClickListener(this);
        dial0Button.setOnClickListener(this);
        // Only 0, "*", "#" and backspace get long-press handling, matching the cases in
        // onLongClick.
        dial0Button.setOnLongClickListener(this);
        dialAsterButton.setOnClickListener(this);
        dialAsterButton.setOnLongClickListener(this);
        dialSharpButton.setOnClickListener(this);
        dialSharpButton.setOnLongClickListener(this);
        backspaceButton.setOnClickListener(this);
        backspaceButton.setOnLongClickListener(this);

		InputFilter[] filters = new InputFilter[1];
		// Caps the field at 24 characters; insertDigit relies on this cap.
		filters[0] = new InputFilter.LengthFilter(24);
		numberField.setFilters(filters);
	}

    @Override
	protected void onResume() {
	  super.onResume();

      // The screen state decides both the titles and where the starting number comes from. The
      // alert screens read the slot number and the number from the appSettings values "no" and
      // "number"; the answering-device screen reads the local number.
      if(ScreenId.SETTING_SENSOR_ALERT_EDIT_NUMBER == appController.getScreenState()
       || ScreenId.SETTING_BUB_ALERT_EDIT_NUMBER == appController.getScreenState()){
    	  if(appController.getScreenState() == ScreenId.SETTING_BUB_ALERT_EDIT_NUMBER){
    		this.setActionBarTitle(R.string.setting_device_kind_battery_box);  
    	  }else{
    		this.setActionBarTitle(R.string.setting_sensor_alert_to_telephone);
    	  }
          int no = (int)appSettings.getValue("no");
          String param = this.getString(R.string.setting_telephone_number_setting) +" [" + no + "]";
          this.setActionBarSubTitleText(param);
          String number = (String)appSettings.getValue("number");
          this.numberField.setText(number);
      }else if(ScreenId.START_ANS_DEV_TELNUMBER_EDIT
              == appController.getScreenState()){
          this.setActionBarTitle(R.string.new_msg_alert_title_outgoing_call);
          this.setActionBarSubTitleText(this.getString(R.string.new_msg_alert_title_notification));
          String number = this.appSettings.getLocalNumber();
          this.numberField.setText(number);
      }else{
	      // In an unknown state the field is left as it was and does not receive focus.
	      CameraLogger.logErrorTrace("invalid viewId:" + appController.getScreenState());
	      return;
      }
      numberField.requestFocus();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (view.getId()) {
		 case R.id.tel_number_edit_text:
		        // Passing the event on lets the field move its cursor to the touch point. The
		        // keyboard the touch may open is then hidden, and returning true stops any further
		        // handling of the touch.
		        view.onTouchEvent(event);
		        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		        if (imm != null) {
		            imm.hideSoftInputFromWindow(
		                    view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
			return true;
		default: 
			return false;
		}

	}
	/**
	 * Does nothing on this screen, which loads its values in onResume.
	 */
	@Override
	public void verifyLink() {
	}
}
