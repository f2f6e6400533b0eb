/*
 * Prepares the app in onCreate before handing over to HdcamerasHomeActivity: it writes 0 to the
 * "NeedFirstWiFiConnectDetection" setting, starts OutputDeviceStateService, registers itself with
 * appController, gives modelInterface its context and initializes StartupFactory. When
 * appController reports dialing, onStart and onResume clear that state and finish the activity.
 * onRestart and onResume show the view for the controller's current screen state when the
 * conditions for that hold.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.service.OutputDeviceStateService;

/**
 * Start screen Activity
 */
public class StartActivity extends HdcamerasHomeActivity {
	
	/**
	 * Default constructor
	 */
	public StartActivity() {
		super();
		initialValue = 0;
	}

	/**
	 * Set to 0 in the constructor, so onCreate always writes 0 to the setting.
	 */
	private final int initialValue;

	protected void onCreate(Bundle savedInstanceState) {
	    GeneralSettingUtility.setInt(this.getContentResolver(), "NeedFirstWiFiConnectDetection", initialValue);
	    
		Intent i = new Intent(this,OutputDeviceStateService.class);
		startService(i);

		appController.setRestartPending(true);
		appController.setActivity(this);
		modelInterface.setContext(this);
		
		StartupFactory.initialize();
		super.onCreate(savedInstanceState);
	}

	protected void onRestart() {
		appController.setActivity(this);
		// After a restart the screen for the current state is shown again only while recording.
		if (isRecording()) {
			appController.setView(appController.getScreenState());
		}
		super.onRestart();

	}

	protected void onResume() {
		if(isFinishing()) {
			super.onResume();
			return;
		}

		// Finishes when dialing and clears the flag; super.onResume and the rest of the method
		// still run afterwards.
		if (appController.isDialing()) {
			logDebug(new Throwable(), "FINISH:onResume");
			appController.clearDialing();

			setVolumeControlStream(AudioManager.STREAM_RING);
			finish();
		}

		super.onResume();
		setVolumeControlStream(AudioManager.STREAM_RING);

		// When the controller's current activity class is not this class, the view for the current
		// screen state is shown; when it is null, that is only logged.
		if(appController.getCurrentActivityClass() != null) {
			if (!appController.getCurrentActivityClass().equals(getClass())) {
                appController.setView(appController.getScreenState());
            }
		} else {
			Log.d("StartActivity", "onResume: getActivity() is null.");
		}

	}

	@Override
	protected void onStart() {
		// Same check as in onResume; clearing the flag here means that whichever of onStart or
		// onResume sees dialing first finishes the activity, and the other finds it already
		// cleared.
		if (appController.isDialing()) {
			logDebug(new Throwable(), "FINISH:onStart");
			appController.clearDialing();

			setVolumeControlStream(AudioManager.STREAM_RING);
			finish();
		}
		super.onStart();
	}

}
