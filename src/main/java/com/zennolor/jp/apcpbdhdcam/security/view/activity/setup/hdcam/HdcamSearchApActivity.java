/*
 * Shows progress while the app connects to the camera's Soft AP. onStart sends SOFTAP_CONNECT to
 * the app controller, and startScan posts a task each second that moves a 180-step bar forward
 * while SOFTAP_CONNECT_TIMER runs, then sets it to full once the timer stops. stopScan and
 * onDestroy remove that task. Back opens a cancel dialog whose yes button sends BACK. Leaving the
 * app while the connect timer runs stops both Soft AP timers and may close every activity.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

/**
 * A screen for showing Soft AP is being searched.
 */
@Deprecated
public class HdcamSearchApActivity extends BaseActivity {
	/**
	 * Built the first time it is needed and reused on every later back press.
	 */
	protected AlertDialog cancelDialog;
	/**
	 * The progress task that reposts itself; it is null when no progress is running.
	 */
	private Runnable progressTask = null;

    // Interface : BaseActivity

    @Override
	public void stopScan() {
		// Removing the pending post ends the chain of reposts.
		handler.removeCallbacks(progressTask);
		progressTask = null;
	}

	@Override
	public void startScan() {
		// Starts at 1 because the first tick runs one second after startScan; after ten ticks the
		// bar shows 10 of 180.
		elapsedSeconds = 1;
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.hdcamSetupprogressBar);
		// The maximum is set through a fresh lookup, while the task writes through apProgressBar;
		// both point to the same view id.
		progressBar.setMax(180);
		progressBar.incrementProgressBy(0);  //Set ProgressBar State
		progressTask = new Runnable() {
			   public void run() {
				   // The task reposts itself only while the connect timer runs, so the chain ends
				   // by itself once the timer stops.
				   if (modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
					   //ProgressBar Up Until Soft AP Timeout [180sec]
					   apProgressBar.setProgress(elapsedSeconds);
					   elapsedSeconds++;
					   handler.postDelayed(this, 1000L);
				   }
				   else {
					   //Set ProgressBar MAX
					   apProgressBar.setProgress(180);
				   }
			   }
		};
		handler.postDelayed(progressTask, 1000L);
    }

    @Override
	public void onGeofenceToggled() {
	}

    @Override
	public void onGeofenceEditClicked() {
	}

    @Override
	public void onTemperatureHelpClick() {
	}
    
    @Override
    public void refreshView() {
    	//Nop
    }

    // Internal methods and data
    
    protected void buildCancelDialog() {
		// Only one dialog instance is ever built.
		if(cancelDialog != null) {
			return;
		}
		
		String cancelTxt = getString(R.string.apselect_cancel);
		cancelDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.warning))
			.setMessage(cancelTxt)
			.setNegativeButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					appController.selectTab(UiEvent.BACK);
				}
				
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back dismisses the dialog on key up; returning false also leaves the key to
					// the dialog's default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
						cancelDialog.dismiss();
					}
					return false;
				}
			})
			.setPositiveButton(getString(R.string.button_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelDialog.dismiss();
				}
			})
			.create();
		// Touching outside the dialog does not close it, so the user has to pick a button.
		cancelDialog.setCanceledOnTouchOutside(false);
	}

	// Overrides : Activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSetupTitle();
		setActionBarTitle(R.string.hdcam_hd_camera_setup);
		
		setContentView(R.layout.hdcam_search_ap);
		
		apProgressBar = (ProgressBar)findViewById(R.id.hdcamSetupprogressBar);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy so that any pending progress tick is removed.
		stopScan();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never leaves this screen directly; it asks for confirmation first.
			buildCancelDialog();
			cancelDialog.show();
		    return true;
		}		
		return (super.onKeyUp(keyCode, event));
	}

	@Override
	protected void onStart() {
		// The connect request is sent before super.onStart on every start, including when the user
		// returns to this screen.
		appController.selectTab(UiEvent.SOFTAP_CONNECT);

		super.onStart();
	}

	@Override
	protected void onUserLeaveHint() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
		super.onUserLeaveHint();
		// Teardown happens only while the connect timer is still running.
		if (modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
			modelInterface.stopTimer(TIMER_TYPE.SOFTAP_CONNECT_TIMER);
			modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);

			if (isTopScreen() == false) {
				//If Top Activity is not this Activity, clean up Activity.
                appController.clearCurrentActivity(this);
                appController.selectTab(UiEvent.INITIAL);
                appController.finishAllActivities();
			}
		}
	}
	
	// Internal methods and data

	private int elapsedSeconds = 0; //ProgressBar Tick Seconds
	private ProgressBar apProgressBar;
}
