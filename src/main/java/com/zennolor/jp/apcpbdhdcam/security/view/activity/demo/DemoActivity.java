/*
 * Runs a demo flow in which each screen is a DemoFragment swapped into one container, and each
 * step is a DemoAction passed to handleAction. handleAction picks the next fragment and restyles
 * the custom action bar title, or leaves for the start-up or region-selection screens while
 * cancelling notification 1000. The shared state is currentFragment and demoMode. Fragments are
 * built with demoMode, and Back, menu-key and touch handling are delegated to currentFragment. A
 * receiver registered in onCreate and removed in onDestroy, together with any pause-then-resume,
 * pulls the user out of the demo.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup.HdcamerasCountryRegionSelectActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.startup.StartUpGetIdActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class DemoActivity extends Activity {
	/**
	 * Steps handleAction understands: the first four leave the activity or delegate to the current
	 * fragment, DEMO_MENU_TRIAL and DEMO_MENU_DISPLAY set demoMode first, and the remaining values
	 * each show one screen.
	 */
	public enum DemoAction {
		EXIT,
		BACK,
		START_UP_GET_ID,
		MODE_SELECT,
		DEMO_MENU,
		DEMO_MENU_TRIAL,
		DEMO_MENU_DISPLAY,
		DEMO_CAMERA_LIST,
		DEMO_OUTDOOR_CAMERA,
		DEMO_RECORDING_DATE_LIST,
		DEMO_RECORDING_LIST,
		DEMO_RECORDING_PLAY,
		DEMO_HOME,
		DEMO_SENSOR_ALERT,
        DEMO_HOMEPAGE,
	}

	/**
	 * 0 selects trial mode and 1 display mode; it stays 0 unless the "mode_id" extra or a
	 * mode-menu action sets it, and every fragment created here receives it.
	 */
	private int demoMode;
	private DemoFragment currentFragment;
	private ImageView iconView;
	private TextView titleView;
	/**
	 * Overwritten in onCreate from ModelInterface.isInitial(); when false, MODE_SELECT and
	 * phone-state or notification broadcasts send the user back to start-up.
	 */
	private boolean initialized = true;
	/**
	 * Created in onCreate; fragments reach it through getActivityHandler, and the menu listener
	 * posts its delayed close on it.
	 */
	protected Handler handler;

	/**
	 * Set in onPause and consumed in onResume, so any return from the background goes to
	 * MODE_SELECT instead of the screen that was showing.
	 */
	private boolean wasPaused = false;

	/**
	 * Sets the title for the current demoMode and then shows ModeSelectFragment for that mode; for
	 * a demoMode other than 0 or 1 only the fragment changes.
	 */
	private void showModeMenu() {
		int titleText;
		if (this.demoMode == 0) {
			titleText = R.string.demo_trial_mode;
			showTitleText(titleText);
		} else if (this.demoMode == 1) {
			titleText = Integer.parseInt("Demo Display Mode");
			showTitleText(titleText);
		}
		ModeSelectFragment modeFragment = ModeSelectFragment.newInstance(this.demoMode);
		showFragment(modeFragment);
	}

	/**
	 * Plain title style: no custom background, setup text colour and no icon.
	 */
	private void showTitleText(int titleText) {
		setActionBarBackground(0);
		setTitleTextColor(getResources().getColor(R.color.hmdect_text_setup));
		updateIcon(View.GONE, 0);
		setTitleText(titleText);
	}

	/**
	 * The image is only replaced when the icon is made visible, so a hidden icon keeps its
	 * previous image until the next visible call.
	 */
	private void updateIcon(int scanningVisible, int titleIcon) {
		if (iconView != null) {
			iconView.setVisibility(scanningVisible);
			if (scanningVisible == View.VISIBLE) {
				iconView.setImageResource(titleIcon);
			}
		}
	}

	/**
	 * currentFragment is updated as soon as the transaction is committed, not when it runs, so
	 * later Back, menu and touch handling and instanceof checks see the new screen. The action bar
	 * is hidden only for HomepageDemoFragment and shown again for any other fragment.
	 */
	private void showFragment(DemoFragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.demo_container, fragment);
		fragmentTransaction.commit();
                
		currentFragment = fragment;
                
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (currentFragment instanceof HomepageDemoFragment) {
                                if (actionBar.isShowing()) {
                                    actionBar.hide();
                                }
                        } else {
                                if (!actionBar.isShowing()) {
                                    actionBar.show();
                                }
                        }
		}
	}

	private void showRecordingListTitle() {
		setActionBarBackground(0);
		setTitleTextColor(getResources().getColor(R.color.hmdect_text_camera));
		updateIcon(View.VISIBLE, R.drawable.title_recordinglist);
		setTitleText(R.string.recording_list);
	}

	/**
	 * A resid of 0 clears the custom title background; only showWifiTitle passes a drawable.
	 */
	private void setActionBarBackground(int resid) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			View customView = actionBar.getCustomView();
			if (customView != null) {
				customView.setBackgroundResource(resid);
			}
		}
	}

	private void showMovieTitle() {
		setActionBarBackground(0);
		setTitleTextColor(getResources().getColor(R.color.hmdect_text_camera));
		updateIcon(View.VISIBLE, R.drawable.rl_cameraalert);
		setTitleText(R.string.movie);
	}

	private void setTitleTextColor(int color) {
		if (titleView != null) {
			titleView.setTextColor(color);
		}
	}

	/**
	 * The only title style with its own background and white text; used for DEMO_HOME.
	 */
	private void showWifiTitle() {
		setActionBarBackground(R.drawable.login_haikei);
		setTitleTextColor(getResources().getColor(R.color.white));
		updateIcon(View.VISIBLE, R.drawable.login_check);
		setTitleText(R.string.top_title_wifi_connected);
	}

	private void setTitleText(int titleInt) {
		if (titleView != null) {
			titleView.setText(titleInt);
		}
	}

	private void showSensorTitle() {
		setActionBarBackground(0);
		setTitleTextColor(getResources().getColor(R.color.hmdect_text_sensor));
		updateIcon(View.GONE, 0);
		setTitleText(R.string.sensor_alert);
	}

	private void showToast(int messageId) {
		String message = getString(messageId);
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void showCameraListTitle() {
		setActionBarBackground(0);
		setTitleTextColor(getResources().getColor(R.color.hmdect_text_camera));
		updateIcon(View.VISIBLE, R.drawable.title_camera);
		setTitleText(R.string.camera);
	}

	private void showOutdoorCameraTitle() {
		setActionBarBackground(0);
		setTitleTextColor(getResources().getColor(R.color.hmdect_text_camera));
		updateIcon(View.VISIBLE, R.drawable.title_camera);
		setTitleText(R.string.camera);
	}

	/**
	 * Does not finish this activity; callers that must leave call finish() themselves, while the
	 * receiver's deregistration path leaves it running.
	 */
	private void returnToStartUp() {
		Intent intent = new Intent(this, StartUpGetIdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Trial mode (0) shows a toast; display mode (1) and any other value show nothing.
	 */
	private void showTrialUnavailable() {
		if (demoMode == 0) {
			showToast(R.string.demo_not_available_in_trial_mode);
		} else if (demoMode == 1) {
		}
	}

	/**
	 * Some cases recurse. For example, BACK asks the current fragment for its next action: the
	 * base class returns null, so nothing happens. A subclass returning DEMO_MENU re-enters here
	 * and shows the mode menu. A returned BACK is ignored so the call cannot loop on itself.
	 */
	public void handleAction(DemoAction action) {
		switch (action) {
		case EXIT:
			cancelNotification();
			finish();
			ViewManager.getInstance().setStartProcessing(false);
			break;
		case BACK:
			DemoAction nextAction = currentFragment.getNextAction();
			if ((nextAction != null) && (nextAction != DemoAction.BACK)) {
				handleAction(nextAction);
			}
			break;
		case START_UP_GET_ID:
			returnToStartUp();
			cancelNotification();
			finish();
			break;
		case MODE_SELECT:
			// When not initialized, the user goes back to start-up without finishing. Otherwise
			// region selection is opened without history and this activity finishes. The
			// notification is cancelled on both paths.
			if (!initialized) {
				returnToStartUp();
			} else {
				Intent intent = new Intent(this, HdcamerasCountryRegionSelectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				finish();
			}
			cancelNotification();
			break;
		case DEMO_MENU:
			showModeMenu();
			break;
		case DEMO_MENU_TRIAL:
			// The mode is stored before DEMO_MENU so the title and ModeSelectFragment both use the
			// new value.
			demoMode = 0;
			handleAction(DemoAction.DEMO_MENU);
			break;
		case DEMO_MENU_DISPLAY:
			demoMode = 1;
			handleAction(DemoAction.DEMO_MENU);
			break;
		case DEMO_CAMERA_LIST:
			showCameraListTitle();
			DemoFragment cameraListFragment = CameraListDemoFragment.newInstance(demoMode);
			showFragment(cameraListFragment);
			break;
		case DEMO_OUTDOOR_CAMERA:
			showOutdoorCameraTitle();
			// Evaluated before showFragment replaces currentFragment, so the second argument is 1
			// only when opened from HomeDemoFragment and 0 otherwise.
			boolean fromSelectCamera = (currentFragment instanceof HomeDemoFragment);
			DemoFragment cameraFragment = OutdoorCameraFragment.newInstance(demoMode, fromSelectCamera ? 1 : 0);
			showFragment(cameraFragment);
			break;
		case DEMO_RECORDING_DATE_LIST:
			// Also checked before the replacement: leaving RecordingDateListFragment passes 1,
			// arriving from any other screen passes 2.
			DemoFragment listFragment = currentFragment instanceof RecordingDateListFragment
					            ? CameraListFragment.newInstance(demoMode, 1)
					            : CameraListFragment.newInstance(demoMode, 2);
			showFragment(listFragment);
			showRecordingListTitle();
			break;
		case DEMO_RECORDING_LIST:
			listFragment = RecordingDateListFragment.newInstance(demoMode);
			showFragment(listFragment);
			showRecordingListTitle();
			break;
		case DEMO_RECORDING_PLAY:
			listFragment = RecordingPlayFragment.newInstance(demoMode);
			showFragment(listFragment);
			showMovieTitle();
			break;
		case DEMO_HOME:
			listFragment = HomeDemoFragment.newInstance(demoMode);
			showFragment(listFragment);
			showWifiTitle();
			break;
		case DEMO_SENSOR_ALERT:
			listFragment = SensorAlertFragment.newInstance(demoMode);
			showFragment(listFragment);
			showSensorTitle();
			break;
		case DEMO_HOMEPAGE:
                        listFragment = HomepageDemoFragment.newInstance();
			showFragment(listFragment);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();

		// Window features must be requested before setContentView, which the framework enforces by
		// throwing.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setCustomView(R.layout.title_hmdect);
			// Removing first keeps the listener from being registered twice on the same action
			// bar.
			actionBar.removeOnMenuVisibilityListener(menuVisibilityListener);
			actionBar.addOnMenuVisibilityListener(menuVisibilityListener);
		}

		setContentView(R.layout.demo_activity);

		titleView = (TextView) findViewById(R.id.textTitle);
		iconView = (ImageView) findViewById(R.id.imageIcon);

		Intent intent = getIntent();
		Bundle bundle = (intent != null) ? intent.getExtras() : null;
		ModelInterface model = ModelInterface.getInstance();
		model.setContext(this);
		initialized = model.isInitial();

		// The mode is only restored when no menu selection was passed
		if ((bundle != null) && !bundle.containsKey("menu_select_id") && bundle.containsKey("mode_id")) {
			// The "last_fragment" value read next does not change demoMode or the first screen
			// shown.
			demoMode = bundle.getInt("mode_id");
                        String name = bundle.getString("last_fragment");
                        if (demoMode == 1) {
                                ModeSelectFragment2.class.getName().equals(name);
                        }
		}
		// Every launch starts at the mode menu, whichever mode was restored.
		handleAction(DemoAction.DEMO_MENU);

		// Two platform actions plus two custom action strings; the receiver stays registered until
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("DEREGISTEREDBYOTHER");
		filter.addAction("SHOW_NOTIFICATION");
		registerReceiver(screenReceiver, filter);
	}

	private void cancelNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels only the notification with id 1000.
		manager.cancel(1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenReceiver);
	}

	/**
	 * Screen-off finishes and returns to start-up, and "DEREGISTEREDBYOTHER" returns to start-up
	 * without finishing. Phone-state and "SHOW_NOTIFICATION" do so only while initialized is
	 * false. An intent has one action, so at most one branch runs.
	 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = (intent != null) ? intent.getAction() : null;

			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				finish();
				returnToStartUp();
			}
			if ("DEREGISTEREDBYOTHER".equals(action)) {
				returnToStartUp();
			}
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)
					|| "SHOW_NOTIFICATION".equals(action)) {
				if (!initialized)
					returnToStartUp();
			}
		}
	};

	/**
	 * When the overflow menu opens, the trial notice is shown if the fragment allows it. The close
	 * is posted to the handler so it runs after the menu finishes opening, which keeps the menu
	 * from staying on screen.
	 */
	private ActionBar.OnMenuVisibilityListener menuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
		public void onMenuVisibilityChanged(boolean visible) {
			if (visible) {
				if (currentFragment.canClose()) {
					showTrialUnavailable();
				}
				handler.post(new Runnable() {
					public void run() {
						closeOptionsMenu();
					}
				});
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the default finish-on-back never happens; leaving
		// depends on the fragment's next action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleAction(DemoAction.BACK);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        if (currentFragment instanceof ModeSelectFragment2) {
                            return true;
			} else if (!currentFragment.hasOptionsMenuFlag()) {
				return true;
			} else if (!currentFragment.canClose()) {
				return true;
			} else {
				showTrialUnavailable();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		wasPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MODE_SELECT either returns to start-up or opens region selection and finishes, so a
		// resumed demo does not continue where it was.
		if (wasPaused) {
			if (demoMode == 1) {
				if (currentFragment instanceof ModeSelectFragment2)
					;
			}
			handleAction(DemoAction.MODE_SELECT);
			wasPaused = false;
		}
		if (currentFragment instanceof ModeSelectFragment2)
			;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The current fragment sees every touch the activity receives before default handling,
		// whose result is returned.
		currentFragment.handleTouch(event);

		return super.onTouchEvent(event);
	}

	@Override
	public void onUserLeaveHint() {
		// Leaving through the home key or task switch also removes the notification.
		cancelNotification();
		super.onUserLeaveHint();
	}
}
