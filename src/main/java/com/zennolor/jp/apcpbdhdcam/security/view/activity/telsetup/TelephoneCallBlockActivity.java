/*
 * Shows call-block settings as a list: how many single numbers and ranges are stored, an
 * unknown-CID flag and, in mode 0 only, a first-ring flag. onStart dispatches an HTTP request
 * event, and verifyLink then posts loadBlockSettings. That method reads the contact JSON, builds
 * the items, copies them and their flags into appSettings and sets the adapter. Tapping the first
 * or second item opens the single or range editor.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneCallBlockActivity extends SettingActivity
                                        implements AdapterView.OnItemClickListener{

  private ListView listView;
  private CallBlockAdapter adapter;
  /**
   * Set to 1 when the fragment tag is 1, otherwise 0. In mode 1 the first-ring item is left out,
   * and the mode is passed to the adapter.
   */
  private int mode;
  List<SettingItem> blockItems;
  /**
   * Stays null until a matching key has been read.
   */
  private Boolean blockUnknownCid;
  private Boolean firstRing;

  // ************** Block Range と Block Singles の 設定値を取得 *****************************
  private void loadBlockSettings() {
    appController.dismissProgressDialog();
    JSONArray singlesArr = null;
    JSONArray rangesArr = null;
    EventJsonStore settingsSession = EventJsonStore.getInstance();
    try {
      JSONObject dataObj = settingsSession.contactJson.optJSONObject("data");
      if(dataObj != null){
        // Only these four keys are read, and any others are ignored. A JSONException ends the
        // scan, but the list is still built from what was read so far.
        Iterator<String> keys = dataObj.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          if (key.equals("blockSingles")) {
            singlesArr = dataObj.getJSONArray("blockSingles");
          } else if (key.equals("blockRanges")) {
            rangesArr = dataObj.getJSONArray("blockRanges");
          } else if (key.equals("blockUnknownCID")) {
            blockUnknownCid = dataObj.getBoolean("blockUnknownCID");
          } else if (key.equals("firstRing")) {
            firstRing = dataObj.getBoolean("firstRing");
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    //Init Call Block items
    blockItems = new ArrayList<>();
    SettingItem blockSinglesItem = new SettingItem();
    // The singles count is stored in the icon ID slot and the ranges count in the color ID slot.
    // The plural message is used only for counts above 1, so 0 and 1 both show the singular form;
    // 3 singles shows the plural form with 3.
    blockSinglesItem.setIconId( (singlesArr!=null)?singlesArr.length():0 );
    blockSinglesItem.setText((String) getText(R.string.call_block_title_single));
    blockSinglesItem.setHint( (blockSinglesItem.getIconId()>1)?
        getString(R.string.call_block_msg_items_stored,blockSinglesItem.getIconId()):
        getString(R.string.call_block_msg_item_stored,blockSinglesItem.getIconId()));
    blockItems.add(blockSinglesItem);
    SettingItem blockRangeItem = new SettingItem();
    blockRangeItem.setColorId( (rangesArr!=null)?rangesArr.length():0 );
    blockRangeItem.setText((String) getText(R.string.call_block_title_range));

    blockRangeItem.setHint( (blockRangeItem.getColorId()>1)?
        getString(R.string.call_block_msg_items_stored,blockRangeItem.getColorId()):
        getString(R.string.call_block_msg_item_stored,blockRangeItem.getColorId()));
    blockItems.add(blockRangeItem);
    SettingItem blockCidItem = new SettingItem();
    blockCidItem.setSubtitle((String) getText(R.string.call_block_title_unknown_cid));
    blockCidItem.setEnabled(blockUnknownCid);
    appSettings.setBlockUnknownCid(blockUnknownCid);
    blockItems.add(blockCidItem);
    if(mode == 0) {
      SettingItem firstRingItem = new SettingItem();
      firstRingItem.setSubtitle((String) getText(R.string.call_block_title_first_ring));
      firstRingItem.setEnabled(firstRing);
      appSettings.setFirstRing(firstRing);
      blockItems.add(firstRingItem);
    }
    appSettings.setCallBlockItems(blockItems);
    // The adapter is only set here, so the list has no rows to click before loading.
    adapter = new CallBlockAdapter(getApplicationContext(), blockItems, mode);
    listView.setAdapter(adapter);
    listView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int frag =  appSettings.getFragmentTag();
    setSetupTitle();
    setActionBarTitle(R.string.telephone_menu_call_block);
    setContentView(R.layout.telephone_call_block);
    listView = (ListView)findViewById(R.id.list_telephone_call_block);
    listView.setOnItemClickListener(this);
    if(frag == 1){
      mode = 1;
    } else {
      mode = 0;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    SettingItem item = (SettingItem) adapter.getItem(position);
    if(item == null){ return; }
    // Positions follow the order built in loadBlockSettings: 0 is singles and 1 is ranges. The
    // block type is recorded before switching screens, and positions 2 and 3 do nothing here.
    switch(position) {
      case 0x00:
        appSettings.setCallBlockType(0);
        this.appController.dispatchEvent(UiEvent.START_TELEPHONE_CALL_BLOCK_SINGLE);
        break;
      case 0x01:
        appSettings.setCallBlockType(1);
        this.appController.dispatchEvent(UiEvent.START_TELEPHONE_CALL_BLOCK_RANGE);
        break;
      case 0x02: // Block Unknown CID
      case 0x03: // First Ring
      default:
        break;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Dispatched on every start, including on returning from the single or range editor.
    appController.dispatchEvent(UiEvent.HTTP_REQUEST);
  }

  @Override
  public void verifyLink() {
    // Loading is posted to the handler rather than run inline.
    handler.post(new Runnable() {
      @Override
      public void run() {
        loadBlockSettings();
      }
    });
  }
}
