package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.TutorialDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

public class HdcamerasTopFragment extends HdcamerasBaseFragment {

    private boolean isRecording = false;
    private boolean isPhotoPending = false;
    private boolean isCameraReady = false;
    public int cameraIndex;
    private boolean autoStartLivePermission = false;
    private boolean isLiveEnabled = true;
    private boolean isBarVisible = false;
    private boolean isAutoTrack = false;
    private boolean busy = false;
    private boolean fullScreenPending = false;
    private HdcamerasTopCameraView cameraView = null;
    private PETCameraView petCameraView = null;
    private TopToolbarFragment mTopDelegate = null;

    public TopToolbarFragment getPetState() {
        return mTopDelegate;
    }

    private boolean animating = false;

    private CameraToolbarFragment cameraToolbar = null;

    public CameraToolbarFragment getPresetPanel() {
        return cameraToolbar;
    }

    private AnimationManager animationHelper;
    private TutorialDialog cameraSettings;
	// ViewMode
	private enum ViewMode {
		REC_LIST,
		CAMERA
	}
	// Timer type
	private enum TimerType {
		TIMER_SHORT_TOAST,
		TIMER_LONG_TOAST,
		TIMER_ERASE_BAR
	}
	public enum SubRequest {
		SUB_REQ_LOCK_PLAY_BACK,
		SUB_REQ_LOCK_PIR_DETECTION,
	}
    private View overlayView;

    public View.OnTouchListener getScrollTouchListener() {
        return mControlTouchListener;
    }

    public void refreshView() {
        String cameraName = "";
        // The hidden-panel case is checked before the detect-area case, so it wins when both hold.
        if (petCameraView.isPanelHidden()) {

            // A non-zero connect code for the base hides the trash icon.
            if (NetworkController.getInstance().toConnectCode(CameraSettings.getInstance().getBaseViannaId())
                    != 0) {
                cameraToolbar.hideTrashIcon();
            }
            if (!petCameraView.isPetPresetLocked()) {
                cameraName = getString(R.string.hdcameras_preset_title);
                cameraToolbar.setTitleText(cameraName);
            } else {
                cameraName = getString(R.string.hdcameras_preset_title_2);
                cameraToolbar.setTitleText(cameraName);
            }
        } else if (petCameraView.isShowActionLogDetectArea2()) {
            cameraName = getString(R.string.hdcameras_title_setting_detect_pet2);
            cameraToolbar.hideCameraName();
            cameraToolbar.setTitleText(cameraName);
            cameraToolbar.setTrashIconVisibility(View.GONE);
        } else {
            String baseViannaId = settings.getBaseViannaId();
            CameraInfo cameraInfo = settings.findCameraByIndex(baseViannaId,
                    settings.getSelectedCameraNumber());
            // If no camera matches the selected number, the title keeps its previous text.
            if (cameraInfo != null && cameraToolbar != null) {
                cameraName = cameraInfo.getCameraName();
                cameraToolbar.setTitleText(cameraName);
                cameraToolbar.setTitleTexts(cameraName, cameraName);
            }
        }
    }

    public void startEraseBarTimerFromActivity() {
        // getActivity() is null once the fragment is detached; no timer is started then.
        final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        if (activity != null) {
            startTimer(activity, TimerType.TIMER_ERASE_BAR);
        }
    }

	public void startEraseBarTimer() {
		cancelTimer(TimerType.TIMER_ERASE_BAR);
	}

    public void onResumeView() {
        // Only a preset list that is showing is cleared on resume.
        if (petCameraView != null && petCameraView.isShowingPresetList()) {
            petCameraView.requestClearPresetList2(true);
        }
	}


	private class HdcamerasAnimationManager {
		private FrameLayout mLayoutTop = null;
		private FrameLayout mLayoutUnder = null;
		private HdcamerasHomeActivity mActivity = null;
		private RelativeLayout mSidePanel = null;
		private RelativeLayout mSideUnderPanel = null;
		//animations (top view & under view)
		private TranslateAnimation topIn = null;
		private TranslateAnimation underIn = null;
		private TranslateAnimation topOut = null;
		private TranslateAnimation underOut = null;
		private TranslateAnimation sideIn = null;
		private TranslateAnimation sideUnderIn = null;
		private TranslateAnimation sideOut = null;
		private TranslateAnimation sideUnderOut = null;
		HdcamerasAnimationManager(final HdcamerasHomeActivity activity, final FrameLayout top, final FrameLayout under) {
			CameraLogger.logTrace("HdcamerasAnimationManager activity=" + activity + "/top=" + top + "/under=" + under);
			mActivity = activity;
			mLayoutTop = top;
			mLayoutUnder = under;

			// Starts one full own height above and slides down into place in 500 ms. Fill-after is
			// off, so the final state comes from setVisibility.
			topIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
			topIn.setDuration(500);
			topIn.setFillAfter(false);
			// Starts one full own height below and slides up into place.
			underIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			underIn.setDuration(500);
			underIn.setFillAfter(false);
			underIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// Runs after the under bar has slid in, so the tutorial is shown or dismissed only
				// once the bar is fully on screen.
				@Override
				public void onAnimationEnd(Animation animation) {
					if (!settings.isBsCameraWithoutUserSelected()) {
						if (HdcamerasTopFragment.this.cameraView.hasTutorialLayout()) {
							HdcamerasTopFragment.this.cameraView.showTalkTutorial();
						}
					} else {
						if (petCameraView.isShowingTutorial()) {
							petCameraView.dismissTutorial();
						}
					}
				}
			});

			topOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
			topOut.setDuration(500);
			topOut.setFillAfter(false);
			underOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
			underOut.setDuration(500);
			underOut.setFillAfter(false);
			// The animating flag is tracked only through the under bar's hide slide, not the show
			// slides or the top bar.
			underOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
			});
		}

		/**
		 * Builds the same top and under slides as the two-layout constructor, plus slides for the
		 * side panel and the side under panel.
		 */
		HdcamerasAnimationManager(final HdcamerasHomeActivity activity, final FrameLayout top, final FrameLayout under, final RelativeLayout side, final RelativeLayout sideUnder) {
			CameraLogger.logTrace("HdcamerasAnimationManager activity=" + activity + "/top=" + top + "/under=" + under);
			mActivity = activity;
			mLayoutTop = top;
			mLayoutUnder = under;
			mSidePanel = side;
			mSideUnderPanel = sideUnder;

			// The side panel slides up from one own height below.
			sideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			sideIn.setDuration(500);
			sideIn.setFillAfter(false);
			// Slides in from the right by one own width (X from 1 to 0).
			sideUnderIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			sideUnderIn.setDuration(500);
			sideUnderIn.setFillAfter(false);

			sideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
			sideOut.setDuration(500);
			sideOut.setFillAfter(false);
			// Slides out to the right by one own width.
			sideUnderOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			sideUnderOut.setDuration(500);
			sideUnderOut.setFillAfter(false);

			topIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
			topIn.setDuration(500);
			topIn.setFillAfter(false);
			underIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			underIn.setDuration(500);
			underIn.setFillAfter(false);
			underIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!settings.isBsCameraWithoutUserSelected()) {
						if (HdcamerasTopFragment.this.cameraView.hasTutorialLayout()) {
							HdcamerasTopFragment.this.cameraView.showTalkTutorial();
						}
					} else {
						if (petCameraView.isShowingTutorial()) {
							petCameraView.dismissTutorial();
						}
					}
				}
			});

			topOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
			topOut.setDuration(500);
			topOut.setFillAfter(false);
			underOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
			underOut.setDuration(500);
			underOut.setFillAfter(false);
			underOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
			});

		}

		/**
		 * True only in landscape, with a top bar present whose last animation is absent or
		 * finished. This keeps a new slide from cutting into one still running.
		 */
		private boolean canAnimate() {
			boolean result = false;
			if (mActivity.isLandscape()) {
				if (mLayoutTop != null) {
					if (mLayoutTop.getAnimation() == null || mLayoutTop.getAnimation().hasEnded()) {
						result = true;
					}
				} else {
					CameraLogger.logTrace("checkAnimation return false. mLayoutTop is null.");
				}
			} else {
				CameraLogger.logTrace("checkAnimation return false. isLandscape = false.");
			}
			return result;
		}

		/**
		 * Shows only from INVISIBLE and hides only from VISIBLE; a missing under bar returns after
		 * the top bar has been handled.
		 */
		private void setLayoutVisible(boolean isShow) {
			if (!canAnimate()) return;

			// Margins go back to 0 before any slide, so the bar animates from its laid-out place
			// and not from the off-screen offset set by the hide path.
			applyLayoutMargins(true);

			if (isShow && View.INVISIBLE == mLayoutTop.getVisibility()) { // show
				mLayoutTop.startAnimation(topIn);
				mLayoutTop.setVisibility(View.VISIBLE);
				if (mLayoutUnder == null) return;
				mLayoutUnder.startAnimation(underIn);
				mLayoutUnder.setVisibility(View.VISIBLE);
			} else if (!isShow && View.VISIBLE == mLayoutTop.getVisibility()) { // hide
				// Hides only when the top bar is exactly VISIBLE; a GONE top bar is neither shown
				// nor hidden here.
				mLayoutTop.startAnimation(topOut);
				mLayoutTop.setVisibility(View.INVISIBLE);
				if (mLayoutUnder == null) return;
				mLayoutUnder.startAnimation(underOut);
				// The framework still draws a child that has an animation attached even after it
				// is set INVISIBLE, so starting the slide before hiding lets the slide-out play to
				// its end.
				mLayoutUnder.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Checks landscape and null views itself instead of using canAnimate, so it does not wait
		 * for a running top animation. The margin reset inside still skips while one runs.
		 */
		private void setSidePanelVisible(boolean isShow) {
			if (!mActivity.isLandscape()) {
				CameraLogger.logTrace("checkAnimation return false. isLandscape = false.");
				return;
			}
			if (mLayoutTop == null || mLayoutUnder == null || mSidePanel == null || mSideUnderPanel == null) {
				CameraLogger.logTrace("checkAnimation return false. mLayoutTop is null.");
				return;
			}

			applyLayoutMargins(true);

			if (isShow && View.INVISIBLE == mLayoutTop.getVisibility()) { // show
				mLayoutTop.startAnimation(topIn);
				mLayoutTop.setVisibility(View.VISIBLE);
				if (mLayoutUnder != null) {
					// When the panel is hidden, the under bar is set GONE without animating, so it
					// takes no space.
					if (petCameraView.isPanelHidden()) {
						mLayoutUnder.setVisibility(View.GONE);
					} else {
						mLayoutUnder.startAnimation(underIn);
						mLayoutUnder.setVisibility(View.VISIBLE);
					}
					petCameraView.setDisplayPantilLandscape(View.VISIBLE);
					petCameraView.setStatusOpenCloseLandscape(View.VISIBLE);
					if (petCameraView.isEoliaMode) {
						petCameraView.btmVideoText.setVisibility(View.VISIBLE);
					}
				}
				mSidePanel.setVisibility(View.VISIBLE);
				mSidePanel.startAnimation(sideIn);
				// On these device kinds the side under panel is set GONE with no slide, on both
				// show and hide.
				if (settings.isDeviceKindEightOrFour() || settings.isDeviceKindFive()) {
					mSideUnderPanel.setVisibility(View.GONE);
				} else {
					mSideUnderPanel.startAnimation(sideUnderIn);
					mSideUnderPanel.setVisibility(View.VISIBLE);
				}
			} else if (!isShow && View.VISIBLE == mLayoutTop.getVisibility() && cameraIndex == 0) { // hide
				mLayoutTop.startAnimation(topOut);
				mLayoutTop.setVisibility(View.INVISIBLE);
                if (mLayoutUnder != null) {
                    if (petCameraView.isPanelHidden()) {
                        mLayoutUnder.setVisibility(View.GONE);
                    } else {
                        mLayoutUnder.startAnimation(underOut);
                        mLayoutUnder.setVisibility(View.INVISIBLE);
                    }
                    petCameraView.setStatusOpenCloseLandscape(View.INVISIBLE);
                    if(cameraIndex == 0){
                        petCameraView.btmVideoText.setVisibility(View.GONE);
                    }
			    }

				mSidePanel.startAnimation(sideOut);
				mSidePanel.setVisibility(View.INVISIBLE);
				if (settings.isDeviceKindEightOrFour() || settings.isDeviceKindFive()) {
					mSideUnderPanel.setVisibility(View.GONE);
				} else {
					mSideUnderPanel.startAnimation(sideUnderOut);
					mSideUnderPanel.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * The true path zeroes both margins. The false path moves each bar off screen by its own
		 * height and makes it INVISIBLE.
		 */
		private void applyLayoutMargins(boolean isShow) {
			if (!canAnimate()) return;

			if (isShow) {
				if (mLayoutTop != null) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mLayoutTop.getLayoutParams();
					mlp.setMargins(0, 0, 0, 0);
					mLayoutTop.setLayoutParams(mlp);
				}
				if (mLayoutUnder != null) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mLayoutUnder.getLayoutParams();
					mlp.setMargins(0, 0, 0, 0);
					mLayoutUnder.setLayoutParams(mlp);
				}
			} else {
				if (mLayoutTop != null) {
					int height = mLayoutTop.getHeight();
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mLayoutTop.getLayoutParams();
					// Pulls the top bar up by its own height so it sits off screen, e.g. height
					// 120 gives a top margin of -120.
					mlp.setMargins(0, 0 - height, 0, 0);
					mLayoutTop.setLayoutParams(mlp);
					mLayoutTop.setVisibility(View.INVISIBLE);
				}
				if (mLayoutUnder != null) {
					int height = mLayoutUnder.getHeight();
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mLayoutUnder.getLayoutParams();
					// Pushes the under bar down by its own height with a negative bottom margin,
					// the mirror of the top bar.
					mlp.setMargins(0, 0, 0, 0 - height);
					mLayoutUnder.setLayoutParams(mlp);
					mLayoutUnder.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
