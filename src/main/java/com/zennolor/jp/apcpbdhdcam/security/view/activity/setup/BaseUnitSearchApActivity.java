/*
 * Shows a setup screen that waits for the device to connect over its soft access point, with a
 * flashing image and a progress bar that advances once per second. onCreate builds the layout and
 * animation and then fires the SOFTAP_CONNECT event. resetView starts a runnable on a shared
 * Handler that advances the bar while the soft AP connect timer runs. refreshView, which onDestroy
 * also calls, removes that runnable. Pressing back opens a yes/no cancel dialog, and leaving the
 * app routes the controller elsewhere depending on installer mode and the timer.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

@Deprecated
public class BaseUnitSearchApActivity extends BaseActivity {
    protected AlertDialog dialog;
    /**
     * Next value written to the bar; resetView sets it to 1 and the runnable raises it by one per
     * tick.
     */
    private int progress = 0;
    private Handler handler = new Handler();
    private Runnable progressRunnable = null;
    private ProgressBar progressBar;
    private ImageView flashView = null;
    private int flashStartOffset = 200;
    private int flashDuration = 110;

    @Override
    public void refreshView() {
        // Removing the pending runnable stops the once-per-second ticks so none run after the
        // screen is gone.
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
    }

    @Override
    public void verifyLink() {

    }

    @Override
    public void resetView() {
        progress = 1;
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar runs from 0 to 179, and each tick adds one step.
        bar.setMax(179);
        bar.incrementProgressBy(0);

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself only while the timer runs; once the timer stops,
                // it fills the bar and posts nothing more, which ends the loop.
                if (modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
                    progressBar.setProgress(progress);
                    ++progress;
                    handler.postDelayed(this, 1000);
                } else {
                    progressBar.setProgress(179);
                }
            }
        };
        handler.postDelayed(progressRunnable, 1000);
	}

    @Override
    public void onGeofenceToggled() {}

    @Override
    public void onGeofenceEditClicked() {}

    @Override
    public void onTemperatureHelpClick() {}

    /**
     * The dialog is built once and kept in the field, so later back presses reuse the same
     * instance. Yes sends the BACK event to the controller, No just dismisses, and touches outside
     * the dialog are ignored.
     */
    protected void showCancelDialog() {
        if (dialog != null) {
            return;
        }
        dialog = new AlertDialog.Builder(this)
        .setTitle(this.getString(R.string.warning))
        .setMessage(this.getString(R.string.apselect_cancel))
        .setNegativeButton(this.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseUnitSearchApActivity.this.appController.selectTab(UiEvent.BACK);
            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on key-up only, so a single press dismisses the dialog once.
                // Returning false lets the dialog run its own key handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    BaseUnitSearchApActivity.this.dialog.dismiss();
                }
                return false;
            }
        })
        .setPositiveButton(this.getString(R.string.button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseUnitSearchApActivity.this.dialog.dismiss();
            }
        })
        .create();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSetupTitle();
        setActionBarTitle(appSettings.isInstallerMode() ? R.string.e_installers_setup : R.string.first_register_setup);
		setContentView(R.layout.base_unit_search_ap);
        if(appSettings.isInstallerMode()){
            TextView tv = (TextView)findViewById(R.id.tv_first_setting_initial_setup );
            // Installer mode puts an extra soft AP message ahead of the usual setup text.
            tv.setText( this.getString(R.string.e_softap_message)+"\n"+this.getString(R.string.first_setting_initial_setup));
        }
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        flashView = (ImageView) findViewById(R.id.flash);

        // The image fades from opaque to clear in 110 ms and back, repeating without end after a
        // 200 ms delay.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(flashDuration);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setStartOffset(flashStartOffset);
        anim.setRepeatCount(Animation.INFINITE);
        flashView.startAnimation(anim);

        // Fired last, after the views it may update exist.
        appController.selectTab(UiEvent.SOFTAP_CONNECT);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
        refreshView();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCancelDialog();
			// showCancelDialog runs first so that dialog is built before it is shown. Returning
			// true consumes the back press, so the activity is not closed.
			dialog.show();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // In installer mode on this screen, leaving the app restores the stored SSID and ends
        // maintenance mode.
        if (appSettings.isInstallerMode()
                && ScreenId.BASE_SEARCH_AP == appController.getScreenState()) {
            networkManager.selectSsid(appSettings.getSsid());
            appController.selectTab(UiEvent.FINISH_MAINTENANCE_MODE_FAN_PROFILES);
        }
        if(modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER) == false){
        } else {
            // While the connect timer still runs, this activity is detached and the app is sent to
            // the initial screen or the home top screen, depending on isInitial.
            appController.clearCurrentActivity(this);
            if( modelInterface.isInitial() )
                appController.selectTab(UiEvent.INITIAL);
            else
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
        }
    }
}
