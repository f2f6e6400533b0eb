package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.GL2JNIView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarHorizontalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

/**
 * Camera top view that also places the pan/tilt and talk tutorial overlays over the live video.
 * Overlay positions come from on-screen locations of the control icons, so they are only correct
 * once those icons have been laid out.
 */
public class PETCameraView extends HdcamerasFrameLayout implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener {
	/**
	 * Each talk state carries a fixed int through getValue(), so reordering the constants does not
	 * change the numbers other code sees.
	 */
	public enum TalkState {
		CALL_NON(0),
		CALL_PRESS_TALK(1),
		CALL_MUTUAL_TALK(2);

		private final int value;

		TalkState(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public enum ViewMode {
		VIEW,
		DELETE
	}

	private ImageView connectionIcon;
	private ImageView bufferIcon;
	private ImageView shutterTopImage;
	private GL2JNIView mainVideoView;
	private RelativeLayout contentLayout;
	private RelativeLayout controlLayout;
	private HdcamerasTopFragment cameraController;
	private TouchHandler gestureHandler;
	private ImageView recIcon;
	private ImageView controlIconE;
	private ImageView talkMicTop;
	public View talkTutorialView;
	public HdcamerasDrawCircleTutorial circleTutorial;

	private ImageView micIcon;
	private View panTiltTutorialView;
	private CustomSeekbarHorizontalPantil horizontalPanSeekBar;
	private CustomSeekbarHorizontalPantil horizontalPanSeekBarSub;
	protected boolean active;
	private Button buttonBottom;
	private boolean backKeyPressed = false;
	private boolean clickAutoTrack = false;
	public ImageView centerIcon;
	private int toastMessageId = 0;
	public ViewMode viewMode = ViewMode.VIEW;
	private CameraSettings cameraSettings = CameraSettings.getInstance();
	private View talkTutorialRoot;
	private ImageView talkTargetIcon;
	private boolean canScrollTalkDesc = false;
	private boolean canScrollDes1 = false;
	private boolean canScrollDes2 = false;

	public void showPanTiltTutorial() {
		// Does nothing while another tutorial is showing, so two overlays never stack.
		if (!isShowingTutorial()) {
			int cameraId = this.cameraController.cameraIndex;
			// Camera index 1 never gets the pan/tilt tutorial.
			if (cameraId == 1) {
				return;
			}
			final Activity activity = this.cameraController.getActivity();
			if ((activity != null) && (activity instanceof HdcamerasHomeActivity)) {
				final HdcamerasHomeActivity hdcamerasHomeActivity = (HdcamerasHomeActivity) activity;
				// The checked flag is set before any layout work. It stays set even if the overlay
				// is never drawn, for example when the layout pass does not run.
				this.cameraSettings.setPetTutorialChecked2(true);
				final HdcamerasDrawCircleTutorial tutorialPanTilt = (HdcamerasDrawCircleTutorial) this.panTiltTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
				final RelativeLayout layoutBelow = (RelativeLayout) this.panTiltTutorialView.findViewById(R.id.layout_below);
				final RelativeLayout layoutBelowHorizontal = (RelativeLayout) this.panTiltTutorialView.findViewById(R.id.layout_below_h);

				final RelativeLayout layoutPortrait = (RelativeLayout) this.panTiltTutorialView.findViewById(R.id.layout_portrait);
				final RelativeLayout layoutLandscape = (RelativeLayout) this.panTiltTutorialView.findViewById(R.id.layout_landscape);

				tutorialPanTilt.setTutorialPanTilt(true);

				// Landscape subtracts the video root's x offset from screen coordinates, while
				// portrait uses raw screen coordinates. Keep this difference if the overlay's
				// parent changes.
				final int[] locationPan = new int[2];
				CameraLogger.logTrace("rootView location x " + this.getVideoRootX(activity));
				if (hdcamerasHomeActivity.isLandscape()) {// Land mode
					layoutPortrait.setVisibility(View.INVISIBLE);
					// These bounds make a band of height margin_56 centred on the seek bar's
					// middle. For example, a bar 100 high with margin 56 gives topY = 50 - 28 = 22
					// and bottomY = 50 + 28 = 78. Each half is truncated separately, so odd sizes
					// lose a pixel.
					final int bottomY = this.horizontalPanSeekBarSub.getHeight() / 2 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2;
					final int topY = this.horizontalPanSeekBarSub.getHeight() / 2 - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2;
					this.horizontalPanSeekBarSub.getLocationOnScreen(locationPan);
					locationPan[0] = locationPan[0] - this.getVideoRootX(activity);
					tutorialPanTilt.setmDrawLeft(locationPan[0]);
					tutorialPanTilt.setmDrawRight(locationPan[0] + this.horizontalPanSeekBarSub.getWidth());
					tutorialPanTilt.setmDrawTop(locationPan[1] + this.horizontalPanSeekBarSub.getHeight() / 2 - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2);
					tutorialPanTilt.setmDrawBottom(locationPan[1] + this.horizontalPanSeekBarSub.getHeight() / 2 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2);
					// These setters run after the ones above, so their values are the ones that
					// take effect.
					tutorialPanTilt.setmDrawLeft(locationPan[0] - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_padding_20));
					tutorialPanTilt.setmDrawRight(locationPan[0] + this.horizontalPanSeekBarSub.getWidth());
					tutorialPanTilt.setmDrawTop(locationPan[1] + topY);
					tutorialPanTilt.setmDrawBottom(locationPan[1] + bottomY);
					// The hidden-circle position is only valid after layout, so it is read in a
					// one-shot layout callback. The listener removes itself first so it runs once.
					layoutLandscape.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							PETCameraView.this.panTiltTutorialView.findViewById(R.id.layout_landscape).getViewTreeObserver().removeOnGlobalLayoutListener(this);
							final HdcamerasDrawCircleTutorial mHdcamerasDrawCircleTutorial = (HdcamerasDrawCircleTutorial) PETCameraView.this.panTiltTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
							final View viewHiddenCircle = PETCameraView.this.panTiltTutorialView.findViewById(R.id.view_hidden_circle_h);
							mHdcamerasDrawCircleTutorial.setRadius((int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40));
							final int[] location = new int[2];
							viewHiddenCircle.getLocationOnScreen(location);
							location[0] = location[0] - PETCameraView.this.getVideoRootX(activity);
							mHdcamerasDrawCircleTutorial.setCenter(location[0] + (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40), location[1] + (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40));
							mHdcamerasDrawCircleTutorial.invalidate();
						}
					});
					// Becoming visible triggers the layout pass that fires the listener added just
					// above. The listener must be registered before this line.
					layoutLandscape.setVisibility(View.VISIBLE);

					CameraLogger.logTrace("requestShowPantiltTutorial Land locationPan x = " + locationPan[0] + ", y = " + locationPan[1] + ", width = " + this.horizontalPanSeekBarSub.getWidth());
				} else {// Portrait mode
					layoutLandscape.setVisibility(View.INVISIBLE);
					final int bottomY = this.horizontalPanSeekBar.getHeight() / 2 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2;
					final int topY = this.horizontalPanSeekBar.getHeight() / 2 - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2;
					this.horizontalPanSeekBar.getLocationOnScreen(locationPan);
					tutorialPanTilt.setmDrawLeft(locationPan[0] - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_padding_20));
					tutorialPanTilt.setmDrawRight(locationPan[0] + this.horizontalPanSeekBar.getWidth());
					tutorialPanTilt.setmDrawTop(locationPan[1] + topY);
					tutorialPanTilt.setmDrawBottom(locationPan[1] + bottomY);
					layoutPortrait.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							PETCameraView.this.panTiltTutorialView.findViewById(R.id.layout_portrait).getViewTreeObserver().removeOnGlobalLayoutListener(this);
							final HdcamerasDrawCircleTutorial mHdcamerasDrawCircleTutorial = (HdcamerasDrawCircleTutorial) PETCameraView.this.panTiltTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
							mHdcamerasDrawCircleTutorial.setRadius((int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40));
							final View viewHiddenCircle = PETCameraView.this.panTiltTutorialView.findViewById(R.id.view_hidden_circle);
							final int[] location = new int[2];
							viewHiddenCircle.getLocationOnScreen(location);
							mHdcamerasDrawCircleTutorial.setCenter(location[0] + (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40), location[1] + (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40));
							mHdcamerasDrawCircleTutorial.invalidate();
						}
					});
					layoutPortrait.setVisibility(View.VISIBLE);
				}

				tutorialPanTilt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PETCameraView.this.clearPanTiltTutorial();
					}
				});
				final ScrollView scr_des_1 = (ScrollView) this.panTiltTutorialView.findViewById(R.id.scr_des_1);
				final ScrollView scr_des_2 = (ScrollView) this.panTiltTutorialView.findViewById(R.id.scr_des_2);
				scr_des_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scr_des_1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// A negative value means the text is taller than the ScrollView, so the
						// user needs to scroll. The layout must give each ScrollView a child, or
						// getChildAt(0) is null here.
						final int hTextViewVisib = scr_des_1.getMeasuredHeight() - scr_des_1.getChildAt(0).getHeight();
						if (hTextViewVisib < 0){
							PETCameraView.this.canScrollDes1 = true;
						}
						else {
							PETCameraView.this.canScrollDes1 = false;
						}
					}
				});
				scr_des_1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						CameraLogger.logTrace("mIsScrollDes1: " + PETCameraView.this.canScrollDes1);
						// A touch on text that cannot scroll dismisses the tutorial. Scrollable
						// text keeps the touch for scrolling.
						if (!PETCameraView.this.canScrollDes1){
							PETCameraView.this.clearPanTiltTutorial();
						}
						// Returning false leaves the event to the ScrollView, so scrolling still
						// works.
						return false;
					}
				});

				scr_des_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scr_des_2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						final int hTextViewVisib = scr_des_2.getMeasuredHeight() - scr_des_2.getChildAt(0).getHeight();
						if (hTextViewVisib < 0){
							PETCameraView.this.canScrollDes2 = true;
						}
						else {
							PETCameraView.this.canScrollDes2 = false;
						}
					}
				});
				scr_des_2.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						CameraLogger.logTrace("mIsScrollDes2: " + PETCameraView.this.canScrollDes2);
						if (!PETCameraView.this.canScrollDes2){
							PETCameraView.this.clearPanTiltTutorial();
						}
						return false;
					}
				});
				this.panTiltTutorialView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Must run before showVoiceTutorial, which reads talkTutorialRoot without a null check.
	 */
	public void addTalkTutorial(){
		// Inflate the talk tutorial overlay and add it on top of the activity content
		talkTutorialRoot = View.inflate(this.cameraController.getActivity(), R.layout.hdcameras_talk_tutorial_layout, (RelativeLayout) this.findViewById(R.id.drawer_layout));
		this.cameraController.getActivity().addContentView(talkTutorialRoot, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showVoiceTutorial() {

		CameraLogger.logTrace("Petcamera requestShowVoiceTutorial");
		final Activity activity = this.cameraController.getActivity();
		// Only an HdcamerasHomeActivity host shows the tutorial. A null activity fails the
		// instanceof test, so nothing happens.
		if ((activity != null) && (activity instanceof HdcamerasHomeActivity)) {
			final HdcamerasHomeActivity hdcamerasHomeActivity = (HdcamerasHomeActivity) activity;
			// Exactly one of the two tutorial includes is visible. talkTutorialView and
			// circleTutorial are rebound to that include on every call.
			if (this.cameraController.isTalkInTop()) {
				talkTutorialView = talkTutorialRoot.findViewById(R.id.include_talk_tutorial_in_top_for_whithoutbs);
				talkTutorialRoot.findViewById(R.id.include_talk_tutorial_in_top_for_whithoutbs).setVisibility(View.VISIBLE);
				talkTutorialRoot.findViewById(R.id.include_talk_tutorial_for_whithoutbs).setVisibility(View.GONE);
				circleTutorial = (HdcamerasDrawCircleTutorial) talkTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
				final TextView hdcamerasTutorialTitle2 = (TextView) talkTutorialView.findViewById(R.id.hdcameras_description_2);
				final ImageView imgHalfDuplexCallTutorial = (ImageView) talkTutorialView.findViewById(R.id.img_half_duplex_call);
				// The message depends on the setting value for the selected camera. Values not
				// listed get an empty message and no half-duplex image.
				switch (this.cameraSettings.getCameraSetting(this.cameraSettings.getBaseViannaId(), this.cameraSettings.getSelectedCameraNumber())) {
					case 2:
					case 6:
					case 7:
						hdcamerasTutorialTitle2.setText(R.string.hdcameras_tutorial_two_way_talk_message);
						imgHalfDuplexCallTutorial.setVisibility(View.VISIBLE);
						break;
					case 3:
					case 4:
					case 8:
						hdcamerasTutorialTitle2.setText(R.string.shelf_floor_tutorial_talk_message_second);
						imgHalfDuplexCallTutorial.setVisibility(View.VISIBLE);
						break;
					default:
						hdcamerasTutorialTitle2.setText("");
						imgHalfDuplexCallTutorial.setVisibility(View.GONE);
						break;
				}
			} else {
				talkTutorialView = talkTutorialRoot.findViewById(R.id.include_talk_tutorial_for_whithoutbs);
				talkTutorialRoot.findViewById(R.id.include_talk_tutorial_in_top_for_whithoutbs).setVisibility(View.GONE);
				talkTutorialRoot.findViewById(R.id.include_talk_tutorial_for_whithoutbs).setVisibility(View.VISIBLE);
				circleTutorial = (HdcamerasDrawCircleTutorial) talkTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
				final TextView talkDescriptionTextField2 = (TextView) talkTutorialView.findViewById(R.id.txt_desc_two_ways_talk_h);
				final TextView talkDescriptionTextField = (TextView) talkTutorialView.findViewById(R.id.txt_desc_two_ways_talk);
				final TextView talkDescriptionTextField1 = (TextView) talkTutorialView.findViewById(R.id.txt_desc_push_to_talk);

				// Text is centred in landscape and left-aligned in portrait.
				if (hdcamerasHomeActivity.isLandscape()) {
					talkDescriptionTextField.setGravity(Gravity.CENTER);
					talkDescriptionTextField1.setGravity(Gravity.CENTER);
				} else {
					talkDescriptionTextField.setGravity(Gravity.LEFT);
					talkDescriptionTextField1.setGravity(Gravity.LEFT);
				}
				if (this.cameraSettings.isDeviceKindTwo() == false && this.cameraSettings.isDeviceKindSix() == false && this.cameraSettings.isDeviceKindSeven() == false) {
					talkDescriptionTextField.setText(R.string.shelf_floor_tutorial_talk_message_second);
					talkDescriptionTextField2.setText(R.string.shelf_floor_tutorial_talk_message_second);
				} else {
					talkDescriptionTextField.setText(R.string.hdcameras_tutorial_two_way_talk_message);
					talkDescriptionTextField2.setText(R.string.hdcameras_tutorial_two_way_talk_message);
				}
			}

			final ScrollView scrollView_talk_description_1 = (ScrollView) this.talkTutorialView.findViewById(R.id.scrollView);
			scrollView_talk_description_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					scrollView_talk_description_1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					final int hTextViewVisib = scrollView_talk_description_1.getMeasuredHeight() - scrollView_talk_description_1.getChildAt(0).getHeight();
					if (hTextViewVisib < 0){
						PETCameraView.this.canScrollTalkDesc = true;
					}
					else {
						PETCameraView.this.canScrollTalkDesc = false;
					}
				}
			});
			scrollView_talk_description_1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					CameraLogger.logTrace("isCanScroll: " + PETCameraView.this.canScrollTalkDesc);
					// As with the pan/tilt text, a touch dismisses only when the description
					// cannot scroll. Returning false keeps normal scrolling.
					if (!PETCameraView.this.canScrollTalkDesc){
						PETCameraView.this.clearVoiceTutorial();
					}
					return false;
				}
			});
			// setOnClickListener makes a view clickable again, so setClickable(false) must come
			// after it to stay in force.
			this.circleTutorial.setOnClickListener(this.cameraController.getTalkClickListener());
			this.circleTutorial.setClickable(false);
			this.circleTutorial.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					boolean isClickOutsideTalkIcon = true;
					// Raw coordinates are used because the target icon's position is taken from
					// getLocationOnScreen.
					final int x = (int) event.getRawX();
					final int y = (int) event.getRawY();
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// A true result is treated as a touch outside the target icon. That
							// dismisses the tutorial and returns false, so the rest of the gesture
							// is not consumed.
							isClickOutsideTalkIcon = PETCameraView.this.setLinearMargins(x, y, PETCameraView.this.talkTargetIcon);
							if (isClickOutsideTalkIcon) {
								PETCameraView.this.clearVoiceTutorial();
								return false;
							}
							break;
						// A press that started on the icon also dismisses the tutorial when the
						// finger lifts. Returning true on ACTION_DOWN is what makes this ACTION_UP
						// arrive.
						case MotionEvent.ACTION_UP:
							PETCameraView.this.clearVoiceTutorial();
							break;
						default:
							break;
					}
					return true;
				}
			});
			ImageView targetIcon;
			// The ring targets controlIconE in landscape. In portrait it targets the top mic when
			// talk is in the top area, otherwise micIcon.
			if (hdcamerasHomeActivity.isLandscape()) {
				targetIcon = this.controlIconE;
			} else {
				if (this.cameraController.isTalkInTop()) {
					targetIcon = this.talkMicTop;
				} else {
					targetIcon = this.micIcon;
				}

			}
			this.talkTargetIcon = targetIcon;
			final int[] locationMicIcon = new int[2];
			// The icon must already be laid out. Before layout its location and size are zero and
			// the ring lands at the corner.
			targetIcon.getLocationOnScreen(locationMicIcon);
			if (this.cameraController.isTalkInTop()) {
				final LinearLayout ln_talk_tutorial_layout_vertical_top = (LinearLayout) this.talkTutorialView.findViewById(R.id.hdcameras_to_voice_arrow_layout);
				// The arrow layout is measured here so its size is known before it is positioned.
				ln_talk_tutorial_layout_vertical_top.measure(-2, -2);

				final int mScrollView_talk_description_PortraitWidth_Top = ln_talk_tutorial_layout_vertical_top.getMeasuredWidth();
				final int mScrollView_talk_description_PortraitHeight_Top = ln_talk_tutorial_layout_vertical_top.getMeasuredHeight();
				final ViewGroup.MarginLayoutParams mmScrollView_talk_description_PortraitParams_Top = (ViewGroup.MarginLayoutParams) ln_talk_tutorial_layout_vertical_top.getLayoutParams();
				// The arrow block sits left of the ring. Its right edge is 10 plus padding_20 past
				// the ring's left edge, and it is vertically centred on the icon. For example, an
				// icon at x 900 with width and height 60, a block width of 300 and padding 20 give
				// 900 + 30 - 30 - 10 - 300 - 20 = 570.
				mmScrollView_talk_description_PortraitParams_Top.setMargins(locationMicIcon[0] + targetIcon.getWidth() / 2 - targetIcon.getHeight() / 2 - 10 - mScrollView_talk_description_PortraitWidth_Top - (int) this.getResources().getDimension(R.dimen.hdcameras_padding_20),
						locationMicIcon[1] + targetIcon.getHeight() / 2 - mScrollView_talk_description_PortraitHeight_Top / 2, 0, 0);
				ln_talk_tutorial_layout_vertical_top.setLayoutParams(mmScrollView_talk_description_PortraitParams_Top);
				// The ring radius is half the icon height plus 10 px. This offset is in raw
				// pixels, not a dimension resource, so it does not scale with density.
				this.circleTutorial.setRadius(targetIcon.getHeight() / 2 + 10,
						targetIcon.getHeight() / 2 + 10);
				this.circleTutorial.setCenter(locationMicIcon[0] + targetIcon.getWidth() / 2,
						locationMicIcon[1] + targetIcon.getHeight() / 2);
			} else {
				final LinearLayout ln_talk_tutorial_layout_vertical = (LinearLayout) this.talkTutorialView.findViewById(R.id.ln_talk_tutorial_layout_vertical);
				final RelativeLayout mHdcamerasTutorialPetTalkContent = (RelativeLayout) this.talkTutorialView.findViewById(R.id.hdcameras_tutorial_voice_layout);
				final ViewGroup.MarginLayoutParams lvMmContent = (ViewGroup.MarginLayoutParams) mHdcamerasTutorialPetTalkContent.getLayoutParams();
				final ImageView mHdcamerasDownArrow = (ImageView) this.talkTutorialView.findViewById(R.id.hdcameras_arrow_down);
				final ViewGroup.MarginLayoutParams mmScrollView_talk_description_PortraitParams = (ViewGroup.MarginLayoutParams) ln_talk_tutorial_layout_vertical.getLayoutParams();

				if (!hdcamerasHomeActivity.isLandscape()) {
					mHdcamerasDownArrow.setImageResource(R.drawable.img_arrow_down);
					ln_talk_tutorial_layout_vertical.setGravity(Gravity.LEFT);
					this.circleTutorial.setRadius(targetIcon.getHeight() / 2 + 10, targetIcon.getHeight() / 2 + 10);
					// The bottom margin keeps the description block above the icon. The gap is the
					// icon height plus 5 plus padding_20.
					lvMmContent.setMargins(locationMicIcon[0], 0, 0, targetIcon.getHeight() + 5 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_padding_20));

					mmScrollView_talk_description_PortraitParams.setMargins((int) this.getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) this.getResources().getDimension(R.dimen.hdcameras_size_margin_50), (int) this.getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) this.getResources().getDimension(R.dimen.hdcameras_size_margin_40));
				} else {
					CameraLogger.logTrace("mHdcamerasTopFragment.getWidthNavigationBarByScreenSize(activity) = " + this.cameraController.getWidthNavigationBarByScreenSize(activity));
					CameraLogger.logTrace("rootView location x " + this.getVideoRootX(activity));
					// In landscape the x position is made relative to the video root, matching the
					// pan/tilt overlay.
					locationMicIcon[0] = locationMicIcon[0] - this.getVideoRootX(activity);
					ln_talk_tutorial_layout_vertical.setGravity(Gravity.CENTER);
					mmScrollView_talk_description_PortraitParams.setMargins((int) this.getResources().getDimension(R.dimen.hdcameras_padding_80), (int) this.getResources().getDimension(R.dimen.hdcameras_padding_20), (int) this.getResources().getDimension(R.dimen.hdcameras_padding_80), (int) this.getResources().getDimension(R.dimen.hdcameras_padding_20));
					mHdcamerasDownArrow.setImageResource(R.drawable.img_arrow_s);
					// In landscape the ring is 20 px beyond the icon instead of 10, and the
					// content sits icon height plus 20 plus margin_30 above it.
					this.circleTutorial.setRadius(targetIcon.getHeight() / 2 + 20, targetIcon.getHeight() / 2 + 20);
					lvMmContent.setMargins(locationMicIcon[0], 0, 0, targetIcon.getHeight() + 20 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_30));

				}

				this.circleTutorial.setCenter(locationMicIcon[0] + targetIcon.getWidth() / 2,
						locationMicIcon[1] + targetIcon.getHeight() / 2);
				this.circleTutorial.invalidate();
				// Margin objects are edited in place above. They only take effect once they are
				// reassigned here.
				mHdcamerasTutorialPetTalkContent.setLayoutParams(lvMmContent);
				ln_talk_tutorial_layout_vertical.setLayoutParams(mmScrollView_talk_description_PortraitParams);
			}
			this.hideVoiceTutorial();
		}
	}

}
