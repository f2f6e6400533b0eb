/*
 * Base for the demo screens hosted by DemoActivity. onAttach stores the host, which most helpers
 * use, so they need the fragment to be attached. The host queries its defaults: getNextAction for
 * Back, canClose and hasOptionsMenuFlag for the menu key, and handleTouch for touches. It also
 * offers date formatting, image popups, a single dialog slot and a click throttle shared by every
 * instance.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DemoFragment extends Fragment {
        
	protected DemoActivity activity;
	/**
	 * -1 means no mode is set, and showTrialNotice then does nothing; subclasses use 0 for trial
	 * and 1 for display.
	 */
	protected int demoMode = -1;
	private CameraDialogFragment dialog;
	/**
	 * Mirrors the value passed to setHasOptionsMenu so the host can read it through
	 * hasOptionsMenuFlag.
	 */
	private boolean hasOptionsMenu = false;

	/**
	 * Null makes the Back key do nothing; subclasses return the action to run instead.
	 */
	public DemoActivity.DemoAction getNextAction() {
		return null;
	}

	/**
	 * Parses a yyyy-MM-dd string with US digits. When parsing fails, the error is logged and the
	 * current date is shown, so a string with slashes displays today.
	 */
	protected String formatDate(String dateString) {
		Date date;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);
			date = simpleDateFormat.parse(dateString);
		} catch (ParseException e) {
			CameraLogger.logErrorTrace("date2DisplayString parse error : "
					+ dateString);
			date = new Date();
		}
		return formatDate(date);
	}

	/**
	 * Uses the device's short date format from system settings, or returns an empty string when no
	 * application context is available.
	 */
	protected String formatDate(Date date) {
		Context context = activity.getApplicationContext();
		if (context == null) {
			CameraLogger.logErrorTrace("date2DisplayString context is null");
			return "";
		}
		return "" + android.text.format.DateFormat.getDateFormat(context).format(date);
	}

	/**
	 * Decodes the full bitmap on each call just to read its height.
	 */
	protected int getBitmapHeight(int imageResId) {
		return BitmapFactory.decodeResource(activity.getResources(), imageResId)
				.getHeight();
	}

	protected void showToast(int messageId) {
		String message = getString(messageId);
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public boolean canClose() {
		return true;
	}

	public void handleTouch(MotionEvent event) {
        }

	/**
	 * Builds a popup holding one image, sized to wrap its content; it is not shown here, and
	 * callers show it and later pass it to dismissPopup.
	 */
	protected PopupWindow createPopup(int imageResId) {
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout popupView = (LinearLayout) inflater.inflate(
				R.layout.demo_popup, null);

		ImageView image = (ImageView) popupView.findViewById(R.id.popup_image);
		image.setImageResource(imageResId);

		PopupWindow popupWindow = new PopupWindow(activity);
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.demo_popup_background));
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		return popupWindow;
	}

	/**
	 * Same parse-or-fallback rule as formatDate, with a time part in the pattern.
	 */
	protected String formatDateTime(String dateTimeString) {
		Date dateTime;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.US);
			dateTime = simpleDateFormat.parse(dateTimeString);
		} catch (ParseException e) {
			CameraLogger.logErrorTrace("date2DisplayString parse error : "
					+ dateTimeString);
			dateTime = new Date();
		}
		return formatDateTime(dateTime);
	}

	protected String formatDateTime(Date dateTime) {
		Context context = activity.getApplicationContext();
		if (context == null) {
			CameraLogger.logErrorTrace("date2DisplayString context is null");
			return "";
		}
		// Date and time use the device's own formats, joined by one space.
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		return dateFormat.format(dateTime) + " " + timeFormat.format(dateTime);
	}

	public boolean hasOptionsMenuFlag() {
		return hasOptionsMenu;
	}

	protected void dismissPopup(PopupWindow popup) {
		// Only dismisses a popup that exists and is currently showing.
		if (popup != null && popup.isShowing())
			popup.dismiss();
		}

	protected int getBitmapWidth(int imageResId) {
		return BitmapFactory.decodeResource(activity.getResources(), imageResId)
				.getWidth();
	}

	protected int getDisplayWidth() {
		// Raw size of the default display in pixels.
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	protected int getDisplayHeight() {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	protected Handler getActivityHandler() {
		return activity.handler;
	}

	/**
	 * Static, so one click window is shared by every fragment in the process.
	 */
	private static long lastClickTime;

	/**
	 * Allows a click only if 500 ms have passed since the last allowed one; refused clicks do not
	 * reset the window. For example, clicks at 1000, 1300 and 1600 ms give allowed, refused,
	 * allowed. abs() also rejects clicks within 500 ms if the clock moves backwards.
	 */
	public static boolean isClickAllowed() {
		long currentTime = System.currentTimeMillis();
		if (Math.abs(currentTime - lastClickTime) < 500L)
			return false;
		lastClickTime = currentTime;
		return true;
	}

	public void showDialog() {
		// Keeps at most one dialog: the previous one is dismissed before a new one with id 1 and
		// tag "dialog1" is shown.
		dismissDialog();
		dialog = CameraDialogFragment.newInstance();
		dialog.setDialogId(1);
		dialog.show(getFragmentManager(), "dialog" + 1);
	}

	public boolean isDialogShowing() {
		return (dialog != null) && (dialog.getDialogId() == 1);
	}

	public void dismissDialog() {
		// A detached dialog is not dismissed, but the reference is cleared in either case.
		if (dialog != null) {
			if (!dialog.isDetached())
				dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a DemoActivity, or this cast throws.
		this.activity = (DemoActivity) activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.action, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item only shows the trial notice and is reported as handled.
		super.onOptionsItemSelected(item);
		showTrialNotice();
		return true;
	}

	public boolean isLandscape() {
		// 2 is the landscape value of Configuration.orientation.
		return getResources().getConfiguration().orientation == 2;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Relies on R.menu.action defining both items, because findItem returns null for a missing
		// id.
		menu.findItem(R.id.action_debug).setVisible(false);
		menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);

		super.onPrepareOptionsMenu(menu);
	}

	protected void showTrialNotice() {
		if (demoMode == -1)
			return;
		// Only trial mode shows a toast; display mode stays silent.
		if (demoMode == 0) {
                        Log.d("Toast show: ", "Toast Show Success!");
			showToast(R.string.demo_not_available_in_trial_mode);
		} else if (demoMode == 1) {
		}
	}

	@Override
	public void setHasOptionsMenu(boolean hasOptionsMenu) {
		// Records the flag after passing it on, so hasOptionsMenuFlag stays in step with the
		// framework setting.
		super.setHasOptionsMenu(hasOptionsMenu);
		this.hasOptionsMenu = hasOptionsMenu;
	}
}
