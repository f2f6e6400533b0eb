/*
 * A setup screen that shows LED states as expandable rows (slow blink, LED off, quick blink) plus
 * an extra top row that depends on the model, each with an LED image that may be animated.
 * onCreate wires every row, card and button to onClick and picks texts and images from
 * appSettings.getModelType(). onClick either moves to the next setup screen through appController
 * or works as an accordion, where opening one detail panel closes the other two. The three
 * *Expanded flags and the three animation fields are shared by onCreate, onResume, onUserLeaveHint
 * and onClick.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18WifiRegistrationLedConfirmActivity extends BaseActivity
						implements View.OnClickListener
{
	private LinearLayout whiteOrangeLayout;
	private LinearLayout redLayout;
	private RelativeLayout redBlinkSlowLayout;
	private TextView whiteOrangeText;
	private RelativeLayout ledOffLayout;
    private RelativeLayout quickLayout;
	private CardView whiteOrangeCard;
	private CardView redCard;
	private CardView slowCard;
    private ImageView slowMoreIcon;
	private TextView slowText;
	private Button slowButton;

	private ImageView quickMoreIcon;
	private TextView quickText;
	private ImageView quickImage;
	private CardView ledOffCard;
	private CardView quickCard;
	private ImageView slowImage;

	private Button ledOffButton;
	private Button quickButton;
	private ImageView whiteOrangeImage;
	private TextView slowLabel;

	private ImageView ledOffMoreIcon;
	private TextView ledOffText;

	/**
	 * Started in onCreate, then started and stopped again in onResume and stopped in
	 * onUserLeaveHint.
	 */
	private AnimationDrawable slowAnimation = null;
	/**
	 * A true value means the slow-blink panel is closed, so the next tap on its row opens it.
	 * ledOffExpanded and quickExpanded work the same way, and all three start true.
	 */
	private boolean slowExpanded = true;
	private boolean ledOffExpanded = true;

	private AnimationDrawable quickAnimation = null;
	private boolean quickExpanded = true;
	/**
	 * Assigned only for model types 2, 6 and 7. For any other model it stays null, and the null
	 * checks in onResume and onUserLeaveHint then skip all three animations.
	 */
	private AnimationDrawable whiteOrangeAnimation = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
			super.onCreate(savedInstanceState);
			ActionBarFactory actionBarFactory = new ActionBarFactory();
			actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
			setContentView(R.layout.hdcameras_wifi_registration_led_confirm);

			redBlinkSlowLayout = (RelativeLayout) findViewById(R.id.layout_red_blink_slow);
            slowMoreIcon = (ImageView) findViewById(R.id.img_show_more1);
			slowText = (TextView) findViewById(R.id.tv_red_blink_slow);
			slowButton = (Button) findViewById(R.id.btn_ok_blink_slow);
			slowCard = (CardView) findViewById(R.id.card_view_red_slow);
			slowImage = (ImageView) findViewById(R.id.img_red_blink_slow);
			slowLabel = (TextView) findViewById(R.id.txt_red_blink_slow);

			redBlinkSlowLayout.setOnClickListener(this);
			slowButton.setOnClickListener(this);
			slowCard.setOnClickListener(this);

			ledOffLayout = (RelativeLayout) findViewById(R.id.layout_led_off);
			ledOffMoreIcon = (ImageView) findViewById(R.id.img_show_more2);
			ledOffText = (TextView) findViewById(R.id.tv_led_off);
			ledOffButton = (Button) findViewById(R.id.btn_ok_led_off);
			ledOffCard = (CardView) findViewById(R.id.card_view_led_off);

			ledOffLayout.setOnClickListener(this);
			ledOffButton.setOnClickListener(this);
			ledOffCard.setOnClickListener(this);

			quickLayout = (RelativeLayout) findViewById(R.id.layout_red_blink_quick);
			quickMoreIcon = (ImageView) findViewById(R.id.img_show_more3);
			quickText = (TextView) findViewById(R.id.tv_red_blink_quick);
			quickButton = (Button) findViewById(R.id.btn_ok_red_blink_quick);
			quickCard = (CardView) findViewById(R.id.card_view_red_quick);
			quickImage = (ImageView) findViewById(R.id.img_red_blink_quick);

				// Runs for every model, so the drawable of img_red_blink_quick must be an
				// AnimationDrawable or this cast throws ClassCastException.
				quickAnimation = (AnimationDrawable) quickImage.getDrawable();
				quickAnimation.start();

			quickLayout.setOnClickListener(this);
			quickButton.setOnClickListener(this);
			quickCard.setOnClickListener(this);

			whiteOrangeLayout = (LinearLayout) findViewById(R.id.layout_white_orange);
			redLayout = (LinearLayout) findViewById(R.id.layout_red);
			whiteOrangeImage = (ImageView) findViewById(R.id.img_led_white_orange);
			whiteOrangeText = (TextView) findViewById(R.id.tv_led_white_orange);
			whiteOrangeCard = (CardView) findViewById(R.id.card_view_white_orange);
			redCard = (CardView) findViewById(R.id.card_view_red);

			whiteOrangeLayout.setOnClickListener(this);
			redLayout.setOnClickListener(this);
			whiteOrangeCard.setOnClickListener(this);
			redCard.setOnClickListener(this);

			// The model type chooses the optional top row and the slow-blink label and image.
			// Types 3 and 4 use a static white image, so that row keeps no animation. Values not
			// listed hide both the white/orange row and the red row.
			switch (appSettings.getModelType())
			{
				case 2:
				case 6:
				case 7:
					whiteOrangeLayout.setVisibility(View.VISIBLE);
					whiteOrangeText.setText(R.string.hdcamera_set_yellow_blink_slow);
					whiteOrangeImage.setImageResource(R.drawable.hdcam18_animation_yellow_blink);
					// Read after setImageResource, so the animation that is started is the
					// yellow-blink drawable just set.
					whiteOrangeAnimation = (AnimationDrawable) whiteOrangeImage.getDrawable();
						whiteOrangeAnimation.start();
					slowImage.setImageResource(R.drawable.hdcam18_animation_green_blink_slow);
					slowLabel.setText(R.string.hdcamera_set_green_blink_slow);
					break;
				case 3:
				case 4:
					whiteOrangeLayout.setVisibility(View.VISIBLE);
					whiteOrangeText.setText(R.string.hdcameras_set_led_white);
					whiteOrangeImage.setImageResource(R.drawable.light_white);
					slowLabel.setText(R.string.hdcameras_red_blinking_slow);
					break;
				case 8:
					whiteOrangeLayout.setVisibility(View.VISIBLE);
					whiteOrangeText.setText(R.string.hdcameras_set_led_white);
					whiteOrangeImage.setImageResource(R.drawable.light_white);
					slowLabel.setText(R.string.hdcameras_set_blue_blinking);
					slowImage.setImageResource(R.drawable.hdcam18_animation_blue_blink_slow);
					break;
				case 5:
					redLayout.setVisibility(View.VISIBLE);
					whiteOrangeLayout.setVisibility(View.GONE);
					slowLabel.setText(R.string.hdcameras_red_blinking_slow);
					break;
				default:
					whiteOrangeLayout.setVisibility(View.GONE);
					redLayout.setVisibility(View.GONE);
			}
				// Read only after the switch, because types 2, 6, 7 and 8 replace slowImage's
				// drawable. Casting earlier would start the drawable that was replaced.
				slowAnimation = (AnimationDrawable) slowImage.getDrawable();
				slowAnimation.start();
	}


		@Override
    	protected void onResume()
 		{
			super.onResume();
			// Set the Keep Screen On flag
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Posted through handler 100 ms after resume, not run inline. The block inside does
			// nothing unless all three animations exist, which is only for model types 2, 6 and 7.
			handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				// Start and stop each animation again so it redraws its first frame
				if (slowAnimation != null && quickAnimation != null && whiteOrangeAnimation != null)
				{
				slowAnimation.start();
  				slowAnimation.invalidateSelf();
				slowAnimation.stop();

				quickAnimation.start();
  				quickAnimation.invalidateSelf();
				quickAnimation.stop();

				whiteOrangeAnimation.start();
  				whiteOrangeAnimation.invalidateSelf();
				whiteOrangeAnimation.stop();
				}
 			}}, 100);
		}


    @Override
	protected void onUserLeaveHint()
	{
		// Handled on this screen only.
		// Call this screen cancel process when user press home key.
		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
		super.onUserLeaveHint();
		// Uses the same all-three null check as onResume, so for models other than 2, 6 and 7 no
		// animation is stopped here.
		if (slowAnimation != null && quickAnimation != null && whiteOrangeAnimation != null)
		{
   			slowAnimation.stop();
 			quickAnimation.stop();
			whiteOrangeAnimation.stop();
		}
		// The rest runs only while the controller still records this screen as the current one.
		if(appController.getScreenState() != ScreenId.HDCAMERAS_WIFI_REGISTRATION_LED_CONFIRM){
			return;
		}


		// When this activity is not the top screen, the controller drops it, selects the INITIAL
		// tab and finishes all activities.
		if (!isTopScreen()) {
			appController.clearCurrentActivity(this);
			appController.selectTab(UiEvent.INITIAL);
			appController.finishAllActivities();
		}
	}

	@Override
	public void onClick(View view )
	{
		// Looked up on every click. layout_show_1, _2 and _3 are the detail panels of the
		// slow-blink, LED-off and quick-blink rows, in that order.
		View layoutShow1 = findViewById(R.id.layout_show_1), layoutShow2 = findViewById(R.id.layout_show_2),
		layoutShow3 = findViewById(R.id.layout_show_3);
		TextView textView;
		ViewManager appController;
		switch (view.getId())
		{
			// Both buttons lead to the same search-confirm screen and clear the registration flag.
			// The quick-blink button further down goes to the restart screen instead.
			case R.id.btn_ok_blink_slow:
            case R.id.btn_ok_led_off:
				appController = this.appController;
				appController.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
		 		appSettings.setRegistrationFlag(false);
				break;
			// Tapping the top row, in its white/orange form or its red form, goes to the
			// search-add screen without changing any flag.
			case R.id.card_view_red:
			case R.id.card_view_white_orange:
			case R.id.layout_red:
			case R.id.layout_white_orange:
				appController = this.appController;
				appController.setView(ScreenId.HDCAM18_SEARCH_ADD);
				break;
			case R.id.card_view_red_quick:
			case R.id.layout_red_blink_quick:
				// Opening this panel closes the other two, sets their icons back to the expand
				// image and marks them closed, so at most one panel is open after any tap.
				if (quickExpanded) {
					expand(layoutShow3);
					collapse(layoutShow1);
					collapse(layoutShow2);
					quickMoreIcon.setImageResource(R.drawable.hdcameras_selector_collapse);
					ledOffMoreIcon.setImageResource(R.drawable.hdcameras_selector_expand);
					slowMoreIcon.setImageResource(R.drawable.hdcameras_selector_expand);
					quickExpanded = false;
					ledOffExpanded = true;
					slowExpanded = true;
				} else {
					collapse(layoutShow3);
					// The icon swap waits as long as the collapse animation runs, one millisecond
					// per dp of panel height. For example, a 300 px panel at density 2.0 waits 150
					// ms. The slow-blink and LED-off branches swap their icons at once.
					int CollapseDelayNumber = (int) (layoutShow3.getMeasuredHeight() / view.getContext().getResources().getDisplayMetrics().density);
					CameraLogger.logTrace("CollapseDelayNumber = " + CollapseDelayNumber);
					handler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							quickMoreIcon.setImageResource(R.drawable.hdcameras_selector_expand);
						}
					}, CollapseDelayNumber);
					quickExpanded = true;
				}
				// The panel text is set on every tap, whether opening or closing, from the model
				// type. Model types not listed keep the text already there.
				switch (appSettings.getModelType()) {
					case 2:
					case 6:
					case 7:
						textView = quickText;
						textView.setText(R.string.hdcameras_blink_quick_without_bs_domestic);
						break;
					case 3:
					case 4:
					case 8:
						textView = quickText;
						textView.setText(R.string.hdcameras_blink_quick_without_bs);
						break;
					case 5:
						textView = quickText;
						textView.setText(R.string.hdcameras_blink_quick_window_camera);
						break;
				}
				break;
			case R.id.card_view_red_slow:
			case R.id.layout_red_blink_slow:
				if (slowExpanded) {
					expand(layoutShow1);
					collapse(layoutShow2);
					collapse(layoutShow3);
					slowMoreIcon.setImageResource(R.drawable.hdcameras_selector_collapse);
					ledOffMoreIcon.setImageResource(R.drawable.hdcameras_selector_expand);
					quickMoreIcon.setImageResource(R.drawable.hdcameras_selector_expand);
					slowExpanded = false;
					quickExpanded = true;
					ledOffExpanded = true;
				} else {
					collapse(layoutShow1);
					slowMoreIcon.setImageResource(R.drawable.hdcameras_selector_expand);
					slowExpanded = true;
				}
				switch (appSettings.getModelType()){
					case 2:
					case 6:
					case 7:
						textView = slowText;
						textView.setText(R.string.hdcameras_blink_slow_without_bs_domestic);
						break;
					case 3:
					case 4:
					case 8:
						textView = slowText;
						textView.setText(R.string.hdcameras_blink_slow_without_bs);

						break;
					case 5:
						textView = slowText;
						textView.setText(R.string.hdcameras_blink_slow_window_camera);
						break;
				}
				break;
			case R.id.card_view_led_off:
			case R.id.layout_led_off:
				if (ledOffExpanded) {
					expand(layoutShow2);
					collapse(layoutShow1);
					collapse(layoutShow3);
					ledOffMoreIcon.setImageResource(R.drawable.hdcameras_selector_collapse);
					slowMoreIcon.setImageResource(R.drawable.hdcameras_selector_expand);
					quickMoreIcon.setImageResource(R.drawable.hdcameras_selector_expand);
					ledOffExpanded = false;
					quickExpanded = true;
					slowExpanded = true;
				} else {
					collapse(layoutShow2);
					ledOffMoreIcon.setImageResource(R.drawable.hdcameras_selector_expand);
					ledOffExpanded = true;
				}
				switch (appSettings.getModelType()){
					case 2:
					case 6:
					case 7:
						textView = ledOffText;
						textView.setText(R.string.hdcameras_led_off_without_bs_domestic);
						break;
					case 3:
					case 4:
					case 8:
						textView = ledOffText;
						textView.setText(R.string.hdcameras_led_off_without_bs);
						break;
					case 5:
						textView = ledOffText;
						textView.setText(R.string.hdcameras_led_off_window_camera);
						break;
				}
				break;
			// Only the quick-blink button leads to the restart screen, and it leaves the
			// registration flag unchanged.
			case R.id.btn_ok_red_blink_quick:
				appController = this.appController;
				appController.setView(ScreenId.HDCAM18_RESTART);
				break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back is consumed on key up. The controller gets a BACK tab event and is told that back
		// was pressed, and the default handling in super is skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			appController.selectTab( UiEvent.BACK );
			appController.setBackPressed(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Measures the panel at its parent's exact width with unlimited height to find its natural
	 * height. It then grows the panel from 1 px to that height at one millisecond per dp. For
	 * example, 600 px at density 3.0 runs for 200 ms.
	 */
	private void expand(final View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the last frame the height becomes WRAP_CONTENT and not the measured number,
				// so the open panel still resizes when onClick sets its text right after
				// expanding.
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		int durationMs = (int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density);
		a.setDuration(durationMs);
		v.startAnimation(a);
	}

	/**
	 * Shrinks the panel from the height of its last measure at the same one millisecond per dp as
	 * expand. On the final frame it hides the panel with GONE and does not set the height to 0.
	 */
	private void collapse(final View v) {
		// Taken from the last layout pass. A GONE view that has never been laid out measures 0,
		// which gives a zero-length animation that only hides it.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if(interpolatedTime == 1){
					v.setVisibility(View.GONE);
				}else{
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		int durationMs = (int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density);
		a.setDuration(durationMs);
		v.startAnimation(a);
	}


	/**
	 * These callbacks do nothing on this screen.
	 */
	@Override public void verifyLink(){}
	@Override public void onGeofenceToggled(){}
	@Override public void onGeofenceEditClicked(){}
	@Override public void onTemperatureHelpClick(){}
}
