/*
 * Builds a static demo home dashboard from the home layout. The out-arm icon is drawn active and
 * the mode labels are grey. Camera and sensor tiles are FlipPanels with fixed messages. The plug,
 * phone and smart-control tiles are forced visible. Only the camera and sensor tiles move on, to
 * the outdoor-camera and sensor-alert demos. Every other listened tile shows the trial notice, and
 * no device state is read.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.FlipPanel;

public class HomeDemoFragment extends DemoFragment implements
		View.OnClickListener {

	private TextView controlTitle;

	FrameLayout smartControlLayout;
	FrameLayout plugLayout;
	FrameLayout phoneLayout;

	private ImageView controlIcon;

	private ImageView outArmIcon;

	private TextView homeArmText;

	private TextView outArmText;
	private TextView disarmText;

	private ImageView homeArmIcon;

	private FlipPanel cameraPanel;

	private FlipPanel sensorPanel;

	/**
	 * The mode travels in the arguments under "MODE_SELECT" and becomes demoMode in onAttach.
	 * Without this factory, getArguments() is null there.
	 */
	public static HomeDemoFragment newInstance(int demo_mode) {
		HomeDemoFragment fragment = new HomeDemoFragment();
		Bundle args = new Bundle();
		args.putInt("MODE_SELECT", demo_mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		demoMode = getArguments().getInt("MODE_SELECT");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public DemoActivity.DemoAction getNextAction() {
		return DemoActivity.DemoAction.DEMO_MENU;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.home, container, false);

		controlTitle = (TextView) root.findViewById(R.id.textViewControlTitle);
		controlTitle.setText(R.string.controlled_devices);

		phoneLayout = (FrameLayout) root.findViewById(R.id.layoutPhone);
		plugLayout = (FrameLayout) root.findViewById(R.id.layoutPlug);
		smartControlLayout = (FrameLayout) root.findViewById(R.id.layoutSmartControl);

		phoneLayout.setOnClickListener(this);
		plugLayout.setOnClickListener(this);
		smartControlLayout.setOnClickListener(this);

		controlIcon = (ImageView) root.findViewById(R.id.imageViewControl);
		// Fixed arm display: the out-arm icon uses its active drawable and home-arm its normal
		// one. Home-arm text gets the gray resource color, and out-arm and disarm text get plain
		// gray.
		controlIcon.setImageResource(R.drawable.top_control);

		outArmIcon = (ImageView) root.findViewById(R.id.imageViewOutarm);
		outArmIcon.setImageResource(R.drawable.top_outarm_act);
		
		homeArmIcon = (ImageView) root.findViewById(R.id.imageViewHomearm);
		 
		homeArmText = (TextView) root.findViewById(R.id.textViewHomearm);
		outArmText = (TextView) root.findViewById(R.id.textViewOutarm);
		disarmText = (TextView) root.findViewById(R.id.textViewDisarm);

		homeArmIcon.setImageResource(R.drawable.top_homearm);
		homeArmText.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
		outArmText.setTextColor(Color.GRAY);
		disarmText.setTextColor(Color.GRAY);

		LinearLayout homearm = (LinearLayout) root.findViewById(R.id.layoutHomearm);
		homearm.setOnClickListener(this);
		LinearLayout outarm = (LinearLayout) root.findViewById(R.id.layoutOutarm);
		outarm.setOnClickListener(this);
		LinearLayout disarm = (LinearLayout) root.findViewById(R.id.layoutDisarm);
		disarm.setOnClickListener(this);

		// メニュー画面のレイアウトを構築する処理
		// カメラ
		FrameLayout camera = (FrameLayout) root.findViewById(R.id.layoutCamera);
		// The fragment is passed as the panel's listener. onClick maps layoutCamera to the outdoor
		// camera demo and layoutSensor to the sensor alert demo. The four colour and drawable
		// resources are the enabled title and icon followed by the disabled pair.
		cameraPanel = new FlipPanel(activity, camera, this);
		cameraPanel.setViews(
				(LinearLayout) root.findViewById(R.id.layoutCameraIcon),
				(ImageView) root.findViewById(R.id.imageViewCamera),
				(ImageView) root.findViewById(R.id.imageViewCameraAct),
				root.findViewById(R.id.viewCamera),
				(ImageView) root.findViewById(R.id.imageViewCameraWave),
				(TextView) root.findViewById(R.id.textViewCameraTitle),
				(TextView) root.findViewById(R.id.textViewCameraMsg));
		cameraPanel.setResources(R.color.hmdect_text_camera, // title
				R.drawable.top_camera, // icon
				R.color.hmdect_text_disable,
				R.drawable.top_camera_gray);// icon disabled
		cameraPanel.setEnabled(true);

		// センサ
		FrameLayout sensor = (FrameLayout) root.findViewById(R.id.layoutSensor);
		sensorPanel = new FlipPanel(activity, sensor, this);
		sensorPanel.setViews(
				(LinearLayout) root.findViewById(R.id.layoutSensorIcon),
				(ImageView) root.findViewById(R.id.imageViewSensor),
				(ImageView) root.findViewById(R.id.imageViewSensorAct),
				root.findViewById(R.id.viewSensor),
				(ImageView) root.findViewById(R.id.imageViewSensorWave),
				(TextView) root.findViewById(R.id.textViewSensorTitle),
				(TextView) root.findViewById(R.id.textViewSensorMsg));
		sensorPanel.setResources(R.color.hmdect_text_sensor, // title
				R.drawable.top_sensor, // icon
				R.color.hmdect_text_disable,
				R.drawable.top_sensor_gray);// icon disabled
		sensorPanel.setEnabled(true);

		// 連携機器照会
		FrameLayout setup = (FrameLayout) root.findViewById(R.id.layoutSetup);
		// Not stored and given no views or resources. onClick sends layoutSetup to the trial
		// notice.
		new FlipPanel(activity, setup, this);
		
		// The three device tiles and their spacers are shown unconditionally in the demo.
		root.findViewById(R.id.layoutPlug).setVisibility(View.VISIBLE);
		root.findViewById(R.id.layoutPlug_space).setVisibility(View.VISIBLE);
		root.findViewById(R.id.layoutPhone).setVisibility(View.VISIBLE);
		root.findViewById(R.id.layoutPhone_space).setVisibility(View.VISIBLE);
		root.findViewById(R.id.layoutSmartControl).setVisibility(View.VISIBLE);
		root.findViewById(R.id.layoutSmartControl_space).setVisibility(View.VISIBLE);

		return root;
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		// Shows these four entries and the exit entry before the base class adjusts the menu.
		menu.findItem(R.id.users_guide).setVisible(true);
		menu.findItem(R.id.customer_support).setVisible(true);
		menu.findItem(R.id.update_ap).setVisible(true);
		menu.findItem(R.id.deregistration_from_hub).setVisible(true);

		menu.findItem(R.id.action_exit).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final DemoActivity activity = this.activity;
		final View container = activity.findViewById(R.id.demo_container);
		// Posted on the activity's demo container, so the animations start after the current
		// layout pass. By then the messages set just below are already in place.
		container.post(new Runnable() {
			@Override
			public void run() {
				cameraPanel.startAnimation();
				sensorPanel.startAnimation();
			}
		});
		cameraPanel.setMessage(getString(R.string.camera_recording));
		sensorPanel.setMessage(getString(R.string.window_sensor_alert));
	}

	@Override
	public void onClick(View v) {
		// No action is taken unless isClickAllowed() passes; ids not listed here are ignored.
		if (! isClickAllowed()) return;
		switch (v.getId()) {
		case R.id.layoutHomearm:
		case R.id.layoutOutarm:
		case R.id.layoutDisarm:
		case R.id.layoutPlug:
		case R.id.layoutPhone:
		case R.id.layoutSetup:
		case R.id.layoutSmartControl:
			showTrialNotice();
			break;
		case R.id.layoutCamera:
			activity.handleAction(DemoActivity.DemoAction.DEMO_OUTDOOR_CAMERA);
			break;
		case R.id.layoutSensor:
			activity.handleAction(DemoActivity.DemoAction.DEMO_SENSOR_ALERT);
			break;
		}
	}
}
