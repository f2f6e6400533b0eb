/*
 * Runs a scripted demo of a four-camera list screen with fixed data: cameras 1 and 2 are always
 * the left and right selections. The startup is timed on the activity handler. onCreate shows a
 * dialog and posts showRunnable after 1000 ms, which dismisses the dialog, refreshes the selector
 * icons and schedules enableRunnable 2000 ms later. enableRunnable makes the tiles clickable,
 * loads preview backgrounds, sets ready and shows two tooltips, and canClose returns false until
 * then. A tap on the recording-list button shows the dialog again and posts recordingRunnable,
 * which opens the recording date list after 1000 ms.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraListDemoFragment extends DemoFragment implements View.OnClickListener {
	private TextView cameraName1;
	private TextView cameraName2;
	private TextView cameraName3;
	private TextView cameraName4;
	private TextView cameraText1;
	private TextView cameraText2;
	private TextView cameraText3;
	private TextView cameraText4;
	private GLSurfaceView surfaceView;

	private List<ImageView> leftImages = new ArrayList<ImageView>();
	private List<ImageView> rightImages = new ArrayList<ImageView>();

	private List<Integer> normalIcons = new ArrayList<Integer>();
	private List<Integer> activeIcons = new ArrayList<Integer>();

	private int selectedLeft;
	private int selectedRight;

	private View rootView;

	private PopupWindow leftPopup;
	private PopupWindow rightPopup;

	/**
	 * First timed step, posted 1000 ms after onCreate. updateCameraSelection hides the button rows
	 * while isDialogShowing() is true, so it runs after dismissDialog here.
	 */
	private Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			dismissDialog();
			getActivityHandler().postDelayed(enableRunnable, 2000);
			updateCameraSelection();
		}
	};
	/**
	 * Second timed step, posted 2000 ms after showRunnable. It is the only place the
	 * recording-list buttons become clickable again after setupViews turned them off.
	 */
	private Runnable enableRunnable = new Runnable() {
		@Override
		public void run() {
			rootView.findViewById(R.id.rec_list_v).setClickable(true);
			rootView.findViewById(R.id.rec_list_h).setClickable(true);

			enableCameraItems();
			showTooltips();
		}
	};

	/**
	 * Posted 1000 ms after a recording-list tap, with the dialog showing during the wait.
	 */
	private Runnable recordingRunnable = new Runnable() {
		@Override
		public void run() {
			dismissDialog();
			activity.handleAction(DemoActivity.DemoAction.DEMO_RECORDING_DATE_LIST);
		}
	};

	/**
	 * The mode is stored under "MODE_SELECT" and read back into demoMode in onAttach. A fragment
	 * built without this factory has no arguments, and onAttach then fails on getArguments().
	 */
	public static CameraListDemoFragment newInstance(int demo_mode) {
		CameraListDemoFragment fragment = new CameraListDemoFragment();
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

		normalIcons.add(R.drawable.selector_bt_camera_no1);
		normalIcons.add(R.drawable.selector_bt_camera_no2);
		normalIcons.add(R.drawable.selector_bt_camera_no3);
		normalIcons.add(R.drawable.selector_bt_camera_no4);
		activeIcons.add(R.drawable.bt_camera_no1_act);
		activeIcons.add(R.drawable.bt_camera_no2_act);
		activeIcons.add(R.drawable.bt_camera_no3_act);
		activeIcons.add(R.drawable.bt_camera_no4_act);

		setHasOptionsMenu(true);

		// Starts the timed chain; the dialog stays up until showRunnable dismisses it one second
		// later.
		showDialog();
		getActivityHandler().postDelayed(showRunnable, 1000);
	}

	@Override
	public DemoActivity.DemoAction getNextAction() {
		return DemoActivity.DemoAction.DEMO_MENU;
	}

	@Override
	public boolean canClose() {
		// Back navigation is refused until enableCameraItems has run and set ready.
		return ready;
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		menu.findItem(R.id.action_camera_volume).setVisible(true);
		menu.findItem(R.id.action_setting).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.camera_list_demo, container,
				false);
		rootView = root;

		setupViews();

		// Deferred with post so the display, window frame and action bar are measured after the
		// view is attached. The text tiles become visible only once the tile area has its 4:3
		// size.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				cameraText1.setVisibility(View.VISIBLE);
				cameraText2.setVisibility(View.VISIBLE);
				cameraText3.setVisibility(View.VISIBLE);
				cameraText4.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams params = computeLayoutParams();
				LinearLayout layout = (LinearLayout) rootView
						.findViewById(R.id.camera_list_text_layout);
				ViewGroup.LayoutParams temp = layout.getLayoutParams();
				temp.width = params.width;
				temp.height = params.height;
				layout.setLayoutParams(temp);
			}
		});

		return root;
	}

	/**
	 * Returns a 4:3 box for the preview area and also fixes the GL surface buffer to that size. In
	 * portrait the width is the display width, e.g. 1080 gives a height of 1080*480/640 = 810. In
	 * landscape, e.g. 1920x1080 with a 63 px status frame and a 144 px action bar: height =
	 * 1080-207 = 873 and width = 873*640/480 = 1164. That is under 1920*6/8 = 1440, so no clamp.
	 * If the width were larger, it is capped at three quarters of the screen width and the height
	 * is recomputed. Integer division truncates.
	 */
	public LinearLayout.LayoutParams computeLayoutParams() {

		DemoActivity activity = this.activity;

		Display display = (activity).getWindowManager().getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Rect rect = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			// Exact class match, so a subclass subtracts only the status frame and not the action
			// bar height.
			if (this.getClass() == CameraListDemoFragment.class) {
				height = height - (rect.top + activity.getActionBar().getHeight());
			} else {
				height = height - rect.top;
			}
			width = height * 640 / 480;
			if (width > size.x * 6 / 8) {
				width = size.x * 6 / 8;
				height = width * 480/640;
			}
		} else {
			height = width * 480 / 640;
		}

		surfaceView.getHolder().setFixedSize(width, height);
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * Picks the horizontal or vertical header and footer by orientation. It hides the surface and
	 * text tiles until onCreateView's post, and leaves every clickable view unclickable until
	 * enableRunnable runs. The image lists are filled only while empty, so each holds at most four
	 * entries, and index i lines up with normalIcons and activeIcons.
	 */
	private void setupViews() {
		final View root = rootView;
		if(isLandscape()) {
			root.findViewById(R.id.main_header_v).setVisibility(View.GONE);
			root.findViewById(R.id.main_footer_v).setVisibility(View.GONE);
			root.findViewById(R.id.main_header_h).setVisibility(View.VISIBLE);
			root.findViewById(R.id.main_footer_h).setVisibility(View.VISIBLE);
			root.findViewById(R.id.camera_name_text_top_v).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.main_header_v).setVisibility(View.VISIBLE);
			root.findViewById(R.id.main_footer_v).setVisibility(View.VISIBLE);
			root.findViewById(R.id.main_header_h).setVisibility(View.GONE);
			root.findViewById(R.id.main_footer_h).setVisibility(View.GONE);
			root.findViewById(R.id.camera_name_text_top_v).setVisibility(View.VISIBLE);
		}
		
		surfaceView = (GLSurfaceView) root.findViewById(R.id.deviceImg1);
		cameraText1 = (TextView) root.findViewById(R.id.camera_list_text1);
		cameraText2 = (TextView) root.findViewById(R.id.camera_list_text2);
		cameraText3 = (TextView) root.findViewById(R.id.camera_list_text3);
		cameraText4 = (TextView) root.findViewById(R.id.camera_list_text4);
		cameraName3 = (TextView) root.findViewById(R.id.camera_name_text3_vx);
		cameraName3.setText(getString(R.string.camera) + " 3");
		cameraName4 = (TextView) root.findViewById(R.id.camera_name_text4_vx);
		cameraName4.setText(getString(R.string.camera) + " 4");
		surfaceView.setVisibility(View.INVISIBLE);
		cameraText1.setVisibility(View.INVISIBLE);
		cameraText2.setVisibility(View.INVISIBLE);
		cameraText3.setVisibility(View.INVISIBLE);
		cameraText4.setVisibility(View.INVISIBLE);

		cameraName1 = (TextView) root.findViewById(R.id.camera_name_text1_v);
		cameraName2 = (TextView) root.findViewById(R.id.camera_name_text2_v);

		if (leftImages.isEmpty()) {
			leftImages.add((ImageView) root
					.findViewById(R.id.left_camera_img1));
			leftImages.add((ImageView) root
					.findViewById(R.id.left_camera_img2));
			leftImages.add((ImageView) root
					.findViewById(R.id.left_camera_img3));
			leftImages.add((ImageView) root
					.findViewById(R.id.left_camera_img4));

			for (ImageView image : leftImages) {
				image.setOnClickListener(this);
				image.setClickable(false);
			}
		}

		if (rightImages.isEmpty()) {
			rightImages.add((ImageView) root
					.findViewById(R.id.right_camera_img1));
			rightImages.add((ImageView) root
					.findViewById(R.id.right_camera_img2));
			rightImages.add((ImageView) root
					.findViewById(R.id.right_camera_img3));
			rightImages.add((ImageView) root
					.findViewById(R.id.right_camera_img4));

			for (ImageView image : rightImages) {
				image.setOnClickListener(this);
				image.setClickable(false);
			}
		}

		cameraText1.setOnClickListener(this);
		cameraText2.setOnClickListener(this);
		cameraText1.setClickable(false);
		cameraText2.setClickable(false);
		cameraText3.setOnClickListener(this);
		cameraText4.setOnClickListener(this);
		cameraText3.setClickable(false);
		cameraText4.setClickable(false);

		final View view = root.findViewById(R.id.rec_list_v);
		view.setOnClickListener(this);
		view.setClickable(false);

		final View view2 = root.findViewById(R.id.rec_list_h);
		view2.setOnClickListener(this);
		view2.setClickable(false);
	}

	/**
	 * Fixed selection: cameraNo is {1, 2, 3, 4}, selectedLeft is 1 and selectedRight is 2. For
	 * slot i both icons get the normal drawable. Slot 0's left icon is then switched to the active
	 * drawable and disabled, and cameraName1 shows the location text with " : " and "camera 1".
	 * Slot 1's right icon is treated the same way, and cameraName2 shows "camera 2". An entry of 0
	 * would be skipped and not counted. None is 0 here, so count ends at 4.
	 */
	public void updateCameraSelection() {
		cameraText1.setBackgroundResource(R.color.back_color);
		cameraText2.setBackgroundResource(R.color.back_color);
		cameraText3.setBackgroundResource(R.color.back_color);
		cameraText4.setBackgroundResource(R.color.back_color);

		int CAMERA_NO_NONE = 0;
		int CAMERA_NO1 = 0;
		int CAMERA_NO2 = 1;

		selectedLeft = CAMERA_NO1 + 1;
		selectedRight = CAMERA_NO2 + 1;

		int[] cameraNo = new int[] { CAMERA_NO1 + 1, CAMERA_NO2 + 1, 3, 4 };

		int count = 0;
		for (int i = 0; i < cameraNo.length; i++) {
			int camera = cameraNo[i];

			if (camera == CAMERA_NO_NONE) {
				continue; // 無効なカメラは無視。
			}

			count++;

			ImageView left = leftImages.get(i);
			ImageView right = rightImages.get(i);

			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);

			left.setEnabled(true);
			right.setEnabled(true);

			left.setImageResource(normalIcons.get(i));
			if (camera == selectedLeft) {
				left.setImageResource(activeIcons.get(i));
				left.setEnabled(false);
				String str = getString(R.string.location_name_4) + " : "
						+ getString(R.string.camera) + " " + camera;
				cameraName1.setText(str);
			}

			right.setImageResource(normalIcons.get(i));
			if (camera == selectedRight) {
				right.setImageResource(activeIcons.get(i));
				right.setEnabled(false);
				String str = getString(R.string.camera) + " " + camera;
				cameraName2.setText(str);
			}
		}

		// With a single camera there is nothing to switch to, so the selector rows and divider
		// stay hidden. They are also hidden while the dialog is up.
		if (count == 1 || isDialogShowing()) {
			getView().findViewById(R.id.left_button_layout).setVisibility(
					View.INVISIBLE);
			getView().findViewById(R.id.right_button_layout).setVisibility(
					View.INVISIBLE);
			getView().findViewById(R.id.camera_line).setVisibility(
					View.INVISIBLE);
		} else {
			getView().findViewById(R.id.left_button_layout).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.right_button_layout).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.camera_line).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * Does nothing unless isClickAllowed() passes. Of the camera tiles, only text tile 1 navigates
	 * (to the outdoor camera demo). The icons and the other tiles show the trial notice.
	 */
	@Override
	public void onClick(View v) {
		if (! isClickAllowed()) return;
		switch (v.getId()) {
		case R.id.left_camera_img1:
		case R.id.left_camera_img2:
		case R.id.left_camera_img3:
		case R.id.left_camera_img4:
			showTrialNotice();
			break;
		case R.id.right_camera_img1:
		case R.id.right_camera_img2:
		case R.id.right_camera_img3:
		case R.id.right_camera_img4:
			showTrialNotice();
			break;
		case R.id.camera_list_text1:
			activity.handleAction(DemoActivity.DemoAction.DEMO_OUTDOOR_CAMERA);
			break;
		case R.id.camera_list_text2:
		case R.id.camera_list_text3:
		case R.id.camera_list_text4:
			showTrialNotice();
			break;
		case R.id.rec_list_v:
		case R.id.rec_list_h:
			// Drops enableRunnable if it is still queued, so the unlock and tooltips do not run
			// during the hand-off to the recording list.
			getActivityHandler().removeCallbacks(enableRunnable);
			showDialog();
			getActivityHandler().postDelayed(recordingRunnable, 1000);
			break;
		}
		return;

	}

	/**
	 * Applies preview backgrounds to the four text tiles, unlocks all tiles and selector icons,
	 * then sets ready, which makes canClose return true.
	 */
	public void enableCameraItems() {
		cameraText1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		cameraText2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		cameraText1.setVisibility(View.VISIBLE);
		cameraText1.setBackgroundResource(R.drawable.camera1_20150701_142357);
		cameraText2.setVisibility(View.VISIBLE);
		cameraText2.setBackgroundResource(R.drawable.camera2_20150701_144925);
		cameraText3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		cameraText4.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		cameraText3.setVisibility(View.VISIBLE);
		cameraText3.setBackgroundResource(R.drawable.camera3_42_21059208);
		cameraText4.setVisibility(View.VISIBLE);
		cameraText4.setBackgroundResource(R.drawable.camera4_460365301);

		for (ImageView image : leftImages) {
			image.setClickable(true);
		}
		for (ImageView image : rightImages) {
			image.setClickable(true);
		}

		cameraText1.setClickable(true);
		cameraText2.setClickable(true);
		cameraText3.setClickable(true);
		cameraText4.setClickable(true);

		ready  = true;
	}

	/**
	 * Only enableCameraItems sets this to true, and it starts false.
	 */
	private boolean ready = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The renderer draws nothing. The surface stays INVISIBLE from setupViews and only
		// supplies the size fixed in computeLayoutParams.
		surfaceView.setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onDrawFrame(GL10 gl) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}
		});

		// Runs while the onCreate dialog is still showing, which keeps the selector rows hidden
		// until showRunnable repeats this call.
		updateCameraSelection();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes all three pending steps and then nulls the fields. No shown code recreates them,
		// so the timed startup does not resume after a pause.
		getActivityHandler().removeCallbacks(showRunnable);
		getActivityHandler().removeCallbacks(enableRunnable);
		getActivityHandler().removeCallbacks(recordingRunnable);
		dismissDialog();
		showRunnable = null;
		enableRunnable = null;
		recordingRunnable = null;

		dismissPopup(leftPopup);  // 表示中のTooltipを全部消す
		dismissPopup(rightPopup);  // 表示中のTooltipを全部消す
	}

	// チュートリアル用に、ここでtooltipを表示する
	private void showTooltips() {
		// Skipped once the fragment is detached. Each popup is created only while its field is
		// null, so repeat calls add no second tooltip. If createPopup returns null for the left
		// one, the right one is not attempted in that run.
		if (isDetached()) {
			return;
		}

		rootView.post(new Runnable() {
			@Override
			public void run() {
				if (leftPopup == null) {
					leftPopup  = createPopup(R.drawable.demo_camera_list_1);
					if (leftPopup == null) {
						return;
					}

					final View content = leftPopup.getContentView();
					
					// Kept invisible while shown at a first guess, then moved on the next frame
					// once its measured height is known.
					content.setVisibility(View.INVISIBLE);

					final int[] point = new int[2];
					surfaceView.getLocationOnScreen(point);
					final int top = point[1];
					final int left = surfaceView.getWidth() / 9;

					leftPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, left, top);

					content.post(new Runnable() {
						@Override
						public void run() {
							// The bubble is raised by 5/7 of its height above the surface top, at
							// 1/9 of the surface width from the left. For a 630 px tall bubble
							// that is 450 px above the surface.
							leftPopup.update(left, top - content.getHeight() * 5 / 7, -1, -1);
							content.setVisibility(View.VISIBLE);
						}
					});
				}

				if (rightPopup == null) {
					rightPopup = createPopup(R.drawable.demo_camera_list_2);
					if (rightPopup == null) {
						return;
					}

					final View content = rightPopup.getContentView();
					content.setVisibility(View.INVISIBLE);
					
					final int[] point = new int[2];
					// The right tooltip is anchored to the vertical-layout recording button, using
					// its screen position.
					final View recordingList = rootView.findViewById(R.id.rec_list_v);
					recordingList.getLocationOnScreen(point);
					final int top = point[1];
					final int left = point[0];

					rightPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, left, top);

					content.post(new Runnable() {
						@Override
						public void run() {
							if (rightPopup == null) return;
							final int width = content.getWidth();
							// Aims 1/12 of the bubble width left of the button centre and clamps
							// so the right edge stays inside rootView. Example: button x 600 and
							// width 200, bubble 360 wide, root 1080: 600+100-30 = 670, and 670+360
							// = 1030 fits. The bubble is raised by 9/10 of its height.
							int popup_left = left + recordingList.getWidth() / 2
									- width / 12;
							if (popup_left + width > rootView.getWidth()) {
								popup_left = rootView.getWidth() - width;
							}
							int popup_top = top - content.getHeight() * (9)
									/ (10);
							rightPopup.update(popup_left, popup_top, -1, -1);
							content.setVisibility(View.VISIBLE);
						}
					});
				}

			}
		});
	}
}
