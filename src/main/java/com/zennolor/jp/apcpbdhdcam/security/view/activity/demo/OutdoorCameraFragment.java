/*
 * Runs a demo outdoor-camera screen that shows a still image with hint popups, then plays a clip
 * through a MediaPlayer onto a SurfaceView while an mm:ss label counts up. The fields playState,
 * overlayShown and viewMode are shared by refreshViews, updateControls and showPopup, which
 * rebuild button visibility, the timer label and the hint popup from them. Startup is driven by
 * runnables that onCreate posts with a delay, so they run after onCreateView has found the views
 * they use. In landscape an inner animator slides the header and footer panels in and out, and a 4
 * s countdown hides them again. onPause pauses playback and removes every pending runnable and
 * timer.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The type Outdoor camera fragment.
 */
public class OutdoorCameraFragment extends DemoFragment implements View.OnClickListener, View.OnTouchListener
{
	// view
	private View rootView;
	private TextView stateText;
	private TextView deviceTextPortrait;
	private TextView deviceTextLandscape;

	/**
	 * Each action has a portrait (_v id) and a landscape (_h id) button; the code always updates
	 * both of a pair together, whichever layout is showing.
	 */
	private TextView photoButtonPortrait = null;
	private TextView photoButtonLandscape = null;
	private TextView movieButtonPortrait = null;
	private TextView movieButtonLandscape = null;
	private TextView voiceButtonPortrait = null;
	private TextView voiceButtonLandscape = null;
	private TextView stopButtonPortrait = null;
	private TextView stopButtonLandscape = null;

	private TextView recordingTextPortrait;
	private TextView recordingTextLandscape;
	private LinearLayout recordingLayout;

	private ImageView voiceStatePortrait = null;
	private ImageView voiceStateLandscape = null;
	private ImageButton menuButton = null;

	/**
	 * Maps viewMode to the icon drawn left of the recording text; onCreateView fills keys 0 and 1,
	 * and updateControls reads it.
	 */
	protected SparseIntArray drawablesByMode = new SparseIntArray();

	protected SecurityNotifier notifier = SecurityNotifier.getInstance();

	/**
	 * Non-null only while a hide countdown is pending; cancelHideTimer and onFinish both set it
	 * back to null.
	 */
	protected CountDownTimer hideTimer = null;

	/**
	 * Built by setupViews; in portrait it gets null panels, so every animation call on it returns
	 * without doing anything.
	 */
	protected SlidePanelAnimator slideAnimator = null;


	// Outdoor camera
	private int viewMode;

	/**
	 * Only ever set to false here, so updateMuteIcon shows the mute_off image.
	 */
	protected boolean muted;

	protected SurfaceView videoView = null;
	protected View stillView = null;
	protected FrameLayout videoLayout = null;
	public ImageView iconOne = null;
	public ImageView iconTwo = null;
	public ImageView iconThree = null;
	public ImageView iconFour = null;
	public ImageView iconFive = null;
	public ImageView iconSix = null;
	public ImageView iconSeven = null;
	protected TextView alertText = null;
	protected ImageView muteImage = null;
	protected View talkingMessage = null;


	/**
	 * viewMode 0 path, posted 1 s after onCreate; it schedules resetControlsRunnable 2 s later, so
	 * the movie buttons disabled in findViews become usable about 3 s after creation.
	 */
	private Runnable initRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			dismissDialog();
			refreshViews();
			refreshControls();
			getActivityHandler().postDelayed(resetControlsRunnable, 2000);
		}
	};

	/**
	 * showStillBackground runs before refreshViews so that overlayShown is already true when
	 * refreshViews computes which buttons are clickable.
	 */
	private Runnable resetControlsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			showPopup();
			showStillBackground();
			refreshViews();
			refreshControls();

			movieButtonPortrait.setClickable(true);
			movieButtonLandscape.setClickable(true);
		}
	};

	/**
	 * Posted 1 s after a movie-button click. startPlayback sets playState to PLAYING before the
	 * posted popup body runs, so the popup picks the playing image; alertText is then hidden again
	 * after updateControls made it visible.
	 */
	private Runnable movieRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			dismissDialog();
			showPopup();
			startPlayback();
			alertText.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Path for any viewMode other than 0, posted 2 s after onCreate: it plays at once without
	 * waiting for the movie button. showPopup defers its work, so it sees the PLAYING state that
	 * startPlayback sets.
	 */
	private Runnable initRunnableAlt = new Runnable()
	{
		@Override
		public void run()
		{
			dismissDialog();
			refreshViews();
			refreshControls();

			// play video
			showPopup();
			startPlayback();
		}
	};


	/**
	 * Created lazily by startPlayback, and only once the surface is valid; released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Holds one of the three PLAY_STATE constants; startPlayback and resumePlayback set PLAYING,
	 * pausePlayback sets PAUSED and stopPlayback sets STOPPED.
	 */
	private int playState = PLAY_STATE_STOPPED;


	/**
	 * Replaced on every showPopup; the previous one is dismissed first.
	 */
	private PopupWindow popupWindow;
	/**
	 * Set to true by showStillBackground and by nothing else; nothing here sets it back to false.
	 * Together with the playing state it decides whether photo and voice buttons are clickable and
	 * what canClose returns.
	 */
	boolean overlayShown = false;

	/**
	 * Needs rootView to be inflated already. The voice buttons get a touch listener instead of a
	 * click listener, and the movie buttons start unclickable until resetControlsRunnable enables
	 * them.
	 */
	private void findViews()
	{
		// get root view
		View root = rootView;

		stateText = (TextView) root.findViewById(R.id.outdoor_camera_state_text);

		deviceTextPortrait = (TextView) root.findViewById(R.id.outdoor_camera_device_text_v);
		deviceTextLandscape = (TextView) root.findViewById(R.id.outdoor_camera_device_text_h);

		photoButtonPortrait = (TextView) root.findViewById(R.id.camera_photo_v);
		photoButtonPortrait.setOnClickListener(this);
		photoButtonLandscape = (TextView) root.findViewById(R.id.camera_photo_h);
		photoButtonLandscape.setOnClickListener(this);
		movieButtonPortrait = (TextView) root.findViewById(R.id.camera_movie_v);
		movieButtonPortrait.setOnClickListener(this);
		movieButtonLandscape = (TextView) root.findViewById(R.id.camera_movie_h);
		movieButtonLandscape.setOnClickListener(this);
		voiceButtonPortrait = (TextView) root.findViewById(R.id.camera_voice_v);
		voiceButtonPortrait.setOnTouchListener(this);
		voiceButtonLandscape = (TextView) root.findViewById(R.id.camera_voice_h);
		voiceButtonLandscape.setOnTouchListener(this);
		stopButtonPortrait = (TextView) root.findViewById(R.id.camera_stop_v);
		stopButtonPortrait.setOnClickListener(this);
		stopButtonLandscape = (TextView) root.findViewById(R.id.camera_stop_h);
		stopButtonLandscape.setOnClickListener(this);

		recordingTextPortrait = (TextView) root.findViewById(R.id.outdoor_camera_recording_text_v);
		recordingTextLandscape = (TextView) root.findViewById(R.id.outdoor_camera_recording_text_h);
		recordingLayout =  (LinearLayout) root.findViewById(R.id.outdoor_camera_recording_layout_h);

		voiceStatePortrait = (ImageView) root.findViewById(R.id.voice_state_img_v);
		voiceStateLandscape = (ImageView) root.findViewById(R.id.voice_state_img_h);

		videoView = (SurfaceView) root.findViewById(R.id.outdoor_camera_video);
		stillView = root.findViewById(R.id.outdoor_camera_still);
		videoLayout = (FrameLayout) root.findViewById(R.id.outdoor_camera_video_layout);

		menuButton = (ImageButton) root.findViewById(R.id.menu_moreoverflow);
		menuButton.setOnClickListener(this);
		talkingMessage = root.findViewById(R.id.talking_message);

		// The label is two resource strings joined as "<location> : " then a line break, then
		// "<camera> 1", shared by both orientations.
		String deviceName = getString(R.string.location_name_4) + " : \n" + getString(R.string.camera) + " 1";
		deviceTextPortrait.setText(deviceName);
		deviceTextLandscape.setText(deviceName);

		movieButtonPortrait.setClickable(false);
		movieButtonLandscape.setClickable(false);

		muted = false;
	}

	/**
	 * The type Slide panel animator.
	 */
	private class SlidePanelAnimator
	{
		/**
		 * Panels are null in portrait; the four animations stay null until createAnimations runs
		 * in landscape.
		 */
		private FrameLayout topPanel = null;
		private LinearLayout bottomPanel = null;

		private TranslateAnimation slideInTop = null;
		private TranslateAnimation slideInBottom = null;

		private TranslateAnimation slideOutTop = null;
		private TranslateAnimation slideOutBottom = null;

		/**
		 * Instantiates a new Slide panel animator.
		 *
		 * @param topPanel    the top panel
		 * @param bottomPanel the bottom panel
		 */
		public SlidePanelAnimator(FrameLayout topPanel, LinearLayout bottomPanel)
		{
			this.topPanel = topPanel;
			this.bottomPanel = bottomPanel;
		}

		/**
		 * All three public actions gate on this check: only in landscape, only with a top panel,
		 * and never while the top panel's previous animation is still running, so a second toggle
		 * cannot cut a slide short.
		 */
		private boolean canAnimate()
		{
			if (!isLandscape()) // dont animate
			{
				return false;
			}

			if (topPanel == null)
			{
				return false;
			}

			if ((topPanel.getAnimation() != null) && !topPanel.getAnimation().hasEnded())
			{
				return false;
			}

			return true;
		}

		/**
		 * Toggle.
		 */
		public void toggle()
		{
			// The top panel's visibility is the only state: INVISIBLE means slide both panels in,
			// anything else means slide them out. The bottom panel simply follows.
			if (!canAnimate())
			{
				return;
			}

			// Margins are zeroed first so that both panels slide in to, or out from, their normal
			// layout position.
			applyMargins(true);

			if (View.INVISIBLE == topPanel.getVisibility())
			{
				topPanel.startAnimation(slideInTop);
				topPanel.setVisibility(View.VISIBLE);

				if (bottomPanel == null)
				{
					return;
				}

				bottomPanel.startAnimation(slideInBottom);
				bottomPanel.setVisibility(View.VISIBLE);
			}
			else
			{
				topPanel.startAnimation(slideOutTop);
				topPanel.setVisibility(View.INVISIBLE);

				if (bottomPanel == null)
				{
					return;
				}

				bottomPanel.startAnimation(slideOutBottom);
				bottomPanel.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Apply margins.
		 *
		 * @param visibility the visibility
		 */
// visibility  => to visible instead of to hiding
		protected void applyMargins(boolean visibility)
		{
			// With false, each panel is pushed off screen by its own height; for example, a 120 px
			// tall top panel gets a top margin of -120 and a bottom panel a bottom margin of minus
			// its height.
			if (!canAnimate())
			{
				return;
			}

			if (visibility)
			{
				if (topPanel != null)
				{
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topPanel.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					topPanel.setLayoutParams(lp);
				}

				if (bottomPanel != null)
				{
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomPanel.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					bottomPanel.setLayoutParams(lp);
				}
			}
			else
			{
				if (topPanel != null)
				{
					int height = topPanel.getHeight();
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topPanel.getLayoutParams();
					lp.setMargins(0, 0 - height, 0, 0);
					topPanel.setLayoutParams(lp);
					topPanel.setVisibility(View.INVISIBLE);
				}

				if (bottomPanel != null)
				{
					int height = bottomPanel.getHeight();
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomPanel.getLayoutParams();
					lp.setMargins(0, 0, 0, 0 - height);
					bottomPanel.setLayoutParams(lp);
					bottomPanel.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Create animations.
		 */
		public void createAnimations()
		{
			if (!canAnimate())
			{
				return;
			}

			// Offsets are fractions of the panel's own size, so -1 to 0 moves from one full height
			// above into place. fillAfter is false, so the final position comes from the
			// setVisibility call in toggle, not from the animation's transform.
			slideInTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
			                                    0f,
			                                    Animation.RELATIVE_TO_SELF,
			                                    0f,
			                                    Animation.RELATIVE_TO_SELF,
			                                    -1f,
			                                    Animation.RELATIVE_TO_SELF,
			                                    0f);
			slideInTop.setDuration(500);
			slideInTop.setFillAfter(false);

			slideInBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
			                                       0f,
			                                       Animation.RELATIVE_TO_SELF,
			                                       0f,
			                                       Animation.RELATIVE_TO_SELF,
			                                       1f,
			                                       Animation.RELATIVE_TO_SELF,
			                                       0f);
			slideInBottom.setDuration(500);
			slideInBottom.setFillAfter(false);

			slideOutTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
			                                     0f,
			                                     Animation.RELATIVE_TO_SELF,
			                                     0f,
			                                     Animation.RELATIVE_TO_SELF,
			                                     0f,
			                                     Animation.RELATIVE_TO_SELF,
			                                     -1f);
			slideOutTop.setDuration(500);
			slideOutTop.setFillAfter(false);

			slideOutBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
			                                        0f,
			                                        Animation.RELATIVE_TO_SELF,
			                                        0f,
			                                        Animation.RELATIVE_TO_SELF,
			                                        0f,
			                                        Animation.RELATIVE_TO_SELF,
			                                        1f);
			slideOutBottom.setDuration(500);
			slideOutBottom.setFillAfter(false);
		}

		/**
		 * Is visible now boolean.
		 *
		 * @return the boolean
		 */
		protected boolean isVisibleNow()
		{
			// A null top panel counts as not visible, which keeps startHideTimer from arming in
			// portrait.
			if (topPanel == null)
			{
				return false;
			}

			return (View.INVISIBLE != topPanel.getVisibility());
		}
	}



	/**
	 * Adjust surface size.
	 *
	 * @param lp the lp
	 */
	public void adjustSurfaceSize(ViewGroup.LayoutParams lp)
	{
		// Sizes the picture at a 640:480 (4:3) ratio with integer division. Landscape: on 1280x800
		// with a status bar top of 50, height = 750 and width = 1000, which exceeds 3/4 of the
		// width (960), so width = 960 and height = 720. Portrait: width 1080 gives height 810. The
		// passed params are changed in place, and the caller must set them back on its view.
		if (activity == null)
		{
			return;
		}

		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int screenWidth = size.x;
		int screenHeight = size.y;

		// Set surface size
		int finalVideoHeight = 0;
		int finalVideoWidth = 0;

		if (isLandscape())
		{
			Rect rectangle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			// The visible frame's top edge is taken as the status bar height to subtract.
			int statusBarSize = rectangle.top;

			// In landscape, we use the maximum height
			finalVideoHeight = screenHeight - statusBarSize;
			finalVideoWidth = (finalVideoHeight * 640) / 480;

			if (finalVideoWidth > ((size.x * 6) / 8))
			{
				finalVideoWidth = (size.x * 6) / 8;
				finalVideoHeight = (finalVideoWidth * 480) / 640;
			}
		}
		else
		{
			// In portrait, we use the maximum width
			finalVideoWidth = screenWidth;
			finalVideoHeight = (finalVideoWidth * 480) / 640;
		}

		// Fixes the video surface's buffer size; callers pass the still view's layout params, so
		// both views end up the same size.
		videoView.getHolder().setFixedSize(finalVideoWidth, finalVideoHeight);

		if (lp != null)
		{
			lp.width = finalVideoWidth;
			lp.height = finalVideoHeight;
		}
	}


	private TextView chronometer;
	public ElapsedTimer timer;
	protected long position = 0;

	/**
	 * Used as an endless 1 s ticker (total Long.MAX_VALUE) that counts up in its own elapsedMillis
	 * and does not read the player on each tick.
	 */
	private class ElapsedTimer extends CountDownTimer
	{
		private long elapsedMillis;
		TextView label;

		public ElapsedTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		public void setElapsed(long elapsed)
		{
			this.elapsedMillis = elapsed;
		}

		/**
		 * Must be called before start, because onTick writes to label. Format is mm:ss, e.g. 75000
		 * ms gives "01:15".
		 */
		public void bindTextView(TextView textView) {
			label = textView;
			label.setText(String.format("%1$02d", TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)) + ":" + String.format(
					"%1$02d", TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) % 60));
		}

		/**
		 * Posts to the activity handler so the refresh runs on its thread.
		 */
		@Override
		public void onFinish()
		{
			getActivityHandler().post(new Runnable() {
				@Override
				public void run()
				{
					refreshViews();
					refreshControls();
				}
			});
		}

		/**
		 * Shows the current value, then adds 1000. Once the count reaches 30000 it posts the
		 * DEMO_MENU action 100 ms later, and does so again on every later tick until the timer is
		 * cancelled.
		 */
		@Override
		public void onTick(long millisUntilFinished)
		{
			// limit movie play time to 30s
			if (elapsedMillis >= 30000)
			{
				getActivityHandler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						activity.handleAction(DemoActivity.DemoAction.DEMO_MENU);
					}
				}, 100);
			}

			label.setText(String.format("%1$02d", TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)) + ":" + String.format(
					"%1$02d", TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) % 60));
			elapsedMillis += 1000;

			Log.d("DemoOutdoorCameraFragment", label.getText().toString());
		}
	}

	/**
	 * Cancel chronometer.
	 */
	protected void cancelChronometer()
	{
		// Resets position to 0, which means no timer is running.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			position = 0;
		}
	}

	/**
	 * Start the chronometer.
	 *
	 * @param tv
	 */

	public void startChronometer(TextView tv) {
		// Reads the player, so mediaPlayer must exist. While a timer runs, position is the last
		// player position seen: equal means nothing to do; smaller (for example after a rewind)
		// resyncs the timer's count; larger is only recorded, and the timer keeps its own count.
		// Only when position is 0 is a new timer started.
		long currentPosition = mediaPlayer.getCurrentPosition();
		if (position != 0 && currentPosition == position) {
			return;
		}
		else if (position != 0 && currentPosition < position) {
			timer.setElapsed(currentPosition);
			position = currentPosition;
			return;
		}
		else if (position != 0 && currentPosition > position) {
			position = currentPosition;
			return;
		}

		cancelChronometer();

		// zero is reserved for "not started"
		if (currentPosition == 0) {
			// A player position of 0 is stored as 1 so that the next call sees a running timer
			// instead of starting another.
			position = 1;
		}
		else {
			position = currentPosition;
		}
		tv.setText(String.format("%1$02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition)) + ":" +
				String.format("%1$02d", TimeUnit.MILLISECONDS.toSeconds(currentPosition) % 60));
		timer = new ElapsedTimer(Long.MAX_VALUE, 1000L);
		timer.bindTextView(tv);
		timer.setElapsed(currentPosition);
		timer.start();
	}

	/**
	 * Start hide timer.
	 */
	protected void startHideTimer()
	{
		// Each call restarts the 4 s countdown, and it only arms while the panels are shown; on
		// finish, toggle slides them out.
		cancelHideTimer();

		if (slideAnimator == null)
		{
			return;
		}

		if (!slideAnimator.isVisibleNow())
		{
			return;
		}

		hideTimer = new CountDownTimer(4000L, 1000L)
		{
			@Override
			public void onTick(long millis)
			{

			}

			@Override
			public void onFinish()
			{
				if (hideTimer == null)
				{
					return;
				}

				slideAnimator.toggle();

				hideTimer = null;
			}
		};

		hideTimer.start();
	}

	/**
	 * Cancel hide timer.
	 */
	protected void cancelHideTimer()
	{
		if (hideTimer == null)
		{
			return;
		}

		hideTimer.cancel();
		hideTimer = null;
	}


	/**
	 * Values stored in playState.
	 */
	private static final int PLAY_STATE_PLAYING = 0;
	private static final int PLAY_STATE_PAUSED = 1;
	private static final int PLAY_STATE_STOPPED = 2;

	@Override
	public boolean canClose()
	{
		// True once the still image has been shown or while playing.
		return overlayShown || playState == PLAY_STATE_PLAYING;
	}


	/**
	 * Returns the next action should be performed in activity.
	 *
	 * @return Next action.
	 */
	@Override
	public DemoActivity.DemoAction getNextAction()
	{
		// viewMode 1 always goes home. While playing, it stops the clip, restores the still image
		// and popup and returns null, so the screen stays open; otherwise it goes to the camera
		// list.
		if (viewMode == 1)
		{
			return DemoActivity.DemoAction.DEMO_HOME;
		}

		if (playState == PLAY_STATE_PLAYING)
		{
			stopPlayback();
			showStillBackground();
			showPopup();
			refreshViews();
			refreshControls();
			return null;
		}
		else
		{
			return DemoActivity.DemoAction.DEMO_CAMERA_LIST;
		}
	}

	/**
	 * Create instance with the passed arguments.
	 *
	 * @param selectedMode Mode
	 * @param viewMode     View Mode
	 * @return return Instance
	 */
	public static OutdoorCameraFragment newInstance(int selectedMode, int viewMode)
	{
		// The bundle keys must match the ones read in onAttach.
		OutdoorCameraFragment instance = new OutdoorCameraFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("MODE_SELECT", selectedMode);
		bundle.putInt("VIEW_MODE", viewMode);
		instance.setArguments(bundle);
		return instance;
	}


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		Bundle arguments = getArguments();

		// demoMode is the inherited field. viewMode 0 waits for the movie button; 1 plays from 10
		// s at once and anchors the popup to the video.
		demoMode = arguments.getInt("MODE_SELECT");
		viewMode = arguments.getInt("VIEW_MODE");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The dialog covers the delay until the init runnable dismisses it.
		showDialog();

		if (viewMode == 0)
		{
			getActivityHandler().postDelayed(initRunnable, 1000);
		}
		else
		{
			getActivityHandler().postDelayed(initRunnableAlt, 2000);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// inflate view
		View view = rootView = inflater.inflate(R.layout.demo_outdoor_camera, container, false);

		// find child views
		findViews();
		// Must follow findViews; it picks the orientation-specific views that refreshViews and
		// updateControls use, and it creates slideAnimator, which is used just below.
		setupViews(); //for slide animation

		// Posted so the sizing runs after layout, when display and window frame values are in
		// place.
		view.post(new Runnable()
		{
			@Override
			public void run()
			{
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stillView.getLayoutParams();
				adjustSurfaceSize(lp);
				stillView.setLayoutParams(lp);
			}
		});

		//reset hide timer.
		if (isLandscape())
		{
			// Panels start INVISIBLE in landscape, so this slides them in, and the timer hides
			// them after 4 s.
			slideAnimator.toggle();
			startHideTimer();
		}

		// If the key is already present, SparseIntArray.append falls back to put, so a second view
		// creation still leaves two entries.
		drawablesByMode.append(0, R.drawable.camera_manualrec);
		drawablesByMode.append(1, R.drawable.camera_cameraalert);

		return view;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		menu.findItem(R.id.action_camera_speaker_volume).setVisible(true);
		menu.findItem(R.id.action_outdoor_camera_settings).setVisible(true);
		menu.findItem(R.id.action_setting_device_setting).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Does nothing on the first resume, because no player exists until startPlayback.
		resumePlayback();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Pauses only a playing player, so playState stays as it was if the clip was already
		// paused or stopped.
		if ((mediaPlayer != null) && mediaPlayer.isPlaying())
		{
			pausePlayback();
		}

		dismissPopup();

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		// remove handler callbacks
		Handler handler = getActivityHandler();
		// Removes all four delayed runnables so none of them runs against a paused screen.
		handler.removeCallbacks(initRunnable);
		handler.removeCallbacks(resetControlsRunnable);
		handler.removeCallbacks(movieRunnable);
		handler.removeCallbacks(initRunnableAlt);

		dismissDialog();

		cancelHideTimer();

		// Undoes the keep-screen-on flag that startPlayback adds.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onStop()
	{
		super.onStop();


	}

	//view
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// attach surface callback
		SurfaceHolder surfaceHolder = videoView.getHolder();
		// The callbacks are empty; startPlayback checks surface validity itself instead.
		surfaceHolder.addCallback(new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{

			}
		});
		// Deprecated, and ignored on API 11 and later.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Runs after onCreateView, so chronometer and the other orientation-specific views are
		// already set.
		refreshViews();
		refreshControls();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Stops only a playing player before releasing it.
		if (this.mediaPlayer != null)
		{
			if (this.mediaPlayer.isPlaying())
			{
				this.mediaPlayer.stop();
			}

			this.mediaPlayer.release();
		}
	}

	public void prepareMediaPlayer()
	{
		if (mediaPlayer == null)
		{
			return;
		}

		// Every listed exception is printed and swallowed, so a failed prepare leaves the player
		// unprepared and callers carry on.
		try
		{
			mediaPlayer.prepare();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	//再生/停止
	public void resumePlayback()
	{
		if (mediaPlayer == null)
		{
			return;
		}

		// Marks the state PLAYING only when it actually starts the player.
		if (!mediaPlayer.isPlaying())
		{
			mediaPlayer.start();
			playState = PLAY_STATE_PLAYING;
		}
	}

	public void pausePlayback()
	{
		if (mediaPlayer == null)
		{
			return;
		}

		mediaPlayer.pause();
		playState = PLAY_STATE_PAUSED;
	}

	public void stopPlayback()
	{
		if (mediaPlayer == null)
		{
			return;
		}

		// Above API 20 (KITKAT_WATCH) it pauses and rewinds instead of stopping, so no new prepare
		// is needed; at or below it stops, then prepares again so that a later start can work.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
		{
			mediaPlayer.pause();
		}
		else
		{
			mediaPlayer.stop();
			prepareMediaPlayer();
		}

		seekTo(0);
		playState = PLAY_STATE_STOPPED;
	}

	public void seekTo(int msec)
	{
		if (mediaPlayer == null)
		{
			return;
		}

		mediaPlayer.seekTo(msec);
	}

	public void showStillBackground()
	{
		// Sets overlayShown, which enables the photo and voice buttons on the next refreshViews.
		stillView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// bring bg from drawables
		stillView.setBackgroundResource(R.drawable.camera1_20150701_142357);

		overlayShown = true;
	}

	public void clearStillBackground()
	{
		stillView.setBackground(null);
	}

	public void startPlayback()
	{
		// The state is set and the still image cleared before the player checks, so an early
		// return for a null or invalid surface leaves PLAYING already set.
		playState = PLAY_STATE_PLAYING;
		clearStillBackground();

		if (mediaPlayer == null)
		{
			Surface surface = videoView.getHolder().getSurface();
			if (surface == null)
			{
				CameraLogger.logWarn("[CAMERA_LOG] surface is null");
				return;
			}
			else if (!surface.isValid())
			{
				CameraLogger.logWarn("[CAMERA_LOG] surface is invalid");
				return;
			}

			mediaPlayer = new MediaPlayer();
			prepareMediaPlayer();

			// When the clip ends, the activity is sent to the demo menu.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					activity.handleAction(DemoActivity.DemoAction.DEMO_MENU);
				}
			});
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stillView.getLayoutParams();
		adjustSurfaceSize(lp);
		stillView.setLayoutParams(lp);

		// viewMode 1 starts 10000 ms into the clip; every other mode starts at 0.
		int startPosition = 0;
		if (viewMode == 1)
		{
			startPosition = 10 * 1000;
		}

		seekTo(startPosition);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
		{
			mediaPlayer.start();
			if (playState != PLAY_STATE_PLAYING)
			{
				mediaPlayer.pause();
			}
		}
		else if (playState == PLAY_STATE_PLAYING)
		{
			mediaPlayer.start();
		}

		refreshViews();
		refreshControls();

		// Keeps the screen on during playback until onPause clears it.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void refreshViews()
	{
		// common buttons
		photoButtonPortrait.setVisibility(View.VISIBLE);
		photoButtonLandscape.setVisibility(View.VISIBLE);
		movieButtonPortrait.setVisibility(View.VISIBLE);
		movieButtonLandscape.setVisibility(View.VISIBLE);
		voiceButtonPortrait.setVisibility(View.VISIBLE);
		voiceButtonLandscape.setVisibility(View.VISIBLE);
		stopButtonPortrait.setVisibility(View.GONE);
		stopButtonLandscape.setVisibility(View.GONE);
		chronometer.setVisibility(View.GONE);
		recordingTextPortrait.setVisibility(View.GONE);
		recordingLayout.setVisibility(View.GONE);

		boolean isClickable = overlayShown || playState == PLAY_STATE_PLAYING;
		photoButtonPortrait.setClickable(isClickable);
		photoButtonLandscape.setClickable(isClickable);
		voiceButtonPortrait.setClickable(isClickable);
		voiceButtonLandscape.setClickable(isClickable);

		updateControls();

		voiceButtonPortrait.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_bt_voice_blue, 0, 0);
		voiceButtonLandscape.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_bt_voice_blue, 0, 0);

		voiceStatePortrait.setVisibility(View.GONE);
		voiceStateLandscape.setVisibility(View.GONE);

		// Every refresh restarts the 4 s panel countdown.
		startHideTimer();

		updateMuteIcon();

		stateText.setEnabled(true);
	}

	public void refreshControls()
	{
		updateControls();
	}

	private void setupViews()
	{
		Activity act = activity;
		View root = rootView;


		// change header/footer according to view mode
		if (isLandscape())
		{
			chronometer = (TextView) root.findViewById(R.id.outdoor_chronometer_h);
			alertText = (TextView) root.findViewById(R.id.alertImage_h);
			muteImage = (ImageView) root.findViewById(R.id.mute_image_h);

			root.findViewById(R.id.main_header_v).setVisibility(View.GONE);
			root.findViewById(R.id.main_footer_v).setVisibility(View.GONE);

			root.findViewById(R.id.main_header_h).setVisibility(View.VISIBLE);
			root.findViewById(R.id.main_footer_h).setVisibility(View.VISIBLE);

			// set visibilities
			FrameLayout topLayout = (FrameLayout) root.findViewById(R.id.outdoormovelayouttop);
			LinearLayout bottomLayout = (LinearLayout) root.findViewById(R.id.outdoormovelayoutubnder);

			topLayout.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.INVISIBLE);

			slideAnimator = new SlidePanelAnimator(topLayout, bottomLayout);

			ActionBar actionBar = act.getActionBar();
			if (actionBar != null)
			{
				actionBar.hide();
			}
		}
		else
		{
			chronometer = (TextView) root.findViewById(R.id.outdoor_chronometer_v);
			alertText = (TextView) root.findViewById(R.id.alertImage_v);
			muteImage = (ImageView) root.findViewById(R.id.mute_image_v);

			root.findViewById(R.id.main_header_v).setVisibility(View.VISIBLE);
			root.findViewById(R.id.main_footer_v).setVisibility(View.VISIBLE);

			root.findViewById(R.id.main_header_h).setVisibility(View.GONE);
			root.findViewById(R.id.main_footer_h).setVisibility(View.GONE);

			// set visibilities
			root.findViewById(R.id.outdoormovelayouttop).setVisibility(View.GONE);
			root.findViewById(R.id.outdoormovelayoutubnder).setVisibility(View.GONE);

			slideAnimator = new SlidePanelAnimator(null, null);

			ActionBar actionBar = act.getActionBar();
			if (actionBar != null)
			{
				actionBar.show();
			}
		}

		// create the animations
		slideAnimator.createAnimations();

		// item click listeners
		alertText.setOnClickListener(this);
		muteImage.setOnClickListener(this);
	}

	public void updateMuteIcon()
	{
		if (muted)
		{
			muteImage.setImageResource(R.drawable.mute_on);
		}
		else
		{
			muteImage.setImageResource(R.drawable.mute_off);
		}
	}

	private void updateControls()
	{
		// Three cases. Stopped with viewMode other than 1: the idle controls, with no timer.
		// Playing or paused: the timer, recording label, stop buttons and alert are shown and the
		// photo and movie buttons are hidden. Stopped in viewMode 1: neither branch changes the
		// timer, and the code only sets the icon below.
		if (playState == PLAY_STATE_STOPPED && viewMode != 1)
		{
			// disable the timer
			cancelChronometer();

			// enable common buttons
			photoButtonPortrait.setVisibility(View.VISIBLE);
			photoButtonLandscape.setVisibility(View.VISIBLE);
			movieButtonPortrait.setVisibility(View.VISIBLE);
			movieButtonLandscape.setVisibility(View.VISIBLE);

			// disable record/stop buttons
			stopButtonPortrait.setVisibility(View.GONE);
			stopButtonLandscape.setVisibility(View.GONE);
			chronometer.setVisibility(View.GONE);
			recordingTextPortrait.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.GONE);
			return;
		}
		else
		{
			// enable common buttons
			photoButtonPortrait.setVisibility(View.VISIBLE);
			photoButtonLandscape.setVisibility(View.VISIBLE);
			movieButtonPortrait.setVisibility(View.VISIBLE);
			movieButtonLandscape.setVisibility(View.VISIBLE);

			if (playState != PLAY_STATE_STOPPED)
			{
				startChronometer(chronometer);

				// enable the timer
				chronometer.setVisibility(View.VISIBLE);
				recordingTextPortrait.setVisibility(View.VISIBLE);
				recordingLayout.setVisibility(View.VISIBLE);

				// enable record/stop buttons
				stopButtonPortrait.setVisibility(View.VISIBLE);
				stopButtonLandscape.setVisibility(View.VISIBLE);

				// disable common buttons
				photoButtonPortrait.setVisibility(View.INVISIBLE);
				photoButtonLandscape.setVisibility(View.INVISIBLE);
				movieButtonPortrait.setVisibility(View.GONE);
				movieButtonLandscape.setVisibility(View.GONE);

				alertText.setVisibility(View.VISIBLE);
			}
		}

		int iconRes = 0;

		// viewMode 0 picks camera_manualrec and 1 picks camera_cameraalert; any other value leaves
		// 0, which sets no drawable.
		if (viewMode >= 0 && viewMode < drawablesByMode.size())
		{
			iconRes = drawablesByMode.get(viewMode);
		}

		recordingTextPortrait.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		recordingTextLandscape.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);

		// landscape disables common buttons
		if (isLandscape())
		{
			// Runs last, so in landscape the photo buttons stay hidden whatever the branches above
			// did.
			photoButtonPortrait.setVisibility(View.INVISIBLE);
			photoButtonLandscape.setVisibility(View.INVISIBLE);
		}
	}

	private void showPopup()
	{
		// The body is posted to rootView, so it runs after the current work and reads the latest
		// playState. In viewMode 1 it shows nothing unless playing.
		if (isDetached())
			return;

		rootView.post(new Runnable()
		{
			@Override
			public void run()
			{
				dismissPopup();

				if (viewMode == 1 &&
						playState != PLAY_STATE_PLAYING)
				{
					return;
				}

				int bgId = 0;
				View anchorView = null;
				int anchorX = 0, anchorY = 0;

				if (viewMode == 1)
				{
					// The anchor is the video view's top edge, and x is a fifth of the video
					// view's width.
					bgId = R.drawable.demo_outdoor_camera_3;

					anchorView = videoView;

					final int[] location = new int[2];
					anchorView.getLocationOnScreen(location);

					anchorX = anchorView.getWidth() / 5;
					anchorY = location[1];
				}
				else
				{
					// The image depends on the state, and the anchor is the screen position of the
					// movie button in the current orientation.
					if (playState == PLAY_STATE_STOPPED)
					{
						bgId = R.drawable.demo_outdoor_camera_1;
					}
					else
					{
						bgId = R.drawable.demo_outdoor_camera_2;
					}

					final int[] location = new int[2];

					if (isLandscape())
					{
						anchorView = movieButtonLandscape;
					}
					else
					{
						anchorView = movieButtonPortrait;
					}

					anchorView.getLocationOnScreen(location);

					anchorX = location[0];
					anchorY = location[1];
				}

				final View v = anchorView;
				final int x = anchorX;
				final int y = anchorY;

				popupWindow = createPopup(bgId);
				if (popupWindow == null)
				{
					return;
				}

				final View popupView = popupWindow.getContentView();
				// The popup is shown hidden first, so that its size is known after layout before
				// it is moved.
				popupView.setVisibility(View.INVISIBLE);

				popupWindow.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, x, y);

				popupView.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (popupWindow == null)
						{
							return;
						}

						// Example, viewMode 0: button at x=100, 200 wide, y=900; popup 600 by 300;
						// root 700 wide. popupX = 100+100-50 = 150, and 150+600 > 700 clamps it to
						// 100; popupY = 900-270 = 630. In viewMode 1 the popup is lifted by only a
						// sixth of its height.
						int popupWidth = popupView.getWidth();
						int popupX = 0;
						int popupY = y;

						if (viewMode == 1)
						{
							popupX = x;
							if (popupX + popupWidth > rootView.getWidth())
							{
								popupX = rootView.getWidth() - popupWidth;
							}

							popupY -= popupView.getHeight() / 6;
						}
						else
						{
							popupX = x + v.getWidth() / 2 - popupWidth / 12;
							if (popupX + popupWidth > rootView.getWidth())
							{
								popupX = rootView.getWidth() - popupWidth;
							}
							popupY -= (popupView.getHeight() * 9 / 10);
						}

						// Size -1 keeps the current width and height while the popup moves.
						popupWindow.update(popupX, popupY, -1, -1);
						popupView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	private void dismissPopup()
	{
		super.dismissPopup(popupWindow);
	}

	@Override
	public void onClick(View view)
	{
		// isClickAllowed comes from the base class; any allowed click also restarts the panel hide
		// countdown.
		if (!isClickAllowed())
		{
			return;
		}

		startHideTimer();

		switch (view.getId())
		{
			case R.id.alertImage_h:
			case R.id.camera_stop_h:
			case R.id.alertImage_v:
			case R.id.camera_stop_v:
				stopPlayback();
				activity.handleAction(DemoActivity.DemoAction.DEMO_MENU);
				break;

			case R.id.camera_photo_h:
			case R.id.camera_photo_v:
			case R.id.camera_voice_h:
			case R.id.camera_voice_v:
			case R.id.mute_image_h:
			case R.id.mute_image_v:
				showTrialNotice();
				break;

			// Cancels a pending resetControlsRunnable so it cannot bring back the still image,
			// then starts playback after 1 s behind the dialog.
			case R.id.camera_movie_h:
			case R.id.camera_movie_v:
				getActivityHandler().removeCallbacks(resetControlsRunnable);
				showDialog();
				dismissPopup();
				getActivityHandler().postDelayed(movieRunnable, 1000);
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Acts only on finger release. Every path returns false, so the view's own touch handling
		// still runs.
		if (event.getActionMasked() != MotionEvent.ACTION_UP)
		{
			return false;
		}

		if (!isClickAllowed())
		{
			return false;
		}

		switch (view.getId())
		{
			case R.id.camera_voice_h:
			case R.id.camera_voice_v:
				showTrialNotice();
				return false;
		}

		return false;
	}
}
