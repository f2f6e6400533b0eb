/*
 * Shows the smart-control trigger list. It reuses a cached node response or requests a new one,
 * keeps devices that have active scenarios, sorts them into a ListView and shows how many scenario
 * slots remain. Taps, long taps and the add button open numbered dialogs. onPrepareDialog builds
 * their content, and onDialogButton and onDialogCanceled route their buttons. Server replies
 * arrive through the public handleResponse, which moves onto uiHandler and dispatches on the
 * request code. Kind 131 devices take an extra path through account info, the login and OAuth
 * activities, the web-request callback in setSettings and startOutsideHouseConnect, with
 * selectingTrigger, deleteThermostatPending and dialogShowing carrying state between these
 * asynchronous steps.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.view.activity.RequestCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * appSettings, repository, screenController, uiHandler, selectedKind, initialMode and the dialog
 * list views used below are not declared here, so they come from SmartControlScenarioActivity or
 * its supertypes. onItemClick likewise overrides a method of that superclass.
 */
public class SmartControlMultiTriggerActivity extends SmartControlScenarioActivity 
implements View.OnClickListener, AdapterView.OnItemLongClickListener{

    /**
     * Greyed-out twin of addNodeButton. setAddButtonState shows exactly one of the two, and this
     * image only opens the maximum-scenario dialog (id 2) when it is given a listener.
     */
    private ImageView addNodeDisableButton;
    private TextView scenarioCountText;
    private DeviceInfo selectedDevice;
    private TextView dynamicText;
    /**
     * scenarioTotal and scenarioMax come from the latest 629/631 reply. A scenarioTotal of 0 makes
     * several dialog and activity exits return to the security top screen.
     */
    private int scenarioTotal;
    private int scenarioMax;
    private ImageView addNodeButton;
    private LinearLayout noItemLayout                     = null;
    private CheckBox attentionCheckBox                    = null;
    private ListView nodeListView                         = null;
    /**
     * Row chosen by the last long tap. It is read by the delete dialog and by the deferred kind
     * 131 deletion in startOutsideHouseConnect, and it stays -1 until the first long tap.
     */
    private int selectedIndex                             = -1;
    /**
     * True while the attention dialog (id 1) is up, so handleResponse does not queue dialog 4 on
     * top of it. It is cleared when that dialog is answered or cancelled.
     */
    private boolean dialogShowing                         = false;
    /**
     * Decides what a 630 or 1206 reply leads to. When true (after the add flow or a device picked
     * in dialog 5), the reply opens the sensor list dialog 6. When false (after tapping an
     * existing trigger), it opens the scenario list screen.
     */
    private boolean selectingTrigger                      = false;
    /**
     * Set when a kind 131 row is confirmed for deletion. startOutsideHouseConnect consumes and
     * clears it once the account info has arrived.
     */
    private boolean deleteThermostatPending               = false;
    /**
     * Stored settings values where 0 means the notice still has to be shown. The default 1
     * suppresses both notices until onCreate or onResume reads the stored values.
     */
    private int attentionAcknowledged                     = 1;
    private int upgradeAcknowledged                       = 1;

    /**
     * Makes exactly one of the two add images visible. With add false, disableTap decides whether
     * the disabled image reacts to taps. handleResponse passes true only when the total has
     * reached the maximum, so the tap explains the limit, and false when the node data is missing.
     */
    private void setAddButtonState(boolean add, boolean disableTap) {
    	if (add) {
    		addNodeDisableButton.setVisibility(View.GONE);
    		addNodeDisableButton.setOnClickListener(null);
    		addNodeButton.setVisibility(View.VISIBLE);
    		addNodeButton.setEnabled(true);
    		addNodeButton.setOnClickListener(this);
    	}
    	else {
    		addNodeButton.setVisibility(View.GONE);
    		addNodeButton.setOnClickListener(null);
    		addNodeDisableButton.setVisibility(View.VISIBLE);
    		if (!disableTap)
    			addNodeDisableButton.setOnClickListener(null);
    		else
    			addNodeDisableButton.setOnClickListener(this);
    	}
    }
    
    /**
     * Confirms deleting the row at selectedIndex. The OK handler reads the adapter only when
     * pressed, so selectedIndex must still point at the long-tapped row. For kinds other than 131,
     * it puts the deviceNo into camera info, sets alert level 631 and calls recordUserInteraction.
     * Kind 131 rows first go through alert level 1201, and their 631 request is built later in
     * startOutsideHouseConnect.
     */
    private void showDeleteDialog() {
    	AlertDialog dialog = new AlertDialog.Builder(this)
    		.setTitle(this.getString(R.string.delete_controlled_device))
            .setMessage(this.getString(R.string.confirm_delete_profile_message))
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		DeviceInfo info = (DeviceInfo)nodeListView.getAdapter().getItem(selectedIndex);
            		try {
            			JSONObject cancelTapInfo = new JSONObject();
            			if (info.getDeviceKind() != 131) {
		        			cancelTapInfo.put("deviceNo", info.getDeviceNo());
			                appSettings.setCameraInfo(cancelTapInfo);
					        appSettings.setAlertLevel(631);
					        recordUserInteraction();
		        		}
            			else {
            				// the thermostat scenario is deleted once the account info has been fetched
            				deleteThermostatPending = true;
    					    appSettings.setAlertLevel(1201);
    					    recordUserInteraction();
    			        }
		            }
		            catch (JSONException e) {
		                e.printStackTrace();
		            }
            	}
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {       // back key dismisses the dialog
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            })
            .create();
        // Touching outside cancels the dialog just like the back key or Cancel, and none of these
        // paths change selectedIndex.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Dispatches one server reply by request code. A non-zero result ends the call with a notice
     * for 1201, 1204 and 1206 (dialog 7) or with error dialog 3 for other requests. The exception
     * is result 620, which shows a scenario-running notice and continues with the cached
     * SmartControlNode response in place of the reply. Branches that pick a dialog store it in
     * nextView, and it is shown at the end.
     */
    private void handleResponse(int request, int result, JSONObject fromJson) throws JSONException {                            
    	JSONObject response = fromJson;
    	ViewManager.TransitionRequest nextView = null;
    	int resultCode = fromJson.getInt("result");
    	if (resultCode != 0) {
    		CameraLogger.logErrorTrace("invalid response received:" + resultCode);
    		switch (request) {
            	case 1201:
            	case 1204:
            	case 1206:
            		nextView = new ViewManager.TransitionRequest(7, R.string.dialog_title_notice, R.string.thermostat_no_access_msg,
				                			new ViewManager.TransitionParams(R.string.ok));
            		showTransition(nextView);
            		return ;
            	default:
            		break;
    		}
    		if(resultCode != 620) {
    			// Example: request 629 with result 5 gives the communication-error text followed
    			// by "Request:629" and "Result Error:5 (BBIC error)" on separate lines.
    			String errorString = ModelInterface.getInstance().getAppContext().getResources().getString(R.string.setting_communication_error) + "\nRequest:" + request + 
						      "\nResult Error:" + resultCode + " (BBIC error)"; 
    			nextView = new ViewManager.TransitionRequest(3, R.string.setting_error, errorString,
                    new ViewManager.TransitionParams(R.string.ok));
    			showTransition(nextView);
    			return;
    		}
    		CameraLogger.logErrorTrace("invalid response received:" + resultCode);
    		showNotice(new ViewManager.TransitionRequest(R.string.setting_error, R.string.scenario_running));
    		// From here on, response may differ from fromJson, while the 630 and 1206 branches
    		// still store fromJson itself.
    		response = (JSONObject)appSettings.getExtra2("SmartControlNode");
    	}  
	    // Any successful reply while the upgrade notice is pending writes launch_multi_trigger =
	    // 1. The field itself is only reread in onCreate and onResume, so the change takes effect
	    // from the next resume.
	    if (resultCode == 0 && upgradeAcknowledged == 0) 				// don't show special launch dialog after its acknowledged
	        SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                	"launch_multi_trigger", 1);
	    // data may be null here; only the 629/631 and 1201 branches read it.
	    JSONObject data = response.optJSONObject("data");
    	switch (request) {
        case 629:
        case 631:
            // Without data, the add button is disabled with no tap handler, and control falls
            // through to the shared empty-state lines after this block.
            if (data == null) {
            	setAddButtonState(false, false);
            }
            else {
            	int overView = data.getInt("scenarioTotal");
     	        if (overView == 0) {
    	            // A total of 0 after request 631 leaves for the security top screen instead of
    	            // showing an empty list.
    	            if (request == 631) {
    	                sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
    	                return;
    	            }
					setAddButtonState(true, false);
        	        nodeListView.setVisibility(View.GONE);
                    noItemLayout.setVisibility(View.VISIBLE);
                    dynamicText.setVisibility(View.VISIBLE);
                    dynamicText.setText("");
                    scenarioTotal = data.getInt("scenarioTotal");
                    scenarioMax = data.getInt("scenarioMax");
     	            // R.string.remaining receives max minus total; for example, max 10 and total 0
     	            // give 10.
     	            scenarioCountText.setText( this.getString(R.string.remaining, scenarioMax - scenarioTotal) );
                    // The empty state queues the action-choice dialog 4 unless the attention
                    // dialog is open. In that case onDialogButton case 1 shows it once the
                    // attention dialog is answered.
                    if (dialogShowing)
                        return;
                    nextView = new ViewManager.TransitionRequest(
                            4, R.string.scenario_message, -1,
                            new ViewManager.TransitionParams(R.string.cancel));
                    break;
                }
               	scenarioTotal = data.getInt("scenarioTotal");
                scenarioMax = data.getInt("scenarioMax");
                String countText = this.getString(R.string.remaining, scenarioMax - scenarioTotal);
                scenarioCountText.setText(countText);
                JSONArray array = data.optJSONArray("deviceList");
                int count = array != null ? array.length() : 0;
                // A positive total with an empty or missing deviceList is shown the same way as a
                // zero total.
                if (count < 1) {
					setAddButtonState(true, false);
        	        nodeListView.setVisibility(View.GONE);
                    noItemLayout.setVisibility(View.VISIBLE);
                    dynamicText.setText("");
                    dynamicText.setVisibility(View.VISIBLE);
                    if (dialogShowing)
                        return;
                    nextView = new ViewManager.TransitionRequest(
                            4, R.string.scenario_message, -1,
                            new ViewManager.TransitionParams(R.string.cancel));
                    break;
                }
               	List<DeviceInfo> nodes = new ArrayList<DeviceInfo>();
                // The outer loop over kinds keeps only the listed device kinds and groups them in
                // this order. Entries of other kinds, or with a scenarioNum of 0, are dropped. An
                // entry whose DeviceInfo fails to parse is skipped with a text message, and the
                // rest are still added.
                int[] kinds = new int[] { 2, 3, 18, 20, 21, 131, 132 };
              	for (int j = 0; j < kinds.length; j++) {
               		for (int i = 0; i < array.length(); i++) {
               			JSONObject object = array.getJSONObject(i);
               			// getInt throws JSONException when deviceKind or scenarioNum is missing.
               			// That exception leaves this method, and the public handleResponse then
               			// shows the empty layout.
               			if (kinds[j] == object.getInt("deviceKind") && object.getInt("scenarioNum") != 0) {
               				try {
               					nodes.add(new DeviceInfo(object));
               				}
               				catch(JSONException e) {
               					e.printStackTrace();
               					screenController.showTextMessage("invalid json data is included");
               				}
               			}
              		}
              	}
               	if (!nodes.isEmpty()) {
               		// When the total has reached the maximum, for example 10 of 10, the add button
               		// is replaced by the disabled image that opens dialog 2.
               		if (scenarioTotal >= scenarioMax) 
               			setAddButtonState(false, true);
                    else
						setAddButtonState(true, false);
	               	nodeListView.setVisibility(View.VISIBLE);
    	            noItemLayout.setVisibility(View.GONE);
                    dynamicText.setVisibility(View.GONE);
                    if (nodes != null)
                        Collections.sort(nodes, new DeviceNoComparator());
               		// Returning here skips nextView, so a populated list never opens dialog 4 on
               		// its own.
               		nodeListView.setAdapter(new MultiTriggerNodeAdapter(this, nodes));
               		return;
                }
			    // Reached when every entry was filtered out: the add button is enabled and the
			    // empty state below is shown, but dialog 4 is not.
			    setAddButtonState(true, false);
            }
    	    nodeListView.setVisibility(View.GONE);              
            noItemLayout.setVisibility(View.VISIBLE);
            dynamicText.setText("");
            dynamicText.setVisibility(View.VISIBLE);
            break;
        case 630:
   			// The whole reply is kept for loadScenarioList, which onItemClick calls after an
   			// action is picked in dialog 6.
   			appSettings.putProperty("SmartControlScenario", fromJson );
   			if (selectingTrigger)
		        nextView = new ViewManager.TransitionRequest(6, R.string.select_trigger, -1,
    	                new ViewManager.TransitionParams(R.string.cancel));
    	    else
    	    	screenController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_LIST);
			break;
    	case 708:
    		// selectedKind comes from the superclass. Only kinds 18, 3, 2 and 21 get the
    		// device-selection dialog 5 with a matching title; any other kind returns without
    		// showing anything.
    		switch(selectedKind) {
    		case 18:
    		    nextView = new ViewManager.TransitionRequest(5, R.string.select_motion_light, -1,
		                    new ViewManager.TransitionParams(R.string.cancel));
    			break;
    		case 3:
	            nextView = new ViewManager.TransitionRequest(5, R.string.select_plug, -1,
    	                            new ViewManager.TransitionParams(R.string.cancel));
                break;
            case 2:
                nextView = new ViewManager.TransitionRequest(5, R.string.select_camera, -1,
                                    new ViewManager.TransitionParams(R.string.cancel));
                break;
            case 21:
    			nextView = new ViewManager.TransitionRequest(5, R.string.select_smart_switch, -1,
        	                       new ViewManager.TransitionParams(R.string.cancel));
				break;
            default:
            	return;
        	}
        	break;
    	case 1206:
    		// Stored for loadScenarioListAll, which is used when the picked action is kind 131.
    		// Otherwise the routing matches the 630 case.
    		appSettings.putProperty("SmartControlThermostatScenario", fromJson );
    		if (!selectingTrigger)
    			screenController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_LIST);
    		else
	    	    nextView = new ViewManager.TransitionRequest(6, R.string.select_trigger, -1,
	                               new ViewManager.TransitionParams(R.string.cancel));
    		break;
    	case 1201:
    		// Without account data, the add button is disabled and the empty layout shows the
    		// no-access text.
    		if (data == null) {
    			CameraLogger.logErrorTrace("THERMOSTAT_ACCOUNT_INFO_GET data is null");
				setAddButtonState(false, false);
    			nodeListView.setVisibility(View.GONE);
                noItemLayout.setVisibility(View.VISIBLE);
                dynamicText.setText(R.string.thermostat_no_access_msg);
                dynamicText.setVisibility(View.VISIBLE);
				break;
    		}
    		// optInt yields 0 for a missing userId or locationId. Both values are stored through
    		// setNextIndex and setDisplayMode before authorization is checked, so they are kept
    		// even when the login activity is started.
    		int userId = data.optInt("userId");
			int locationId = data.optInt("locationId");
            appSettings.setNextIndex(userId);
			appSettings.setDisplayMode(locationId);
     		// When not logged in, ensureAuthorized posts the registration activity and this reply
     		// ends here. onActivityResult handles what follows.
     		if (!ensureAuthorized())
		        return;
    		startOutsideHouseConnect();
    		break;
		case 1204:
			startOutsideHouseConnect();
			break;
		default:
			break;
		}
		// nextView stays null on branches that returned, navigated with setView or had nothing to
		// show.
		if (nextView != null)
			showTransition(nextView);
    }
    
    /**
     * Fills the attention dialog (id 1) with the custom layout. The checkbox is shown and kept in
     * attentionCheckBox only when the attention notice is pending, so onDialogButton can store its
     * state. When both notices are pending, the upgrade text follows a blank line. Setting
     * dialogShowing keeps handleResponse from stacking dialog 4 above this dialog.
     */
    private void buildAttentionDialog(int dialogType, AlertDialog.Builder builder) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog, null);
        StringBuilder displayString = new StringBuilder();
		if (attentionAcknowledged == 0) {
			displayString.append( getString(R.string.smart_control_attention)  );
	        attentionCheckBox = (CheckBox)layout.findViewById(R.id.dialog_check);
	        attentionCheckBox.setVisibility(View.VISIBLE);
		}
		if (upgradeAcknowledged == 0) {
			if (displayString.length() > 0)
                displayString.append("\n\n");
    		displayString.append(getString(R.string.smart_control_upgrade_attention));	
		}
        TextView message = (TextView)layout.findViewById(R.id.dialog_message);
        message.setText(displayString);
        builder.setView(layout);
        dialogShowing = true;
	}

    /**
     * Continues the kind 131 flow after account info, authorization or a device list arrives. With
     * user id -1 it resets repository and setup state, and when createLocationCallback returns
     * false it does nothing. With no scenarios yet, it leads to the selection dialog 5. Otherwise
     * it builds a pending deletion request, requests the thermostat scenario for a tapped trigger,
     * or shows dialog 5 while a trigger is being added.
     */
    @Override
    protected void startOutsideHouseConnect() {
        CameraLogger.logTrace("[Thermostat] refleshInfo");
        if (repository.getUserId() != -1) {
            if (createLocationCallback()) {
    	        ViewManager.TransitionRequest nextView;
    	        if (scenarioTotal == 0) {
	                // If the device list is not loaded yet, it is requested and this method
	                // returns. setSettings calls this method again for request codes 4 and 7.
	                if (repository.getDevices() == null) {              // if Devices were not reserved
	                    CameraSettings.getInstance().setBFlag(true);
	                    repository.requestDeviceList(appSettings.getBindState());
	                    return ;
	                }
		        	// The selection dialog needs requestGpsUpdates to return true; a false result
		        	// is only logged.
		        	if (requestGpsUpdates() == true) {
			        	nextView = new ViewManager.TransitionRequest(5, R.string.select_node_thermostat_title, -1,
	        			        		new ViewManager.TransitionParams(R.string.cancel));
		    	        showTransition(nextView);
		        	}
		        	else {
		        		CameraLogger.logErrorTrace("[Thermostat] action list creation failed.");
		        	}
    	        }
    	        else {
				 	// The deletion payload adds serverId 2, the user id, kind 131 and the
				 	// thermostat id to the deviceNo, under the same alert level 631 that
				 	// showDeleteDialog uses for other kinds. The flag is cleared even when
				 	// building the JSON throws.
				 	if (deleteThermostatPending) {
	        			DeviceInfo info = (DeviceInfo)nodeListView.getAdapter().getItem(selectedIndex);
	        			JSONObject cancelTapInfo = new JSONObject();
	        			try {
		        			cancelTapInfo.put("deviceNo", info.getDeviceNo());
		        			cancelTapInfo.put("serverId", 2);
		        			cancelTapInfo.put("userId", repository.getUserId());
		        			cancelTapInfo.put("deviceKind", 131);
		        			cancelTapInfo.put("thermostatId", info.getThermostatId());
			                appSettings.setCameraInfo(cancelTapInfo);
					        appSettings.setAlertLevel(631);
					        recordUserInteraction();
    	        		}
    	        		catch (JSONException e) {
            				e.printStackTrace();
    	        		}
	    		        deleteThermostatPending = false;
	        			return ;
	    	        }
	                // This device-list check comes after the deletion step, so a pending deletion
	                // never waits for the device list.
	                if (repository.getDevices() == null) {              // if Devices were not completely reserved
	                    CameraSettings.getInstance().setBFlag(true);
	                    repository.requestDeviceList(appSettings.getBindState());
	                    return ;
	                }
	    		    // Tapping an existing kind 131 trigger cleared selectingTrigger, so its
	    		    // scenario is requested and the 1206 reply opens the scenario list screen.
	    		    if (!selectingTrigger) {
	    		    	requestThermostatScenario();
	    		    	return ;
	    		    }
		        	if (requestGpsUpdates() == true) {
				       	nextView = new ViewManager.TransitionRequest(5, R.string.select_node_thermostat_title, -1,
		        		        	new ViewManager.TransitionParams(R.string.cancel));
			            showTransition(nextView);
	        		}
	        		else {
	        			CameraLogger.logErrorTrace("[Thermostat] action list creation failed.");
	        		}
    	        }
                // Reached only when no early return fired, that is, after dialog 5 was shown or
                // its creation failed.
                screenController.clearScreenState();
	        }
    	}
    	else {
    	    repository.resetState();
    	    screenController.resetSetupIfNeeded();
    	}
    }

	/**
	 * Entry point for server replies. The superclass handles each reply first, and the rest is
	 * posted to uiHandler so that views are updated from that handler's thread. Only result 200
	 * with a non-null body reaches the private handleResponse, and a JSONException there replaces
	 * the list with the empty layout.
	 */
	@Override
    public void handleResponse(final int request, final int result, final JSONObject data, final UiEvent event) {
        super.handleResponse(request, result, data, event);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == 200) {
                    if (data == null)
                        return;
                    try {
                        handleResponse(request, result, data);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        nodeListView.setVisibility(View.GONE);
                        noItemLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Builds the content of each numbered dialog requested through showTransition. Dialog 2 uses
     * the scenarioMax from the last node reply, dialog 6 uses the stored SmartControlData trigger,
     * and ids without a case here, such as 3, 7 and 8, get nothing added.
     */
    @Override
    public void onPrepareDialog(int id, AlertDialog.Builder builder) {
        switch (id) {
            case 1:
                buildAttentionDialog(id, builder);
                break;
            case 2:
                showMaxScenariosDialog(builder, scenarioMax);
                break;
            case 4:
            	showActionChoiceDialog(id, builder, getClass());
            	break;
            case 5:
                setupScenarioList(id, builder);
                break;
            case 6:
            	showSensorListDialog(id, builder, (DeviceInfo)appSettings.getExtra2("SmartControlData"));
                break;
            case 9:
            case 13:
                showDialogMessage(id, builder);
                break;
            default:
                break;
        }
    }

    /**
     * Only the two list dialogs, 5 and 6, have their height adjusted after being shown.
     */
    @Override
    public void onDialogShown(int id, final AlertDialog dialog) {
        switch(id) {
        case 5:
        case 6:
        	adjustDialogHeight(id, dialog);
        	break;
        default:
        	break;
        }        
    }	

    /**
     * Handles a button in any numbered dialog, then always passes it to the superclass. Several
     * cases return to the security top screen when scenarioTotal is 0.
     */
    @Override
    public void onDialogButton(DialogInterface dialog, int which, int id,
            ViewManager.TransitionParams transInfo) {
        ViewManager.TransitionRequest nextView;
        switch (id) {
        case 1:
        	// attentionCheckBox is non-null only after the attention notice was built with its
        	// checkbox. A checked box stores 1, so later calls to buildAttentionDialog no longer
        	// add the attention text.
        	if (attentionCheckBox != null) {
        		int checked = attentionCheckBox.isChecked() ? 1 : 0;
				SecuritySettingUtility.setInt(this.getContentResolver(), "smart_control_checked", checked);			
	       	}
	       	dialogShowing = false;
	       	// Shows the action-choice dialog that handleResponse held back while this dialog was
	       	// open, but only for an empty list with an enabled add button.
	       	if (noItemLayout.getVisibility() == View.VISIBLE && addNodeButton.isEnabled()) {
       			nextView = new ViewManager.TransitionRequest(4, R.string.scenario_message, -1,
                        new ViewManager.TransitionParams(R.string.cancel));
    	       	showTransition(nextView);
    		}
            break;
        case 2:
        case 11:
            dialog.dismiss();
            break;
        case 3:
        case 12:
            sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        	dialog.dismiss();
    	    if (scenarioTotal == 0)
       	        sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
        	break;
        case 8:
            // The neutral button of dialog 8 opens the scenario editor for the action stored in
            // onItemClick. Any other button only leaves the screen when there are no scenarios.
            if (which == DialogInterface.BUTTON_NEUTRAL) {
        	    openScenarioEdit(false, selectedDevice);
            	break;
            }
            if (scenarioTotal == 0)
                sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
            break;
        case 9:
        case 13:
        	if (which == DialogInterface.BUTTON_NEUTRAL) {
        		// Ticking the checkbox on dialog 9 sets initialMode to 1 and stores it, so
        		// onItemClick stops showing dialog 9 for kind 18 devices.
        		if (id == 9 && motionLightCheckBox != null && motionLightCheckBox.isChecked()) {
        			initialMode = 1;
        			SecuritySettingUtility.setInt(getContentResolver(), "smartcontrol_motionlight_notice_checked", initialMode);
        		}
        	    // SmartControlData holds the device picked in list dialog 5. Its deviceNo becomes
        	    // the camera info before the scenario tab is selected with selectingTrigger set.
        	    DeviceInfo info = (DeviceInfo)appSettings.getExtra2("SmartControlData");
	    	    try {
	    		    JSONObject cancelTapInfo = new JSONObject();
	    		    cancelTapInfo.put("deviceNo", info.getDeviceNo());
        			appSettings.setCameraInfo(cancelTapInfo);
        		}
        		catch (JSONException e) {
        			e.printStackTrace();
        		}
        		selectingTrigger = true;
        		screenController.resetSetupIfNeeded();
        		screenController.selectTab(UiEvent.GET_MULTI_TRIGGER_SCENARIO);
	    		break;
        	}
        	if (scenarioTotal == 0)
        		sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
        	break;
        case 14:
            nextView = new ViewManager.TransitionRequest(5, R.string.select_camera, -1,
                    new ViewManager.TransitionParams(R.string.cancel));
            showTransition(nextView);
            break;
        default:
            CameraLogger.logErrorTrace("invalid dialog kind:" + id);
            break;
        }
        super.onDialogButton(dialog, which, id, transInfo);
    }
    
    /**
     * Callback for finished web requests, and only requests whose URL passes the matchesUrl check
     * are handled. An unexpected status other than 401 shows dialog 7 and clears the screen state,
     * while a 401 is only logged. During a reboot, request code 7 builds a 1204 request instead of
     * continuing the flow.
     */
    @Override
    public void setSettings(HttpRequest request) {
        super.setSettings(request);
	    CameraLogger.logTrace("[WebAPI] notifyWebAPICallback");
        if (!request.matchesUrl("Honeywell")) {
	    	CameraLogger.logTrace("[WebAPI] different groups");
	        return ;
	    }
	    int statusCode = request.getStatusCode();
	    if (!HoneywellApi.isExpectedStatus(request)) {
	    	if (statusCode != 401) {
		        CameraLogger.logWarn("[WebAPI] get failed.");
       		    showTransition(new ViewManager.TransitionRequest(7, R.string.dialog_title_notice, R.string.thermostat_no_access_msg,
                                           new ViewManager.TransitionParams(R.string.ok)));
				screenController.clearScreenState();
		    }
		    else
		        CameraLogger.logWarn("[WebAPI] get unauthorized.");
	    	return ;
    	}
    	int responseType = request.getRequestCode();
    	switch (responseType) {
        case 7:
        	// The 1204 payload carries serverId 2, the user id, kind 131 and the bind state as
        	// locationId. The thermostat ids are added only when extractDeviceIds returns an
        	// array. setBFlag(false) runs after the request is recorded.
        	if (appSettings.isRebooting() == true) {
				JSONObject berePair = new JSONObject();
				try {
					berePair.put("serverId", 2);
					berePair.put("userId", repository.getUserId());
					berePair.put("deviceKind", 131);
					berePair.put("locationId", appSettings.getBindState());
					JSONArray deviceArray = repository.extractDeviceIds(repository.getDevices());
					if (deviceArray != null)
						berePair.put("thermostatIdArray", deviceArray);
					appSettings.setCameraInfo(berePair);
					appSettings.setAlertLevel(1204);
					recordUserInteraction();
			        appSettings.setBFlag(false);
		    	}
		    	catch (JSONException e) {
		        	e.printStackTrace();
		    	}
				return;
		    }
		    // not rebooting: refresh like a regular response
    	case 4:
    		startOutsideHouseConnect();
    		break;
    	default:
    		break;
    	}
    }

    /**
     * Cancelling with the back key or an outside touch closes most dialogs like a dismissing
     * button. For dialog 1, only dialogShowing is reset, so the held-back dialog 4 is not shown.
     */
    @Override
    public void onDialogCanceled(DialogInterface dialog, int id) {
        switch (id) {
        case 1:
            dialogShowing = false;
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 13:
            dialog.dismiss();
            if (scenarioTotal == 0)
                sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
            break;
        default:
            break;
        }
        super.onDialogCanceled(dialog, id);
    }

    /**
     * Returns true when the repository reports a login. Otherwise it posts the start of the
     * registration message activity to uiHandler and returns false, and onActivityResult receives
     * the outcome.
     */
    public boolean ensureAuthorized() {
        if (!repository.isLoggedIn()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    CameraLogger.logTrace("[WebAPI] authorization start");
                    Intent intent = repository.getRegistMsgIntent(SmartControlMultiTriggerActivity.this);
                    startRequestActivity(intent, RequestCode.THERMOSTAT_REGIST_MSG_ACTIVITY);
                }
            });
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The default key handling runs only when sendCommandIfReady does not consume the back key.
            if (sendCommandIfReady(UiEvent.BACK))
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Drives the two-step authorization. RESULT_OK from the registration message activity turns
     * the progress indicator on and starts the OAuth activity. The OAuth result is stored through
     * setSelectedIndex for onResume to act on: 1 requests the access token from the code, 2 is a
     * cancellation, and other values are only logged. finishActivityResult runs for every request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == RequestCode.THERMOSTAT_REGIST_MSG_ACTIVITY.getCode()) {
    		// Clears any earlier OAuth result so that onResume does not act on it.
    		repository.setSelectedIndex(-1);
            if (resultCode == Activity.RESULT_OK) {
        		appController.setProgressVisible(true);
		        Intent intent = repository.getOAuthIntent(this);
		        startRequestActivity(intent, RequestCode.THERMOSTAT_OAUTH_ACTIVITY);
       		}
       		else {
       	        if (scenarioTotal == 0)
       		        screenController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
       	}
    	if (requestCode == RequestCode.THERMOSTAT_OAUTH_ACTIVITY.getCode()) {
    		// Activity.RESULT_CANCELED, which is 0, is stored too, and it makes onResume show the
    		// no-access dialog.
    		repository.setSelectedIndex(resultCode);
		    if (resultCode == 1) {
		    	CameraLogger.logTrace("[WebAPI] authorization success");
		    	repository.requestAccessTokenFromCode();
		    }
		    else if (resultCode == 2) {
			    CameraLogger.logWarn("[WebAPI] authorization cancel");
			    if (scenarioTotal == 0)
			        screenController.selectTab(UiEvent.START_HOMESECURITY_TOP);
		    }
		    else {
			    CameraLogger.logWarn("[WebAPI] authorization failed");
		    }
        }
		finishActivityResult();
    }

    /**
     * The add button starts the new-trigger flow: dialog 4 opens, and selectingTrigger makes the
     * later 630 or 1206 reply show the sensor list. The disabled image opens dialog 2, which is
     * built with scenarioMax.
     */
    @Override
    public void onClick(View view) {
        if (!allowQuickAction())
            return;
        int eventCode = view.getId();
        ViewManager.TransitionRequest nextView;
        switch (eventCode) {
        case R.id.add_node:
	        nextView = new ViewManager.TransitionRequest(4, R.string.scenario_message, -1,
                            new ViewManager.TransitionParams(R.string.cancel));
            showTransition(nextView);
            selectingTrigger=true;
            break;
        case R.id.add_node_disable:
            nextView = new ViewManager.TransitionRequest(2, R.string.error, -1,
                            new ViewManager.TransitionParams(R.string.ok));
            showTransition(nextView);
            break;
        default:
            CameraLogger.logErrorTrace("invalid case:" + eventCode);
            break;
        }
    }
    
    /**
     * Sets up the views in their empty state: remaining count 0, list hidden, and add button
     * disabled until the first node reply is handled in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setHomeControlTitle();
        setContentView(R.layout.smart_control_multi_trigger_activity);
        scenarioCountText = (TextView)findViewById(R.id.scenario_count_text);
        String countText = this.getString(R.string.remaining, 0);
        scenarioCountText.setText(countText);
        noItemLayout = (LinearLayout)findViewById(R.id.list_no_item_layout);
	    nodeListView = (ListView)findViewById(R.id.node_list_view);
	    nodeListView.setOnItemClickListener(this);
	    nodeListView.setOnItemLongClickListener(this);
	    nodeListView.setVisibility(View.GONE);
        noItemLayout.setVisibility(View.VISIBLE);
        dynamicText = (TextView)findViewById(R.id.smartcontrol_dynamic_text);
        addNodeButton = (ImageView)findViewById(R.id.add_node);
        addNodeButton.setEnabled(false);
        addNodeDisableButton = (ImageView)findViewById(R.id.add_node_disable);
	    // Returns before reading the notice settings or showing dialogs when the activity is
	    // already finishing.
	    if (isFinishing())
	    	return ;
		// check if notices should be displayed
		attentionAcknowledged = SecuritySettingUtility.getInt(getContentResolver(), "smart_control_checked");
		upgradeAcknowledged = SecuritySettingUtility.getInt(getContentResolver(), "launch_multi_trigger");
		// Dialog 1 is shown when either notice is pending, and buildAttentionDialog decides which
		// texts appear.
		if (attentionAcknowledged == Integer.parseInt("0") || upgradeAcknowledged == Integer.parseInt("0"))
			showTransition(new ViewManager.TransitionRequest(1, R.string.setting_autmation, -1, new ViewManager.TransitionParams(R.string.ok)));
    }

    /**
     * Handles taps in three lists, told apart by the parent's id: the node list on screen, and the
     * lists with ids 5 and 6, read through scenarioListView and actionListView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        if (!allowQuickAction())
            return;
        ViewManager.TransitionRequest nextView;
        switch (parent.getId()) {
        case R.id.node_list_view:			// triggers
        	DeviceInfo info = (DeviceInfo)nodeListView.getAdapter().getItem(position);
        	// The current total and maximum are written into the DeviceInfo before it is stored as
        	// SmartControlData for the following dialogs and screens.
        	info.setSelectedIndex(scenarioTotal);
        	info.setPosition(scenarioMax);
        	appSettings.putProperty("SmartControlData", info);
        	try {
        		JSONObject selectTapInfo = new JSONObject();
        		selectTapInfo.put("deviceNo", info.getDeviceNo());
	        	appSettings.setCameraInfo(selectTapInfo);
        	}
        	catch(JSONException e) {
        		e.printStackTrace();
        	}
            selectingTrigger = false;
            screenController.resetSetupIfNeeded();
            // Kind 131 triggers first fetch account info (1201). When scenarios exist,
            // handleResponse then reaches startOutsideHouseConnect, which requests the thermostat
            // scenario because selectingTrigger is false.
            if (info.getDeviceKind() == 131) {
    		    appSettings.setAlertLevel(1201);
    		    recordUserInteraction();
            	return ;
	        }
        	break;
        case 5:				// device list
        	grantPermission();
        	DeviceInfo device = (DeviceInfo)scenarioListView.getAdapter().getItem(position);
        	// Rows without a name do nothing. Kind 18 with initialMode 0 first asks through dialog
        	// 9, and kinds 20 and 21 through dialog 13. Kind 131 requests the thermostat scenario
        	// directly, and every other kind selects the scenario tab at the end with
        	// selectingTrigger set.
        	if (device.getName() == null)
        		return ;
        	device.setSelectedIndex(scenarioTotal);
        	device.setPosition(scenarioMax);
        	appSettings.putProperty("SmartControlData", device);
        	if (device.getDeviceKind() == 18 && initialMode == Integer.parseInt("0")) {
        		nextView = new ViewManager.TransitionRequest(9, R.string.dialog_title_notice, -1,
        				new ViewManager.TransitionParams(R.string.cancel), new ViewManager.TransitionParams(R.string.ok));
        	}
        	else if (device.getDeviceKind() == 20 || device.getDeviceKind() == 21) {
        		nextView = new ViewManager.TransitionRequest(13, R.string.dialog_title_notice, -1,
        				new ViewManager.TransitionParams(R.string.cancel), new ViewManager.TransitionParams(R.string.ok));
        	}
        	else if (device.getDeviceKind() == 131) {
        		screenController.resetSetupIfNeeded();
        		selectingTrigger = true;
        		requestThermostatScenario();
        		repository.setSelectedDeviceId(device.getThermostatId());
        		return ;
        	}
        	else {
        		try {
        			JSONObject selectTapInfo = new JSONObject();
        			selectTapInfo.put("deviceNo", device.getDeviceNo());
        			appSettings.setCameraInfo(selectTapInfo);
        		}
        		catch(JSONException e) {
        			e.printStackTrace();
        		}
        		selectingTrigger = true;
        		screenController.resetSetupIfNeeded();
        		break;
        	}
        	showTransition(nextView);
        	return ;
        case 6:		// action list
            grantPermission();
            selectedDevice = (DeviceInfo)actionListView.getAdapter().getItem(position);
        	if (selectedDevice.getSensorName() == null)
        		return ;
            DeviceInfo trigger = (DeviceInfo)appSettings.getExtra2("SmartControlData");
            // For a kind 132 trigger, an action with sensor kind -1, or with sensor kind 18, 19 or
            // 20 on the trigger's own deviceNo, shows the recording alert and goes no further.
            if (trigger.getDeviceKind() == 132 && (selectedDevice.getSensorKind() == -1 || (trigger.getDeviceNo() == selectedDevice.getDeviceNo() && (
        				selectedDevice.getSensorKind() == 18 || 
        				selectedDevice.getSensorKind() == 19 ||
        				selectedDevice.getSensorKind() == 20)))) {
               	showRecordingAlert();
	            return ;
        	}
        	if (selectedDevice.getDeviceKind() != 131) {
        		// Sensor kinds 5 and 6 open the editor with its first argument true. The list is
        		// then loaded from the 630 reply stored as SmartControlScenario, while kind 131
        		// actions use the 1206 reply.
        		boolean closeScenario = selectedDevice.getSensorKind() == 5 || selectedDevice.getSensorKind() == 6;
        		openScenarioEdit(closeScenario, selectedDevice);
                loadScenarioList((JSONObject)appSettings.getExtra2("SmartControlScenario"), trigger);
                return ;
            }
            openScenarioEdit(false, selectedDevice);
            loadScenarioListAll((JSONObject)appSettings.getExtra2("SmartControlThermostatScenario"), trigger);
            return ;
        default:
            return;
        }
        // Reached by a node-list tap on a trigger other than kind 131, and by a dialog 5 row of a
        // kind not handled above.
        screenController.selectTab(UiEvent.GET_MULTI_TRIGGER_SCENARIO);
    }

	/**
	 * Remembers the row for showDeleteDialog. Returning true consumes the long tap, so onItemClick
	 * is not also called for it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		CameraLogger.logTrace("onItemLongClick");
		selectedIndex = position;
		showDeleteDialog();
		return true;
	}

    /**
     * First acts on a stored OAuth result. 0 shows a no-access dialog that an outside touch cannot
     * dismiss, and 1 resets setup; both return without refreshing the list. 2, and the default -1,
     * go on to the refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
	    switch (repository.getSelectedIndex()) {
	    case 0:
    	    AlertDialog dialog = new AlertDialog.Builder(this)
    		    .setTitle(R.string.dialog_title_notice)
                .setMessage(R.string.thermostat_no_access_msg)
                .setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
            	        @Override
            	        public void onClick(DialogInterface dialog, int which) {
					        if (scenarioTotal == 0)
                            	screenController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            	        }
                	})
                .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        	grantPermission();
        	repository.setSelectedIndex(-1);
        	return;
        case 1:
	    	grantPermission();
	        screenController.resetSetupIfNeeded();
	    	repository.setSelectedIndex(-1);
	    	return;
	    case 2:
        	grantPermission();
        	repository.setSelectedIndex(-1);		
        	break;
        default:
        	break;
	    }
	    // The add button stays disabled until the 629 reply has been handled, and
	    // setCameraSlotsUsed(0) runs before every refresh.
	    addNodeButton.setEnabled(false);            // disabled until clear scenario total
	    appSettings.setCameraSlotsUsed(0);
        try {
    	    // A cached SmartControlNode response is replayed as a 629 reply with result 200.
    	    // Without one, 629 is set as the alert level and the reply arrives later through the
    	    // public handleResponse.
    	    JSONObject response = (JSONObject)appSettings.getExtra2("SmartControlNode");
    	    if (response != null)
    		    handleResponse(629, 200, response);
            else {
        	    appSettings.setAlertLevel(629);
        	    recordUserInteraction();
            }
        }
        catch (JSONException e) {
                e.printStackTrace();
        }
        // Runs after the replay above, so that replay still sees the notice values from before
        // this resume.
        loadScenarioState();
        // initialMode 1 makes onItemClick skip dialog 9 for kind 18 rows, and it is reread on
        // every resume.
        initialMode = SecuritySettingUtility.getInt(getContentResolver(), "smartcontrol_motionlight_notice_checked");
    }

    /**
     * Reloads the stored notice states (smart control attention, multi-trigger launch), which the
     * scenario screens may have changed while this one was in the background.
     */
    private void loadScenarioState() {
        attentionAcknowledged = SecuritySettingUtility.getInt(getContentResolver(), "smart_control_checked");
        upgradeAcknowledged = SecuritySettingUtility.getInt(getContentResolver(), "launch_multi_trigger");
    }

    /**
     * Orders DeviceInfo by ascending deviceNo for the node list; for example, comparing 7 with 3
     * returns 1, so 3 comes first. As a raw Comparator it casts both arguments, so it must only be
     * given DeviceInfo objects.
     */
    private class DeviceNoComparator implements Comparator {
        public int compareDeviceNo(DeviceInfo s1, DeviceInfo s2) {
            if (s1.getDeviceNo() > s2.getDeviceNo()) //並び替える順番を決めてます。
                return 1;
            else if (s1.getDeviceNo() == s2.getDeviceNo())
                return 0;
            else
                return -1;
        }
        @Override
        public int  compare(Object o1, Object o2) {
                return compareDeviceNo ((DeviceInfo)o1, (DeviceInfo)o2);
        }
    }
}
