/*
 * Shows the smartphones registered to the base in use and lets the user deregister one of them.
 * Rows come from the "smartphoneArray" of the base status JSON held by settingsStore. A dropdown
 * built from the base information list switches the base and sends request 30413. Clicking a row
 * opens a ConfirmDialog whose positive button sends request 30411 with the chosen smartphoneID.
 * Replies arrive in onWebSocketResult and status pushes arrive in onMessage; the flags
 * deregisterPending and cameraDeregistering carry state between sending and these replies and
 * decide which dialog follows. Most callbacks end in refreshView, which needs the views found in
 * onCreateView.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter.ListItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog.PleaseWaitType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.ConfirmDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.CameraListAdapter.DividerDecoration;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.CameraListAdapter.ItemClickListener;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.CameraListAdapter.RowItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.HdcamerasSettingActivity.SettingScreen;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reports row clicks to onItemClick, and dialog buttons reach onClick, where dialogTag
 * tells which dialog was answered.
 */
public class DeregisterMobileFragment extends BaseSettingFragment implements ItemClickListener {
	
	/** The smartphones. */
	private List<RowItem> smartphones;
	
	/** The adapter. */
    private CameraListAdapter adapter;
    
    /** The recycler view. */
    private RecyclerView recyclerView;
    
    /** The selected smartphone id to deregister.*/
    private int selectedPhoneId;
    
    /** The model data. */
    private List<BaseInformation> cameras;
    
    /** The smartphone layout. */
    private LinearLayout smartphoneLayout;
    
    /** The mobile list layout. */
    private FrameLayout mobileListLayout;
    
    /** The mobile device label. */
    private TextView mobileDeviceLabel;
    
    /** The deregister pending. */
    private boolean deregisterPending;
    
    /** The base status. */
    private JSONObject baseStatus;
    
    /** The smartphone id that is left out of the list. */
	private int excludedPhoneId = 128;
	
	/** The item decoration. */
	private RecyclerView.ItemDecoration itemDecoration;

    /** The sections adapter. */
    private DropdownController sectionAdapter;

    /** The unmatch limit text. */
    private TextView unmatchLimitText;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume(){
		// The list is rebuilt from the stored base status each time the fragment comes back to the
		// front; this relies on onCreateView having already found the views that refreshView
		// touches.
		super.onResume();
		refreshView();
	}
     
	/**
	 * Creates a new DeregisterMobileFragment.
	 * 
	 * @return a new DeregisterMobileFragment
	 */
	public static DeregisterMobileFragment newInstance() {
		// No arguments are set on the fragment; all its state is loaded from settingsStore in
		// onCreateView.
		DeregisterMobileFragment fragment = new DeregisterMobileFragment();
        return fragment;
    }
    
    /* (non-Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#getSettingItem()
     */
    @Override
	public SettingScreen getSettingItem() {
    	// Leaving this screen resets the return screen and drops the cached smartphone list, so
    	// the next visit reloads it.
    	settingsStore.resetReturnScreen();
    	settingsStore.clearCache(CacheCategory.SMART_PHONE_LIST);
		return SettingScreen.HDCAMERAS_DEREGISTRATION_SELECT;
	}
	
	/* (non-Javadoc)
	 * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#onWebSocketResult(com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage, int)
	 */
	@Override
	public void onWebSocketResult(WebSocketMessage response, int resultCode) {
		// 30411 deregisters a smartphone; result 0 is success, 100 means in use by another
		switch (response.getRequestCode()){
			// Only the deregistration request 30411 and the base-switch request 30413 are handled;
			// any other request code is only logged.
			case 30411 :
			case 30413 :
				// The please-wait dialog shown before sending is closed whatever the result.
				dismissProgressDialog();
				switch(resultCode){
					case 0 :
						// On success the list is rebuilt from the stored status before the
						// request-specific step runs.
						refreshView();
						switch (response.getRequestCode()){
							case 30411 :
								// When the deregistered phone was this mobile, its base is removed
								// from the store and the completion dialog is shown; that dialog's
								// positive button then leaves the settings screens.
								if(cameraDeregistering){
									unregisterCamera();
									dismissProgressDialog();
									HdcamerasDialogFactory info;
									info = new HdcamerasDialogFactory(DialogType.DIA027_DEREGISTRATION_COMPLETE);
									showDialog(info);
								} else {
									// When another phone was deregistered, request 30413 is sent
									// and deregisterPending stays true, so the completion dialog
									// appears only in onMessage once a message for the base in use
									// arrives.
									handleRemoteLoginFailure(30413);
								}
								break;
								
							// A successful base switch needs nothing beyond the refresh above.
							case 30413 :
								break;
								
							default :
								CameraLogger.logTrace("Invalid case.");
								break;
						}
		
		                break;
		                
		            // For 30411 the pending flag is cleared so that a later onMessage does not
		            // show the completion dialog; other requests are passed to checkResponse.
		            case 100 :
		                if(response.getRequestCode() == 30411){
		                	deregisterPending = false;
			                HdcamerasDialogFactory dialog;
							dialog = new HdcamerasDialogFactory(DialogType.DIA017_OTHER_IN_USE);
		                	showDialog(dialog);
		                }else{
		                	checkResponse(response);
		                }
		                break;
		                
		            // Any other non-zero result treats 30411 as a failed deregistration, again
		            // clearing the pending flag; 30413 goes to checkResponse.
		            default :
		                if(response.getRequestCode() == 30411){
		                	deregisterPending = false;
		                	HdcamerasDialogFactory dialog;
		                	dialog = new HdcamerasDialogFactory(DialogType.DIA048_DEREGISTRATION_CAMERA_FAILED_OTHER);
		                	showDialog(dialog);
		                }else{
		                	checkResponse(response);
		                }
		            	break;
		        }
				break;
					
			default :
				CameraLogger.logTrace("Invalid case.");
		        break;
		}
	}

	/**
	 * Refreshes the smartphone list and the camera dropdown.
	 */
	private void refreshView() {
		// Until a base status has been loaded there is nothing to list, so only the please-wait
		// dialog is shown; onMessage loads the status and calls back here.
		if(baseStatus == null){
			showPleaseWait();
			return;
		}
		// The rows are rebuilt from settingsStore on each call rather than kept from an earlier
		// call.
		smartphones = isProcessing();
		// The adapter, layout manager, animator and divider decoration are set up only on the
		// first call that has a status, so the decoration is added to the RecyclerView just once.
		if (null == adapter) {
            adapter = new CameraListAdapter(getActivity(), smartphones,
            		SettingScreen.valueOf(getTag()));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            itemDecoration = new DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
    		recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);
        }
		// Items and the click listener are set on every call so the adapter always shows the
		// latest rows.
		adapter.setItems(smartphones);
		adapter.setItemClickListener(this);
		if(sectionAdapter != null) {
			// The base dropdown row is shown only when more than one base is known: two bases show
			// it, one hides it. cameras is the list taken in onCreateView.
			smartphoneLayout.setVisibility(cameras.size() > 1 ? View.VISIBLE : View.GONE);
			sectionAdapter.updateItems(buildCameraItems());
			updateUnmatchLimitVisibility();
		}
		dismissProgressDialog();
		// The list frame is hidden when no phone rows remain, for example when the only entry had
		// smartphoneID 128.
		mobileListLayout.setVisibility(smartphones.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Removes the selected base when this mobile itself has been deregistered.
	 */
	private void unregisterCamera(){
		// Uses the same selected base number that handleRemoteLoginFailure used to decide that
		// this mobile was the one deregistered.
		settingsStore.removeBase(settingsStore.getSelectedBaseNumber());
	}

	/**
	 * Shows the unmatch limit text when the cloud reports it for the base in use.
	 */
	private void updateUnmatchLimitVisibility() {
		// The text is toggled on every refresh, so it follows the cloud's current answer for the
		// in-use base.
		if (CloudManager.getInstance().isAccountMismatch(settingsStore.getInUseVianaId())) {
			unmatchLimitText.setVisibility(View.VISIBLE);
		} else {
			unmatchLimitText.setVisibility(View.GONE);
		}
	}

	/**
	 * Change setting item.
	 *
	 * @param updateResult the update result
	 */
	@Override
	protected void onUpdateStatusChanged(final UpdateStatus updateResult) {
		// Firmware update changes redraw the rows and the dropdown, whose items carry
		// FirmUpdateTarget entries.
		super.onUpdateStatusChanged(updateResult);
		refreshView();
	}
	/**
	 * Asks for confirmation before deregistering the clicked smartphone.
	 *
	 * @param item the clicked smartphone row
	 */
	@Override
	public void onItemClick(RowItem item) {
		// The value from getRank is kept as the phone to remove; it is sent as smartphoneID in
		// request 30411 and compared with this mobile's own number.
		selectedPhoneId = item.getRank();
		ConfirmDialog confirmDialog = new ConfirmDialog(getString(R.string.hdcameras_deregistration_smartphone_confirm, 
					item.getLabel()));
		// Nothing is sent yet; the request goes out only from onClick when the confirm dialog's
		// positive button is pressed.
		showDialog(confirmDialog);
	}

	/* (non-Javadoc)
	 * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#onBooleanChanged(boolean)
	 */
	@Override
	protected void onBooleanChanged(final boolean bool) {
		// After the base handling, the list and dropdown are redrawn from the current store
		// contents.
		super.onBooleanChanged(bool);
		refreshView();
	}

	/* (non-Javadoc)
	 * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#onStatusUpdate(com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus)
	 */
	@Override
	protected void onStatusUpdate(final UpdateStatus updateResult) {
		// A status update from the base class also triggers a full redraw.
		super.onStatusUpdate(updateResult);
		refreshView();
	}

	/* (non-Javadoc)
	 * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#onTagEvent(java.lang.String)
	 */
	@Override
	protected void onTagEvent(String updateResult) {
		// Tag events redraw the screen in the same way as the other callbacks.
		super.onTagEvent(updateResult);
		refreshView();
	}

	/* (non-Javadoc)
	 * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#onWebSocketResponse(com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage)
	 */
	@Override
	protected void onWebSocketResponse(final WebSocketMessage wsMessage) {
		/* for excption handling */
		CameraLogger.logTrace("HD cameras notify deregistraiton error :"+cameraDeregistering);
		// The list frame is made visible here even if no rows remain; the next refreshView hides
		// it again when the list is empty.
		dismissProgressDialog();
		mobileListLayout.setVisibility(View.VISIBLE);
		HdcamerasDialogFactory info;
		// cameraDeregistering picks the outcome: if this mobile was removed, its base is dropped
		// and the completion dialog is shown; otherwise the failure dialog is shown.
		if (cameraDeregistering){
			unregisterCamera();
			info = new HdcamerasDialogFactory(DialogType.DIA027_DEREGISTRATION_COMPLETE);
		} else {
			info = new HdcamerasDialogFactory(DialogType.DIA048_DEREGISTRATION_CAMERA_FAILED_OTHER);
		}
    	showDialog(info);
	}

	/* (non-Javadoc)
	 * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#onErrorText(java.lang.String)
	 */
	@Override
	protected void onErrorText(final String updateResult) {
		// Error text from the base class is followed by a redraw.
		super.onErrorText(updateResult);
		refreshView();
	}

	/**
	 * On message.
	 *
	 * @param value the value
	 */
	@Override
	public void onMessage(String value) {
		// Only a message carrying the in-use base's id is acted on; for any other id the pending
		// flag is left untouched, so a completion dialog still waits for the matching message.
		String id = settingsStore.getInUseVianaId();
		if(TextUtils.equals(id, value)){
			// Reloading baseStatus here is what lets refreshView leave the please-wait state.
			baseStatus = settingsStore.getBaseStatus(id);
			refreshView();
		}else{
			return;
		}
		// The flag is set when 30411 is sent and left set after a successful result for another
		// phone, so the completion dialog is shown once here and then the flag is cleared.
		if(deregisterPending){
			HdcamerasDialogFactory info = new HdcamerasDialogFactory(DialogType.DIA027_DEREGISTRATION_COMPLETE);
			showDialog(info);
			deregisterPending = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#onDialogMessage(java.lang.String)
	 */
	@Override
	protected void onDialogMessage(String message) {
		// Dialog messages also redraw the list.
		super.onDialogMessage(message);
		refreshView();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#handleDisconnect(java.lang.String)
	 */
	@Override
	protected void handleDisconnect(String message) {
		super.handleDisconnect(message);
		// With no base selected (number -1) the selected id is compared, otherwise the in-use id;
		// only a disconnect of that base shows common error 43.
		String id = settingsStore.getSelectedBaseNumber() == -1 ? settingsStore.getSelectedVianaId() : settingsStore.getInUseVianaId();
		if(TextUtils.equals(message, id)){
			ViewManager.getInstance().showCommonErrorDialog(43, "base station dissconnection.");
		}
	}

	/* (non-Javadoc)
	 * @see com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.BaseSettingFragment#canDialogDisplayed(java.lang.String)
	 */
	@Override
	public boolean canDialogDisplayed(String message) {
		CameraLogger.logTrace("Deregistration mobile canDialogDisplayed check for "+message);
		// The in-use id is preferred and the selected id is used only when it is null; a null id,
		// a null message or a different id gives false, so dialogs for other bases are not
		// displayed.
		String id = settingsStore.getInUseVianaId();
		if(id == null){id=settingsStore.getSelectedVianaId();}
		CameraLogger.logTrace("inuseVianaId "+settingsStore.getInUseVianaId()+" UserSelected :"+settingsStore.getSelectedVianaId());
		if(id != null && TextUtils.equals(message, id)) {
			CameraLogger.logTrace("Deregistration mobile canDialogDisplayed check for "+message +" need show");
			return true;
		}else{
			CameraLogger.logTrace("Deregistration mobile canDialogDisplayed check for "+message +" no need show");
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(final DialogInterface arg0, final int which) {
		// Any button other than positive just dismisses the current dialog.
		if (DialogInterface.BUTTON_POSITIVE != which) {
            dismissCurrentDialog();
            return;
        }
		// The confirm dialog leads to the deregistration request; the completion dialog navigates
		// only when this mobile itself was removed.
		if (ConfirmDialog.TAG.equals(dialogTag)) {
			dismissCurrentDialog();
			handleRemoteLoginFailure(30411);
		}else if(DialogType.DIA027_DEREGISTRATION_COMPLETE.name().equals(dialogTag)){
			if(cameraDeregistering){
				// After removing its own base, this mobile goes to the security top screen if any
				// base info or HD camera registration remains, and otherwise to the initial select
				// screen.
				showPleaseWait();
				if(ModelInterface.getInstance().getBaseInfoCount(true) > 0
						|| HdCameraManager.getInstance().hasHdcamRegistered()){
					viewController.selectTab(UiEvent.START_HOMESECURITY_TOP);
				}else{
					viewController.selectTab(UiEvent.INITIAL_SELECT);
				}
			}
		}
	}

	/**
	 * Builds the rows of the smartphones registered to the base in use.
	 *
	 * @return the smartphone rows
	 */
	protected List<RowItem> isProcessing() {
		// Returns an empty list rather than null when the in-use base has no status or an empty
		// one, so callers can read its size directly.
		List<RowItem> ret = new ArrayList<RowItem>();
		JSONObject status = settingsStore.getBaseStatus(settingsStore.getInUseVianaId());
		if (status == null){
			return ret;
		}
		if(status.length() == 0) {
			return ret;
		}
	    JSONArray smartphones;
		try {
			// getJSONArray throws JSONException when the key is missing, which ends the loop
			// early.
			smartphones = status.getJSONArray("smartphoneArray");
			if (smartphones == null){
				return ret;
			}
			for (int i = 0; i < smartphones.length(); i++){
				RowItem rowitem;
				rowitem = new RowItem(smartphones.getJSONObject(i).optString("smartphoneName"),
							smartphones.getJSONObject(i).optString("baseName"), 
							smartphones.getJSONObject(i).optInt("smartphoneID"),
							smartphones.getJSONObject(i).optInt("cameraNo"),
                            R.drawable.hdcameras_selector_mobile_icon);
				// Each row gets a firmware update target for the base itself (camera number 0)
				// plus an arrow target for each camera of the in-use base, so the same camera
				// targets are added to every row.
				rowitem.addFirmUpdateItem(new FirmUpdateTarget(settingsStore.getInUseVianaId(), 0, false, true));
				CameraInfo[] infos = settingsStore.getCameraArray(settingsStore.getInUseVianaId());
				if(infos != null){
					for(CameraInfo info : infos){
						rowitem.addFirmUpdateArrowItem(new FirmUpdateTarget(settingsStore.getInUseVianaId(),info.getCameraNo(),false,true));
					}
				}
				// The row is built before this check but kept only when its smartphoneID differs
				// from excludedPhoneId, 128.
				if (smartphones.getJSONObject(i).optInt("smartphoneID") != excludedPhoneId) ret.add(rowitem);
			}
		} catch (JSONException e) {
			// On a parse error the rows built so far are kept, then sorted and returned.
			e.printStackTrace();
		}
		// Rows are ordered by WirelessApEntry.RankComparator, not by their order in
		// smartphoneArray.
		Collections.sort(ret, new WirelessApEntry.RankComparator());
		return ret;
	}

    /**
     * Find selected index.
     *
     * @param cameraInfo the camera info
     * @return the int
     */
    private int findSelectedIndex(String cameraInfo) {
        // Linear search by viana id; when nothing matches, the loop runs out and the list size is
        // returned, for example 3 for three bases with no match, which is one past the last index.
        int i = 0;
        for (; i < cameras.size(); ++i) {
            if (TextUtils.equals(cameras.get(i).getBaseVianaId(), cameraInfo)) {
                break;
            }
        }
        return i;
    }

    /**
	 * Indicates that this mobile itself is being deregistered.
	 */
	private boolean cameraDeregistering = false;
    
    /**
     * Sends the web socket request for the given request code.
     *
     * @param requestCode the request code
     */
    private void handleRemoteLoginFailure(int requestCode) {
        // 30413 is sent with no payload, 30411 builds a JSON body, and other codes are ignored.
        switch (requestCode) {
            case 30413:
                sendRequest(30413, null);
                break;
            case 30411:
                try {
                    // Comparing this mobile's own number in the selected base with the chosen
                    // phone decides whether a successful reply removes this mobile's base and
                    // leaves the settings screens.
                    if (ModelInterface.getInstance().getOwnNumberInBase(settingsStore.getSelectedBaseNumber()) == selectedPhoneId){
                    	cameraDeregistering = true;
                    }else{
                    	cameraDeregistering = false;
                    }
                	// Set before sending so that onMessage and onWebSocketResult know a
                	// deregistration is outstanding.
                	deregisterPending = true;
                    JSONObject camDereg = new JSONObject();
                    // The body is a single field, smartphoneID, holding the value taken from the
                    // clicked row.
                    camDereg.put("smartphoneID", selectedPhoneId);    	
            		showPleaseWaitOf(PleaseWaitType.SET009_DEREGISTRATION_PLEASE_WAIT);
                    sendRequest(30411, camDereg);
                } catch (JSONException e) {
                    // If building the body fails, common error 1 is shown and no request is sent;
                    // the two flags above have already been set by then.
                    viewController.showCommonErrorDialog(1, "Web Socket Request error");
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a list of cameras.
     *
     * @return the list
     */
    private List<ListItem> buildCameraItems() {
        List<ListItem> items = new ArrayList<>();
		// This local list shadows the cameras field and is read fresh from settingsStore on each
		// build.
		List<BaseInformation> cameras = settingsStore.getBaseInformationList();
        ListItem item= null;
        int n = cameras.size();
        NetworkController nc = NetworkController.getInstance();
        // Each index yields at most one item; a single-camera device whose group has no camera
        // infos is skipped with continue.
        for (int i = 0; i < n; ++i) {
            BaseInformation base = cameras.get(i);
            ListItem.Builder builder = null;
			if(base != null){
				int kind = base.getDeviceKind();
				// Single-camera devices are shown by their first camera's name and device icon,
				// with update targets for the base and that camera.
				if(settingsStore.isSingleCameraDevice(kind)){
					String vianaId = base.getBaseVianaId();
	        		CameraInfo[] infos = settingsStore.getGroupInfo(vianaId).getCameraInfos();
	        		if(infos == null){
	        			continue;
	        		}
	        		
                    builder = new ListItem.Builder();
	                builder.setTitle(infos[0].getCameraName())
	                	.setResourceId(settingsStore.getDeviceIcon(infos[0].getDeviceKind()))
	                	.setEnabled2(nc.isConnected(infos[0].getBaseVianaId()))
						.addBaseUpdate(new FirmUpdateTarget(base.getBaseVianaId(), 0, false, true))
						.addCameraUpdate(new FirmUpdateTarget(infos[0].getBaseVianaId(), infos[0].getCameraNo(), false, true))
	                	.setSlot(kind);
                    item = builder.build();
	        	} else {
	        		// Other bases show the base name with the access-box icon and a hidden status,
	        		// plus update targets for the base and each of its cameras.
	        		builder = new ListItem.Builder();
	        		builder.setTitle(base.getBaseName())
	        			   .setStatusVisible(false)
	        			   .setResourceId(R.drawable.accsess_box)
	        			   .setEnabled2(nc.isConnected(base.getBaseVianaId()))
	        			   .addBaseUpdate(new FirmUpdateTarget(base.getBaseVianaId(), 0, false, true));
					CameraInfo[] cams = settingsStore.getCameraArray(base.getBaseVianaId());
					if (cams != null) {
						for (CameraInfo cam : cams) {
							builder.addCameraUpdate(new FirmUpdateTarget(cam.getBaseVianaId(), cam.getCameraNo(), false, true));
						}
					}
                    item = builder.build();
				}
			}else{
				// A null entry falls back to the model's base info at the same index, cast to
				// BaseUnitData; setEnabled2 gets false instead of a connection check, and its
				// targets are keyed by the base number string.
				BaseUnitData el = (BaseUnitData) ModelInterface.getInstance().getBaseInfos(true).get(i);
                builder = new ListItem.Builder();
	        	builder.setTitle(el.getName())
				   	   .setStatusVisible(false)
				   	   .setResourceId(R.drawable.etcam_accesspoint)
				   	   .setEnabled2(false)
				   	   .addBaseUpdate(new FirmUpdateTarget(settingsStore.getBaseNumberString(el.getId()), 0));
				CameraInfo[] infos = settingsStore.getCameraArray(settingsStore.getBaseNumberString(el.getId()));
				if (infos != null && infos.length > 0 ) {
					for(CameraInfo info : infos) {
						// Here the third FirmUpdateTarget argument is true, unlike in the other
						// branches.
						builder.addCameraUpdate(new FirmUpdateTarget(info.getBaseVianaId(), info.getCameraNo(), true, true));
					}
				}

                item = builder.build();
			}
			items.add(item);
		}
        // Items are ordered by WirelessApEntry.PriorityComparator before being returned.
        Collections.sort(items, new WirelessApEntry.PriorityComparator());
		return items;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The action bar is set for the mobile deregistration screen before the layout is
		// inflated.
		new ActionBarFactory().createActionBar(getActivity(), ActionBarScreen.SETTING_DEREGISTRATION_MOBILE);
		View view = inflater.inflate(R.layout.hdcameras_setting_deregister_fragment_2, container, false);

		CameraLogger.logTrace("oncreateView");
		unmatchLimitText = (TextView) view.findViewById(R.id.tv_device_account_unmatch_limit);

		// This base list is the one that refreshView and the dropdown listener index into; it is
		// not reloaded anywhere else in this fragment.
		cameras = settingsStore.getBaseInformationList();
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_deregistration);
        smartphoneLayout = (LinearLayout) view.findViewById(R.id.layout_smartphone);
        // Hidden until refreshView finds more than one base.
        smartphoneLayout.setVisibility(View.GONE);
		// copyInUseToUser is called when either the selected base number or the selected camera
		// number is -1.
		if (settingsStore.getSelectedBaseNumber() == -1 || settingsStore.getSelectedCameraNumber() == -1){
			settingsStore.copyInUseToUser();
		}
		// The cached smartphone list is cleared on entry as well as in getSettingItem and
		// onDestroy.
		settingsStore.clearCache(CacheCategory.SMART_PHONE_LIST);
		// This may be null, in which case the first refreshView only shows the please-wait dialog.
		baseStatus = settingsStore.getBaseStatus(settingsStore.getInUseVianaId());
		deregisterPending = false;
		// Selecting a dropdown entry selects the base at the same position in cameras and sends
		// 30413, whose success result refreshes the list.
		sectionAdapter = new DropdownController(settingActivity, buildCameraItems(), new DropdownController.SelectionListener() {
			@Override
			public void onSelected(ListItem item, int position) {
				if(cameras != null && cameras.size() > 0) {
					showPleaseWait();
					String id = cameras.get(position).getBaseVianaId();
					settingsStore.selectBase(id);
					handleRemoteLoginFailure(30413);
				}
			}
		}, 2);

        sectionAdapter.setupDropdown(view);
        sectionAdapter.setAdapterEnabled(true);
        // The dropdown starts on the in-use base's position in cameras.
        int selectedIndex = findSelectedIndex(settingsStore.getInUseVianaId());
		sectionAdapter.setSelectedIndex(selectedIndex);

		mobileListLayout = (FrameLayout)view.findViewById(R.id.layout_mobile_list);
		// The list frame stays hidden until refreshView has rows to show.
		mobileListLayout.setVisibility(View.GONE);
		mobileDeviceLabel = (TextView)view.findViewById(R.id.text_mobile_device);
		mobileDeviceLabel.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the cached smartphone list when the fragment is destroyed, matching the clears in
		// onCreateView and getSettingItem.
		settingsStore.clearCache(CacheCategory.SMART_PHONE_LIST);
	}
}
