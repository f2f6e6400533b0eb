/*
 * Waits for an HD camera to appear during registration. onCreate starts the SCAN_TIMEOUT_LONG
 * timer, and each refreshView posts refreshViewReal. That method goes on with HDCAM_OK once the
 * app settings hold a device matching the camera model pattern; otherwise it asks for another
 * rescan after a one-second pause. Server replies arrive in setSettings, where a nonzero result
 * code stops the timers and shows a warning dialog or a communication error. Back, and leaving the
 * app while this screen is current, stop the scan timers.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen for showing HD cameras are being registered.
 */
@Deprecated
public class HdcamSearchRegistActivity extends BaseActivity {
    /**
     * Shared by both warning dialogs and built only once, so whichever builder runs first decides
     * the dialog shown on every later call.
     */
    private AlertDialog registerDialog = null;

    // Interface : BaseActivity

    @Override
    public void setSettings(HttpRequest request) {
		// get json response.
		JSONObject responseJson = request.parseResponseJson();
		// Any reply other than HTTP 200 with a parseable JSON body is treated as a communication
		// error.
		if(request.getStatusCode() == 200 && responseJson != null) {
			try{
				// getInt throws JSONException when the result key is missing or not numeric, and
				// that also ends in the communication error.
				int rc = responseJson.getInt("result");

				// Result 0 leaves scanning running; every other code stops the timers before
				// reporting.
				if(rc == 0) {
					return;
				}
				stopScanTimers();
				// Code 302 shows the maximum-registered warning, 300 shows the not-found warning,
				// and any other code shows the communication error.
				if(rc == 302) {
					showMaxRegisteredDialog();
					registerDialog.show();
				} else if(rc == 300) {
					showNotFoundDialog();
					registerDialog.show();
				} else {
					appController.showInitialCommError();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				appController.showInitialCommError();
			}
		} else {
    		appController.showInitialCommError();
 		}
	}
    
    @Override
    public void onGeofenceToggled() {
    	// Shows the not-found warning only when no device matching the camera model pattern has
    	// been found yet.
    	if( appSettings.findDevice("^KX-HNC.*") != null) {
    		/* Active HD camera found, so no timeout dialog. */
    		CameraLogger.logInfo("Active HDCamera find. Time out dialog not disp.");
    	} else {
	    	showNotFoundDialog();
			registerDialog.show();
    	}
    }

    @Override
	public void onGeofenceEditClicked() {
	}

    @Override
	public void onTemperatureHelpClick() {
	}
  
    // Internal methods and data

    //Proceeds if an HD camera was found, otherwise rescans
    private void refreshViewReal() {
    	CameraLogger.logTrace("refleshViewReal()");

    	// Once the long scan timeout has stopped, whether through expiry, back or a server error,
    	// later refreshes do nothing.
    	if (modelInterface.isTimerStart(TIMER_TYPE.SCAN_TIMEOUT_LONG)) {
        	if( appSettings.findDevice("^KX-HNC.*") != null) {
        		// The timers stop before the HDCAM_OK transition so that no further refresh starts
        		// a rescan.
        		stopScanTimers();
            	appController.resetSetupIfNeeded();
    			appController.selectTab(UiEvent.HDCAM_OK);
        	} else {
    			// Pauses the thread that runs the handler's posts for one second before each
    			// rescan request.
    			try {
    				// Note: We rate-limit rescans at 1 per second
    				Thread.sleep(1000);
    			} catch (InterruptedException e) {
    			}
    			appController.selectTab(UiEvent.HDCAM_RESCAN);
    		}
    	}
    }

	/**
	 * Stops only the two timers this screen uses: the scan timer and the long timeout.
	 */
	private void stopScanTimers()
	{
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN);
		modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
	}
	
    private void showMaxRegisteredDialog() {
    	if(registerDialog != null) {
    		return;
    	}
    	
    	String warnTxt = getString(R.string.hdcam_already_registered_max);
		registerDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(warnTxt)
			.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK returns to the HDCAM_SEARCH_FIRST screen rather than going back one step;
					// the not-found dialog does the same.
					appController.setView(ScreenId.HDCAM_SEARCH_FIRST);
				}
				
			})
			.create();
		registerDialog.setCanceledOnTouchOutside(false);
    }
    
    private void showNotFoundDialog() {
    	if(registerDialog != null) {
    		return;
    	}
    	
		String warnTxt = getString(R.string.hdcam_first_setting_not_found);
		String infoTxt = getString(R.string.hdcam_add_phone_regist_not_found);
		// The two messages are joined with a blank line between them.
		warnTxt = warnTxt + "\n" + "\n" + infoTxt;
		registerDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(warnTxt)
			.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					appController.setView(ScreenId.HDCAM_SEARCH_FIRST);					
				}
				
			})
			.create();
		registerDialog.setCanceledOnTouchOutside(false);
    }

	// Overrides : Activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setSetupTitle();
		setActionBarTitle(R.string.hdcam_hd_camera_setup);
		
		// Set up screen contents
		setContentView(R.layout.hdcam_search_regist);

		// Set up progress icon
		if(appSettings.getSetupStep() == 6) {
			ImageView icon = (ImageView)findViewById(R.id.imageProgress3);
			if(icon != null) {
				icon.setVisibility(View.INVISIBLE);
			}
			icon = (ImageView)findViewById(R.id.imageProgress6);
			if(icon != null) {
				icon.setVisibility(View.VISIBLE);
			}
		} else if(appSettings.getSetupStep() == 3) {
			ImageView icon = (ImageView)findViewById(R.id.imageProgress3);
			if(icon != null) {
				icon.setVisibility(View.VISIBLE);
			}
			icon = (ImageView)findViewById(R.id.imageProgress6);
			if(icon != null) {
				icon.setVisibility(View.INVISIBLE);
			}
		}

		// The long scan timeout starts here, and refreshViewReal acts only while it runs.
		modelInterface.startTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
		appController.hideOnMainThread();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopScanTimers();
			appController.selectTab(UiEvent.BACK);
			return true;
		}
		return (super.onKeyUp(keyCode, event));
	}

	@Override
	protected void onUserLeaveHint() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
		super.onUserLeaveHint();
		// Cleanup runs only while the controller still shows this screen, and the timers stop
		// whether or not the activities are closed.
		if(appController.getScreenState() == ScreenId.HDCAM_SEARCH_REGIST) {
			//If Top Activity is not this Activity, clean up Activity.
			if (isTopScreen() == false) {
                appController.clearCurrentActivity(this);
                appController.selectTab(UiEvent.INITIAL);
                appController.finishAllActivities();
			}
			stopScanTimers();
		}
	}

	@Override
	public void refreshView() {
		handler.post(new Runnable() {
			public void run() {
				refreshViewReal();
			}
		});
	}
}
