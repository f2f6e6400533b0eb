/*
 * Shows the blocked single numbers or blocked ranges found in EventJsonStore.contactJson and lets
 * the user add, edit, delete one or erase all entries. onStart sends an HTTP_REQUEST event;
 * verifyLink posts loadBlockList, which counts both arrays and fills the ListView with the one
 * matching telephoneSettings.getCallBlockMode(). Taps and the add menu store the edit mode and
 * selected item in telephoneSettings before opening the edit screen. Deletions go through
 * sendDeleteRequest, which picks the task and the ApiJsonStore slot by mode.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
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

/**
 * List of blocked numbers or number ranges.
 */
public class TelephoneCallBlockListActivity extends SettingActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView listView;
    /**
     * Created anew by each loadBlockList that finds entries; the click handlers read items from
     * it, so it is null until the first load with data.
     */
    private CallBlockListAdapter adapter;
    /**
     * Last dialog from showDeleteDialog or showEraseAllDialog, kept so dismissDialog can cancel
     * it.
     */
    private AlertDialog dialog;
    List<SettingItem> blockEntries;

    protected ApiJsonStore requests = ApiJsonStore.getInstance();

    /**
     * Total of single and range entries from the last load, whichever mode is shown;
     * onPrepareOptionsMenu compares it with 250.
     */
    private int itemCount = 0;
	private TextView emptyText = null;

    /**
     * Dismiss an open {@link AlertDialog} if there is one.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            // Cleared after cancelling, so a second call does nothing.
            dialog = null;
        }
    }

    /**
     * Handle the add and erase-all menu items.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menu) {
        CameraLogger.logTrace("menu is " + menu);
        super.onOptionsItemSelected(menu);

        switch (menu.getItemId()) {
        case R.id.action_call_block_otp_menu_add:
            // Edit mode 2 with a null selected item tells the edit screen to add a new entry with
            // an empty field.
            telephoneSettings.setEditMode(2);
        	telephoneSettings.setSelectedItem(null);
            screenController.sendEvent(UiEvent.START_TELEPHONE_CALL_BLOCK_EDIT);
            break;

        case R.id.action_call_block_otp_menu_erase_all:
            showEraseAllDialog();
            break;
        }

        // Returns true for every item, including ones the switch does not handle.
        return true;
    }

    /**
     * Show the delete dialog for a list view item.
     * 
     * @param entry Entry to delete
     */
    private void showDeleteDialog(final SettingItem entry) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(entry.getText());
        alertBuilder.setMessage(getString(R.string.blocked_number_delete));
        alertBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        // The entry's resource id becomes the index of the delete request; edit
                        // mode 1 is stored afterwards.
                        sendDeleteRequest(entry);
                        telephoneSettings.setEditMode(1);
                    }
                });
        alertBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        dialog.cancel();
                    }
                });
        dialog = alertBuilder.create();
        dialog.show();
    }

    @Override
    public void onTemperatureHelpClick() {
        // Closes any open delete or erase-all dialog when this SettingActivity callback fires.
        dismissDialog();
    }

    /**
     * Initialization handler.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSetupTitle();

        setActionBarTitle(R.string.telephone_menu_call_block);
        setContentView(R.layout.telephone_call_block_list);

        listView = (ListView) findViewById(R.id.list_telephone_call_block);
        emptyText = (TextView)findViewById(R.id.callblock_list_no_item_txt);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Start the edit screen for a selected list view item.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // Positions map straight onto adapter items, built from blockEntries in array order.
        final SettingItem item = (SettingItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Edit mode 2 plus the selected item makes the edit screen prefill this entry's number and
        // send its index.
        telephoneSettings.setEditMode(2);
        telephoneSettings.setSelectedItem(item);
        screenController.sendEvent(UiEvent.START_TELEPHONE_CALL_BLOCK_EDIT);
    }

    /**
     * Show the delete dialog for a long-clicked list view item.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent,
            final View view, final int position, final long id) {
        final SettingItem item = (SettingItem) adapter.getItem(position);
        if (item == null) {
            // Returns true even with no item, so the long click is consumed and no normal click
            // follows.
            return true;
        }
        showDeleteDialog(item);
        return true;
    }

    /**
     * Show the menu items; adding is disabled once 250 entries exist.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        menu.findItem(R.id.action_call_block_otp_menu_add).setVisible(true);
        menu.findItem(R.id.action_call_block_otp_menu_erase_all).setVisible(
                true);

        // Singles and ranges count together: 200 singles and 50 ranges give itemCount 250, which
        // disables Add in both modes.
        final boolean enable = itemCount < 250;
		menu.findItem(R.id.action_call_block_otp_menu_add).setEnabled(
                enable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Issue a refresh request.
        screenController.sendEvent(UiEvent.HTTP_REQUEST);
    }

    /**
     * Populate and update the list view with the Block List json.
     * 
     * @throws JSONException When a JSON parse error occurs
     */
    private void loadBlockList() throws JSONException {

        // Closes the progress indicator before reading the data.
        screenController.dismissProgress();

        final EventJsonStore jsonStore = EventJsonStore.getInstance();
        final JSONObject contactJson = jsonStore.contactJson;
        JSONArray blockJsonArray = null;
        JSONArray blockJsonArrayR = null;
        // Without a data object neither array is found and both counts stay 0, so the empty text
        // is shown.
        final JSONObject dataObj = contactJson.optJSONObject("data");
        Iterator<String> iterator = null;

        if (dataObj != null) {
            iterator = dataObj.keys();
        }
        // Scanning the keys leaves a missing array null instead of letting getJSONArray throw for
        // it.
        while (iterator != null && iterator.hasNext()) {
            final String currentKey = iterator.next();

            if (currentKey.equals("blockSingles")) {
                blockJsonArray = dataObj.getJSONArray("blockSingles");
            } else if (currentKey.equals("blockRanges")) {
                blockJsonArrayR = dataObj.getJSONArray("blockRanges");
            }
        }

        blockEntries  = new ArrayList<SettingItem>();
        
        int singleCount = 0;
        if (blockJsonArray != null) {
        	singleCount = blockJsonArray.length();
        }
        int rangeCount = 0;
        if (blockJsonArrayR != null) {
        	rangeCount = blockJsonArrayR.length();
        }
        // Set before the mode check, so the menu limit sees both lists even when the mode is
        // unknown.
        itemCount = singleCount + rangeCount;
        int noOfCallBlocks = singleCount;
        
        // Range mode swaps in the range array and its count; any other mode returns without
        // touching the list views.
        switch (telephoneSettings.getCallBlockMode()) {
        case 0:
            setActionBarTitle(R.string.call_block_title_single);
            break;
        case 1:
            setActionBarTitle(R.string.call_block_title_range);
            blockJsonArray = blockJsonArrayR;
            noOfCallBlocks = rangeCount;
            break;
        default:
            return;
        }
        
        // With no entries the list is hidden and the empty message shown.
        if(noOfCallBlocks <= 0) {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			return;
		}

        for (int i = 0; i < noOfCallBlocks; ++i) {
            final SettingItem entry = new SettingItem();

            // Each element needs an integer index and a string number; otherwise getInt or
            // getString throws and the adapter is not replaced.
            entry.setResourceId(blockJsonArray.getJSONObject(i).getInt("index"));
            entry.setText(blockJsonArray.getJSONObject(i).getString("number"));
            blockEntries.add(entry);
        }

        // Shares the parsed entries through telephoneSettings.
        telephoneSettings.setBlockList(blockEntries);
        
        adapter = new CallBlockListAdapter(getApplicationContext(), blockEntries);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
       	emptyText.setVisibility(View.GONE);
    }

    /**
     * Reload the list on the UI thread.
     */
    @Override
    public void verifyLink() {
    	// The reload runs on UiHandler; a JSON error is only printed, leaving the previous list on
    	// screen.
    	UiHandler.post(new Runnable() {
    		public void run() {
    			try {
    				loadBlockList();
    			}
    			catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }

    /**
     * Show the delete all dialog box.
     */
    private void showEraseAllDialog() {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.erase_all));
        alertBuilder.setMessage(getString(R.string.dialog_message_delete_all));
        alertBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int id) {
                        // Index -1 deletes all entries
                        final SettingItem zero = new SettingItem();
                        // The resource id is the only field sendDeleteRequest reads, so a bare
                        // SettingItem is enough.
                        zero.setResourceId(-1);
                        sendDeleteRequest(zero);
                    }
                });
        alertBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int id) {
                        dialog.cancel();
                    }
                });

        dialog = alertBuilder.create();
        dialog.show();
    }

    /**
     * Send a delete request for the given entry.
     */
    public void sendDeleteRequest(SettingItem selection) {
        try {

            JSONObject json = new JSONObject();
            int task=0;

            // Single mode uses task 914 and historyDeleteJson, range mode 917 and mediaDeleteJson;
            // in any other mode task stays 0 and an empty body is sent.
            switch (telephoneSettings.getCallBlockMode()) {
            case 0:
				json.put("index", selection.getResourceId());
				task=914;
				requests.historyDeleteJson = json;
				break;
			case 1:
				json.put("index", selection.getResourceId());
				task=917;
				requests.mediaDeleteJson = json;
				break;
			default:
				break;
            }
			sendHttpRequest(task, json);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
