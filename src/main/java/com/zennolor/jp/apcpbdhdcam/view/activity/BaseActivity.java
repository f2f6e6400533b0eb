/*
 * Gives each screen activity that extends it a shared lifecycle, action bar, options popup, dialog
 * and progress-dialog handling, with empty defaults for the many view callbacks its parent class
 * declares. Shared state is held through singletons fetched in the constructor: ViewManager (under
 * several field names), CameraSettings, ModelInterface, NetworkController and
 * ConnectionEventHandler. ViewManager is told which activity is current in onCreate and onResume,
 * and later calls back into that activity to show dialogs, progress, titles and errors. Leaving
 * the app is caught in onStop and onUserLeaveHint, which may move the app to its suspended home
 * state. Dialog button presses go through a chain of overridable hooks that ends in a ViewManager
 * screen change.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.le.ScanResult;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.db.CallLog;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Timer;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_TimerListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.exception.NetworkStateException;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraSelectStartActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.fan.FanControllerActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.smartswitch.SmartSwitchActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.plug.SmartPlugActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingThermostatLocationListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.BaseUnitCheckPasswordActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraAlertDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.ErrorDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.ActionBarCallbacks;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.NoticeDialog2;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorView;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AbstractBaseActivity implements ActionBarCallbacks.HelpListener
{
	protected static final int lightGrayColor = Color.rgb(242, 242, 242);

	/**
	 * Read back by isRecording and written by setSwitch; the constructor sets it true, so
	 * onUserLeaveHint finishes the screen unless a subclass clears it.
	 */
	private boolean finishOnLeave;
	/**
	 * Read back by isStreaming and written by setChecked; while true, onUserLeaveHint checks
	 * whether the user left the app rather than finishing the screen.
	 */
	private boolean inAppSwitch;

	/**
	 * Uses the runtime subclass name, so debug lines show which concrete screen logged them.
	 */
	private final String logTag = getClass().getSimpleName();	// for debug log
	/**
	 * Non-null only while the call button blinks; the runnable posted on each timeout checks it,
	 * so a toggle queued just before stopLedBlink is skipped.
	 */
	private IF_Timer ledTimer;

	/**
	 * The ViewManager singleton; screenController, viewManager, uiManager and viewController are
	 * set to the same instance in the constructor.
	 */
	public ViewManager appController;
	/** appController の別名(同じインスタンス) */
	protected ViewManager screenController;
	protected ViewManager viewManager;
	protected ViewManager uiManager;
	protected ViewManager viewController;
	protected ErrorDialogFragment commonErrorDialog;
	private AlertDialog deregistrationDialog;
	protected AlertDialog currentDialog;
	/**
	 * Request id of the dialog held in currentDialog, set by showDeviceRequestDialog and
	 * showCustomDialog and matched by isDialogShowing and dismissDialogOf.
	 */
	private int currentDialogId;
	protected CameraAlertDialog notificationDialog;

	protected AlertDialog firmwareUpdateDialog;
	protected AlertDialog firmwareUpdateFailDialog;

	/**
	 * One-shot timer behind startThrottle; replaced on each start and cleared by stopThrottle.
	 */
	private IF_Timer uiOneShotTimer;
	/**
	 * False for about 300 ms after startThrottle so subclasses can ignore repeated taps; set true
	 * again when the timer ends or stopThrottle runs.
	 */
	protected boolean throttleReady;

	/**
	 * Picks the hub title for the completion dialog in updateBattery, which then resets it to
	 * false.
	 */
	protected boolean deregisteringHub;
	/**
	 * Code of the last request started by startActivityForRequest; NONE when no result is pending.
	 */
	protected RequestCode activityRequestCode;
	/**
	 * Last phone line state drawn by updateCallButton; a differing state from callInterface
	 * triggers a redraw, and onResume resets it to IDLE.
	 */
	protected PSTN_STATE pstnState;
	/**
	 * Title text size in pixels captured in onCreate; fitActionBarTitle starts from it on every
	 * pass so the title can grow again after shrinking.
	 */
	private float titleTextSize;

	protected Handler handler;
	/** handler の別名 */
	protected Handler uiHandler;

	// Dialogs
	protected AlertDialog audioOutputDialog;
	protected AlertDialog sdCardDialog;
	protected AlertDialog errorStringDialog;

	/**
	 * Set in onStop and cleared in onStart; paused is handled the same way by onPause and
	 * onResume.
	 */
	private boolean stopped;
	private boolean paused;
	/**
	 * Read by onUserLeaveHint; onResume sets it false, so a screen that counts as the top screen
	 * must set it after super.onResume.
	 */
	private boolean topScreenFlag;
	private boolean timeLogEnabled;
	protected ConnectionEventHandler homeNavigator;
	/**
	 * Fragment-based wait dialog from showPleaseWait, separate from progressDialog, which
	 * setSelection builds.
	 */
	private DialogFragment progressDialogFragment;
	protected Dialog progressDialog;
	/**
	 * The value passed to setSelection for the dialog now held in progressDialog, so a repeat call
	 * with the same value only restarts the limit timer.
	 */
	protected int progressDialogType;
	protected CameraSettings appSettings;
	/** appSettings の別名 */
	protected CameraSettings appState;
	protected CameraSettings setupData;
	protected ResourceControl sessionManager;
	protected NetworkController networkManager;
	protected CallInterface callInterface;
	protected CountDownTimer deregisterTimer;
	protected TextWatcher textWatcher;
	/**
	 * Which of the two blink images is on the call button; flipped on each LED timeout and reset
	 * by both stop methods.
	 */
	private boolean ledOn;

	public enum FirmwareDialogType
	{
		SENDING, UPDATING
	}

	protected Dialog firmwareProgressDialog;

	protected ModelInterface modelInterface = ModelInterface.getInstance();
	/** modelInterface の別名 */
	protected ModelInterface networkInfo2 = modelInterface;

	private final boolean initialized = true;

	/**
	 * Arrow drawables for the pulldown; updateBaseConnectionBar switches them between white and
	 * black sets, and setArrowState applies them.
	 */
	private int pulldownDownRes = R.drawable.pulldown_down_bk;
	private int pulldownUpRes = R.drawable.pulldown_up_bk;

	/**
	 * 0 hides the pulldown arrow, 1 shows the up image, 2 the down image; setArrowState keeps it
	 * and runs the layout hooks only when it changes.
	 */
	private int arrowState = 0;

	/**
	 * Modal list popup that replaces the system options menu when the action bar shows its own
	 * options button.
	 */
	private ListPopupWindow optionsMenuPopup;
	/**
	 * Set by the startActivity overrides and cleared in onResume, so isStartingActivity reports a
	 * launch still in flight.
	 */
	private boolean startingActivity = false;
	/**
	 * Basic Constructor
	 */
	public BaseActivity()
	{
		finishOnLeave = true;
		inAppSwitch = false;
		pstnState = PSTN_STATE.IDLE;
		callInterface = ModelInterface.getInstance().getCallInterface();
		// Handler() binds to the looper of the constructing thread; the LED toggles are posted
		// through it so they run on that thread rather than the timer's.
		handler = new Handler();
		uiHandler = handler;
		progressDialog = null;
		progressDialogType = 0;
		throttleReady = true;
		activityRequestCode = RequestCode.NONE;
		// appState and setupData alias the same CameraSettings singleton, so a change made through
		// any of the three names is seen through all of them.
		appSettings = CameraSettings.getInstance();
		appState = appSettings;
		setupData = appSettings;
		sessionManager = ResourceControl.getInstance();
		networkManager = NetworkController.getInstance();
		deregisterTimer = null;
		homeNavigator = ConnectionEventHandler.getInstance();
		stopped = false;
		paused = false;
		topScreenFlag = true;
		deregisteringHub = false;
		appController = ViewManager.getInstance();
		screenController = appController;
		viewManager = appController;
		uiManager = appController;
		viewController = appController;
		timeLogEnabled = false;
		// Only afterTextChanged forwards, to onInputTextChanged; subclasses attach this watcher to
		// their fields and override that hook.
		textWatcher = new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				onInputTextChanged(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		logDebug(new Throwable(), "onCreate");
		// Writes the agreement flag to 1 whenever it is not already 1, so after the first start of
		// any screen the stored value is 1.
		if(1 != GeneralSettingUtility.getInt(getContentResolver(), "eulaagreed", 0))
		{
			GeneralSettingUtility.setInt(getContentResolver(), "eulaagreed", 1);
		}
		super.onCreate(savedInstanceState);
		ViewManager manager = ViewManager.getInstance();
		// Registered before the action bar is set up so ViewManager callbacks issued during
		// creation reach this screen.
		manager.setCurrentActivity(this);
		// Window features must be requested before content is added, so subclasses set their
		// layout only after this super call returns.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			// All title, subtitle, icon, arrow and options views used later are found inside this
			// custom view; without an action bar those lookups return null and the setters do
			// nothing.
			actionBar.setCustomView(R.layout.hdcameras_action_bar);
		} else
		{
			CameraLogger.logTrace("ActionBar is null");
		}
		// Hides the pulldown arrow and removes the bar click listener; the state-0 branch calls
		// onOptionsHidden directly, while the change callbacks are skipped because arrowState
		// already starts at 0.
		setArrowState(0);
		manager.onActivityCreated();
		manager.restoreDisplayState();
		TextView title = getActionBarTitleView();
		if(title != null)
		{
			// Baseline for fitActionBarTitle, read before any shrinking has happened.
			titleTextSize = title.getTextSize();
		}
		disablePermanentMenuKey();
	}

	@Override
	protected void onStart()
	{
		logDebug(new Throwable(), "onStart");
		// Updates the foreground state before super.onStart so that isTopAppThisApp reads the new
		// value on API levels above 20.
		appSettings.updateForegroundState();
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onStop()
	{
		logDebug(new Throwable(), "onStop");
		super.onStop();
		stopped = true;
		// Runs after stopped is set, so when the user has left the app the suspended home state is
		// set up while the screen is hidden.
		returnHomeIfNeeded();
	}

	@Override
	protected void onRestart()
	{
		logDebug(new Throwable(), "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		logDebug(new Throwable(), "onResume");
		boolean isHome = false;
		// Clears the flag set by the startActivity overrides, since coming back to the front ends
		// any launch in progress.
		startingActivity = false;
		super.onResume();
		ViewManager manager = ViewManager.getInstance();
		manager.setCurrentActivity(this);
		// Resumes timers, notifications, pending transitions and pending errors that ViewManager
		// kept while no screen was in front.
		manager.resumeTimers();
		manager.updateNotifications();
		manager.checkPendingTransitions();
		manager.checkPendingErrors();
		// Forces the next updateCallButton call to redraw, since the line state may have changed
		// while paused.
		pstnState = PSTN_STATE.IDLE;
		paused = false;
		setTopScreen(false);
		// Connection type 1 with mode other than 2 may reopen the connecting progress dialog and
		// return early; mode 2 instead enables recording only on a home connection, and a
		// NetworkStateException leaves isHome false.
		if(networkManager.getConnectionType() == 1)
		{
			if(networkManager.getConnectionMode() != 2)
			{
				if(appSettings.getProcessState() == 1 && manager.getScreenState() != ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB)
				{
					CameraLogger.logInfo("VIANA connection request. Redisplay the Progress dialog.");
					manager.showVianaProgressDialog();
					return;
				}
			} else
			{
				try
				{
					isHome = networkManager.isHdcamHomeConnection();
				} catch(NetworkStateException e)
				{
					e.printStackTrace();
				}
				setRecordEnabled(isHome);
			}
		}
	}

	@Override
	protected void onPause()
	{
		logDebug(new Throwable(), "onPause");
		super.onPause();
		paused = true;
		// Dismisses the setSelection progress dialog and stops the limit timers so neither
		// outlives the visible screen.
		refreshAll();
	}

	@Override
	protected void onDestroy()
	{
		logDebug(new Throwable(), "onDestroy");
		stopBlinkTimer();
		// Blinking is stopped first so no LED toggle runs against a destroyed screen, then
		// ViewManager drops this screen.
		appController.removeCurrentActivity(this);
		dismissAudioOutputDialog();
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint()
	{
		logDebug(new Throwable(), "onUserLeaveHint");
		// With inAppSwitch set and the screen not marked top, the hint is ignored while the app
		// stays in front and sends the app to its suspended home state otherwise; with
		// finishOnLeave set instead, the screen finishes.
		if(isStreaming())
		{
			if(!isTopScreen())
			{
				if(isTopAppThisApp())
				{
					CameraLogger.logTrace("\u30a2\u30d7\u30ea\u5185\u3067\u753b\u9762\u9077\u79fb\u4e2d\u3067\u3059");
				} else
				{
					CameraLogger.logInfo("\u30a2\u30d7\u30ea\u5207\u308a\u66ff\u308f\u308a\u3092\u30ad\u30e3\u30c3\u30c1\u3057\u307e\u3057\u305f");
					returnHomeInBack();
				}
			}
		} else if(isRecording())
		{
			finish();
		}
		super.onUserLeaveHint();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		logDebug(new Throwable(), "onCreateOptionsMenu");
		// The action menu is inflated even when the custom popup is in use, because
		// showOptionsPopup calls this method to fill its own Menu; returning false then keeps the
		// system menu from appearing.
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		boolean result;
		if(menuInflater != null)
		{
			menuInflater.inflate(R.menu.action, menu);
			result = true;
		} else
		{
			result = false;
		}
		if(isCustomOptionsMenuEnabled())
		{
			return false;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		logDebug(new Throwable(), "onPrepareOptionsMenu");
		// Debug and test items from the action menu are hidden on every prepare, for both the
		// system menu and the custom popup.
		menu.findItem(R.id.action_debug).setVisible(false);
		menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);
		super.onPrepareOptionsMenu(menu);
		// Returns false while the action bar's own options button is visible, so only the popup
		// shows the items.
		return !isCustomOptionsMenuEnabled();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		logDebug(new Throwable(), "onOptionsItemSelected");
		super.onOptionsItemSelected(item);
		// Handles only the two test items, deleting all four call log kinds or inserting test
		// entries; every other id returns true without action here.
		switch(item.getItemId())
		{
			case R.id.action_test_delete_log:
			{
				CallLog log = new CallLog();
				log.setContext(this);
				log.deleteCallLog(CALL_LOG_STATUS.INCOMING_CALL);
				log.deleteCallLog(CALL_LOG_STATUS.OUTGOING_CALL);
				log.deleteCallLog(CALL_LOG_STATUS.MISSED_CALL_CHECKED);
				log.deleteCallLog(CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED);
				break;
			}
			case R.id.action_test_insert_log:
			{
				CallLog log = new CallLog();
				log.setContext(this);
				log.createTestCallLog();
				break;
			}
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		logDebug(new Throwable(), "onKeyUp");
		// Back, power, home and volume keys become UI events for ViewManager; the key is still
		// passed to super afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			appController.switchViewItem(UiEvent.BACK);
		} else if(keyCode == KeyEvent.KEYCODE_POWER)
		{
			logDebug(new Throwable(), "POWER");
			appController.switchViewItem(UiEvent.POWER);
		} else if(keyCode == KeyEvent.KEYCODE_HOME)
		{
			appController.switchViewItem(UiEvent.HOME);
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			appController.switchViewItem(UiEvent.VOLUME_UP);
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			appController.switchViewItem(UiEvent.VOLUME_DOWN);
		} else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Menu toggles the custom popup: shown if hidden, dismissed if showing; the earlier
			// invalidate also rebuilds a popup that is already showing.
			invalidateOptionsMenu();
			if(isCustomOptionsMenuEnabled())
			{
				if(optionsMenuPopup != null && optionsMenuPopup.isShowing())
				{
					optionsMenuPopup.dismiss();
				} else
				{
					showOptionsPopup();
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void invalidateOptionsMenu()
	{
		super.invalidateOptionsMenu();
		// A showing popup is torn down and rebuilt, since its items were copied from the menu when
		// it opened and would otherwise stay stale.
		if(isOptionsPopupShowing())
		{
			dismissOptionsPopup();
			showOptionsPopup();
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	}

	/**
	 * Each early return marks a case where leaving is not treated as going to the background: a
	 * call screen, the app still in front, the start screen or the camera-select start screen
	 * taking over, suspend state already 0, or a subclass veto through shouldSkipHome.
	 */
	private void returnHomeIfNeeded()
	{
		if(appController.isCallScreen())
		{
			return;
		}

		if(isTopAppThisApp())
		{
			return;
		}
		CameraLogger.logInfo("[BASE] getClass:" + getClass() + " getActivity:" + appController.getCurrentActivityClass());
		if(getClass() != StartActivity.class && appController.getCurrentActivityClass() == StartActivity.class)
		{
			return;
		}
		if(CameraSettings.getInstance().needsBaseSetup() && getClass() != CameraSelectStartActivity.class && appController.getCurrentActivityClass() == CameraSelectStartActivity.class)
		{
			return;
		}

		if(appController.getSuspendState() != null && appController.getSuspendState().state == 0)
		{
			return;
		}

		if(shouldSkipHome())
		{
			return;
		}

		returnHomeInBack();
	}

	public boolean shouldSkipHome()
	{
		return false;
	}

	protected void returnHomeInBack()
	{
		CameraLogger.logInfo("[BASE] startHomeInBack");
		// Sets suspend state 0, which returnHomeIfNeeded later reads to skip repeating this work.
		appController.prepareSuspend();
		appController.getSuspendState().setState(0);
		appSettings.setSessionActive(false);
		appSettings.setSetupRunning(false);
		// In process state 5 the firmware update is marked as not running and a firmware check is
		// requested for the next start.
		if(appSettings.getProcessState() == 5)
		{
			CameraLogger.logInfo("[FW_Update]\u30db\u30fc\u30e0\u30ad\u30fc\u62bc\u4e0b\u3055\u308c\u305f\u306e\u3067\u6b21\u56deFW\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u30c1\u30a7\u30c3\u30af");
			appSettings.setFirmwareCheckRequired(true);
			appSettings.setFirmwareUpdating(false);
		}
		appSettings.setTransitionInProgress(false);
		appSettings.setBackgrounded(true);
	}

	private void disablePermanentMenuKey()
	{
		ViewConfiguration vc = ViewConfiguration.get(this);
		try
		{
			// Writes the private sHasPermanentMenuKey field to false on the shared
			// ViewConfiguration, so the platform reports no hardware menu key; if the field is
			// missing the exception is only printed.
			Field f = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(f!=null)
			{
				f.setAccessible(true);
				try
				{
					f.setBoolean(vc, false);
				} catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				} catch(IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
		} catch(NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	}

	public void showSettings(int position)
	{

	}

	public void showNotificationDialog()
	{
		// The new fragment decides through shouldShowAlert whether anything is shown;
		// requestPermission first removes an earlier alert carrying the same tag.
		notificationDialog = CameraAlertDialog.newInstance();

		if(notificationDialog.shouldShowAlert())
		{
			requestPermission();

			notificationDialog.loadAlertData();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(notificationDialog, "notificationAlertDialog");
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void saveState()
	{
		// DO NOTHING
	}

	@Override
	public void showSavedState()
	{
		// DO NOTHING
	}

	@Override
	public void clearHistory()
	{
		// DO NOTHING
	}

	public boolean isDialogShowing(int dialogParam)
	{
		// True only when the given id is the one recorded for currentDialog and that dialog is
		// still on screen.
		if(currentDialogId == dialogParam)
		{
			if(currentDialog != null && currentDialog.isShowing())
			{
				return true;
			}
		}
		return false;
	}

	public void dismissDialogOf(int dialogParam)
	{
		// A matching id runs grantPermission, which dismisses currentDialog and also cancels the
		// deregistration timer.
		if(currentDialogId == dialogParam)
		{
			grantPermission();
		}
	}

	@Override
	public void showMessage(int param, String s)
	{
		CameraLogger.logTrace(s);

		// hasPermission returns false while suspended, after starting the exit flow, so no dialog
		// is shown.
		if(!hasPermission()) return;

		DialogType dialogType = null;

		// Each known code maps to a dialog type shown below; codes 47 and 42 show their own
		// presenter and return at once; unknown codes go to showCommonError.
		switch(param)
		{
			case 1:
				dialogType = DialogType.DIA082_COMMUNICATION_ERROR;
				break;
			case 26:
				dialogType = DialogType.DIA082_INITIAL_SETTING_COMMUNICATION_ERROR;
				break;
			case 47:
				DialogPresenter dialogPresenter = new DialogPresenter(this, new HdcamerasDialogFactory(DialogType.DIA063_ALREADY_DEREGISTRATION_CAMERA));
				dialogPresenter.show();
				return;
			case 41:
				dialogType = DialogType.DIA068_START_RECORDING_COMMUNICATION_ERROR;
				break;
			case 42:
				NoticeDialog2 noticeDialog = new NoticeDialog2();
				DialogPresenter noticePresenter = new DialogPresenter(this, noticeDialog);
				noticePresenter.show();
				return;
			case 43:
				CameraLogger.logTrace("CommonErrDialog ACCESS_POINT_NOT_RESPONSE_COMMUNICATION_ERROR ");
				dialogType = DialogType.DIA079_ACCESS_POINT_NOT_RESPONSE_COMMUNICATION_ERROR;
				break;
			case 44:
				CameraLogger.logTrace("CommonErrDialog BASEVIANAID_NOT_RESPONDING = "+CameraSettings.currentPassword);
				// Uses the device id that setDeviceInfo stored in CameraSettings.currentPassword
				// before raising code 44, choosing between two not-responding dialogs.
				if(CameraSettings.getInstance().isCameraWithoutBaseStation(CameraSettings.currentPassword)) {
					dialogType = DialogType.DIA136_CAMERA_WITHOUT_BS_NOT_RESPONDING;
				} else {
					dialogType = DialogType.DIA080_CAMERA_NOT_RESPONSE_COMMUNICATION_ERROR;
				}
				break;
			case 45:
				dialogType = DialogType.DIA081_NETWORK_SWITCH_COMMUNICATION_ERROR;
				break;
			default:
				showCommonError(param, "Dialog is not implemented yet.");
				break;
		}

		if(dialogType != null)
		{
			DialogPresenter presenter = new DialogPresenter(this, new HdcamerasDialogFactory(dialogType));
			presenter.show();
		}
	}

	public void applyTransitionParams(DialogInterface dialog, int which, int type, ViewManager.TransitionParams params)
	{
		// A null target means the button only closes the dialog; with flag set, the security flag
		// is raised before the screen change.
		if(params.target == null){
			return;
		}
		if(params.flag){
			ViewManager.getInstance().setSecurityFlag(true);
		}
		appController.setView(params.target);
	}

	public void startActivityForRequest(Intent intent, RequestCode code)
	{
		// NONE or null is refused and resets the stored code, so getCurrentRequest never reports a
		// request that was not started.
		if(code == null || code == RequestCode.NONE)
		{
			logError(new Throwable(), "startActivityForResult: mActivityRequestCode is none");
			activityRequestCode = RequestCode.NONE;
			return;
		}
		activityRequestCode = code;
		logDebug(new Throwable(), "startActivityForResult: mActivityRequestCode=" + activityRequestCode);
		super.startActivityForResult(intent, code.getCode());
	}

	protected void onInputTextChanged(Editable s)
	{

	}

	public void setActionBarClickListener(View.OnClickListener listener)
	{
		ActionBar bar = getActionBar();
		if(bar!=null)
		{
			View v = bar.getCustomView();
			if(v!=null)
			{
				v.setOnClickListener(listener);
			}
		}
	}

	protected void updateCallButton(Button callButton, ImageView callImage, TextView callText)
	{
		// Redraws while idle on every call and otherwise only when the state changed; each redraw
		// first stops any blink and restores the idle images.
		PSTN_STATE state = callInterface.getPstnState();
		if(state == PSTN_STATE.IDLE || state != pstnState)
		{
			pstnState = state;
			stopLedBlink(callButton, callImage);

			switch(pstnState)
			{
				// HOLD blinks every 500 ms, with a different button image when another handset
				// owns the hold; INCOM blinks faster at 125 ms.
				case HOLD:
					if(isOwnerHandset())
					{
						startLedBlink(callButton, callImage, R.drawable.selector_02_045, R.drawable.draw_02_042, 500);
						callText.setText(R.string.message_hold);
						return;
					} else
					{
						startLedBlink(callButton, callImage, R.drawable.selector_02_046, R.drawable.draw_02_042, 500);
						callText.setText(R.string.dial_in_use);
						return;
					}
				case INCOM:
					startLedBlink(callButton, callImage, R.drawable.selector_02_045, R.drawable.draw_02_042, 125);
					callText.setText(R.string.incoming);
					return;
				// TALK on this handset breaks out to the idle display below; on another handset it
				// falls through to the in-use display shared with TAM.
				case TALK:
					if(isOwnerHandset())
					{
						break;
					}
					// the other handset is talking: same display as TAM
				case TAM:
					callButton.setBackgroundResource(R.drawable.selector_02_046);
					callImage.setImageResource(R.drawable.draw_02_044);
					callText.setText(R.string.dial_in_use);
					return;
				case OUS:
				// OUS and IDLE break out to the idle call display drawn after the switch.
				case IDLE:
					break;
				default:
					logError(new Throwable(), "Illegal Arguments: pstnState=" + callInterface.getPstnState());
					return;
			}
			callButton.setBackgroundResource(R.drawable.selector_02_039);
			callImage.setImageResource(R.drawable.draw_02_042);
			callText.setText(R.string.dial_call);
		}
	}

	protected void setEnabledIfValidHost(Button button, String hostString)
	{
		try
		{
			// A literal address is parsed without a lookup and a host name is resolved; any
			// exception, such as an unknown host, leaves the button disabled.
			InetAddress host = InetAddress.getByName(hostString);
			if(host != null && host.getHostAddress() != null)
			{
				button.setEnabled(true);
			} else
			{
				button.setEnabled(false);
			}
		} catch(Exception e)
		{
			button.setEnabled(false);
		}
	}

	protected void setupDeviceNameField(EditText deviceNameField, String deviceName)
	{
		deviceNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// An empty or null name is replaced by the device model, so the field never starts empty;
		// the cursor is then put at the end.
		if(TextUtils.isEmpty(deviceName))
		{
			deviceName = Build.MODEL;
		}
		deviceNameField.setText(deviceName);
		if(deviceName != null)
		{
			deviceNameField.setSelection(deviceNameField.length());
		}
	}

	protected void setupTextField(EditText textField, String text)
	{
		textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		textField.setText(text);
		if(text != null)
		{
			textField.setSelection(textField.length());
		}
	}

	protected void updateSpeakerState(ImageView image, TextView speakerTextView)
	{
		// Bluetooth takes precedence, then the speaker, then the receiver; the speaker label is
		// colored for the speaker and receiver cases.
		if(modelInterface.isBluetoothHeadset())
		{
			image.setImageResource(R.drawable.draw_02_057);
			speakerTextView.setText(R.string.bluetooth);
		} else if(modelInterface.isSpeakerOn())
		{
			image.setImageResource(R.drawable.draw_02_056);
			speakerTextView.setText(R.string.speaker);
			speakerTextView.setTextColor(getResources().getColor(R.color.hmdect_text_phone));
		} else
		{
			image.setImageResource(R.drawable.draw_02_055);
			speakerTextView.setText(R.string.speaker);
			speakerTextView.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
		}
	}

	@Override
	public void updateBattery()
	{
		// A completion dialog already on screen blocks a second one.
		if(deregistrationDialog != null && deregistrationDialog.isShowing())
		{
			return;
		}

		// On the password-check screen no dialog is shown: with a registered base it goes to the
		// top screen or back, depending on the screen state, and with none it goes to the initial
		// flow.
		if(this.getClass().equals(BaseUnitCheckPasswordActivity.class))
		{
			if(modelInterface.getBaseInfoCount(true)> 0)
			{
				if(appController.getScreenState()==ScreenId.DEREGISTRATION_MYDEVICE_START_GO_HOME){
					homeNavigator.onEventHandled(UiEvent.START_HOMESECURITY_TOP);
				}else{
					homeNavigator.onEventHandled(UiEvent.BACK);
				}
			} else
			{
				homeNavigator.onEventHandled(UiEvent.INITIAL);
			}
		} else
		{
			refreshAll();
			appSettings.setNextViewItemAfterLogin2(0);
			int title = R.string.setting_device_kind_telephone;
			if(deregisteringHub)
			{
				title = R.string.deregistration_from_hub;
				deregisteringHub = false;
			}
			// The title defaults to the telephone text and switches to the hub text when
			// deregisteringHub was set; that flag is cleared once read.
			deregistrationDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(R.string.setting_completed).setPositiveButton(R.string.ok, null).create();

			deregistrationDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					appSettings.setDD(false);
					appSettings.putProperty("HubListDeregistrationNoBack", (Object) null);

					// With no registered base the initial flow starts, and the initial flag is set
					// only when no HD camera is registered either; otherwise a base is selected if
					// none is and the home security tab opens.
					if(modelInterface.getBaseInfoCount(true) == 0)
					{
						if(CameraSettings.getInstance().hasHdCameras() == false)
						{
							modelInterface.setInitial(true);
						}
						homeNavigator.onEventHandled(UiEvent.INITIAL);
					} else
					{
						if(appSettings.getSelectedBaseNumber() == 0)
						{
							appSettings.selectFirstBase();
						}
						appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
					}
				}
			});
			deregistrationDialog.setCanceledOnTouchOutside(false);

			deregistrationDialog.show();
		}
	}

	public void cancelDeregisterTimer()
	{
		// Safe to call when no timer is running; grantPermission calls it on every dialog
		// dismissal.
		if(deregisterTimer == null)
		{
			return;
		}
		deregisterTimer.cancel(); // kill timer
		deregisterTimer = null;
	}

	public void startDeregisterTimer(int dialogParams)
	{
		cancelDeregisterTimer(); // kill existing timer

		// The interval is one less than the total, so onTick has nothing to count; after the given
		// milliseconds, such as 3000, onFinish closes the current dialog and opens the
		// deregistration screen.
		deregisterTimer = new CountDownTimer(dialogParams, dialogParams - 1)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// DO NOTHING
			}

			@Override
			public void onFinish()
			{
				grantPermission();
				appController.setView(ScreenId.SETTING_DEREGISTRATION);
			}
		};
		deregisterTimer.start();
	}

	private void startLedBlink(final Button callButton, final ImageView callImage, final int pressedParam, final int normalParam, int timerParams)
	{
		// Both timer durations get the same period; the listener reacts only to LED timeouts and
		// posts each toggle to the handler.
		ledTimer = new IF_Timer(TIMER_TYPE.LED, timerParams, timerParams);
		ledTimer.timerStart(new IF_TimerListener()
		{
			@Override
			public void sendEndTimer(TIMER_TYPE timer, boolean isTimeOut)
			{
				if(timer != TIMER_TYPE.LED || !isTimeOut)
					return;

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(ledTimer!=null){
							// Alternates between the idle images and the given pair, starting with
							// the given pair since ledOn is false when blinking begins.
							if(ledOn)
							{
								callButton.setBackgroundResource(R.drawable.selector_02_039);
								callImage.setImageResource(R.drawable.draw_02_042);
								ledOn = false;
							} else
							{
								callButton.setBackgroundResource(pressedParam);
								callImage.setImageResource(normalParam);
								ledOn = true;
							}
						}
					}
				});
			}
		});
	}

	private void stopLedBlink(Button button, ImageView imageView)
	{
		// Restores the idle images only when a blink was running; with no timer the button is left
		// as it is.
		ledOn = false;
		if(ledTimer == null)
		{
			return;
		}
		ledTimer.timerStop();
		ledTimer = null;
		button.setBackgroundResource(R.drawable.selector_02_039);
		imageView.setImageResource(R.drawable.draw_02_042);
	}

	/**
	 * Stops the call button's LED blink. Several screens declare a private stopBlinkTimer of their
	 * own, so subclasses reach this one under this name.
	 */
	protected void stopCallButtonBlink()
	{
		stopBlinkTimer();
	}

	/**
	 * Unlike stopLedBlink it leaves the button images alone, so onDestroy can use it without any
	 * views.
	 */
	private void stopBlinkTimer()
	{
		ledOn = false;
		if(ledTimer == null)
		{
			// DO NOTHING
		} else
		{
			ledTimer.timerStop();
			ledTimer = null;
		}
	}

	private static void closeQuietly(Closeable closeable)
	{
		// Null is ignored and a failed close is only printed, so a finally block can call it
		// without its own try.
		if(closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		} catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the options popup; it copies only the visible entries, so positions do not match
	 * the full MenuItemList, and clicks are mapped back through the item id.
	 */
	private static final class OptionsMenuAdapter extends BaseAdapter
	{
		private ViewGroup parentView;
		List<MenuItemEntry> items = new ArrayList<MenuItemEntry>();
		Activity activity;

		public OptionsMenuAdapter(Activity activity, MenuItemList menu)
		{
			this.activity = activity;
			List<MenuItemEntry> entires = menu.getEntries();
			final int size = entires.size();
			for(int i = 0; i < size; i++)
			{
				MenuItemEntry entry = entires.get(i);
				if(entry.item.isVisible())
				{
					items.add(entry);
				}
			}
		}

		/**
		 * Measures every row unconstrained and keeps the widest; a row view is reused while the
		 * view type stays the same, and a throwaway FrameLayout serves as parent for inflation.
		 */
		public int measureMaxWidth()
		{
			int width = 0;
			final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int prevType = 0;
			View view = null;
			final int count = getCount();
			for(int i = 0; i < count; i++)
			{
				int itemType = getItemViewType(i);
				if(itemType != prevType)
				{
					prevType = itemType;
					view = null;
				}
				if(parentView == null)
				{
					parentView = new FrameLayout(activity);
				}
				view = getView(i, view, parentView);
				view.measure(spec, spec);
				width = Math.max(width, view.getMeasuredWidth());
			}
			return width;
		}

		public MenuItemEntry getEntry(int position)
		{
			return items.get(position);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getEntry(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Returns the menu item id, which the popup click listener passes to findEntry to get
			// the MenuItem back.
			return getEntry(position).item.getItemId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.options_menu_item, parent, false);
			}
			MenuItemEntry entry = getEntry(position);
			if(entry == null)
			{
				return convertView;
			}
			TextView titleView = (TextView) convertView.findViewById(R.id.title);
			titleView.setText(entry.item.getTitle());
			titleView.setEnabled(entry.item.isEnabled());
			ImageView iconRight = (ImageView) convertView.findViewById(R.id.icon_right);
			// The right icon comes from iconResId, which stays 0 unless a subclass sets it through
			// wrapMenu or findEntry.
			iconRight.setBackgroundResource(entry.iconResId);
			return convertView;
		}
	}

	protected void setOptionsOverlayIcon(int iconResId){
		View custView = getActionBarCustomView();
		// Silently skips when there is no action bar view or no overlay icon in it.
		if(custView == null) {
			return;
		}
		ImageView iconRight = (ImageView) custView.findViewById(R.id.options_menu_overlay_icon);
		if(iconRight == null) {
			return;
		}
		iconRight.setImageResource(iconResId);
	}

	/**
	 * Subclasses can override this to set iconResId on entries before the popup adapter reads
	 * them.
	 */
	protected MenuItemList wrapMenu(Menu menu)
	{
		return new MenuItemList(menu);
	}

	public static final class MenuItemList
	{
		private ArrayList<MenuItemEntry> entries = new ArrayList<MenuItemEntry>();

		/**
		 * Wraps every item, visible or not; OptionsMenuAdapter does the filtering.
		 */
		MenuItemList(Menu menu)
		{
			int size = menu.size();
			for(int i = 0; i < size; i++)
			{
				MenuItemEntry entry = new MenuItemEntry();
				entry.item = menu.getItem(i);
				entries.add(entry);
			}
		}

		/**
		 * Linear search by menu item id; returns null when no entry has that id.
		 */
		public MenuItemEntry findEntry(int itemId)
		{
			for(MenuItemEntry entry : entries)
			{
				if(entry.item.getItemId() == itemId)
				{
					return entry;
				}
			}
			return null;
		}

		ArrayList<MenuItemEntry> getEntries()
		{
			return entries;
		}
	}

	public static final class MenuItemEntry
	{
		public MenuItem item;
		public int iconResId;

		protected MenuItemEntry()
		{
		}
	}

	@Override
	public boolean isConnected()
	{
		return false;
	}

	@Override
	public void refreshView()
	{
		// DO NOTHING
	}

	@Override
	public void updateCounter(int switchNumber, int message)
	{
		CameraLogger.logInfo("result : " + switchNumber + " / errFactor : " + message);
	}

	@Override
	public void refreshAll()
	{
		// Stopping the limit timers only here ties them to the dialog's life; with no dialog the
		// timers are left alone.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
			stopLimitTimers();
		}
	}

	@Override
	public void validateInput()
	{
		// DO NOTHING
	}

	@Override
	public void updateSession()
	{
		// DO NOTHING
	}

	@Override
	public void updateSignal()
	{
		CameraLogger.logInfo("showDeregisteredByOtherUserDialog()");
		// A dialog already on screen blocks a second one.
		if(deregistrationDialog != null && deregistrationDialog.isShowing())
		{
			return;
		}

		if(this.getClass() == BaseUnitCheckPasswordActivity.class)
		{
			if(modelInterface.getBaseInfoCount(true) > 0)
			{
				homeNavigator.onEventHandled(UiEvent.BACK);
			} else
			{
				homeNavigator.onEventHandled(UiEvent.INITIAL);
			}
		} else
		{
			deregistrationDialog = new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.deregistered_by_other_user).setPositiveButton(R.string.ok, null).create();

			deregistrationDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// With no base left, a screen without HD cameras goes to the initial flow and
					// one with cameras to camera select; otherwise the first base id is stored as
					// pending and the base selection event is raised, after the onBaseDeregistered
					// hook runs.
					if(modelInterface.getBaseInfoCount(true) == 0)
					{
						if(appSettings.hasHdCameras()==false) {
							modelInterface.setInitial(true);
							homeNavigator.onEventHandled(UiEvent.INITIAL);
						} else {
							appController.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
						}
					} else
					{
						final int baseInfoNumber = appSettings.getFirstBaseId();
						appController.resetSetupIfNeeded();
						onBaseDeregistered();
						appController.setPendingTime((long)baseInfoNumber);
						appController.selectTab(UiEvent.SELECT_BASE_ITEM);
					}
				}
			});
			deregistrationDialog.setCanceledOnTouchOutside(false);

			deregistrationDialog.show();
		}
	}

	protected void registerTitleLayoutListener()
	{
		// The same listener goes on the title and the icon, so a size change of either fits the
		// title again.
		View.OnLayoutChangeListener l = new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				fitActionBarTitle();
			}
		};

		View v = getActionBarTitleView();
		if(v!=null)
		{
			v.addOnLayoutChangeListener(l);
		}

		v = getActionBarIcon();
		if(v!=null)
		{
			v.addOnLayoutChangeListener(l);
		}
	}

	protected void fitActionBarTitle()
	{
		View actionBar = getActionBarCustomView();
		if(actionBar == null)
		{
			return;
		}

		// Before the first layout the width is 0, so the fit is retried by posting to the view's
		// queue until it has a width.
		if(actionBar.getWidth() <= 0)
		{
			actionBar.post(new Runnable()
			{
				@Override
				public void run()
				{
					fitActionBarTitle();
				}
			});
			return;
		}

		// Calculate width of title width
		View actionBarLayout = actionBar.findViewById(R.id.action_bar);
		int actionBarWidth = actionBarLayout.getWidth();
		int actionBarPaddingLeft = actionBarLayout.getPaddingLeft();
		int actionBarPaddingRight = actionBarLayout.getPaddingRight();

		int iconWidth = 0;
		View imageIcon = getActionBarIcon();
		if(imageIcon.getVisibility() != View.GONE)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageIcon.getLayoutParams();
			iconWidth = imageIcon.getWidth() + params.leftMargin + params.rightMargin;
		}

		TextView title = getActionBarTitleView();
		String titleValueStr = title.getText().toString();
		int titlePadding = title.getPaddingLeft() + title.getPaddingRight();
		LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) imageIcon.getLayoutParams();
		int iconMargin = iconParams.leftMargin + iconParams.rightMargin;

		// Resets to the baseline size first, so a shorter title can return to full size.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

		// width = width of ActionBar
		// - width of paddings of ActionBar
		// - width of imageIcon margins
		float width = actionBarWidth - (actionBarPaddingLeft + actionBarPaddingRight) - iconWidth - (titlePadding + iconMargin);

		if(width <= 0)
		{
			return;
		}

		float fontSize = titleTextSize;

		// Calculate title text width
		TextPaint paint = title.getPaint();
		Rect textBounds = new Rect();
		paint.getTextBounds(titleValueStr, 0, titleValueStr.length(), textBounds);
		float titleValueWidth = textBounds.width();

		if(titleValueWidth > width)
		{
			// Scales linearly by the fraction that fits: a 700 px wide title at 48 px against 588
			// px of room gives 48 × 588 / 700 = 40.32 px.
			fontSize = fontSize * (width / titleValueWidth);
		}
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		title.setSingleLine();
		title.setEllipsize(null);
		title.invalidate();

	}

	@Override
	public void enableMenu()
	{
		// Sets the back view key, closes the start activity if ViewManager holds one, then enters
		// the suspended home state.
		appController.setViewKey(ScreenId.BACK_HMDECT);
		if(appController.hasStartActivity())
		{
			appController.finishStartActivity();
		}
		returnHomeInBack();
	}

	@Override
	public void disableMenu()
	{
		// DO NOTHING
	}

	@Override
	public void setCameraIndex(int index)
	{

	}

	public void showActionBar()
	{
		ActionBar actionBar = getActionBar();
		if(actionBar!=null)
		{
			actionBar.show();
		}
	}

	public void hideActionBar()
	{
		ActionBar actionBar = getActionBar();
		if(actionBar!=null)
		{
			actionBar.hide();
		}
	}

	@Override
	public void showPleaseWait(PleaseWaitDialog.PleaseWaitType type)
	{
		// A new wait dialog is created only when none is held or the held one is not visible, so
		// repeat calls do not stack dialogs.
		if(progressDialogFragment == null || !progressDialogFragment.isVisible()){
			PleaseWaitDialog dialog = new PleaseWaitDialog(type);
			progressDialogFragment = new DialogPresenter(this, dialog).show();
		}

	}

	protected void updateProgressTimer(int title)
	{
		stopLimitTimers();
		// Values other than -1 and -3 leave all limit timers stopped; -2 only logs that it uses
		// none.
		if(-1 != title && -3 != title)
		{
			if(-2 == title)
			{
				CameraLogger.logTrace("VIANA do not use timer");
			}
			return;
		}
		TIMER_TYPE type;
		// A plain connection picks the in-home or outside timer by isHomeConnection; a camera
		// direct or access-point connection picks the camera pair, falling back to in-home if the
		// home check throws.
		if(!networkManager.isHdcamDirectConnection() && !networkManager.isHdcamApConnection())
		{
			if(networkManager.isHomeConnection())
			{
				type = TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_IN;
			} else
			{
				type = TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_OUT;
			}
		} else
		{
			boolean isHome = true;
			try
			{
				isHome = networkManager.isHdcamHomeConnection();
			} catch(NetworkStateException e)
			{
				e.printStackTrace();
			}
			if(isHome)
			{
				type = TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_IN;
			} else
			{
				type = TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_OUT;
			}
		}
		modelInterface.startTimer(type);
	}

	protected void showAudioOutputDialog()
	{
		final CharSequence[] items = { getString(R.string.bluetooth), getString(R.string.receiver_headset), getString(R.string.speaker), };

		dismissAudioOutputDialog();

		int selectedIndex = 0;

		boolean isBluetoothHeadset = modelInterface.isBluetoothHeadset();

		// Index 0 is Bluetooth, 1 receiver or headset, 2 speaker, in the order of items above.
		if(isBluetoothHeadset)
		{
			selectedIndex = 0;
		} else if(modelInterface.isSpeakerOn())
		{
			selectedIndex = 2;
		} else
		{
			selectedIndex = 1;
		}

		audioOutputDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.audio_output)).setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Matches the chosen row by its label text and sends the matching UI event, then
				// closes the dialog.
				if(items[which].equals(getString(R.string.bluetooth)) == true)
				{
					appController.selectTab(UiEvent.BLUETOOTH);
				} else if(items[which].equals(getString(R.string.receiver_headset)) == true)
				{
					appController.selectTab(UiEvent.RECEIVER);
				} else if(items[which].equals(getString(R.string.speaker)) == true)
				{
					appController.selectTab(UiEvent.SPEAKER);
				}
				dismissAudioOutputDialog();
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).create();
	}
	public void dismissAudioOutputDialog()
	{
		if(audioOutputDialog != null)
		{
			audioOutputDialog.dismiss();
			audioOutputDialog = null;
		}
	}

	protected void startThrottle()
	{
		throttleReady = false;
		if(uiOneShotTimer != null)
		{
			uiOneShotTimer.timerStop();
			uiOneShotTimer = null;
		}
		// Any running throttle timer was stopped above, so repeated starts restart the 300 ms wait
		// instead of running two.
		uiOneShotTimer = new IF_Timer(TIMER_TYPE.UI_1SHOT, 300L, 300L);
		uiOneShotTimer.timerStart(new IF_TimerListener()
		{
			@Override
			public void sendEndTimer(TIMER_TYPE type, boolean isTimeOut)
			{
				stopThrottle();
			}
		});
	}

	protected void stopThrottle()
	{
		throttleReady = true;
		if(uiOneShotTimer != null)
		{
			uiOneShotTimer.timerStop();
			uiOneShotTimer = null;
		}
	}

	@Override
	public void requestPermission()
	{
		// Removes the notification alert fragment by its tag, if one is attached.
		Fragment fragment = getFragmentManager().findFragmentByTag("notificationAlertDialog");
		if(fragment != null && fragment instanceof DialogFragment)
		{
			((DialogFragment) fragment).dismiss();
		}
	}

	@Override
	public void grantPermission()
	{
		// Closes and forgets the request dialog and cancels the deregistration timer; the show
		// methods call it first so only one request dialog is open at a time.
		if(currentDialog != null)
		{
			currentDialog.dismiss();
			currentDialog = null;
		}
		cancelDeregisterTimer();
	}

	@Override
	public void denyPermission()
	{
		// Only one such error dialog at a time; OK resets the data transfer and opens the
		// start-more screen.
		if(errorStringDialog != null && errorStringDialog.isShowing())
		{
			return;
		}

		errorStringDialog = new AlertDialog.Builder(this).setTitle(R.string.error_string_17).setMessage(getString(R.string.error_string_27) + "\n(" + ErrorView.getCodeLabel(ErrorCode.E5_08) + ")").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ViewManager.getInstance().resetDataTransfer();
				appController.setView(ScreenId.START_MORE);
			}
		}).create();
		errorStringDialog.setCanceledOnTouchOutside(false);

		errorStringDialog.show();
	}

	@Override
	public void refreshList()
	{
		if(firmwareUpdateFailDialog != null)
		{
			firmwareUpdateFailDialog.dismiss();
			firmwareUpdateFailDialog = null;
		}
	}

	public void onDialogCanceled(DialogInterface dialog, int dialogId)
	{
		// DO NOTHING
	}

	protected boolean isValidPassword(String pass)
	{
		if(pass == null)
		{
			return false;
		}

		int l = pass.length();

		// Requires 8 to 16 characters with at least one letter, at least one digit and only ASCII
		// letters and digits: abc12345 passes, abcdefgh fails for lacking a digit, abc1234! fails
		// for the symbol.
		if(l < 8 || l > 16)
		{
			return false;
		}

		// 0-9
		// a-z
		// A-Z
		Pattern alphabet = Pattern.compile("[a-zA-Z]");
		Pattern number = Pattern.compile("[0-9]");
		Pattern otherChar = Pattern.compile("[^a-zA-Z0-9]");

		return alphabet.matcher(pass).find() && number.matcher(pass).find() && !otherChar.matcher(pass).find();
	}

	public void dismissSdCardDialog(){
		if(sdCardDialog!=null){
			sdCardDialog.dismiss();
			sdCardDialog = null;
		}
	}

	@Override
	public void startScan()
	{

	}

	@Override
	public void stopScan()
	{

	}
	public void showCameraEffect()
	{

	}

	public void onPrepareDialog(int dialogId, AlertDialog.Builder builder)
	{

	}

	public void onDialogShown(int dialogId, AlertDialog dialog)
	{

	}

	protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public void setSelection(int value, int message)
	{
		// Nothing is shown while the screen is finishing or paused, since the dialog would need a
		// live window.
		if(isFinishing())
		{
			CameraLogger.logTrace("isFinishing:true");
			return;
		}

		if(isPaused())
		{
			CameraLogger.logTrace("isPaused:true");
			return;
		}

		if(progressDialog != null)
		{
			// The same value already showing only restarts its limit timer; a different value
			// dismisses the old dialog before building the new one.
			if(value == progressDialogType)
			{
				CameraLogger.logTrace("isShowing");

				updateProgressTimer(value);
				return;
			} else
			{
				refreshAll();
			}
		}

		// -2 and -3 build the connecting dialog; -3 adds the deregistration title and message, and
		// the base number is shown in brackets only when more than one base is registered.
		if(value == -2 || value == -3)
		{
			CameraLogger.logTrace("showProgressDialog(DialogParameter.VIANA, " + message + ")");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			View dialogView = getLayoutInflater().inflate(R.layout.progress_now_communicating, null);

			TextView viewText = (TextView) dialogView.findViewById(R.id.message);
			if(value == -3)
			{
				alertDialog.setTitle(R.string.deregistration_from_hub);
				viewText.setText(R.string.message_progress_connecting);
				viewText.setVisibility(View.VISIBLE);
			} else
			{
				alertDialog.setTitle(R.string.title_connecting_to_hub);
				viewText.setVisibility(View.GONE);
			}
			alertDialog.setView(dialogView);

			final TextView name = (TextView) dialogView.findViewById(R.id.name);
			if(modelInterface.getBaseInfoCount(true) > 1)
			{
				int position = appSettings.getSelectedBaseNumber();
				BaseInfo baseInfo = modelInterface.getBaseInfo(position);
				if(baseInfo != null && !TextUtils.isEmpty(baseInfo.number))
				{
					name.setText(String.format("[%s]", baseInfo.number));
					name.setVisibility(View.VISIBLE);
				} else
				{
					name.setVisibility(View.GONE);
				}
			} else
			{
				name.setVisibility(View.GONE);
			}

			AnimationDrawable anim = (AnimationDrawable) ((ImageView) dialogView.findViewById(R.id.progress)).getDrawable();
			anim.start();

			Button cancelButton = (Button) dialogView.findViewById(R.id.button_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					v.setEnabled(false);
					// Cancel disables itself first so a second tap cannot send another cancel
					// request.
					networkManager.vianaCancel();
				}
			});

			alertDialog.setCancelable(false);
			AlertDialog dialog = alertDialog.create();
			dialog.setCanceledOnTouchOutside(false);
			progressDialog = dialog;
		} else
		{
			// -4 is a transparent full-screen dialog; -1 has no title; any other value is used as
			// the title string resource; message -1 keeps the layout's default text.
			if(value == -4)
			{
				progressDialog = new Dialog(this, R.style.HdcamerasTransparentDialogTheme);
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				progressDialog.setCanceledOnTouchOutside(false);
			} else
			{
				progressDialog = new Dialog(this);
				if(value == -1)
				{
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				} else
				{
					progressDialog.setTitle(value);
				}
				progressDialog.setContentView(R.layout.dialog_progress_please_wait);
				if(message != -1)
				{
					TextView dialogText = (TextView) progressDialog.findViewById(R.id.dialogtext);
					dialogText.setText(message);
				}
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						// Back is consumed so the wait dialog can only be closed from code.
						if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
						{
							return true;
						} else
						{
							return false;
						}

					}
				});
			}
		}
		// The type is stored before showing so a later call with the same value takes the early
		// path above.
		progressDialogType = value;
		progressDialog.show();

		updateProgressTimer(value);
	}
	public void validateDeviceName()
	{

	}

	protected EditText createNameEditText()
	{
		EditText deviceNameField = new EditText(this);
		setupDeviceNameField(deviceNameField, (String) null);
		// The text is made 1.5 times its default pixel size.
		deviceNameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceNameField.getTextSize() * 1.5f);
		return deviceNameField;
	}

	protected void showSetMobileNameDialog()
	{
		final EditText deviceNameField = createNameEditText();

		new AlertDialog.Builder(this).setTitle(R.string.setting_set_mobile_name).setMessage(R.string.setting_set_mobile_name_message).setView(deviceNameField).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String name = deviceNameField.getText().toString();
				// An empty entry falls back to the model name cut to 10 characters, then any name
				// is cut to 40 UTF-8 bytes before it is shown and saved.
				if(name.equals(""))
				{
					if(Build.MODEL.length() > 10){
						name = Build.MODEL.substring(0, 10);
					}else{
						name = Build.MODEL;
					}
				}
				name = truncateUtf8(name, 40);
				appController.setShortTitle(name);

				// 保存処理
				final int i = modelInterface.getCurrentConnectedBaseNumber();
				BaseInfo baseInfo = modelInterface.getBaseInfo(i);
				if(baseInfo != null)
				{
					// Saved as the own name of the base the app is connected to, and callInterface
					// is told the name is not yet registered.
					baseInfo.ownName = name;
					modelInterface.setBaseInfo(baseInfo, i);
				}
				callInterface.setOwnNameRegistered(false);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		}).show();
	}

	protected boolean isCustomOptionsMenuEnabled()
	{
		final View actionView = getActionBarCustomView();
		if(actionView == null)
		{
			CameraLogger.logTrace("isCustomOptionsMenuEnabled actionView is null");
			return false;
		}

		// The action bar's own options button being visible is what switches menus from the system
		// menu to the popup.
		return actionView.findViewById(R.id.options_menu).getVisibility() == View.VISIBLE;
	}

	public boolean isOptionsPopupShowing()
	{
		return optionsMenuPopup != null && optionsMenuPopup.isShowing();
	}

	public void dismissOptionsPopup(){
		if(optionsMenuPopup != null && optionsMenuPopup.isShowing()) {
			optionsMenuPopup.dismiss();
		}
	}

	protected void showOptionsPopup()
	{
		if(isOptionsPopupShowing()) {
			return;
		}

		// PopupMenu is used only for its Menu instance; the create and prepare callbacks fill it
		// just as they fill the system menu.
		View anchor = getActionBarCustomView().findViewById(R.id.options_menu);
		PopupMenu pm = new PopupMenu(this, anchor);
		Menu menu = pm.getMenu();
		onCreateOptionsMenu(menu);
		onPrepareOptionsMenu(menu);
		final MenuItemList menuItems = wrapMenu(menu);

		optionsMenuPopup = new ListPopupWindow(this);
		OptionsMenuAdapter adapter = new OptionsMenuAdapter(this, menuItems);
		optionsMenuPopup.setAdapter(adapter);
		optionsMenuPopup.setAnchorView(anchor);
		optionsMenuPopup.setModal(true);
		optionsMenuPopup.setWidth(ListPopupWindow.WRAP_CONTENT);
		optionsMenuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The id is the menu item id from OptionsMenuAdapter.getItemId, so findEntry finds
				// the item even though hidden items were left out of the list.
				onOptionsItemSelected(menuItems.findEntry((int) id).item);
				closeOptionsMenu();
			}
		});

		// Content width is the smaller of the widest row and the larger of half the screen and the
		// platform dialog width: on a 1080 px screen with that dimen 0, rows 400 px wide give 400
		// and rows 700 px wide give 540.
		int minWidth = Math.max(getResources().getDisplayMetrics().widthPixels / 2, getDimenPixelSize("config_prefDialogWidth", 0));
		int maxWidth = adapter.measureMaxWidth();
		optionsMenuPopup.setContentWidth(Math.min(minWidth, maxWidth));
		optionsMenuPopup.show();
	}

	private int getDimenPixelSize(String name, int defaultValue)
	{
		if(name == null || name.length() == 0)
		{
			return defaultValue;
		}
		final Resources resources = getResources();
		try
		{
			// getIdentifier returns 0 for an unknown name, and asking for id 0 throws
			// NotFoundException, which yields the default.
			int resId = resources.getIdentifier(name, "dimen", "android");
			return resources.getDimensionPixelSize(resId);
		} catch(Resources.NotFoundException e)
		{
			return defaultValue;
		}
	}

	protected void setOptionsMenuButton(boolean enable)
	{
		View actionView = getActionBarCustomView().findViewById(R.id.options_menu);
		if(actionView == null)
		{
			return;
		}

		// Enabling also sets the click handler that opens the popup; disabling hides the button,
		// which switches menus back to the system one.
		if(enable)
		{
			actionView.setVisibility(View.VISIBLE);

			actionView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showOptionsPopup();

				}
			});
		} else
		{
			actionView.setVisibility(View.GONE);
		}
	}

	protected String truncateUtf8(String name, int i)
	{
		if(name == null)
		{
			return null;
		}
		int length = name.length();
		int count = 0;
		String str = null ;
		// Counts UTF-8 bytes per char and cuts before the first char that passes the limit: "aあb"
		// with limit 4 counts 1, then 4, then 5, and returns "aあ".
		for(int j = 0; j < length; j++)
		{
			try
			{
				str = name.substring(j, j + 1);
				count += str.getBytes("UTF-8").length;
			} catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			if(count > i)
			{
				return name.substring(0, j);
			}
		}
		return name;
	}

	@Override
	public void closeOptionsMenu(){
		super.closeOptionsMenu();
		// Also dismisses the custom popup, which the system call alone would leave open.
		if(optionsMenuPopup!=null) {
			optionsMenuPopup.dismiss();
		}
	}


	public boolean isProgressShowing()
	{
		if(progressDialog == null)
		{
			return false;
		}
		return progressDialog.isShowing();
	}

	protected void stopLimitTimers()
	{
		// All four limit timers are stopped because the caller does not know which one
		// updateProgressTimer started.
		modelInterface.stopTimer(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_IN);
		modelInterface.stopTimer(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_OUT);
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_IN);
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_OUT);
	}

	public void updateBaseConnectionBar(int result)
	{
		setActionBarTitleColor(getResources().getColor(R.color.white));
		int titleResId = 0;
		switch(result)
		{
			// Result 5 uses the in-home look and result 3 the remote look; with flag 8 set both
			// drop the icon and mark the title -1, meaning show the base number.
			case 5:
				if(appSettings.hasFlagSet(8))
				{
					setActionBarLayout(false, false);
					titleResId = -1;
				} else
				{
					setActionBarLayout(true, false);
					setActionBarIcon(R.drawable.mh_home);
					titleResId = R.string.top_title_wifi_connected;
				}

				setActionBarBackground(R.drawable.login_haikei);
				pulldownDownRes = R.drawable.pulldown_down_wh;
				pulldownUpRes = R.drawable.pulldown_up_wh;
				break;
			case 3:
				if(appSettings.hasFlagSet(8))
				{
					setActionBarLayout(false, false);
					titleResId = -1;
				} else
				{
					setActionBarLayout(true, false);
					setActionBarIcon(R.drawable.mh_office);
					titleResId = R.string.top_title_remotely_connected;
				}

				setActionBarBackground(R.drawable.login_haikei_out);
				pulldownDownRes = R.drawable.pulldown_down_wh;
				pulldownUpRes = R.drawable.pulldown_up_wh;
				break;
			// Any other result, such as 1 from showConnectedTitle, grays out the title, hides the
			// icon and uses no background for a single base.
			default:
				setActionBarLayout(false, false);
				setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_disable));
				setActionBarIcon(0);
				if(modelInterface.getBaseInfoCount(true) <= 1)
				{
					setActionBarBackground(0);
				} else
				{
					setActionBarBackground(R.drawable.login_haikei_off);
				}

				pulldownDownRes = R.drawable.pulldown_down_bk;
				pulldownUpRes = R.drawable.pulldown_up_bk;
				titleResId = 0;
				break;
		}

		// With one base or none the title follows titleResId and the arrow is hidden; with several
		// the base number always shows and the current arrow state is applied again, which also
		// picks up the new arrow images.
		if(modelInterface.getBaseInfoCount(true) <= 1)
		{
			if(titleResId == -1)
			{
				setActionBarTitleText(modelInterface.getBaseInfo(appSettings.getSelectedBaseNumber()).number);
			} else if(titleResId != 0)
			{
				setActionBarTitle(titleResId);
			} else
			{
				setActionBarTitleText(null);
			}

			setArrowState(0);
		} else
		{
			setActionBarTitleText(modelInterface.getBaseInfo(appSettings.getSelectedBaseNumber()).number);
			setArrowState(getArrowState());
		}
		fitActionBarTitle();
	}

	public int getArrowState(){
		return arrowState;
	}

	public void setArrowState(int state){
		View customView = getActionBarCustomView();
		ImageView pulldown = null;
		if(customView != null)
		{
			pulldown = (ImageView)customView.findViewById(R.id.button_arrow);
		}

		if(pulldown != null)
		{
			// State 0 hides the arrow and removes the bar click listener; otherwise a bar tap
			// while in state 2 moves to state 1.
			if(state == 0)
			{
				pulldown.setVisibility(View.GONE);
				onOptionsHidden();
				setActionBarClickListener((View.OnClickListener) null);
			} else
			{
				pulldown.setVisibility(View.VISIBLE);
				setActionBarClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(getArrowState() == 2){
							setArrowState(1);
						}
					}
				});

				if(state == 1)
				{
					pulldown.setBackgroundResource(pulldownUpRes);
				}else if(state == 2){
					pulldown.setBackgroundResource(pulldownDownRes);
				}

			}
		}


		// The hooks run only on a real change: 1 calls onNormalLayout, 0 and 2 call
		// onOptionsHidden.
		if(arrowState != state){
			switch(state)
			{
				case 1:
					onNormalLayout();
					break;
				case 2:
				case 0:
					onOptionsHidden();
					break;
				default:
					break;
			}
			arrowState = state;
		}
	}

	public void onNormalLayout()
	{

	}

	public void onOptionsHidden()
	{

	}

	protected void onBaseDeregistered()
	{

	}

	public void showConnectedTitle()
	{
		// 1 is not one of the connected cases, so this draws the default look.
		updateBaseConnectionBar(1);
	}

	public void setSensorTitleBar(int titleId)
	{
		setActionBarBackground(0);
		setActionBarLayout(false, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_sensor));
		setActionBarTitle(titleId);
	}

	public void setSubTitleTextSize(int size){
		View v = getActionBarCustomView();
		// Assumes the custom view and subtitle exist; unlike the other setters it has no null
		// checks.
		TextView subtitle = (TextView)v.findViewById(R.id.textSubTitle);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	public void setSetupTitleBar(int titleId)
	{
		setActionBarBackground(0);
		setActionBarLayout(false, false);
		setActionBarIcon(0);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_setup));
		setActionBarTitle(titleId);
	}

	public void setGrayTitleBar(int titleId){
		setActionBarBackground(R.color.hmdect_action_bar_hdcam);
		setActionBarLayout(false, false);
		setActionBarIcon(0);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
		setActionBarTitle(titleId);
	}

	public void showTitleRecordingList()
	{
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_recordinglist);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_camera));
		setActionBarTitle(R.string.recording_list);
	}

	@Override
	public void hideProgressDialog()
	{

	}

	public void showMovieTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_camera));
		setActionBarTitle(R.string.movie);
	}

	// for debug log
	protected void logInfo(Throwable tr, String msg)
	{
		DebugLog.i(logTag, tr, msg);
	}

	protected void logDebug(Throwable tr, String msg)
	{
		DebugLog.d(logTag, tr, msg);
	}

	protected void logError(Throwable tr, String msg)
	{
		DebugLog.e(logTag, tr, msg);
	}

	protected void logTime(String label)
	{
		// The constructor sets timeLogEnabled false, so these lines print only when something sets
		// it true.
		if(!timeLogEnabled)
		{
			return;
		}
		DebugLog.d(logTag, "[TIME_LOG]" + label + ":" + System.currentTimeMillis());
	}

	public boolean isStartingActivity()
	{
		return startingActivity;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public boolean isPaused()
	{
		return paused;
	}

	protected boolean isOwnerHandset()
	{
		// True when the handset holding the line has this app's own number; updateCallButton uses
		// it to choose the hold and talk displays.
		return (callInterface.getOwnerHandsetNumber() == modelInterface.getOwnNumber());
	}

	@Override
	public void startActivity(Intent intent)
	{
		// Marks a launch in flight before handing off; onResume clears it.
		startingActivity = true;
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		startingActivity = true;
		super.startActivityForResult(intent, requestCode);
	}

	// URL文字列からWebブラウザを起動し、指定したURLを開く
	public boolean openUrl(String urlString){

		try{
			Uri webpage = Uri.parse(urlString);	//URl文字列からUriを取得
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);	//Uriを付与してIntentを作成
			startActivity(intent);	//startActivity
			return true;
		}catch(NullPointerException npe){
			npe.printStackTrace();
		}catch(ActivityNotFoundException anfe){
			anfe.printStackTrace();
		}
		return false;
	}

	public void openHelpPage()
	{
		// Opens whatever getHelpUrl returns; subclasses override it to supply their page.
		Uri uri = Uri.parse(getHelpUrl());
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public String getHelpUrl()
	{
		return "";
	}

	protected String readAssetText(String fileName)
	{
		AssetManager am = getAssets();
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(am.open(fileName), "UTF-8"));

			String line;
			// Each line gets a trailing newline, so the result ends with one; on an IOException
			// the text read so far is returned.
			while((line = reader.readLine()) != null)
			{
				sb.append(line).append('\n');
			}
		} catch(IOException e)
		{
			e.printStackTrace();
		} finally
		{
			closeQuietly(reader);
		}
		return sb.toString();
	}


	protected List<AREA_CODE> loadAreaCodes()
	{
		List<AREA_CODE> codes = new ArrayList<AREA_CODE>();

		try
		{
			JSONObject expandYourSystem = new JSONObject(readAssetText("expand_your_system.json"));
			Iterator<String> keyIter = expandYourSystem.keys();
			while(keyIter.hasNext())
			{
				String key = keyIter.next();

				// 配列の英見出しと一致するコードのみをリストに追加
				AREA_CODE code = null;
				// Keeps only keys equal to an AREA_CODE name, in the JSON object's key order;
				// unknown keys are dropped and a parse error yields the codes found so far.
				for(AREA_CODE curCode : AREA_CODE.values())
				{
					if(curCode.toString().equals(key))
					{
						code = curCode;
						break;
					}
				}
				if(code != null)
					codes.add(code);
			}
		} catch(JSONException e)
		{
			e.printStackTrace();
		}

		return codes;
	}

	public void dismissProgressDialog() {

		if(progressDialogFragment!=null && progressDialogFragment.getShowsDialog()){
			CameraLogger.logTrace("mProgressDialog "+progressDialogFragment.getShowsDialog());
			if(!TextUtils.equals(progressDialogFragment.getTag(), PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_SEQUENCE.name())){
				CameraLogger.logTrace("mProgressDialog "+progressDialogFragment.getTag());
			}
		}
		// Dismisses any held wait dialog except the one tagged as the sequence wait, and only
		// while its activity is alive; dismissPleaseWaitDialog handles that tagged one.
		if(progressDialogFragment!=null && progressDialogFragment.getShowsDialog() &&
				!TextUtils.equals(progressDialogFragment.getTag(), PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_SEQUENCE.name())){
			if(progressDialogFragment.getActivity()!=null && !progressDialogFragment.getActivity().isFinishing()){
				progressDialogFragment.dismissAllowingStateLoss();
				progressDialogFragment = null;
			}
		}

	}

	public void dismissPleaseWaitDialog() {
		if(progressDialogFragment!=null && progressDialogFragment.getShowsDialog() &&
				TextUtils.equals(progressDialogFragment.getTag(), PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_SEQUENCE.name())){
			if(progressDialogFragment.getActivity()!=null && !progressDialogFragment.getActivity().isFinishing()){
				progressDialogFragment.dismissAllowingStateLoss();
				progressDialogFragment = null;
			}
		}
	}

	@Override
	public void startPreview() {

	}

	@Override
	public void stopPreview() {
		// Stopping the preview clears the transfer pending flag in ViewManager.
		appController.consumeTransferPending();
	}
	public void resetRequestCode()
	{
		clearActivityRequestCode();
	}

	@Override
	public void captureFrame()
	{

	}
	public void setBaseInfo(int param) {

	}

	@Override
	public void openSettings()
	{
		if(firmwareProgressDialog != null)
		{
			firmwareProgressDialog.dismiss();
			firmwareProgressDialog = null;
		}
	}

	@Override
	public void closeSettings()
	{
		// Only one confirmation at a time; Cancel or back releases the pending transfer, Update
		// raises the firmware update event, and enableControls dismisses it.
		if(firmwareUpdateDialog != null && firmwareUpdateDialog.isShowing())
		{
			return;
		}

		Log.d(logTag, "Formware Updating S2: Firmware updating confirmation  dialog is shown.");
		firmwareUpdateDialog = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.dialog_title_firmware_update))
		.setMessage(getString(R.string.dialog_message_firmware_update))
		.setNegativeButton(getString(R.string.cancel),
		new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				appController.consumeTransferPending();
			}
		})
		.setPositiveButton(getString(R.string.dialog_button_update),
		new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				appController.selectTab(UiEvent.DIALOG_FW_UPDATE);
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only back on key-up releases the transfer; returning false lets the dialog
				// handle the key as usual.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					appController.consumeTransferPending();
				}

				return false;
			}
		})
		.create();
		firmwareUpdateDialog.setCanceledOnTouchOutside(false);

		firmwareUpdateDialog.show();
	}

	@Override
	public void enableControls()
	{
		if(firmwareUpdateDialog != null)
		{
			firmwareUpdateDialog.dismiss();
			firmwareUpdateDialog = null;
		}
	}

	@Override
	public void disableControls()
	{
		if(firmwareUpdateFailDialog != null && firmwareUpdateFailDialog.isShowing())
		{
			return;
		}

		// Only one failure dialog at a time; back on key-up clears it through refreshList.
		firmwareUpdateFailDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.dialog_message_firmware_update_fail)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					refreshList();
				}
				return false;
			}
		}).create();
		firmwareUpdateFailDialog.setCanceledOnTouchOutside(false);

		firmwareUpdateFailDialog.show();
	}

	public void showFirmwareProgressDialog(FirmwareDialogType dialogType)
	{
		// A dialog already showing is kept even when a different type is requested.
		if(firmwareProgressDialog != null && firmwareProgressDialog.isShowing())
		{
			return;
		}
		firmwareProgressDialog = new Dialog(this);
		firmwareProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		switch(dialogType)
		{
			case SENDING:
				Log.d(logTag, "Formware Updating S3: \"Sending\" dialog is shown.");
				firmwareProgressDialog.setContentView(R.layout.dialog_progress_firmware_sending);
				break;
			case UPDATING:
				Log.d(logTag, "Formware Updating S4: \"Updating\" dialog is shown.");
				firmwareProgressDialog.setContentView(R.layout.dialog_progress_firmware_updating);
				break;
			default:
				logDebug(new Throwable(), "showFirmwareUpdatingProgressDialog() invalid parameter. dialogType=" + dialogType);
				break;
		}

		firmwareProgressDialog.setCanceledOnTouchOutside(false);

		// ダイアログをキャンセル不可とする
		firmwareProgressDialog.setCancelable(false);

		firmwareProgressDialog.show();
	}

	@Override
	public void showTitle(String text)
	{

	}

	@Override
	public void showSubtitle(String text){

	}

	@Override
	public void showName(String text)
	{

	}

	@Override
	public void showUser(String text)
	{

	}

	@Override
	public void showAddress(String text)
	{

	}
	public void showDescription(String text)
	{

	}

	public void showValue(String text, int value)
	{

	}
	public void updateCheckLabel()
	{

	}

	@Deprecated
	public void showCommonError(int errorCode, String label)
	{
		CameraLogger.logWarn(label);
		// While the camera deregistration select is on screen it is shown again and no error
		// dialog appears.
		if(appController.isHdcamDeregistrationShowing())
		{
			appController.showHdcamDeregistrationSelect();
			appController.resetInitialization();
			return;
		}

		CameraLogger.logTrace(label);

		// Code 10001 is turned into 10017 when the camera connection manager reports no home
		// connection.
		if(errorCode == 10001 && !HdcamConnectionManager.getInstance().isHomeConnected())
		{
			errorCode = 10017;
		}

		if(!hasPermission()) return;

		commonErrorDialog = ErrorDialogFragment.newInstance();
		commonErrorDialog.setDialogType(errorCode);
		commonErrorDialog.setLabel(label);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// commitAllowingStateLoss lets the error be added even after the activity has saved its
		// state.
		ft.add(commonErrorDialog, "commonErrDialog");
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean hasPermission() {
		// When suspended, the exit flow starts and false tells the caller to show nothing; each
		// error path checks this before showing.
		if(appController.checkSuspend())
		{
			CameraLogger.logInfo("SuspendHmdect-Start!");
			appController.resetSetupIfNeeded();
			appController.setViewKey(ScreenId.SUSPEND_HMDECT);
			appController.selectTab(UiEvent.EXIT_HMDECT);
			appController.resetInitialization();
			CameraLogger.logTrace("Suspend. Do not display error dialog.");
			return false;
		}

		return true;
	}

	public void dismissCommonError()
	{
		// Not dismissed while finishOnLeave holds or the screen is finishing.
		if(commonErrorDialog != null && !isRecording() && !isFinishing())
		{
			commonErrorDialog.dismiss();
		}
	}
	public void startTimer2(TIMER_TYPE timerType){

	}

	@Override
	public void stopCapture(){}
	public void setSettings(HttpRequest request) {

	}

	@Override
	public void setEnabledFlag(boolean enabled) {

	}

	@Override
	public void showRange(int index, int progress) {

	}
	public void setPlayerState(int resourceId)
	{

	}

	@Override
	public void showTip(String label)
	{

	}

	@Override
	public void showHint(String text)
	{

	}

	@Override
	public void showEmpty()
	{

	}

	@Override
	public void showSpinner()
	{

	}

	@Override
	public void showBusy()
	{

	}

	@Override
	public void showLabel(String label)
	{

	}

	@Override
	public void showNotice(String text)
	{

	}

	@Override
	public void showWarning(String text)
	{

	}

	@Override
	public void showError()
	{

	}

	@Override
	public void hideLoading()
	{

	}

	@Override
	public void hideError()
	{

	}

	@Override
	public void showLoading()
	{

	}

	@Override
	public void showCount(int param)
	{
		appController.clearPendingState();
		appController.showErrorById(param);
	}

	@Override
	public void updateStorage()
	{

	}

	@Override
	public void showState(SecurityResult result){

	}
	public void clearPreviewFrame(){}

	public void onNetworkDisconnected()
	{
		// No error while network checks are off or camera initial setup is running; otherwise code
		// 45 is stored and ViewManager shows it, and showMessage maps 45 to the network switch
		// dialog.
		if(!appController.isNetworkCheckEnabled())
		{
			return;
		}
		if(HdCameraManager.getInstance().isInitialSetupState())
		{
			CameraLogger.logTrace("isBs18CamInitial ");
			return;
		}
		ViewManager.getInstance().setErrorCode(45);
		ViewManager.getInstance().showCommonErrorDialog(45, "network dissconnection.");
	}

	public void showRequestDialog(final ViewManager.TransitionRequest request)
	{
		grantPermission();

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(request.arg);
		// A message code of -1 with text set shows the text; otherwise the code is used as a
		// string resource.
		if(request.code == -1 && request.text != null) {
			alertDialog.setMessage(request.text);
		} else {
			alertDialog.setMessage(request.code);
		}
		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				onDialogResult(request, dialog, which);
			}
		});

		// Key handling is added only for the search-first request while the search-AP screen is
		// up, or for the error_string_08 message; then any key-up counts as the answer, with the
		// key code passed as which.
		if((request.screen == ScreenId.HDCAM_SEARCH_FIRST
				&& appController.getScreenState() == ScreenId.HDCAM_SEARCH_AP)
				|| request.code == R.string.error_string_08){
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if(event.getAction() == KeyEvent.ACTION_UP)
					{
						onDialogResult(request, dialog, keyCode);
					}
					return false;
				}
			});
		}

		// Held in sdCardDialog, so dismissSdCardDialog also closes it and notifyDataChanged will
		// not show over it.
		sdCardDialog = alertDialog.create();
		sdCardDialog.setCanceledOnTouchOutside(false);
		try
		{
			sdCardDialog.show();
		}catch(WindowManager.BadTokenException e)
		{
			CameraLogger.logErrorTrace(e.getMessage());
		}
	}

	public void handleRequestResult(final ViewManager.TransitionRequest request, DialogInterface dialog, int which)
	{
		// In maintenance mode two messages end the mode without going to the top screen and return
		// at once; error_string_08 ends it toward the top screen; any other message re-enables
		// notifications, stops the maintenance timers and may go back from the device select
		// screen.
		if(appSettings.isMaintenanceMode())
		{
			if(request.code == R.string.e_no_fan || request.code == R.string.other_user_accessing){
				appController.selectTab(UiEvent.FINISH_MAINTENANCE_MODE_NO_FAN);
				return;
			}
			if(request.code == R.string.error_string_08){
				appSettings.setNotifyEnabled(true);
				appController.selectTab(UiEvent.FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN);
			}else{
				appSettings.setNotifyEnabled(true);
				modelInterface.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE);
				modelInterface.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_RANGE_CHECK);
				if(appController.getScreenState() == ScreenId.SETTING_DEVICE_SELECT)
				{
					if(request.screen != ScreenId.BASE_SEARCH_FIRST && request.arg == R.string.first_setting_setup_failed)
					{
						appController.switchViewItem(UiEvent.BACK);
					}
				}
			}
		}

		if(request.screen == null){
			return;
		}
		// forced raises the security flag before the screen change.
		if(request.forced){
			ViewManager.getInstance().setSecurityFlag(true);
		}
		appController.setView(request.screen);
	}

	public void showDeviceRequestDialog(final ViewManager.TransitionRequest request)
	{
		grantPermission();

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(request.arg);
		if(request.code == -1 && request.text != null) {
			alertDialog.setMessage(request.text);
		} else {
			alertDialog.setMessage(request.code);
		}
		// The plug, switch and fan screens get a Cancel label; others get OK.
		boolean isDeviceScreen = appController.getCurrentActivityClass().equals(SmartPlugActivity.class)
				|| appController.getCurrentActivityClass().equals(SmartSwitchActivity.class)
				|| appController.getCurrentActivityClass().equals(FanControllerActivity.class);
		alertDialog.setNegativeButton(isDeviceScreen ? R.string.cancel : R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				CameraSettings settings = CameraSettings.getInstance();
				if(request.forced)
				{
					ViewManager.getInstance().setSecurityFlag(true);
				}
				// Other screens only navigate, finishing the thermostat location list first; a
				// null screen just closes.
				if(!appController.getCurrentActivityClass().equals(SmartPlugActivity.class)
						&& !appController.getCurrentActivityClass().equals(SmartSwitchActivity.class)
						&& !appController.getCurrentActivityClass().equals(FanControllerActivity.class))
				{
					if(request.screen == null)
					{
						return;
					}
					if(appController.getCurrentActivityClass().equals(SettingThermostatLocationListActivity.class))
					{
						finish();
					}
					appController.setView(request.screen);
					return;
				}
				modelInterface.stopTimer(TIMER_TYPE.SMART_PLUG_UPDATE);
				grantPermission();
				settings.setDeviceRequestPending(true);
				if(appSettings.isDeviceControlAvailable())
				{
					// The plug screen sends request type 506, the switch 513 and any other device
					// screen 747, with areaNo copied from the stored request JSON.
					int requestType = appController.getCurrentActivityClass().equals(SmartPlugActivity.class) ? 506
							: appController.getCurrentActivityClass().equals(SmartSwitchActivity.class) ? 513 : 747;
					appSettings.setRequestType(requestType);
					JSONObject params = new JSONObject();
					try
					{
						params.put("areaNo", appSettings.getRequestJson().getInt("areaNo"));
					} catch(JSONException e)
					{
						e.printStackTrace();
					}
					appSettings.setRequestParams(params);
					appController.selectTab(UiEvent.HTTP_REQUEST);
					appController.resetSetupIfNeeded();
				}
			}
		});
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && request.screen != null
						&& appController.getScreenState() == ScreenId.HDCAM_SEARCH_ADD)
				{
					appController.setView(request.screen);
				}
				// Every key is consumed, so back cannot close this dialog; it only navigates while
				// the add-camera search screen is up.
				return true;
			}
		});
		currentDialogId = request.id;
		currentDialog = alertDialog.create();
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.show();
	}

	public void showCustomDialog(final ViewManager.TransitionRequest request)
	{
		grantPermission();

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// -1 in arg or code means none; text is used only when code is -1, and a button appears
		// only when its spec exists and its label is not -1.
		if(request.arg != -1)
		{
			alertDialog.setTitle(request.arg);
		}
		if(request.code != -1)
		{
			alertDialog.setMessage(request.code);
		} else if(request.text != null)
		{
			alertDialog.setMessage(request.text);
		}
		if(request.negativeButton != null && request.negativeButton.labelResId != -1)
		{
			alertDialog.setNegativeButton(request.negativeButton.labelResId, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					onDialogButton(dialog, which, request.id, request.negativeButton);
				}
			});
		}
		if(request.neutralButton != null && request.neutralButton.labelResId != -1)
		{
			alertDialog.setNeutralButton(request.neutralButton.labelResId, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					onDialogButton(dialog, which, request.id, request.neutralButton);
				}
			});
		}
		if(request.positiveButton != null && request.positiveButton.labelResId != -1)
		{
			alertDialog.setPositiveButton(request.positiveButton.labelResId, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					onDialogButton(dialog, which, request.id, request.positiveButton);
				}
			});
		}
		// Subclasses can change the builder here before it is created, and see the shown dialog in
		// onDialogShown.
		onPrepareDialog(request.id, alertDialog);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				return onDialogKey(dialog, keyCode, event);
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Cancelling goes to onDialogCancelled and on to onDialogCanceled, both empty by
				// default.
				onDialogCancelled(dialog, request.id);
			}
		});
		currentDialogId = request.id;
		currentDialog = alertDialog.create();
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.show();
		onDialogShown(request.id, currentDialog);
	}

	@Override
	public boolean isRecording() {
		if(finishOnLeave) {
			return true;
		}else return false;
	}

	@Override
	public boolean isStreaming()
	{
		return inAppSwitch;
	}

	@Override
	public void setSwitch(boolean b)
	{
		this.finishOnLeave = b;
	}

	@Override
	public void setChecked(boolean b)
	{
		this.inAppSwitch = b;
	}

	@Override
	public void showConnecting() {}

	@Override
	public void showDisconnected() {}

	@Override
	public void setRange(int range, int connect)
	{
		CameraLogger.logInfo("connect is "+connect);
	}

	@Override
	public void showDeviceInfo(WebSocketMessage response) {
		CameraLogger.logTrace("requestCode=" + response.getRequestCode() + ", webSocketResultCode=" + response.getWebSocketResultCode());
		// Request codes 30004 and 30201 show nothing; others show code 43 directly on the camera
		// home screen and through ViewManager elsewhere.
		if(shouldShowError(response)) {
			if(this instanceof HdcamerasHomeActivity) {
				CameraLogger.logTrace("activity is HdcamerasHomeActivity");
				showMessage(43, "Access point not respnse.");
				return;
			}
			CameraLogger.logTrace("activity is not HdcamerasHomeActivity");
			appController.showCommonErrorDialog(43, "Access point not respnse.");
		}
	}
	public void applyDeviceInfo(WebSocketMessage response) {}

	private boolean shouldShowError(WebSocketMessage response) {
		int code = response.getRequestCode();
		if(code != 30004 && code != 30201) {
			return true;
		}
		CameraLogger.logTrace("Error Display is Not Required. requestCode = " + code);
		return false;
	}
	public void startPreview2(){

	}

	@Override
	public void setEnabledCheck(boolean b){

	}

	@Override
	public void showRecordingState()
	{

	}

	@Override
	public void showStoppedState()
	{

	}

	@Override
	public void resetView()
	{

	}

	@Override
	public void showPairingDialog()
	{

	}

	@Override
	public void dismissPairingDialog()
	{

	}

	@Override
	public void showWifiSettings()
	{

	}

	@Override
	public void closeWizard()
	{

	}

	@Override
	public void hideMenu()
	{

	}

	@Override
	public void notifyDataChanged()
	{
		// Only one such dialog; OK resets the data transfer, raises the security flag and opens
		// the start-more screen.
		if(sdCardDialog!=null && sdCardDialog.isShowing()) return;
		sdCardDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_message_sd_none)
			.setMessage(R.string.dialog_message_sd_inserted)
			.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ViewManager.getInstance().resetDataTransfer();
					ViewManager.getInstance().setSecurityFlag(true);
					appController.setView(ScreenId.START_MORE);
				}
			})
			.create();
		sdCardDialog.setCanceledOnTouchOutside(false);
		sdCardDialog.show();

	}
	public void onResultReceived(boolean result)
	{
		CameraLogger.logInfo("result: "+ result);

	}

	public void clearTitleBar(){
		setActionBarBackground(0);
		// Leaves the subtitle row visible but empty; setSetupTitle hides it instead.
		setActionBarLayout(false, true);
		int colorId = getResources().getColor(R.color.hmdect_text_camera);
		setActionBarTitleColor(colorId);
		setActionBarTitleText("");
		setActionBarSubTitleColor(colorId);
		setActionBarSubTitleText("");
	}

	public void setHomeArmSettingTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_homearmsetting);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_setup));
		setActionBarTitle(R.string.settings);
	}

	public void setSetupTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, false);
		int colorId = getResources().getColor(R.color.hmdect_text_setup);
		setActionBarTitleColor(colorId);
		setActionBarTitleText("");
		setActionBarSubTitleColor(colorId);
		setActionBarSubTitleText("");
	}

	public void setSetupSubTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, true);
		int colorId = getResources().getColor(R.color.hmdect_text_setup);
		setActionBarTitleColor(colorId);
		setActionBarTitleText("");
		setActionBarSubTitleColor(colorId);
		setActionBarSubTitleText("");
	}

	public void setHdcamTitle(){
		setActionBarBackground(R.color.hmdect_action_bar_hdcam);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.hdcam_title_hdcam_non);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
		setActionBarTitle(R.string.camera);
	}

	public void setHdcamVideosTitle(){
		setActionBarBackground(R.color.hmdect_action_bar_hdcam);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.hdcam_title_recording_list);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
		setActionBarTitle(R.string.hdcam_videos);
	}

	public void setEraseSelectedTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
		setActionBarTitle(R.string.erase_selected_items);
		// The later background call is the one that remains on the bar.
		setActionBarBackground(R.color.hmdect_action_bar_hdcam);
	}

	public void setHdCameraTitle(){
		setActionBarBackground(R.color.hmdect_action_bar_hdcam);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.hdcam_title_hdcam_non);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
		setActionBarTitle(R.string.hdcam_hd_camera);
	}

	public void setThumbnailTitle(){
		setActionBarBackground(R.color.hmdect_action_bar_hdcam);
		setActionBarLayout(false, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
		setActionBarTitle(R.string.hdcam_set_thumbnail);
	}

	public void setSensorLogTitle(){
		setActionBarBackground(R.color.hmdect_action_bar_hdcam);
		setActionBarLayout(true, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
		setActionBarTitle(R.string.hdcam_setting_sensor_log);
	}

	public void setHdcamMovieTitle(){
		setActionBarBackground(R.color.hmdect_action_bar_hdcam);
		setActionBarLayout(true, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
		setActionBarTitle(R.string.movie);
	}

	public void setLoginTitle(){
		setActionBarBackground(R.color.hmdect_action_bar_hdcam);
		setActionBarLayout(true, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
		setActionBarTitle(R.string.login);
	}

	public void setHomeControlTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_homecontrol);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_smart_control));
		setActionBarTitle(R.string.setting_autmation);
	}

	public void setAutomationTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, true);
		int colorId = getResources().getColor(R.color.hmdect_text_smart_control);
		setActionBarTitleColor(colorId);
		setActionBarTitle(R.string.setting_autmation);
		setActionBarSubTitleColor(colorId);
		setActionBarSubTitleText("");
	}

	public void setCameraTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_camera);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_camera));
		setActionBarTitle(R.string.camera);
	}

	public void setCameraSettingTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_camera));
		setActionBarTitle(R.string.camera_setting);
	}

	public void setSensorTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_sensoralert);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_sensor));
		// Flag 8 picks the plural title text.
		setActionBarTitle(appSettings.hasFlagSet(8) ? R.string.sensors : R.string.sensor);
	}

	public void setSensorEventLogTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_sensor));
		setActionBarTitle(R.string.sensor_event_log);
	}

	public void setSensorCallingLogTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_sensor));
		setActionBarTitle(R.string.sensor_calling_log);
	}

	public void setSensorAlertTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_sensor));
		setActionBarTitle(R.string.sensor_alert);
	}

	public void setPlugTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_plug);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_plug));
		setActionBarTitle(R.string.plug);
	}

	public void setAlertLogTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_plug));
		setActionBarTitle(R.string.alert_log);
	}

	public void setPowerUsageLogTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, false);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_plug));
		setActionBarTitle(R.string.power_usage_log);
	}

	public void setSmartSwitchTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_smartswitch);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_plug));
		setActionBarTitle(R.string.smart_switch);
	}

	public void setBrightnessTitle(){
		setActionBarBackground(0);
		setActionBarLayout(false, true);
		int colorId = getResources().getColor(R.color.hmdect_text_plug);
		setActionBarTitleColor(colorId);
		setActionBarTitle(R.string.brightness);
		setActionBarSubTitleColor(colorId);
		setActionBarSubTitleText("");
	}

	public void setControlledDevicesTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_control);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_plug));
		setActionBarTitle(R.string.controlled_devices);
	}

	public void setThermostatTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_thermostat);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_plug));
		setActionBarTitle(R.string.thermostat);
	}

	public void setFanTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_fan);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_plug));
		setActionBarTitle(R.string.e_fan);
	}

	public void setPhoneTitle(){
		setActionBarBackground(0);
		setActionBarLayout(true, false);
		setActionBarIcon(R.drawable.title_dial);
		setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_phone));
		setActionBarTitle(R.string.phone);
	}

	public void setActionBarTitle(int stringId){
		TextView v = getActionBarTitleView();
		if(v!=null) v.setText(stringId);
	}

	public void setActionBarTitleText(String str){
		TextView v = getActionBarTitleView();
		if(v!=null) v.setText(str);
	}

	public void setActionBarSubTitle(int stringId){
		TextView v = getActionBarSubTitleView();
		if(v!=null) v.setText(stringId);
	}

	public void setActionBarSubTitleText(String str){
		TextView v = getActionBarSubTitleView();
		if(v!=null) v.setText(str);
	}

	public void setActionBarTitleColor(int colorId){
		TextView v = getActionBarTitleView();
		if(v!=null) v.setTextColor(colorId);
	}

	public void setActionBarSubTitleColor(int colorId){
		TextView v = getActionBarSubTitleView();
		if(v!=null) v.setTextColor(colorId);
	}

	public void setActionBarBackground(int resourceId){
		ActionBar bar = getActionBar();
		if(bar!=null){
			View v = bar.getCustomView();
			if(v!=null)
			{
				v.setBackgroundResource(resourceId);
			}
		}
	}

	public void setActionBarIcon(int resourceId){
		ImageView iconView = getActionBarIcon();
		if(iconView!=null) iconView.setImageResource(resourceId);
	}

	public void setActionBarLayout(boolean iconVisible, boolean showSubText){
		ImageView iconView = getActionBarIcon();
		// No icon gives the title and subtitle a left padding of 10 px instead of 0.
		if(iconView!=null) iconView.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
		int padding = 0;
		TextView subtitleTextView = getActionBarSubTitleView();
		if(iconVisible) {
			padding = 0;
		} else {
			padding = 10;
		}
		if(subtitleTextView!=null)
		{
			subtitleTextView.setVisibility(showSubText ? View.VISIBLE : View.GONE);
			subtitleTextView.setPadding(padding, 0, 10, 0);
		}

		TextView titleTextView = getActionBarTitleView();
		if(titleTextView!=null)
		{
			titleTextView.setPadding(padding, 0, 10, 0);
			// With a subtitle the title is kept to one line; without one it may wrap to two.
			titleTextView.setSingleLine(showSubText);
			titleTextView.setMaxLines(showSubText?1:2);
		}
	}

	public View getActionBarCustomView(){
		ActionBar bar = getActionBar();
		if(bar!=null){
			View v = bar.getCustomView();
			return v;
		}
		return null;
	}

	private ImageView getActionBarIcon(){
		ActionBar bar = getActionBar();
		if(bar!=null) {
			View v = bar.getCustomView();
			if(v!=null)
			{
				return (ImageView)v.findViewById(R.id.imageIcon);
			}
		}
		return null;
	}

	private TextView getActionBarTitleView(){
		ActionBar bar = getActionBar();
		if(bar!=null) {
			View v = bar.getCustomView();
			if(v!=null)
			{
				return (TextView)v.findViewById(R.id.textTitle);
			}
		}
		return null;
	}

	private TextView getActionBarSubTitleView(){
		ActionBar bar = getActionBar();
		if(bar!=null) {
			View v = bar.getCustomView();
			if(v!=null)
			{
				return (TextView)v.findViewById(R.id.textSubTitle);
			}
		}
		return null;
	}

	public boolean isTopScreen() {
		return topScreenFlag;
	}

	public void setTopScreen(boolean flag){
		this.topScreenFlag = flag;
	}

	public boolean isTopAppThisApp(){
		boolean isTopApp = true;
		// Above API 20 the foreground flag kept in CameraSettings decides; older versions compare
		// the package of the base activity in the top running task.
		if(Build.VERSION.SDK_INT>20){
			if(appSettings.isAppForeground()){
				isTopApp = true;
			}else{
				isTopApp = false;
			}
		}else{
			ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
			ComponentName componentName = runningTaskInfos.get(0).baseActivity;
			final String topAppPackageName = componentName.getPackageName();

			if(topAppPackageName.equals("com.zennolor.jp.apcpbdhdcam")){
				isTopApp = true;
			}else{
				isTopApp = false;
				CameraLogger.logTrace("[BASE] ["+getClass().getSimpleName()+"]TopApp:"+topAppPackageName);
			}
		}
		return isTopApp;
	}

	public boolean isDuplicateBaseName(int baseId, String name)
	{
		List<BaseUnitData> baseInfos = modelInterface.getBaseInfos(true);
		int size = baseInfos.size();
		for(int i = 0; i < size; i++)
		{
			BaseUnitData data = baseInfos.get(i);
			String baseName = data.getName();
			// The base with the given id and unnamed bases are skipped: with bases 1 "Home" and 2
			// "Office", (2, "Home") is true and (1, "Home") is false.
			if(data.getId() != baseId && baseName != null && baseName.length() > 0 && baseName.equals(name))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public RequestCode getCurrentRequest()
	{
		logDebug(new Throwable(), "getActivityRequestCode: mActivityRequestCode=" + activityRequestCode);
		// A null code reads as NONE, so callers can compare without a null check.
		return activityRequestCode == null ? RequestCode.NONE : activityRequestCode;
	}

	protected void clearActivityRequestCode()
	{
		activityRequestCode = RequestCode.NONE;
		logDebug(new Throwable(), "clearActivityRequestCode: mActivityRequestCode=" + activityRequestCode);
	}
	public void setTextValue(String text, int errorId, int infoId) {

	}
	public void setIntValue(String text, int result) {

	}

	@Override
	public void setFlagByKey(String text, boolean registerd) {

	}

	@Override
	public void setBlocked(boolean blocked){

	}

	@Override
	public void setBusy(boolean busy) {

	}

	@Override
	public void showDetail(WebSocketMessage response) {

	}

	@Override
	public void setSpinner(boolean size) {

	}

	@Override
	public void showScanResults(
			List<ScanResult> results) {


	}

	@Override
	public void setSettingItems(String text, int errorId, RecordItem[] items){}

	@Override
	public void updateRange(int result, int errFactor, int id) {

	}

	@Override
	public void setRecordEnabled(boolean live){

	}

	@Override
	public void handleResponse(int powerState, int releaseResult, JSONObject json, UiEvent event) {

	}

	@Override
	public void applyCameraStatus(BaseInformation response) {

	}
	public void setCameraStatus(BaseInformation response) {

	}

	@Override
	public void setCameraEvent(SecurityResult result) {

	}

	@Override
	public void applyCameraEvent(SecurityResult result) {

	}
	public void updateCameraEvent(SecurityResult result) {

	}

	@Override
	public void setDeviceInfo(WebSocketMessage response) {
		try
		{
			JSONObject data = response.getResponseJson().getJSONObject("data");
			if(data == null)
			{
				CameraLogger.logWarn("response no data");
				return;
			}
			// isNotView 1 raises code 41 and 4 raises 47; any other value stores the device id for
			// showMessage's code 44 check. Pending requests are cancelled before the error shows,
			// and a missing key throws JSONException, which is printed.
			int notView = data.getInt("isNotView");
			CameraLogger.logTrace("isNotView:" + notView);
			int errorCode;
			if(notView == 1)
			{
				errorCode = 41;
			} else if(notView == 4)
			{
				errorCode = 47;
			} else
			{
				CameraSettings.currentPassword = response.getDeviceId();
				errorCode = 44;
			}
			networkManager.cancelRequests();
			appController.showCommonErrorDialog(errorCode, "isNotView: " + notView);
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setVisibleFlag(boolean enabled) {

	}
	public void showUpdate(WebSocketMessage response) {

	}
	public void setUpdateStatus(UpdateStatus response) {

	}
	public void onUpdateStatus(UpdateStatus response){

	}

	@Override
	public void setVisibleState(boolean enabled) {

	}

	@Override
	public void handleHnc800Command(
			com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest request) {

	}
	public void onDialogType(DialogType type) {

	}

	/*
	 * Dialog button callbacks. Screens override the button callback under one of several names;
	 * each name passes on to the next, and the last one, applyTransitionParams, does the default
	 * navigation. A screen that overrides one name and does not call super replaces the default.
	 */
	public void onDialogButton(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params)
	{
		onDialogResult(dialog, which, id, params);
	}

	public void onDialogResult(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params)
	{
		onDialogButtonClick(dialog, which, id, params);
	}

	public void onDialogButtonClick(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params)
	{
		onDialogAction(dialog, which, id, params);
	}

	public void onDialogAction(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params)
	{
		onDialogClick(dialog, which, id, params);
	}

	public void onDialogClick(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params)
	{
		onDialogButtonClicked(dialog, which, id, params);
	}

	public void onDialogButtonClicked(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params)
	{
		onDialogConfirmed(dialog, which, id, params);
	}

	public void onDialogConfirmed(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params)
	{
		onDialogButtonPressed(dialog, which, id, params);
	}

	public void onDialogButtonPressed(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params)
	{
		applyTransitionParams(dialog, which, id, params);
	}

	/**
	 * Request dialogs use a shorter chain: onDialogResult, then onDialogClick, then
	 * handleRequestResult.
	 */
	public void onDialogResult(ViewManager.TransitionRequest request, DialogInterface dialog, int which)
	{
		onDialogClick(request, dialog, which);
	}

	public void onDialogClick(ViewManager.TransitionRequest request, DialogInterface dialog, int which)
	{
		handleRequestResult(request, dialog, which);
	}

	public void onDialogCancelled(DialogInterface dialog, int dialogId)
	{
		onDialogCanceled(dialog, dialogId);
	}

	/**
	 * Shows a transition request: with buttons as a custom dialog, without as a request dialog.
	 * The other names screens use for this call it.
	 */
	@Override
	public void showTransition(ViewManager.TransitionRequest request)
	{
		// A request with any button spec gets the custom dialog; with none it gets the OK-only
		// request dialog.
		if(request.negativeButton != null || request.neutralButton != null || request.positiveButton != null)
		{
			showCustomDialog(request);
		} else
		{
			showRequestDialog(request);
		}
	}

	public void showDialog(ViewManager.TransitionRequest request) { showTransition(request); }
	public void requestDialog(ViewManager.TransitionRequest request) { showTransition(request); }
	public void showDialogRequest(ViewManager.TransitionRequest request) { showTransition(request); }
	public void showRequest(ViewManager.TransitionRequest request) { showTransition(request); }
	public void showTransitionRequest(ViewManager.TransitionRequest request) { showTransition(request); }
	public void showMessageDialog(ViewManager.TransitionRequest request) { showTransition(request); }
	public void showTransitionDialog(ViewManager.TransitionRequest request) { showTransition(request); }
	public void showErrorDialog(ViewManager.TransitionRequest request) { showTransition(request); }
	public void showNotice(ViewManager.TransitionRequest request) { showTransition(request); }
	public void showMessage(ViewManager.TransitionRequest request) { showTransition(request); }
	public void showError(int errorCode, String label) { showCommonError(errorCode, label); }
	public void handleResponse(WebSocketMessage response) { showDeviceInfo(response); }

	/** Shows an hdcameras dialog spec in a dialog fragment. */
	public void showDialog(com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig config)
	{
		new DialogPresenter(this, config).show();
	}

	public void showErrorDialog(com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig config) { showDialog(config); }

	@Override
	public void handleTransition(ViewManager.TransitionRequest request) { showTransition(request); }

	@Override
	public void setTransitionRequest(ViewManager.TransitionRequest request) { showDeviceRequestDialog(request); }

	/*
	 * Hooks of AbstractBaseActivity that BaseActivity answers under its own names.
	 */
	@Override
	public void startTimer(TIMER_TYPE timerType) { startTimer2(timerType); }
	/**
	 * An overload of setTextValue distinct from the three-argument one; setTextValueRange passes
	 * its range ends into that three-argument form.
	 */
	public void setTextValue(String key, int select) { setIntValue(key, select); }

	@Override
	public void setTextValueRange(String key, int rangeStart, int rangeEnd) { setTextValue(key, rangeStart, rangeEnd); }

	@Override
	public void setBaseInformation(BaseInformation baseInformation) { setCameraStatus(baseInformation); }

	@Override
	public void showConnectionState(SecurityResult cameraEvent) { updateCameraEvent(cameraEvent); }

	@Override
	public void applyWebSocketMessage(WebSocketMessage deviceInfo) { applyDeviceInfo(deviceInfo); }

	@Override
	public void showInfo(WebSocketMessage deviceInfo) { showUpdate(deviceInfo); }

	@Override
	public void applyFirmwareStatus(UpdateStatus firmwareStatus) { onUpdateStatus(firmwareStatus); }

	@Override
	public void setFirmwareStatus(UpdateStatus firmwareStatus) { setUpdateStatus(firmwareStatus); }

	@Override
	public void showDialogType(DialogType dialogType) { onDialogType(dialogType); }

	@Override
	public void showFirmwareDialog(FirmwareDialogType firmwareDialogType) { showFirmwareProgressDialog(firmwareDialogType); }

	@Override
	public void showPreviewFrame() { startPreview2(); }

	@Override
	public void showHelp() { openHelpPage(); }

	@Override
	public void onHelpClick() { openHelpPage(); }

	public void setFinishOnLeave(boolean finishOnLeave) { setSwitch(finishOnLeave); }
	public void setLeaveState(boolean finishOnLeave) { setSwitch(finishOnLeave); }
	public void startRequestActivity(Intent intent, RequestCode code) { startActivityForRequest(intent, code); }
	/*
	 * Firmware update progress, driven by ViewManager (showFirmwareProgress, setFirmwareProgress,
	 * setFirmwareProgressVisible(false) / hideFirmwareDownloadDialog). HomeActivity draws its own.
	 */
	public void showFirmwareProgress() { showFirmwareProgressDialog(FirmwareDialogType.UPDATING); }

	/**
	 * Reads the progress kept by ViewManager; instanceof also rejects a missing view, so a layout
	 * without the bar is skipped.
	 */
	public void updateFirmwareProgress()
	{
		if(firmwareProgressDialog != null && firmwareProgressDialog.isShowing())
		{
			View bar = firmwareProgressDialog.findViewById(R.id.firmware_progress);
			if(bar instanceof ProgressBar)
			{
				((ProgressBar) bar).setProgress(appController.getFirmwareProgress());
			}
		}
	}

	public void closeFirmwareProgress(boolean resetProgress)
	{
		if(firmwareProgressDialog != null)
		{
			// Only dismisses; the field keeps the dialog, so showFirmwareProgressDialog builds a
			// new one once this one stops showing.
			firmwareProgressDialog.dismiss();
		}
		if(resetProgress)
		{
			appController.setFirmwareProgress(0);
		}
	}

	/** The selected base has changed (ViewManager.finishBaseChange); HomeActivity redoes its resume steps. */
	public void onBaseChanged(boolean wasInBackground)
	{
		// DO NOTHING
	}

	/** ViewManager.notifyActivityRefresh(boolean): HomeActivity refetches when requestUpdate is set. */
	public void refreshHome(boolean requestUpdate)
	{
		// Ignores requestUpdate and just calls refreshView, which is empty here.
		refreshView();
	}

	/** The result of the request started by startActivityForRequest has been handled. */
	public void finishActivityResult() { clearActivityRequestCode(); }

	/** Shows or hides the home icon of the action bar. */
	public void setHomeButtonVisible(boolean visible)
	{
		View bar = getActionBarCustomView();
		// Without an action bar view or home icon nothing changes.
		View home = bar != null ? bar.findViewById(R.id.icon_home) : null;
		if(home != null)
		{
			home.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/*
	 * Results of the BLE setup steps, passed on by ViewManager to the live screen.
	 */
	public void handleConnectCallback(SecurityResult result)
	{
		// DO NOTHING
	}

	public void handleGetMtuCallback(SecurityResult result)
	{
		// DO NOTHING
	}

	public void handleMtuCallback(SecurityResult result)
	{
		// DO NOTHING
	}

	public void handleInitialSetupCallback(SecurityResult result)
	{
		// DO NOTHING
	}

	@Override
	public void applyScreenState(ScreenId screenState)
	{
		// DO NOTHING
	}

	@Override
	public void resetCamera()
	{
		// DO NOTHING
	}

	@Override
	public void clearList()
	{
		// DO NOTHING
	}

	@Override
	public void hideHelp()
	{
		// DO NOTHING
	}

	@Override
	public void refreshStatusBar()
	{
		// DO NOTHING
	}

	@Override
	public void onGeofenceToggled()
	{
		// DO NOTHING
	}

	@Override
	public void onGeofenceEditClicked()
	{
		// DO NOTHING
	}

	@Override
	public void onTemperatureHelpClick()
	{
		// DO NOTHING
	}

	@Override
	public void showIndex(int counter)
	{
		// DO NOTHING
	}

	@Override
	public void loadHistory()
	{
		// DO NOTHING
	}

	@Override
	public void showMenu()
	{
		// DO NOTHING
	}

	@Override
	public void showPassword(String password)
	{
		// DO NOTHING
	}

	@Override
	public void setLocked(boolean value)
	{
		// DO NOTHING
	}

	@Override
	public void verifyLink()
	{
		// DO NOTHING
	}
}
