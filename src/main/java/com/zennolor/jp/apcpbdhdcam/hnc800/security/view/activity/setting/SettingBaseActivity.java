/*
 * Serves as the common base of the setting screens: it adds shared lifecycle cleanup and Back key
 * handling on top of HdcamConnectActivity. In onCreate it stops the progress timers and builds two
 * context holders before checking whether the screen should exit. Each command response, pause and
 * session update cancels the uiController wait timer, and a session update also dismisses any
 * loading dialog. Back navigates with UiEvent.BACK and cancels the countdown, and onDestroy
 * removes the pending back runnable and cancels the countdown too.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.HdcamConnectActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.LoadingDialog;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceSelectActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONObject;

public class SettingBaseActivity extends HdcamConnectActivity implements AdapterView.OnItemClickListener
{
    protected LoadingDialog loadingDialog;
    private AlertDialog alertDialog;
    protected ContextHolder contextHolder;
    protected AlertDialog confirmDialog = null;
    protected ActivityHolder activityHolder = null;
    /**
     * Requests back navigation through uiController; onDestroy removes it from the handler so a
     * delayed post cannot fire after the activity is gone.
     */
    protected final Runnable backRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            uiController.selectTab(UiEvent.BACK);
        }
    };
    protected CountDownTimer timer = null;
    protected int counter = 0;
    protected String pendingValue = null;
    protected String lastValue = null;

    public class ContextHolder
    {
        private Context context;

        public ContextHolder(Context context)
        {
            this.context = context;
        }
    }

    /**
     * The constructor casts its context to HNC800BaseActivity, so it throws a ClassCastException
     * if given any other kind of context.
     */
    public class ActivityHolder
    {
        private HNC800BaseActivity activity = null;
        private Context context = null;

        public ActivityHolder(Context context)
        {
            activity = (HNC800BaseActivity) context;
            this.context = context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Progress timers are stopped right after the parent setup, before this screen does
        // anything else.
        stopProgressTimers();

        contextHolder = new ContextHolder(this);
        activityHolder = new ActivityHolder(this);

        if(exitIfAtHome())
        {
            return;
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }

    /**
     * Cancels and drops any alert dialog being shown, so a later call does nothing until a new
     * dialog is set.
     */
    public void handleUserInteraction()
    {
        if(alertDialog != null)
        {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    @Override
    public void verifyLink()
    {

    }

    /**
     * Always reports the item as handled, whatever the parent returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Returning true means the menu is always shown after the parent has prepared it.
     */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onGeofenceToggled()
    {

    }

    @Override
    public void onGeofenceEditClicked()
    {
        handleUserInteraction();
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event)
    {
        boolean keyUp = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:

            // Leaving the device-select screen during an access-point search ends the search:
            // setup is reset, the search is flagged as canceled, and both SoftAP timers are
            // stopped so they cannot fire after navigation.
            if(uiController.getCurrentActivityClass() == SettingDeviceSelectActivity.class)
            {
                if(uiController.getTransferState() == ScreenId.BASE_SEARCH_AP)
                {
                    uiController.resetSetupIfNeeded();
                    settings.setSearchApCanceled(true);
                    modelInterface.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE);
                    modelInterface.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                }
            }

            // Back is always consumed; the countdown is cancelled after navigation is requested,
            // so no countdown keeps running on the screen being left.
            uiController.switchViewItem(UiEvent.BACK);
            keyUp = true;
            cancelCountDown();
            break;
        }

        if(!keyUp)
            return super.onKeyUp(keyCode, event);
        else
            return true;
    }

    @Override
    public void handleResponse(int command, int cmdResult, JSONObject json, UiEvent event)
    {
        super.handleResponse(command, cmdResult, json, event);

        // The wait timer is cancelled once a command response arrives, after the parent has
        // handled it.
        uiController.cancelWaitTimer();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Cancelling the wait timer on pause keeps a pending timeout from acting on a screen that
        // is no longer in front.
        uiController.cancelWaitTimer();
    }

    @Override
    public void onTemperatureHelpClick()
    {

    }

    @Override
    public void updateSession()
    {
        super.updateSession();

        uiController.cancelWaitTimer();
        
        // The dialog is dismissed and cleared, so a repeated session update skips this step.
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removing callbacks while a post of backRunnable is still pending keeps it from running
        // after destroy.
        if(handler != null && backRunnable != null)
        {
            handler.removeCallbacks(backRunnable);
        }

        cancelCountDown();
    }
}
