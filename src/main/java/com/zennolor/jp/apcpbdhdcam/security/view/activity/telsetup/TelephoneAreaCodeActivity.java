/*
 * Shows and edits an area code. verifyLink posts loadAreaCode, which either fills the text field
 * from the pair JSON or returns to the telephone menu. It returns to the menu once saveAreaCode
 * has stored and sent the code and set the second-touch mark to OK.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This <code>TelephoneAreaCodeActivity</code> is a container of Area Code menu.
 * It allows user to check the current value of the area code menu. Whereas, it allows to change the current value.
 */

public class TelephoneAreaCodeActivity extends SettingActivity
                                       implements View.OnClickListener {

  private EditText codeField;
  protected ApiJsonStore settingsStore = ApiJsonStore.getInstance();

  /**
   * A missing "data" object or key leaves the field empty, and the caret is placed after the text.
   * Any other second-touch value is only logged.
   */
  private void loadAreaCode() throws JSONException {
    EventJsonStore settingsSession = EventJsonStore.getInstance();
    int secondTouch = appSettings.getTelephoneMenuSecondTouch();
    switch(secondTouch) {
      case R.string.telephone_menu_area_code:
        JSONObject dataObj = settingsSession.pairJson.optJSONObject("data");
        String value = "";
        if(dataObj != null){
          value = dataObj.optString("areaCode");
        }
        codeField.setText(value);
        codeField.setSelection(value.length());
        break;
      case R.string.ok:
        appController.dispatchEvent(UiEvent.START_TELEPHONE_MENU);
        break;
      default:
        CameraLogger.logErrorTrace("invalid telephoneMenuSecondTouch:" + secondTouch);
        break;
    }
  }

  /**
   * The text is sent as typed, even when empty. Setting the second touch to OK makes the next
   * loadAreaCode return to the menu instead of refilling the field.
   */
  public void saveAreaCode() {
    try {
      JSONObject dataObj = new JSONObject();
      dataObj.put("areaCode", codeField.getText().toString());
      settingsStore.statusJson = dataObj;
      EventJsonStore.getInstance().resetPhotoJson();
      appSettings.setTelephoneMenuSecondTouch(R.string.ok);
      sendHttpRequest(925, dataObj);
    } catch(JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      // Returns to the menu without saving.
      case R.id.cancel:
        appController.dispatchEvent(UiEvent.START_TELEPHONE_MENU);
        break;
      case R.id.ok:
        saveAreaCode();
        break;
      default:
        CameraLogger.logErrorTrace("invalid case:" + view.getId());
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setSetupTitle();
    setActionBarTitle(R.string.telephone_menu_area_code);
    setContentView(R.layout.telephone_area_code);

    codeField = (EditText) findViewById(R.id.edit);
    findViewById(R.id.ok).setOnClickListener(this);
    findViewById(R.id.cancel).setOnClickListener(this);
    // Asks for the soft keyboard to show whenever this window gains focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  @Override
  public void verifyLink() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          loadAreaCode();
        } catch(JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }
}
