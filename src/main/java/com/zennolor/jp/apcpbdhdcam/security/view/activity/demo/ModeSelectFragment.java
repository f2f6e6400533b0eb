/*
 * Shows the demo menu, where each button click forwards a DemoAction to the host activity. In
 * display mode (demoMode 1) the cancel button also acts as a hidden exit. Holding it posts
 * ExitTask with a 10 s delay, and releasing it sooner removes the task. In that mode the view
 * setup also waits for layout, then stretches an activity area to the demo container's height and
 * shows the message.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.DemoActivity.DemoAction;

public class ModeSelectFragment extends DemoFragment implements View.OnClickListener, View.OnTouchListener {
	private Button cameraButton;
	private Button sensorButton;
	private Button homepageButton;
	private Button cancelButton;
	/**
	 * Time of the last ACTION_DOWN that started a hold, used to tell a short press from a full 10
	 * s hold.
	 */
	private long pressStartTime = 0;
	private Handler handler;
	private ExitTask timeoutTask;
	/**
	 * True while a hold's ExitTask is posted, so repeated ACTION_DOWN events do not post a second
	 * one.
	 */
	private boolean touching;
	private TextView messageView;

	/** Creates a fragment for the given demo mode */
	public static ModeSelectFragment newInstance(int demo_mode) {
		ModeSelectFragment fragment = new ModeSelectFragment();
		Bundle data = new Bundle();
		data.putInt("MODE_SELECT", demo_mode);
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * Handler is null until the first hold, hence the check; it also clears touching so the next
	 * press can start a new hold.
	 */
	private void cancelTimeout() {
		if (handler != null) {
			handler.removeCallbacks(timeoutTask);
		}
		touching = false;
	}

	@Override
	public DemoAction getNextAction() {
		if (this.demoMode == 0) {
			return DemoAction.MODE_SELECT;
		} else {
			return null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle args = getArguments();
		demoMode = args.getInt("MODE_SELECT");
	}

	@Override
	public void onClick(View view) {
		if (!isClickAllowed()){
			return;
		}
		switch (view.getId()) {
		case R.id.camera:
			activity.handleAction(DemoAction.DEMO_CAMERA_LIST);
			break;
		case R.id.sensor:
			activity.handleAction(DemoAction.DEMO_HOME);
			break;
		case R.id.homepage:
			activity.handleAction(DemoAction.DEMO_HOMEPAGE);
			break;
		case R.id.cancel:
			// Outside mode 0 a plain click on cancel does nothing; display mode leaves only
			// through the long hold in onTouch.
			if (this.demoMode == 0) {
				activity.handleAction(DemoAction.MODE_SELECT);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.demo_menu, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();

		cancelTimeout();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false everywhere leaves the event unconsumed, so the normal click still
		// reaches onClick.
		if (1 != demoMode) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			CameraLogger.logTrace("ACTION_DOWN");

			if (!isClickAllowed()){
				return false;
			}

			if (!touching) {
				touching = true;
				pressStartTime = System.currentTimeMillis();
				// A new Handler is made per hold on the UI thread, so ExitTask runs there.
				handler = new Handler();
				timeoutTask = new ExitTask();
				handler.postDelayed(timeoutTask, 10000);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			CameraLogger.logTrace("ACTION_UP_CANCEL");
			long interval = System.currentTimeMillis() - pressStartTime;
			pressStartTime = 0;
			// Released after 4200 ms gives 4200 < 10000, so the exit is removed; at 10000 ms or
			// more ExitTask has already been due and is left alone.
			if (interval < 10000) {
				cancelTimeout();
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		cameraButton = (Button)view.findViewById(R.id.camera);
		sensorButton = (Button)view.findViewById(R.id.sensor);
		homepageButton = (Button)view.findViewById(R.id.homepage);
		cancelButton = (Button)view.findViewById(R.id.cancel);
		messageView = (TextView)view.findViewById(R.id.message);

		this.cameraButton.setOnClickListener(this);
		this.sensorButton.setOnClickListener(this);
		this.homepageButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.cancelButton.setOnTouchListener(this);

		if (this.demoMode == 0) {
			cancelButton.setText(R.string.demo_cancel_trial_mode);
		} else if (this.demoMode == 1) {
			cancelButton.setText("Canel Dislay Mode");
			// Stretch the default showing area to the demo container's height and show the message
			final View demoContainer = activity.findViewById(R.id.demo_container);
			// Posting to the container defers the measurement until after layout, when getHeight
			// returns real sizes. The area's height is only raised to the container's, never
			// lowered.
			demoContainer.post(new Runnable() {
				@Override
				public void run() {
					final View defaultShowingArea = activity.findViewById(R.id.default_showing_area);
					ViewGroup.LayoutParams defaultShowingAreaLp = defaultShowingArea.getLayoutParams();
					Log.d("ModeSelectFragment", String.format("defaultShowingArea : demoContainer = %d : %d", defaultShowingArea.getHeight(), demoContainer.getHeight()));
					if (defaultShowingArea.getHeight() < demoContainer.getHeight()) {
						defaultShowingAreaLp.height = demoContainer.getHeight();
					}
					defaultShowingArea.setLayoutParams(defaultShowingAreaLp);
					messageView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Posted by onTouch after a 10 s hold on the cancel button; removed by cancelTimeout if the
	 * hold ends sooner or the fragment pauses.
	 */
	class ExitTask implements Runnable {
		@Override
		public void run() {
			activity.handleAction(DemoAction.EXIT);
		}
	}
}
