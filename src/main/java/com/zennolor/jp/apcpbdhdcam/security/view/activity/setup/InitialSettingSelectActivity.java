/*
 * Welcome screen for first setup that lets the user choose hub setup or HD camera setup. A click
 * records the setup mode or phase in appSettings, hands navigation to the controller and finishes.
 * onResume works as a router: saved setup modes send the user to password checks or top screens.
 * On resumes after the first, it picks a destination and closes itself. skipResume marks the first
 * onResume after onCreate so that this resume keeps the screen open instead of routing away.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

@Deprecated
public class InitialSettingSelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set true in onCreate and cleared by the first onResume, so only later resumes take the
	 * redirect-and-finish path.
	 */
	private boolean skipResume = false;
	
    @Override
    public void verifyLink() {

    }

    @Override
    public void onGeofenceToggled() {}

    @Override
    public void onGeofenceEditClicked() {}

    @Override
    public void onTemperatureHelpClick() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hubSetup: {
			appSettings.setSetupMode(0);
            appSettings.setSetupPhase(1);
            appController.setView(ScreenId.BASE_SEARCH_FIRST);
    		break;
    	}
        case R.id.hdCameraSetup: {
            appSettings.setSetupPhase(1);
            appController.selectTab(UiEvent.INITIAL_HDCAM);
            break;
        }
        // Clicks from other views return early, so the activity is not finished for them.
        default:
            return;
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdcam_welcome_activity);
		setSetupTitle();
        setActionBarTitle(R.string.first_setting_welcome);
        LinearLayout hubLayout = (LinearLayout) findViewById(R.id.hubSetup);
        LinearLayout hdLayout = (LinearLayout) findViewById(R.id.hdCameraSetup);
        hubLayout.setOnClickListener(this);
        hdLayout.setOnClickListener(this);
        hubLayout.setVisibility(LinearLayout.VISIBLE);
        setHomeButtonVisible(false);
        skipResume = true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // The key is passed to super, but true is always returned, so key-up events are reported
	    // as consumed.
	    super.onKeyUp(keyCode, event);
	    return true;
	}

	@Override
    public void onResume() {
        super.onResume();
        int setupMode = appSettings.getSetupMode();
        // A primary setup mode of 1 or 3 is checked first. Mode 3 redirects only in the initial
        // state; otherwise it falls through to the secondary mode checks.
        if (setupMode == 1) {
            appController.setView(ScreenId.CHECK_PASSWORD);
            return;
        } else if (setupMode == 3 && modelInterface.isInitial()) {
            appController.selectTab( UiEvent.START_HOMESECURITY_TOP );
            return;
        }
        int secondarySetupMode = appSettings.getSecondarySetupMode();
        if( secondarySetupMode== 1 ){
            appController.setView(ScreenId.HDCAM_CHECK_PASSWORD);
        }else if( secondarySetupMode == 3 && modelInterface.isInitial() ) {
            // When base units are registered, the home top screen is shown; otherwise the camera
            // top screen, and with neither the user stays on this screen.
            if( modelInterface.getBaseInfoCount(true) >=1 )
                appController.selectTab( UiEvent.START_HOMESECURITY_TOP );
            else{
                if( appSettings. getCameraCount()>=1 )
                    appController.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
                else
                    return;
            }
        }else {
            // On resumes after the first, the next screen is chosen by initial state, then base
            // units, then cameras, and the activity finishes even if none of them applies.
            if(skipResume==false){
                if(modelInterface.isInitial()){
                    appController.selectTab( UiEvent.INITIAL );
                }else if( modelInterface.getBaseInfoCount(true) >= 1 ){
                    appController.selectTab( UiEvent.START_HOMESECURITY_TOP );
                }else{
                    if (appSettings.getCameraCount() >= 1) {
                        appController.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
                    }
                }
                this.finish();
            } else {
                // On the first resume, a Wi-Fi state change is reported unless the app is in its
                // initial state or a scan timer is running.
                if(modelInterface.isInitial() || modelInterface.isTimerStart(TIMER_TYPE.SCAN) ){
                } else {
                    ControlManager.getInstance().wifiStateChanged(true);
                }
                skipResume = false;
            }
        }
    }

}
