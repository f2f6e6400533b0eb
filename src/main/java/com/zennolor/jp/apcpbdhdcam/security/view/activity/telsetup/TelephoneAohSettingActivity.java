/*
 * Shows a list of signal, ring and mode settings, edits each one through a dialog and sends the
 * whole set in one request. verifyLink posts loadSettings, which copies the "data" object of the
 * shared ping JSON into the fields. onItemClick converts the tapped item's field into a dialog
 * index and opens a single-choice or number-picker dialog. Pressing OK stores the chosen index in
 * appSettings, and saveSettings converts it back into a field value before sending every field.
 * The number-of-rings item only appears after seven taps on the action bar, which onClick counts.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneAohSettingActivity extends SettingActivity
                                         implements View.OnClickListener,
                                                    AdapterView.OnItemClickListener {

  private TelephoneAohAdapter adapter;
  private LinearLayout actionBarView;
  private ListView listView;
  /**
   * mode, noOfDigits and ringLimit hold an index into their resource string arrays; the other
   * fields hold counts or milliseconds that onItemClick maps to picker indices and saveSettings
   * maps back. These initial values match the fallbacks in loadSettings.
   */
  private int mode = 0;
  private int noOfDigits = 3;
  private int noOfSignals = 3;
  private int signalLength = 140;
  private int signalDelay = 200;
  private int firstSignalDelay = 200;
  private int numberOfRings = 1;
  private int ringLimit = 2;
  /**
   * Time in ms of the last accepted list click; it starts at 0, so the first click passes the 500
   * ms guard.
   */
  private long lastClickTime;
  protected ApiJsonStore settingsStore = ApiJsonStore.getInstance();
  protected EventJsonStore settingsSession = EventJsonStore.getInstance();

  /**
   * Builds the custom dialog title as one 22 sp TextView per non-null string, stacked vertically,
   * so a caller can pass two lines or three with a range hint. Every line shares the same
   * LayoutParams object.
   */
  private View buildTitleView(String[] msg) {

    LinearLayout view = new LinearLayout(this);
    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    view.setOrientation(LinearLayout.VERTICAL);

    // 20sp side margins
    int paddingDp = 20;
    // Converts 20 sp into pixels; at a scaled density of 2.0 this gives 40 px.
    paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) paddingDp, getResources().getDisplayMetrics());
    lllp.setMargins(paddingDp, 0, paddingDp, 0);

    for(int i = 0; i < msg.length; i++) {
      if(msg[i] != null) {
        TextView text = new TextView(this);
        text.setText(msg[i]);
        text.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        view.addView(text, lllp);
      }
    }
    return view;
  }

  /**
   * The selection is kept in appSettings and is only saved on OK, so dismissing the dialog leaves
   * the fields unchanged.
   */
  private void showChoiceDialog(String[] strArray, String[] title,
                                int defaultValue) {
    // Seeds the selected value with the current one, so pressing OK without tapping an entry saves
    // the existing value rather than one left by an earlier dialog.
    appSettings.setSelectedValue(defaultValue);

    //create single-choice dialog
    AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(buildTitleView(title))
        .setSingleChoiceItems(strArray, defaultValue, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            appSettings.setSelectedValue(which);
          }
        })
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            saveSettings();
          }
        }).create();
    dialog.show();
  }

  /**
   * If the ping JSON has no "data" object, the fields keep their current values. Each missing key
   * falls back to its field's initial value, and "1stSigDelay" maps to firstSignalDelay.
   */
  private void loadSettings() throws JSONException {
    appController.dismissProgressDialog();
    JSONObject dataObj = settingsSession.pingJson.optJSONObject("data");
    if(dataObj == null){
      return;
    }
    mode = dataObj.optInt("mode", 0);
    noOfDigits = dataObj.optInt("noOfDigits", 3);
    noOfSignals = dataObj.optInt("noOfSignals", 3);
    signalLength = dataObj.optInt("signalLength", 140);
    signalDelay = dataObj.optInt("signalDelay", 200);
    firstSignalDelay = dataObj.optInt("1stSigDelay", 200);
    numberOfRings = dataObj.optInt("numberOfRings", 1);
    ringLimit = dataObj.optInt("ringLimit", 2);
  }

  /**
   * onItemClick and saveSettings switch on resource IDs, not positions, so this order only affects
   * display. The number-of-rings entry is added only once pendingCount reaches 7, which is why
   * onClick calls this again.
   */
  private void populateMenu() {
    List<SettingItem> options = new ArrayList<>();
    options.add(new SettingItem(this, R.string.telephone_menu_aoh_mode));
    options.add(new SettingItem(this, R.string.telephone_menu_aoh_number_of_digits));
    options.add(new SettingItem(this, R.string.telephone_menu_aoh_number_of_signals));
    options.add(new SettingItem(this, R.string.telephone_menu_aoh_signal_length));
    options.add(new SettingItem(this, R.string.telephone_menu_aoh_signal_delay));
    options.add(new SettingItem(this, R.string.telephone_menu_aoh_1st_signal_delay));
    options.add(new SettingItem(this, R.string.telephone_menu_aoh_ring_limit));
    if(pendingCount >= 7) {
      options.add(new SettingItem(this, R.string.telephone_menu_aoh_number_of_rings));
    }
    adapter = new TelephoneAohAdapter(getApplicationContext(), options);
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  /**
   * Picker indices run from 0 to length-1 and display the strings in strArray, so defaultValue
   * must fall in that range.
   */
  private void showPickerDialog(String[] strArray, String[] title,
                                int defaultValue) {
    LayoutInflater factory = LayoutInflater.from(this);
    final View dialogView = factory.inflate(R.layout.number_picker, null);
    final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.number_picker);
    picker.setDisplayedValues(strArray);
    picker.setMaxValue(strArray.length - 1);
    picker.setMinValue(0);
    picker.setFocusableInTouchMode(true);
    picker.setValue(defaultValue);

    // onItemClick sets the selected position before this dialog opens. The number-of-rings picker
    // shows plain counts, so the msec unit label is hidden for it and shown for every other
    // picker.
    if(((SettingItem) adapter.getItem(appSettings.getSelectedPosition())).getResourceId() ==
       R.string.telephone_menu_aoh_number_of_rings) {
      TextView tv = (TextView) dialogView.findViewById(R.id.picker_right_text);
      tv.setText("");
      tv.setVisibility(View.INVISIBLE);
    } else {
      TextView tv = (TextView) dialogView.findViewById(R.id.picker_right_text);
      tv.setText(getString(R.string.dialog_picker_unit_msec));
      tv.setVisibility(View.VISIBLE);
    }

    //create PickerDialog
    AlertDialog pickerDialog =
        new AlertDialog.Builder(this).setCustomTitle(buildTitleView(title)).setView(dialogView)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Clearing focus makes the picker commit any typed value before getValue reads it.
                picker.clearFocus();
                appSettings.setSelectedValue(picker.getValue());
                saveSettings();
              }
            })
            .create();
    pickerDialog.show();
  }

  /**
   * Converts the stored index for the item at the selected position into a field value. For
   * example, signal length index 4 gives 100 + 10*4 = 140 ms, signal delay index 2 gives 200 ms,
   * and number of signals index 2 gives 3. An unknown item returns before anything is sent.
   */
  public void saveSettings() {
    try {
      JSONObject dataObj = new JSONObject();
      switch(((SettingItem) adapter.getItem(appSettings.getSelectedPosition())).getResourceId()) {
        case R.string.telephone_menu_aoh_mode:
          mode = appSettings.getSelectedValue();
          dataObj.put("mode", mode);
          break;
        case R.string.telephone_menu_aoh_number_of_digits:
          noOfDigits = appSettings.getSelectedValue();
          break;
        case R.string.telephone_menu_aoh_number_of_signals:
          noOfSignals = 1 + appSettings.getSelectedValue();
          break;
        case R.string.telephone_menu_aoh_signal_length:
          signalLength = 100 + 10 * appSettings.getSelectedValue();
          break;
        case R.string.telephone_menu_aoh_signal_delay:
          signalDelay = 100 + 50 * appSettings.getSelectedValue();
          break;
        case R.string.telephone_menu_aoh_1st_signal_delay:
          firstSignalDelay = 100 + 50 * appSettings.getSelectedValue();
          break;
        case R.string.telephone_menu_aoh_number_of_rings:
          numberOfRings = 1 + appSettings.getSelectedValue();
          break;
        case R.string.telephone_menu_aoh_ring_limit:
          ringLimit = appSettings.getSelectedValue();
          break;
        default:
          return;
      }
      // Every field is sent in each request, so values from loadSettings go out again unchanged.
      dataObj.put("noOfDigits", noOfDigits);
      dataObj.put("noOfSignals", noOfSignals);
      dataObj.put("signalLength", signalLength);
      dataObj.put("signalDelay", signalDelay);
      dataObj.put("1stSigDelay", firstSignalDelay);
      dataObj.put("numberOfRings", numberOfRings);
      dataObj.put("ringLimit", ringLimit);
      // The sent object becomes the store's timer JSON, and the ping JSON that loadSettings reads
      // is reset before the request goes out.
      settingsStore.timerJson = dataObj;
      settingsSession.resetPingJson();
      sendHttpRequest(927, dataObj);
    } catch(JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Each tap on the action bar increments pendingCount, and the first tap starts the reset timer
   * if none exists. On the seventh tap the timer is cancelled, this listener is detached so later
   * taps do nothing, and the menu is rebuilt with the number-of-rings entry.
   */
  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.action_bar:
        if(timeoutTimer == null) {
          startResetTimer();
        }
        pendingCount++;
        if(pendingCount >= 7) {
          timeoutTimer.cancel();
          actionBarView.setOnClickListener(null);
          populateMenu();
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setSetupTitle();
    setActionBarTitle(R.string.telephone_menu_aoh_setting);
    setContentView(R.layout.telephone_aoh_setting);
    actionBarView = (LinearLayout) findViewById(R.id.action_bar);
    listView = (ListView) findViewById(R.id.list_telephone_aoh_setting);
    actionBarView.setOnClickListener(this);

    listView.setOnItemClickListener(this);
    actionBarView.setSoundEffectsEnabled(false);
    // Returns before resetting setup state and filling the list if the activity is already
    // finishing.
    if(isFinishing())
      return;

    ViewManager.getInstance().resetSetupIfNeeded();
    populateMenu();
  }

  /**
   * The position is stored first because saveSettings looks up the item by that position when OK
   * is pressed.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    long newClickTime = System.currentTimeMillis();
    // Ignores a click within 500 ms after the last accepted one, or within 500 ms before it if the
    // clock moved back. For example, with a last click at 10,000, a click at 10,300 is ignored and
    // one at 10,600 is accepted.
    if((lastClickTime < newClickTime && newClickTime <= lastClickTime + 500) || (newClickTime < lastClickTime && lastClickTime <= newClickTime + 500)) {
      // Ignore repeated clicks within 500 ms
      return;
    }
    lastClickTime = newClickTime;

    SettingItem item = (SettingItem) adapter.getItem(position);
    if(item == null) {
      return;
    }
    int resourceId = item.getResourceId();
    appSettings.setSelectedPosition(position);

    String[] strArray;
    int defaultValue;
    switch(resourceId) {
      case R.string.telephone_menu_aoh_mode:
        String[] titleParams = new String[]{ getString(R.string.telephone_menu_aoh_aoh), getString(resourceId) };
        strArray = getResources().getStringArray(R.array.telephone_menu_aoh_mode);
        defaultValue = mode;
        showChoiceDialog(strArray, titleParams, defaultValue);
        return;
      case R.string.telephone_menu_aoh_number_of_digits:
        titleParams = new String[]{ getString(R.string.telephone_menu_aoh_aoh), getString(resourceId) };
        strArray = getResources().getStringArray(R.array.telephone_menu_aoh_number_of_digit);
        defaultValue = noOfDigits;
        showChoiceDialog(strArray, titleParams, defaultValue);
        return;
      case R.string.telephone_menu_aoh_number_of_signals: {
        titleParams = new String[]{ getString(R.string.telephone_menu_aoh_aoh), getString(resourceId) };
        // Five entries, "1" to "5", where the index is the count minus one; 3 signals opens at
        // index 2.
        strArray = new String[5];
        for(int i = 0; i < 5; i++) {
          strArray[i] = String.valueOf(i + 1);
        }
        defaultValue = noOfSignals - 1;
        showChoiceDialog(strArray, titleParams, defaultValue);
        return;
      }
      case R.string.telephone_menu_aoh_ring_limit:
        titleParams = new String[]{ getString(R.string.telephone_menu_aoh_aoh), getString(resourceId) };
        strArray = getResources().getStringArray(R.array.telephone_menu_aoh_ring_limit);
        defaultValue = ringLimit;
        showChoiceDialog(strArray, titleParams, defaultValue);
        return;
      case R.string.telephone_menu_aoh_signal_length: {
        titleParams = new String[]{ getString(R.string.telephone_menu_aoh_aoh), getString(resourceId), getString(R.string.dialog_radio_messeage_100_300_msec)};
        // 21 entries from 100 to 300 in steps of 10; 140 ms opens at index (140-100)/10 = 4.
        strArray = new String[21];
        for(int i = 0; i < strArray.length; i++) {
          strArray[i] = String.valueOf(100 + i * 10);
        }
        defaultValue = (signalLength - 100) / 10;
        showPickerDialog(strArray, titleParams, defaultValue);
        return;
      }
      case R.string.telephone_menu_aoh_signal_delay: {
        titleParams = new String[]{ getString(R.string.telephone_menu_aoh_aoh), getString(resourceId), getString(R.string.dialog_radio_messeage_100_900_msec)};
        // 17 entries from 100 to 900 in steps of 50; 200 ms opens at index (200-100)/50 = 2.
        strArray = new String[17];
        for(int i = 0; i < strArray.length; i++) {
          strArray[i] = String.valueOf(100 + i * 50);
        }
        defaultValue = (signalDelay - 100) / 50;
        showPickerDialog(strArray, titleParams, defaultValue);
        return;
      }
      case R.string.telephone_menu_aoh_1st_signal_delay: {
        titleParams = new String[]{ getString(R.string.telephone_menu_aoh_aoh), getString(resourceId), getString(R.string.dialog_radio_messeage_100_900_msec)};
        strArray = new String[17];
        for(int i = 0; i < strArray.length; i++) {
          strArray[i] = String.valueOf(100 + i * 50);
        }
        defaultValue = (firstSignalDelay - 100) / 50;
        showPickerDialog(strArray, titleParams, defaultValue);
        return;
      }
      case R.string.telephone_menu_aoh_number_of_rings: {
        titleParams = new String[]{ getString(R.string.telephone_menu_aoh_aoh), getString(resourceId) };
        // Nine entries, "1" to "9", where the index is the ring count minus one.
        strArray = new String[9];
        for(int i = 0; i < 9; i++) {
          strArray[i] = String.valueOf(i + 1);
        }
        defaultValue = numberOfRings - 1;
        showPickerDialog(strArray, titleParams, defaultValue);
        return;
      }
      default:
        return;
    }
  }

  @Override
  public void verifyLink() {
    // A JSONException is only printed, and the fields keep whatever loadSettings had set.
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          loadSettings();
        } catch(JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }
}
