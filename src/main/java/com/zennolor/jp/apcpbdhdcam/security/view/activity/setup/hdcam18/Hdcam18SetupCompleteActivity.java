/*
 * Shows the setup-complete screen after a camera is registered, picking its image, title and
 * button label from the model kind and showing the base name. onCreate fills the views and records
 * setup state. onResume may start a three-step log-upload exchange with the base station:
 * sendLogUploadRequest sends each request, and applyDeviceInfo reads each reply and sends the
 * next. The OK button then leads to a model-specific follow-up screen, or to the geofence routing
 * that ends setup. Both routing paths share appSettings flags with the later home screens.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Hdcam18SetupCompleteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mCameraNameText starts hidden and is only made visible in onCreate when no custom name is
     * flagged.
     */
    private TextView mCameraNameText, mCameraTitleText;
    private Button mOkButton;
    private ImageView mCameraImage;
    
    
    
    
    /**
     * send the log upload request
     * @param requestCode
     */
    private void sendLogUploadRequest(int requestCode) {

        // Builds the JSON parameter for one of three request codes and sends it through
        // ViewManager; any other code is logged and nothing is sent.
        CameraLogger.logTrace("(LogUpLoadSequence) requestCode: "
                + requestCode);
    
        JSONObject parameter = new JSONObject();
        try {

            CameraLogger.logTrace(" (LogUpLoadSequence) send " + requestCode);

            // The chain started in onResume runs 30406, then 30402, then 30407, with each step
            // sent from applyDeviceInfo when the previous reply arrives.
            switch (requestCode) {

            case 30402: // SET_BS_ALL_SETTINGS
                
                CameraLogger.logTrace(" (LogUpLoadSequence) send setting log upload");
                
                JSONObject systemObj = new JSONObject();
                // Value 2 is sent when smartphone upload is enabled, otherwise 1.
                systemObj.put(
                        "logUpload",
                        LogUploadHelper.instance().isSmartphoneUploadEnabled() ?
                                2 : 1);

                parameter.put("System", systemObj);
                break;

            case 30406: // lock
                
                CameraLogger.logTrace(" (LogUpLoadSequence) send lock");

                // The 30406 and 30407 requests both carry kind 3; only the request code tells them
                // apart.
                parameter.put("kind",  
                        3);
                break;

            case 30407: // unlock

                CameraLogger.logTrace(" (LogUpLoadSequence) send unlock");

                parameter.put("kind",  
                        3);
                break;


            // Returning here and in the catch block skips the send at the end, so no reply arrives
            // to continue the chain.
            default:
                CameraLogger.logTrace(" (LogUpLoadSequence) send invalid request");
                return;
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            CameraLogger.logTrace(" (LogUpLoadSequence) received invalid request");
            return;
        }
        
        ViewManager.getInstance().createRequest(requestCode, parameter).send();
    }
    
    
    /**
     * Sets the success image, title and button text for model kinds 2 through 8. Any other kind
     * leaves the layout's defaults.
     */
    private void stopBlinkTimer() {
        switch (appSettings.getModelKind()) {

        case 8:
            mCameraImage.setImageResource(R.drawable.shelfcam_success);
            mCameraTitleText.setText(R.string.hdcameras_domestic_shelf_regist_success);
            mOkButton.setText(R.string.hdcameras_explore_hnw_for_shelf);
            break;
        case 2:
            mCameraImage.setImageResource(R.drawable.petcam_success);
            mCameraTitleText.setText(R.string.hdcameras_pet_regist_success);
            mOkButton.setText(R.string.hdcameras_explore_hnw_for_pet);
            break;
        case 4:
            mCameraImage.setImageResource(R.drawable.shelfcam_success);
            mCameraTitleText.setText(R.string.hdcameras_shelf_regist_success);
            mOkButton.setText(R.string.hdcameras_explore_hnw_for_shelf);
            break;
        case 5:
            mCameraImage.setImageResource(R.drawable.windowcam_success);
            mCameraTitleText.setText(R.string.hdcameras_window_regist_success);
            mOkButton.setText(R.string.hdcameras_explore_hnw_for_shelf);
            break;
        case 6:
            mCameraImage.setImageResource(R.drawable.pet2cam_success);
            mCameraTitleText.setText(R.string.hdcameras_hdpet_regist_success);
            mOkButton.setText(R.string.hdcameras_explore_hnw_for_pet);
            break;
        case 3:
            mCameraImage.setImageResource(R.drawable.floorcam_success);
            mCameraTitleText.setText(R.string.hdcameras_floor_regist_success);            
            mOkButton.setText(R.string.hdcameras_explore_hnw_for_floor);
            break;
        case 7:
            mCameraImage.setImageResource(R.drawable.hdbabycam_success);
            mCameraTitleText.setText(R.string.hdcameras_hdbaby_regist_success);
            mOkButton.setText(R.string.hdcameras_explore_hnw_for_pet);
            break;
        }
    }
    
    /**
     * Clears setup_after_first_top, which onCreate set to true, and then chooses where to go. If
     * geofencing is off for the selected base, or the model kind is 7, setup is finished at once.
     * If geofencing is on but there is no location feature, it returns and the screen stays.
     */
    private void getActionBarIcon() {

        appSettings.setProperty("setup_after_first_top", Boolean.valueOf(false));

        if ( !appSettings.isGeofenceEnabled(appSettings.getSelectedBaseId()) || 
                appSettings.getModelKind() == 7) {
                    getActionBarTitleView();
        } else {
            if (!appSettings.hasLocationFeature()) return;
	    
            // With more than 4 geofences registered (5 or more), no position screen is offered and
            // setup finishes.
            if (appSettings.getGeofenceCount() > 4) {
                CameraLogger.logDebug("18SetupComplete geofence max registred");
                getActionBarTitleView();
                return;
            }
            // A latitude or longitude of 999 opens the geofence area-position screen;
            // setSetupCompleted is not called on this path.
            if (appSettings.getGeofenceLatitude(appSettings.getSelectedCameraNo()) == 999
                    || appSettings.getGeofenceLongitude(appSettings.getSelectedCameraNo()) == 999) {
                ViewManager.getInstance().setView(ScreenId.HDCAMERAS_GEOFENCE_SETTING_AREA_POSITION);

            } else {
                getActionBarTitleView();
                
            }
		}
    }
    
    /**
     * Marks setup complete and switches to the home security top tab; every finishing path of the
     * routing ends here.
     */
    private void getActionBarTitleView() {

         appSettings.setSetupCompleted(true);
         ViewManager.getInstance().selectTab(UiEvent.START_HOMESECURITY_TOP);
    }
 
    /**
     * Handles base-station replies for the log-upload chain. A missing "result" throws
     * JSONException and closes the wait dialog.
     */
    @Override
    public void applyDeviceInfo(WebSocketMessage msg) {
    	int code = msg.getRequestCode();
        JSONObject json = msg.getRequestJson();
        if (json == null)  return;

    
        CameraLogger.logTrace("JSON_DATA = " + json);

        int mResult = -1;
        try {
            mResult = json.getInt("result");
            
            switch (code) {
            // A failed 30402 is only logged, and the unlock (30407) is still sent.
            case 30402:
                if ( mResult != 0 ){
                    CameraLogger.logErrorTrace(
                            " (LogUpLoadSequence) SET_BS_ALL_SETTINGS request error!"
                          + " result = " + mResult);
                }
                sendLogUploadRequest(30407);
                break;
    
            case 30406:
                // Only a successful lock moves on to the settings request; a failed lock ends the
                // chain and closes the dialog.
                if (mResult == 0) 
                    sendLogUploadRequest(30402);
                else               
                    dismissProgressDialog();
                break;
    
            case 30407:
                dismissProgressDialog();
                break;
                
            // For unknown codes the wait dialog is left as it is.
            default:
                CameraLogger.logTrace(" (LogUpLoadSequence) received invalid request");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
            return;
        }       
    }
    
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // When the user leaves while this is not the top screen, the start activity is finished.
        if (!this.isTopScreen())   {
             appController.finishStartActivity();
         }
     }

	@Override
	public void onClick(View v) {
        switch (v.getId()) {            
        case R.id.ok:
                // Writes initial-setting state 3 again, as onCreate did, and records initial
                // settings as completed before routing.
                CameraSettings.getInstance().writeInitialSettingState(3);
                appSettings.setProperty("HdcamInitialSettingsCompleted", Boolean.valueOf(false));
                appSettings.setInitialSettingsCompleted(true);
                CameraLogger.logTrace("BaseStation Initial Setup Completed.");
                // Model kind 3 goes to the SD-card insertion screen and kind 5 to the
                // window-removal screen. These kinds skip the geofence routing here.
                if(appSettings.getModelKind() == 3){
                    appController.setView(ScreenId.HDCAM18_INSERT_SD_CARD);
                }else if(appSettings.getModelKind() == 5){
                    appController.setView(ScreenId.HDCAM18_REMOVE_WINDOW);
                }else {
                    // Geofence routing runs only while the base is connected; otherwise setup
                    // finishes directly.
                    if (networkManager.isBaseConnected(appSettings.getSelectedBaseId())) {
                        getActionBarIcon();
                    }else{
                        getActionBarTitleView();
                    }
                }
                break;
        default:
                break;
        }
 	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActionBarFactory(
                ).createActionBar(Hdcam18SetupCompleteActivity.this,
                    ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT_BLACK_TEXT);
        setContentView(R.layout.hdcam18_setup_complete_2);        
        mOkButton = (Button)findViewById(R.id.ok);
        mOkButton.setOnClickListener(this);

        // Marks the initial setup as successful before uploading logs, so the upload runs with
        // that state set.
        LogUploadHelper.instance().setInitialSuccess(true);
        LogUploadHelper.instance().uploadLogs(this, null);

        CameraSettings.getInstance().writeInitialSettingState(3);
        appSettings.setProperty("setup_after_first_top", Boolean
                .valueOf(true));

        mCameraTitleText = (TextView) findViewById(R.id.txt_camera);
        mCameraNameText = (TextView) findViewById(R.id.txt_name);
        mCameraImage = (ImageView) findViewById(R.id.img_camera);
        // The views must be looked up before this call, because it writes to all three of them.
        stopBlinkTimer();
        int mBsPosition = modelInterface.getUserSelectedBaseNumber();
        DataContract.SettingsContract.BaseInfoTable.BaseInfo baseInfo = modelInterface.getBaseInfo(mBsPosition);
        if (baseInfo != null) {
            // The base number is written even when the view stays hidden because a custom name is
            // flagged.
            mCameraNameText.setText(baseInfo.number);
        }
        String mSetName = "";
        // Picks which property records whether a name was set: the camera-1 key when the navigator
        // result is HDCAM18_INITIAL, otherwise the base-station key.
        if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
            mSetName = "isCamera1SetName";
        } else {
            mSetName = "isBSSetName";
        }
        Boolean mIsSetName = (Boolean) appSettings
                .getProperty(mSetName);
        // A missing property counts as false, which shows the base number instead of the
        // default-name label.
        if(mIsSetName == null) {
            mIsSetName = false;
        }
        if (mIsSetName) { 
            findViewById(R.id.txt_name_default).setVisibility(View.VISIBLE);
        } else {
            mCameraNameText.setVisibility(View.VISIBLE);
        }

        String bsId = appSettings.getSelectedBaseId();
        appSettings.setLastSelectedBase(this, bsId);
        // Notifies a list change for this base only when a cloud account exists and no telephone
        // number is stored for it.
        if (!CloudManager.getInstance().getAccountId().isEmpty() && CameraSettings.getInstance().getTelNo(bsId).isEmpty()) {
            List<String> ids = new ArrayList<String>();
            ids.add(bsId);
            appController.notifyListChanged(ids);
        }
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        // Consuming the back key keeps the user on this screen; only the OK button moves on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        int Base_Info_Count = ModelInterface.getInstance().getBaseInfoCount(true);
        
        // The log-upload chain starts only when exactly one base is registered and base-station
        // upload is off. A paired base skips the lock and goes straight to the settings request.
        if (Base_Info_Count == 1 && LogUploadHelper.instance().isBaseStationUploadOff()) {
            
            appController.showPleaseWait(
                    PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_LONG_TIME);

            sendLogUploadRequest(
                    appSettings.isPairedBase(appSettings.getSelectedBaseId())?
                            30402 : 30406);            
        }
    }


	/**
	 * These callbacks are empty, so geofence edit, temperature help, geofence toggle and link
	 * verification do nothing on this screen.
	 */
	@Override
	public void onGeofenceEditClicked() {
		
	}

	@Override
	public void onTemperatureHelpClick() {
		
		
	}

    @Override
    public void onGeofenceToggled() {
    	
    }

    @Override
    public void verifyLink() {
        
    }
}
