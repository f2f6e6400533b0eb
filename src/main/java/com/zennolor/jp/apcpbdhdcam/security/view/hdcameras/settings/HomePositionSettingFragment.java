/*
 * Lets the user steer a camera's pan and tilt over live video and register or release its home
 * position. findViews wires four seekbars, a portrait and a landscape pair that mirror each other,
 * and each movement goes out through sendMoveCommand. Taps on the video surface pass through
 * TouchHandler to the PanTiltController, which turns them into a pan/tilt point for the same
 * command. The shared fields shutterState, cacheData and the overlay's visibility decide which
 * controls isProcessing, onRefresh and the two layout helpers enable. onConnectionReady builds the
 * coordinate mapper, so gestures made before it has run are ignored, and onWebSocketResult handles
 * the replies and refreshes the controls.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.AlertInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarHorizontalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarVerticalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasVideoOverlay;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RelayRestartDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.PanTiltController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.TouchHandler;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to touches on the video surface and to gestures from its TouchHandler. Clicks on the
 * register and release buttons arrive in onClick(View), because findViews sets this fragment as
 * their click listener.
 */
public class HomePositionSettingFragment extends BaseSettingFragment implements
		View.OnTouchListener, TouchHandler.GestureListener {

	private FrameLayout topLayout;
	private ImageView connectionImage, shutterIcon;
	private ImageView portraitCenterPanImage, portraitCenterTiltImage;
	private ImageView landscapeCenterPanImage, landscapeCenterTiltImage;
	private ImageView portraitPanSliderBar, portraitTiltSliderBar;
	private ImageView landscapePanSliderBar, landscapeTiltSliderBar;
	private LinearLayout portraitVideoFrame, liveLayout;

	/**
	 * Camera cache for the selected device and camera, read in onCreateView and
	 * onStringIntChanged. While it is null, updateHomePositionButtons shows an error dialog
	 * instead of setting the release buttons.
	 */
	private JSONObject cacheData;
	private LinearLayout shutterCloseLayout;
	/**
	 * Shutter state of the selected camera; any nonzero value makes every layout method disable
	 * the pan/tilt controls and show the shutter-closed layout and the privacy icon.
	 */
	private int shutterState;
	private TouchHandler touchHandler;
	/**
	 * Access type of the selected device, taken from networkManager. Values 1 and 2 choose one
	 * icon, 3 and 4 choose the "_r" icon, and any other value hides the icon.
	 */
	private int angleKind;
	/**
	 * Created lazily in onConnectionReady from the surface size. Until then onDrag, onPinch and
	 * onPoint return without doing anything.
	 */
	private PanTiltController coordinateMapper;
	private HdcamerasVideoOverlay videoOverlay;
	/**
	 * The arguments bundle is empty; the fragment reads the selected device and camera from
	 * settingsStore instead.
	 */
	public static HomePositionSettingFragment newInstance() {

		final Bundle args = new Bundle();
		final HomePositionSettingFragment fragment = new HomePositionSettingFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@SuppressWarnings("deprecation")
	private void updateActionBarIcon() {
		ActionBarFactory actionbarFactory = new ActionBarFactory();
		actionbarFactory.createHomePositionActionBar(settingActivity,
				ActionBarFactory.ActionBarScreen.SETTING_CAMERA_HOME_POSITION,
				R.string.hdcameras_home_postion);
		// The icon is looked up in the custom view that createHomePositionActionBar has just
		// installed, so this lookup has to follow that call.
		ImageView imageIcon = (ImageView) (getActivity().getActionBar()
				.getCustomView().findViewById(R.id.imageIcon));
		// A custom view without this icon leaves the action bar as built, with no error.
		if (imageIcon != null) {
			int ressId;
			switch (angleKind) {
			case 1:
			case 2:
				ressId = R.drawable.out_of_home_access;
				break;
			case 3:
			case 4:
				ressId = R.drawable.out_of_home_access_r;
				break;
			default:
				imageIcon.setVisibility(View.GONE);
				return;
			}
			imageIcon.setImageResource(ressId);
		}

	}

	
	private Button portraitRegisterButton;
	private Button portraitReleaseButton;
	private Button landscapeRegisterButton;
	private Button landscapeReleaseButton;
	
	/**
	 * Only the release buttons depend on the cache. They are enabled when homePosition.isSet is
	 * true, and a missing isSet counts as false. If the homePosition object itself is missing,
	 * getJSONObject throws, and the common error dialog shows the exception message.
	 */
	private void updateHomePositionButtons() {
		if (cacheData != null) {
			try {
				JSONObject homePosition = cacheData.getJSONObject("homePosition");
				boolean enabled = homePosition.optBoolean("isSet", false);
				portraitReleaseButton.setEnabled(enabled);
				landscapeReleaseButton.setEnabled(enabled);
			} catch (JSONException e) {
				viewController.showCommonErrorDialog(1, e.getMessage());
			}
			
		} else {
			viewController.showCommonErrorDialog(1, "no cache data");
		}
	}

	private ImageView portraitVerticalAutoImage,
			portraitHorizontalAutoImage;
	private ImageView landscapeVerticalAutoImage,
			landscapeHorizontalAutoImage;
	private RelativeLayout portraitVerticalFrame, portraitHorizontalFrame;
	private RelativeLayout landscapeVerticalFrame, landscapeHorizontalFrame;
	private LinearLayout portraitButtonGroup, landscapeButtonGroup;
	/**
	 * Set by any seekbar movement. onNameChanged reads it once, to animate to the reported
	 * position instead of jumping there, and then clears it.
	 */
	private boolean positionChanged = false;
	/**
	 * Seeds all four seekbars from the stored pan/tilt position, pan to the horizontal bars and
	 * tilt to the vertical ones, and then attaches the listeners. If no position is stored it
	 * returns early with no listeners attached, so the seekbars send nothing until a later call
	 * from onWebSocketResult finds a position.
	 */
	private void setupSeekbars() {
		String dstId = settingsStore.getSelectedDeviceId();
		AlertInfo alertInfo = settingsStore.getPanTiltPosition(dstId);
		if (alertInfo != null) {
			portraitHorizontalSeekbar.animatePosition(alertInfo.getPan());
			portraitVerticalSeekbar.animatePosition(alertInfo.getTilt());
			landscapeHorizontalSeekbar.animatePosition(alertInfo.getPan());
			landscapeVerticalSeekbar.animatePosition(alertInfo.getTilt());
		} else {
			return;
		}

		// Portrait and landscape seekbars mirror each other and send the move request
		portraitHorizontalSeekbar
				.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
					@Override
					public void onTouchDown(CustomSeekBar customSeekBar) {
					}
					
					@Override
					public void onTouchUp(CustomSeekBar customSeekBar, int i) {
						// Copies the released value to the landscape twin so both orientations
						// show the same pan. With pan 40 and a portrait tilt of 25, the command
						// carries point X=40, Y=25.
						landscapeHorizontalSeekbar.setProgressAndThumb(i);
						sendMoveCommand(
								30326,
								1,
								i,
								portraitVerticalSeekbar
										.getCurrentPosition());
						if (!positionChanged) {
							positionChanged = true;
						}
					}

					@Override
					public void onProgressChanged2(CustomSeekBar customSeekBar,
							int i, boolean flag) {
						// While dragging, only the move command is sent; the twin seekbar is
						// synced on touch up.
						sendMoveCommand(
								30326,
								1,
								i,
								portraitVerticalSeekbar
										.getCurrentPosition());
						if (!positionChanged) {
							positionChanged = true;
						}
					}
				});
		portraitVerticalSeekbar
				.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
					@Override
					public void onTouchDown(CustomSeekBar customSeekBar) {
					}
					
					@Override
					public void onTouchUp(CustomSeekBar customSeekBar, int i) {
						// Mirrors tilt to the landscape vertical bar and pairs it with the current
						// portrait pan as the X value.
						landscapeVerticalSeekbar.setProgressAndThumb(i);
						sendMoveCommand(
								30326,
								1,
								portraitHorizontalSeekbar
										.getCurrentPosition(), i);
						if (!positionChanged) {
							positionChanged = true;
						}
					}

					@Override
					public void onProgressChanged2(CustomSeekBar customSeekBar,
							int i, boolean flag) {
						// During a drag the tilt goes out with the portrait pan, without syncing
						// the landscape bar.
						sendMoveCommand(
								30326,
								1,
								portraitHorizontalSeekbar
										.getCurrentPosition(), i);
						if (!positionChanged) {
							positionChanged = true;
						}
					}
				});
		landscapeHorizontalSeekbar
				.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
					@Override
					public void onTouchDown(CustomSeekBar customSeekBar) {
					}
					
					@Override
					public void onTouchUp(CustomSeekBar customSeekBar, int i) {
						// On touch up, the tilt paired with this pan is read from the portrait
						// vertical seekbar, which the landscape vertical listener keeps in step on
						// its own touch up.
						portraitHorizontalSeekbar.setProgressAndThumb(i);
						sendMoveCommand(
								30326,
								1,
								i,
								portraitVerticalSeekbar
										.getCurrentPosition());
						if (!positionChanged) {
							positionChanged = true;
						}
					}

					@Override
					public void onProgressChanged2(CustomSeekBar customSeekBar,
							int i, boolean flag) {
						// During a drag, the tilt paired with this pan is read from the landscape
						// vertical seekbar.
						sendMoveCommand(
								30326,
								1,
								i,
								landscapeVerticalSeekbar
										.getCurrentPosition());
						if (!positionChanged) {
							positionChanged = true;
						}
					}
				});
		landscapeVerticalSeekbar
				.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
					@Override
					public void onTouchDown(CustomSeekBar customSeekBar) {
					}
					
					@Override
					public void onTouchUp(CustomSeekBar customSeekBar, int i) {
						// Mirrors tilt to the portrait vertical bar and pairs it with the
						// landscape pan as the X value.
						portraitVerticalSeekbar.setProgressAndThumb(i);
						sendMoveCommand(
								30326,
								1,
								landscapeHorizontalSeekbar
										.getCurrentPosition(), i);
						if (!positionChanged) {
							positionChanged = true;
						}
					}

					@Override
					public void onProgressChanged2(CustomSeekBar customSeekBar,
							int i, boolean flag) {
						sendMoveCommand(
								30326,
								1,
								landscapeHorizontalSeekbar
										.getCurrentPosition(), i);
						if (!positionChanged) {
							positionChanged = true;
						}
					}
				});
	}

	private CustomSeekbarVerticalPantil portraitVerticalSeekbar;
	private CustomSeekbarHorizontalPantil portraitHorizontalSeekbar;
	private CustomSeekbarVerticalPantil landscapeVerticalSeekbar;
	private CustomSeekbarHorizontalPantil landscapeHorizontalSeekbar;

	/**
	 * Stops the live stream of the camera list through the view controller; onStop calls it.
	 */
	private void requestStopLive() {
		viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
	}

	/**
	 * The overlay shows the please-wait thumbnail from findViews and onSettingHide until onRefresh
	 * hides it. While it is visible, the enabling branches keep the controls off.
	 */
	private boolean isVideoOverlayVisible() {
		return videoOverlay.getVisibility() == View.VISIBLE;
	}

	/**
	 * Same mapping from angleKind as in updateActionBarIcon, but with the white icons for the
	 * video area. It reads connectionImage, so it has to run after findViews.
	 */
	private void updateConnectionIcon() {
		int ressId;

		switch (angleKind) {
		case 1:
		case 2:
			ressId = R.drawable.out_of_home_access_wh;
			break;

		case 3:
		case 4:
			ressId = R.drawable.out_of_home_access_r_wh;
			break;

		default:
			connectionImage.setVisibility(View.GONE);
			return;
		}

		connectionImage.setImageResource(ressId);
	}

	private void showPrivacyIcon() {
		int ressId = R.drawable.ic_status_privacy_wh;
		shutterIcon.setImageResource(ressId);
	}

	/**
	 * Looks up every view and wires the listeners. The seekbars and buttons must be found before
	 * setupSeekbars runs here; the views found after that call are not used by it. The stream
	 * client for the surface is also created here.
	 */
	private void findViews(View root) {
		portraitVideoFrame = (LinearLayout) root
				.findViewById(R.id.hdcameras_video_frame_portrait);
		portraitHorizontalFrame = (RelativeLayout) root
				.findViewById(R.id.fr_pantil_horizontal_portrait);
		portraitVerticalFrame = (RelativeLayout) root
				.findViewById(R.id.fr_pantil_vertical_portrait);
		portraitHorizontalSeekbar = (CustomSeekbarHorizontalPantil) root
				.findViewById(R.id.seekbar_horizontal_portrait_pantil);
		portraitVerticalSeekbar = (CustomSeekbarVerticalPantil) root
				.findViewById(R.id.seekbar_vertical_portrait_pantil);
		portraitRegisterButton = (Button) root
				.findViewById(R.id.btn_register_portrait);
		portraitReleaseButton = (Button) root
				.findViewById(R.id.btn_release_potrait);
		portraitButtonGroup = (LinearLayout) root
				.findViewById(R.id.group_btn_portrait);
		portraitHorizontalAutoImage = (ImageView) root
				.findViewById(R.id.img_auto_horizontal_portrait);
		portraitVerticalAutoImage = (ImageView) root
				.findViewById(R.id.img_auto_vertical_portrait);

		landscapeHorizontalFrame = (RelativeLayout) root
				.findViewById(R.id.fr_pantil_horizontal_landscape);
		landscapeVerticalFrame = (RelativeLayout) root
				.findViewById(R.id.fr_pantil_vertical_landscape);
		landscapeHorizontalSeekbar = (CustomSeekbarHorizontalPantil) root
				.findViewById(R.id.seekbar_horizontal_landscape_pantil);
		landscapeVerticalSeekbar = (CustomSeekbarVerticalPantil) root
				.findViewById(R.id.seekbar_vertical_landscape_pantil);
		landscapeRegisterButton = (Button) root
				.findViewById(R.id.btn_register_landscape);
		landscapeReleaseButton = (Button) root
				.findViewById(R.id.btn_release_landscape);
		landscapeButtonGroup = (LinearLayout) root
				.findViewById(R.id.group_btn_landscape);
		landscapeHorizontalAutoImage = (ImageView) root
				.findViewById(R.id.img_auto_horizontal_landscape);
		landscapeVerticalAutoImage = (ImageView) root
				.findViewById(R.id.img_auto_vertical_landscape);
		shutterCloseLayout = (LinearLayout) root
				.findViewById(R.id.ln_shutter_close);
		surfaceView = (SurfaceView) root.findViewById(R.id.hdcam_image_video);
		videoOverlay = (HdcamerasVideoOverlay) root
				.findViewById(R.id.video_overlay);
		// Touches on the video reach onTouch, which forwards them to touchHandler for gesture
		// detection.
		surfaceView.setOnTouchListener(this);
		streamClient = NetworkController.getInstance().createStreamClient(surfaceView);
		
		// An existing handler is reused when the view is created again, and its listener is set
		// again in either case.
		if (touchHandler == null) {
			touchHandler = new TouchHandler();
		}
		touchHandler.setListener(this);
		portraitReleaseButton.setOnClickListener(this);
		portraitRegisterButton.setOnClickListener(this);
		landscapeReleaseButton.setOnClickListener(this);
		landscapeRegisterButton.setOnClickListener(this);
		// The overlay starts out visible, which stops isProcessing from enabling the controls
		// until onRefresh hides it.
		videoOverlay.showPleaseWait(ThumbnailManager.getInstance()
				.loadAlternateThumbnail());
		setupSeekbars();

		topLayout = (FrameLayout) root
				.findViewById(R.id.hdcameras_top_Layout_h);
		connectionImage = (ImageView) root
				.findViewById(R.id.img_connection);
		
		liveLayout = (LinearLayout) root.findViewById(R.id.layout_live_h);
		
		portraitPanSliderBar = (ImageView) root
				.findViewById(R.id.img_pan_slider_bar_portrait);
		portraitTiltSliderBar = (ImageView) root
				.findViewById(R.id.img_tilt_slider_bar_portrait);
		landscapePanSliderBar = (ImageView) root
				.findViewById(R.id.img_pan_slider_bar_landscape);
		landscapeTiltSliderBar = (ImageView) root
				.findViewById(R.id.img_tilt_slider_bar_landscape);
		
		portraitCenterPanImage = (ImageView) root
				.findViewById(R.id.img_center_pan_portrait);
		portraitCenterTiltImage = (ImageView) root
				.findViewById(R.id.img_center_tilt_portrait);
		landscapeCenterPanImage = (ImageView) root
				.findViewById(R.id.img_center_pan_landscape);
		landscapeCenterTiltImage = (ImageView) root
				.findViewById(R.id.img_center_tilt_landscape);
		shutterIcon = (ImageView) root.findViewById(R.id.img_shutter_icon);
		
		
		// The portrait auto images start disabled; isProcessing or onRefresh enables them later.
		portraitHorizontalAutoImage.setEnabled(false);
		portraitVerticalAutoImage.setEnabled(false);
	}

	/**
	 * Applies the given visibility to the portrait seekbars, frames, button group and vertical
	 * auto image, then sets enabling from shutterState and the overlay. topLayout is hidden when
	 * the shutter is closed or in portrait live view, shown in landscape live view, and left
	 * unchanged while the overlay is visible.
	 */
	private void handleRemoteLoginFailure(int visibility) {
		portraitVerticalSeekbar.setVisibility(visibility);
		portraitHorizontalSeekbar.setVisibility(visibility);
		portraitHorizontalFrame.setVisibility(visibility);
		portraitVerticalFrame.setVisibility(visibility);
		portraitButtonGroup.setVisibility(visibility);
		portraitVerticalAutoImage.setVisibility(visibility);
		if (shutterState != 0) {
			shutterCloseLayout.setVisibility(View.VISIBLE);
			portraitVerticalSeekbar.setEnabled(false);
			portraitVerticalSeekbar.setEnableForCircle(false);
			portraitHorizontalSeekbar.setEnabled(false);
			portraitHorizontalSeekbar.setEnableForCircle(false);
			portraitRegisterButton.setEnabled(false);
			landscapeRegisterButton.setEnabled(false);
			showPrivacyIcon();
			portraitVideoFrame.setVisibility(View.INVISIBLE);
		} else {
			shutterCloseLayout.setVisibility(View.GONE);
			if(!isVideoOverlayVisible()) {
				portraitVerticalSeekbar.setEnabled(true);
				portraitVerticalSeekbar.setEnableForCircle(true);
				portraitHorizontalSeekbar.setEnabled(true);
				portraitHorizontalSeekbar.setEnableForCircle(true);
				portraitRegisterButton.setEnabled(true);
				landscapeRegisterButton.setEnabled(true);
				// In landscape the portrait video frame is hidden and topLayout holds the video
				// instead.
				if (settingActivity.isLandscape ()) {
					portraitVideoFrame.setVisibility(View.INVISIBLE);
					topLayout.setVisibility(View.VISIBLE);
					return;
				} else {
					
					portraitVideoFrame.setVisibility(View.VISIBLE);
				}
			} else {
				portraitVerticalSeekbar.setEnabled(false);
				portraitVerticalSeekbar.setEnableForCircle(false);
				portraitHorizontalSeekbar.setEnabled(false);
				portraitHorizontalSeekbar.setEnableForCircle(false);
				portraitRegisterButton.setEnabled(false);
				landscapeRegisterButton.setEnabled(false);
				return;
			}
			
		}
		topLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * The landscape seekbars start out enabled exactly when the layout is visible, and
	 * shutterState then overrides that. Unlike the portrait helper, this does not check the
	 * overlay.
	 */
	private void setLandscapeLayout(int visibility) {
		landscapeVerticalSeekbar.setEnabled(visibility == View.VISIBLE);
		landscapeHorizontalSeekbar.setEnabled(visibility == View.VISIBLE);
		landscapeHorizontalFrame.setVisibility(visibility);
		landscapeVerticalFrame.setVisibility(visibility);
		landscapeButtonGroup.setVisibility(visibility);
		
		if (shutterState != 0) {
			shutterCloseLayout.setVisibility(View.VISIBLE);
			landscapeVerticalSeekbar.setEnabled(false);
			landscapeVerticalSeekbar.setEnableForCircle(false);
			landscapeHorizontalSeekbar.setEnabled(false);
			landscapeHorizontalSeekbar.setEnableForCircle(false);
			showPrivacyIcon();
			portraitVideoFrame.setVisibility(View.INVISIBLE);
			// When the shutter is closed in landscape, topLayout stays visible but its live layout
			// is hidden; in portrait the method falls through and hides topLayout.
			if (settingActivity.isLandscape ()) {
				topLayout.setVisibility(View.VISIBLE);
				liveLayout.setVisibility(View.INVISIBLE);
				return;
			} 
			
		} else {
			shutterCloseLayout.setVisibility(View.GONE);
			landscapeVerticalSeekbar.setEnabled(true);
			landscapeVerticalSeekbar.setEnableForCircle(true);
			landscapeHorizontalSeekbar.setEnabled(true);
			landscapeHorizontalSeekbar.setEnableForCircle(true);
			if (settingActivity.isLandscape ()) {
				portraitVideoFrame.setVisibility(View.INVISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				liveLayout.setVisibility(View.VISIBLE);
				return;
			} else {
				portraitVideoFrame.setVisibility(View.VISIBLE);
			}
			
		}
		// Reached only in portrait, where topLayout is hidden and the portrait frame carries the
		// video.
		topLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds {"positionArray":[{"registKind":requestId,"positionKind":0}]}, where requestId is 1
	 * from a register button and 0 from a release button. The wait dialog is shown before sending
	 * so that the reply in onWebSocketResult can dismiss it.
	 */
	private void sendHomePositionRequest(int requestId) {
		JSONObject request = new JSONObject();
		JSONObject homePosition = new JSONObject();
		JSONArray homePositionArray = new JSONArray();
		try {
			homePosition.put("registKind", requestId);
			homePosition.put("positionKind", 0);
			homePositionArray.put(homePosition);
			request.put("positionArray", homePositionArray);
			showPleaseWait();
			// 30327: home position register/release request
			sendRequest(30327,
					request);
		} catch (JSONException e) {
            e.getMessage();
		}
	}

	/**
	 * Only request 30401 gets a body, holding the selected camera number; any other id is sent
	 * with a null body. The wait dialog is shown first, and onWebSocketResult dismisses it.
	 */
	private void sendCameraRequest(int requestId) {

		JSONObject request = null;
		try {
			if (requestId == 30401) {
				request = new JSONObject()
						.put("cameraNo",
								settingsStore
										.getSelectedCameraNo());
			}
			showPleaseWait();
			sendRequest(requestId, request);
		} catch (JSONException e) {
			viewController.showCommonErrorDialog(1,
					"Web Socket Request error");
		}

	}
	
	/**
	 * Stops the camera list's live view when this screen is entered.
	 */
	@Override
	public void onSettingEnter() {
		viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
	}

	/**
	 * Refreshes every control from cacheData, shutterState, the overlay and the orientation. For
	 * example, with the shutter open, the overlay hidden and portrait orientation, it enables
	 * everything, calls handleRemoteLoginFailure(VISIBLE) and setLandscapeLayout(GONE), and
	 * returns without touching topLayout here. The release buttons are always set from the cache
	 * first.
	 */
	public void isProcessing() {
		updateHomePositionButtons();
		if (shutterState != 0) {
			shutterCloseLayout.setVisibility(View.VISIBLE);
			portraitVerticalSeekbar.setEnabled(false);
			portraitVerticalSeekbar.setEnableForCircle(false);
			portraitHorizontalSeekbar.setEnabled(false);
			portraitHorizontalSeekbar.setEnableForCircle(false);
			portraitRegisterButton.setEnabled(false);
			landscapeRegisterButton.setEnabled(false);
			portraitHorizontalAutoImage.setEnabled(false);
			portraitVerticalAutoImage.setEnabled(false);
			landscapeHorizontalAutoImage.setEnabled(false);
			landscapeVerticalAutoImage.setEnabled(false);
			portraitPanSliderBar.setEnabled(false);
			portraitTiltSliderBar.setEnabled(false);
			landscapePanSliderBar.setEnabled(false);
			landscapeTiltSliderBar.setEnabled(false);
			portraitCenterPanImage.setEnabled(false);
			portraitCenterTiltImage.setEnabled(false);
			landscapeCenterPanImage.setEnabled(false);
			landscapeCenterTiltImage.setEnabled(false);
			landscapeHorizontalSeekbar.setEnabled(false);
			landscapeHorizontalSeekbar.setEnableForCircle(false);
			landscapeVerticalSeekbar.setEnabled(false);
			landscapeVerticalSeekbar.setEnableForCircle(false);
			showPrivacyIcon();
			portraitVideoFrame.setVisibility(View.INVISIBLE);
			
			// With the shutter closed in landscape, topLayout stays visible with its live layout
			// hidden; in portrait the method falls through and hides topLayout.
			if (settingActivity.isLandscape ()) {
				topLayout.setVisibility(View.VISIBLE);
				liveLayout.setVisibility(View.INVISIBLE);
				return;
			} 
			
			
		} else {
			shutterCloseLayout.setVisibility(View.GONE);
			if(!isVideoOverlayVisible()) {
				portraitVerticalSeekbar.setEnabled(true);
				portraitVerticalSeekbar.setEnableForCircle(true);
				portraitHorizontalSeekbar.setEnabled(true);
				portraitHorizontalSeekbar.setEnableForCircle(true);
				portraitRegisterButton.setEnabled(true);
				landscapeRegisterButton.setEnabled(true);
				
				portraitHorizontalAutoImage.setEnabled(true);
				portraitVerticalAutoImage.setEnabled(true);
				landscapeHorizontalAutoImage.setEnabled(true);
				landscapeVerticalAutoImage.setEnabled(true);
				portraitPanSliderBar.setEnabled(true);
				portraitTiltSliderBar.setEnabled(true);
				landscapePanSliderBar.setEnabled(true);
				landscapeTiltSliderBar.setEnabled(true);
				portraitCenterPanImage.setEnabled(true);
				portraitCenterTiltImage.setEnabled(true);
				landscapeCenterPanImage.setEnabled(true);
				landscapeCenterTiltImage.setEnabled(true);
				// The two layout helpers run after the flags above and set enabling again for
				// their own seekbars, so their outcome is the one that holds.
				if (!settingActivity.isLandscape ()) {
					
					handleRemoteLoginFailure(View.VISIBLE);
					setLandscapeLayout(View.GONE);
				} else {
					
					handleRemoteLoginFailure(View.GONE);
					setLandscapeLayout(View.VISIBLE);
				}
				return;
			} else {
				// While the overlay is visible, only the portrait controls and both register
				// buttons are disabled, and the landscape controls keep their current state.
				portraitHorizontalAutoImage.setEnabled(false);
				portraitVerticalAutoImage.setEnabled(false);
				portraitVerticalSeekbar.setEnabled(false);
				portraitVerticalSeekbar.setEnableForCircle(false);
				portraitTiltSliderBar.setEnabled(false);
				portraitPanSliderBar.setEnabled(false);
				portraitHorizontalSeekbar.setEnabled(false);
				portraitHorizontalSeekbar.setEnableForCircle(false);
				portraitRegisterButton.setEnabled(false);
				landscapeRegisterButton.setEnabled(false);
				portraitCenterPanImage.setEnabled(false);
				portraitCenterTiltImage.setEnabled(false);
				portraitVideoFrame.setVisibility(View.INVISIBLE);
			}
		}
		topLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public HdcamerasSettingActivity.SettingScreen getSettingItem() {
		return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_ANGLE;
	}

	/**
	 * Only id 30326 gets a body:
	 * {"moveKind":moveKind,"point":{"X":pointX,"Y":pointY},"positionNo":0}. For example, (30326,
	 * 1, 40, 25) sends X=40 and Y=25. Any other id sends an empty object. It goes through
	 * viewController.sendCommand, so no wait dialog is shown for moves.
	 */
	public void sendMoveCommand(int reqPositionId, int moveKind, int pointX, int pointY) {

		JSONObject jsonObject = new JSONObject();

		try {
			
			// 30326: move the camera to a pan/tilt point
			if (reqPositionId == 30326) {
				final JSONObject point = new JSONObject();
				point.put("X", pointX);
				point.put("Y", pointY);
				jsonObject.put("moveKind", moveKind);
				jsonObject.put("point", point);
				jsonObject.put("positionNo", 0);
			}		
			viewController.sendCommand(reqPositionId, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles the listed request codes. Each reply first dismisses the progress dialog. A nonzero
	 * resultCode goes to checkResponse, and zero refreshes the controls. Any other code is only
	 * logged.
	 */
	@Override
	protected void onWebSocketResult(
			WebSocketMessage message, int resultCode) {

		switch (message.getRequestCode()) {

		case 30301:
		case 30302:
		case 30326:
		case 30327:
		case 30401:
		case 31211:
			dismissProgressDialog();
			if (resultCode != 0) {
				checkResponse(message);
			} else {
				isProcessing();
				// Seeds the seekbars again after a 30301 reply while pan/tilt is enabled; this can
				// attach the listeners that an earlier setupSeekbars skipped.
				if ((message.getRequestCode() == 30315 || message
						.getRequestCode() == 30301)
						&& settingsStore.isPanTiltEnabled()) {
					setupSeekbars();
				}

				// A successful register or release is followed by request 30401, which shows the
				// wait dialog again.
				if (message.getRequestCode() == 30327) {
					sendCameraRequest(30401);
				}
			}

			// After a register/release reply, whether it succeeded or failed, the screen switches
			// back to the camera angle setting item.
			if (message.getRequestCode() == 30327) {
				changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_ANGLE);
			}
			break;

		default:
			CameraLogger.logTrace("Invalid case.");
			break;
		}

	}

	/**
	 * Forwards drags to the mapper; drags are dropped before onConnectionReady has created it.
	 */
	@Override
	public void onDrag(TouchHandler.DragState dragState) {

		if (null == coordinateMapper) {
			return;
		}
		coordinateMapper.onMove(dragState);
	}

	/**
	 * Pinches are likewise ignored until the mapper exists, and the ratio is passed through
	 * unchanged.
	 */
	@Override
	public void onPinch(TouchHandler.PinchState pinchState, float ratio) {

		if (null == coordinateMapper) {
			return;
		}
		CameraLogger.logTrace("ratio:" + ratio);
		coordinateMapper.onPinch(pinchState, ratio);
	}

	/**
	 * Converts a tap on the video into a pan/tilt point and sends it as a move command. A null
	 * result from the mapper means no command is sent.
	 */
	@Override
	public void onPoint(TouchHandler.Point2 pointEvent) {

		if (null == coordinateMapper) {
			return;
		}
		CameraLogger.logTrace("onTap x:" + pointEvent.x);
		PanTiltController.Point2 pos = coordinateMapper.calculatePointFromEvent(pointEvent);
		if (null != pos) {
			CameraLogger.logTrace("coordinate x:" + pos.x);
			CameraLogger.logTrace("coordinate y:" + pos.y);
			sendMoveCommand(30326, 1,
					pos.x, pos.y);
		}

	}

	/**
	 * Both the device id and the camera number must match the current selection; otherwise the
	 * event is ignored and the cache stays as it was.
	 */
	@Override
	protected void onStringIntChanged(String deviceId, int cameraNo) {
		
		super.onStringChanged(deviceId);

		String selectedDevId = settingsStore.getSelectedDeviceId();
		int selectedCameraNo = settingsStore.getSelectedCameraNo();

		if (!(TextUtils.equals(selectedDevId, deviceId)
				&& selectedCameraNo == cameraNo)) {
			return;
		}
		cacheData = settingsStore.getCameraCache(
				settingsStore.getSelectedDeviceId(), settingsStore.getSelectedCameraNo());
		isProcessing();
	}

	/**
	 * Beyond the base handling, a response without data only logs a warning.
	 */
	@Override
	protected void onWebSocketError(
			WebSocketMessage responseMessage) {
		
		super.onWebSocketError(responseMessage);

        JSONObject responseData = responseMessage.getResponseData();
		if (responseData == null) {
            CameraLogger.logWarn("json no data");
			return;
		}
	}

	/**
	 * Matches on device id only, not on camera number. It then reads the shutter state of the
	 * selected camera again and refreshes the controls.
	 */
	@Override
	protected void onTagEvent(String deviceId) {
		
		super.onTagEvent(deviceId);

		String selectedDevId = settingsStore.getSelectedDeviceId();
		if (!TextUtils.equals(selectedDevId, deviceId)) {
			return;
		}
		shutterState = settingsStore.getShutterState(settingsStore.getSelectedDeviceId(), settingsStore.getSelectedCameraNo());
		isProcessing();
		
	}

	/**
	 * When the reported owner number equals this client's own number in the base and a local
	 * seekbar move is pending, the bars animate their progress and the flag is cleared. Otherwise
	 * they jump to the reported pan and tilt. With no stored position, nothing changes.
	 */
	@Override
	protected void onNameChanged(String selectedDevId) {
		
		super.onNameChanged(selectedDevId);
	
		int baseId = ModelInterface.getInstance().getOwnNumberInBase(settingsStore.getBaseId());
		AlertInfo alertInfo = settingsStore.getPanTiltPosition(selectedDevId);
		if (alertInfo != null) {
			if (baseId == alertInfo.getOwnerNumber()
					&& positionChanged) {
				portraitHorizontalSeekbar.animateProgress(alertInfo.getPan());
				portraitVerticalSeekbar.animateProgress(alertInfo.getTilt());
				landscapeHorizontalSeekbar.animateProgress(alertInfo.getPan());
				landscapeVerticalSeekbar.animateProgress(alertInfo.getTilt());
				positionChanged = false;
			} else {
				portraitHorizontalSeekbar.animatePosition(alertInfo.getPan());
				portraitVerticalSeekbar.animatePosition(alertInfo.getTilt());
				landscapeHorizontalSeekbar.animatePosition(alertInfo.getPan());
				landscapeVerticalSeekbar.animatePosition(alertInfo.getTilt());
			}

		} 
		
	}

	/**
	 * Sizes the video buffer to the stream's aspect ratio. For example, a 1080x1920 portrait
	 * display with 1280x720 video gives a width of 1920*1280/720=3413, which exceeds 1080, so the
	 * size becomes 1080 by 1080*720/1280=607. A 1920x1080 landscape display gives a height of
	 * 1920*720/1280=1080. The video width and height must be nonzero, since both are divisors.
	 */
	@Override
	protected void onConnectionReady() {

		super.onConnectionReady();

		if (surfaceView == null) {
			return;
		}
		if (surfaceView.getHolder() == null) {
			return;
		}
		// The setting refresh runs before the sizing, and only after both null checks have passed.
		onSettingRefresh();
		Display display = settingActivity
				.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int displayWidth = size.x;
		int displayHeight = size.y;
		int videoHeight = networkManager.getVideoHeight();
		int videoWidth = networkManager.getVideoWidth();
		
		if (isPortrait()) {
			Rect rectgle = new Rect();
			Window window = settingActivity.getWindow();
			// The visible frame is read into rectgle, but the sizing below uses only the display
			// size.
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

			displayWidth = displayHeight * videoWidth / videoHeight;
			if (displayWidth > size.x) {
				displayWidth = size.x;
				displayHeight = displayWidth * videoHeight / videoWidth;
			}

		} else {
			displayHeight = displayWidth * videoHeight / videoWidth;
		}
		// Created only once, from the surface's size at that moment; later size changes do not
		// rebuild it.
		if (null == coordinateMapper) {
			coordinateMapper = new PanTiltController(
					surfaceView,
					surfaceView.getWidth(),
					surfaceView.getHeight(),
					settingsStore.getSelectedDeviceId());
		}
		// Fixes the surface buffer at the computed size, so the video keeps its aspect ratio
		// within the display.
		surfaceView.getHolder().setFixedSize(
				displayWidth, displayHeight);
	}

	/**
	 * Sets the stream bitrate level and starts the live view as soon as the fragment is attached,
	 * before its view exists.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		NetworkController.getInstance().setBitrateLevel(
				3);
		startLiveView();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
	}

	/**
	 * Register buttons map to registKind 1 and release buttons to 0; any other view returns
	 * without sending.
	 */
	@Override
	public void onClick(View v) {

		int requestId;
		switch (v.getId()) {

		case R.id.btn_register_landscape:
		case R.id.btn_register_portrait:
			requestId = 1;
			break;

		case R.id.btn_release_landscape:
		case R.id.btn_release_potrait:
			requestId = 0;
			break;
		default:
			return;
		}

		sendHomePositionRequest(requestId);
		// The buttons are refreshed from cacheData as it stands when the request is sent, before
		// any reply arrives.
		updateHomePositionButtons();
	}

	/**
	 * Resizes the surface first, then shows one orientation's controls and hides the other's. It
	 * also toggles the action bar and stores the landscape mode to match.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		onConnectionReady();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            handleRemoteLoginFailure(View.VISIBLE);
            setLandscapeLayout(View.GONE);
            settingActivity.showActionBar();
            settingsStore.setLandscapeMode(getActivity(), false);
            return;
        }

        handleRemoteLoginFailure(View.GONE);

        setLandscapeLayout(View.VISIBLE);
        settingActivity.hideActionBar();
        settingsStore.setLandscapeMode(getActivity(), true);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.hdcameras_setting_home_position_2,
				container, false);
		// angleKind has to be set before updateActionBarIcon and updateConnectionIcon read it.
		angleKind = networkManager.getAccessType(settingsStore
				.getSelectedDeviceId());
		updateActionBarIcon();
		
		// shutterState and cacheData are read before findViews, because findViews runs
		// setupSeekbars and isProcessing needs the views it finds.
		shutterState = settingsStore.getShutterState(settingsStore.getSelectedDeviceId(), settingsStore.getSelectedCameraNo());
		cacheData = settingsStore.getCameraCache(settingsStore.getSelectedDeviceId(), settingsStore.getSelectedCameraNo());
		findViews(root);
		updateConnectionIcon();
		// Without cached data the wait dialog stays up until onStringIntChanged supplies the data.
		if (cacheData == null) {
			
			showPleaseWait();
		} else {
			isProcessing();
		}
		
		return root;
	}

	/**
	 * Locks the activity to portrait, shows the action bar and clears the stored landscape mode,
	 * so that leaving this screen does not leave the activity in landscape.
	 */
	@Override
	public void onPause() {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		settingActivity.showActionBar();
		settingsStore.setLandscapeMode(getActivity(), false);
		super.onPause();
	}

	/**
	 * Dismisses any wait dialog and stops the live view. When settingsStore says a system mode
	 * restore is required, it also sends request 30332 with a null body.
	 */
	@Override
	public void onStop() {
		dismissProgressDialog();
		requestStopLive();
		if (settingsStore.isSystemModeRestoreRequired()) {
			ViewManager.getInstance().createRequest(30332, (JSONObject) null);
		}
		super.onStop();
	}

	/**
	 * Forwards surface touches to the gesture handler. It returns true for ACTION_MOVE to consume
	 * moves, and false for every other action, so those events continue to other handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if ((v == surfaceView) && (null != touchHandler)) {
			touchHandler.onTouch(v, event);
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}

		switch (v.getId()) {
		default:
			break;
		}
		return false;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Hides the please-wait overlay, resizes the surface and frees the orientation so the device
	 * can rotate. It then enables or disables every control from shutterState; with the shutter
	 * closed, the portrait video frame is removed entirely with GONE.
	 */
	@Override
	protected void onRefresh() {
		super.onRefresh();
		videoOverlay.hide();
		onConnectionReady();
		getActivity()
				.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		if (shutterState == 0) {
			portraitVerticalSeekbar.setEnabled(true);
			portraitVerticalSeekbar.setEnableForCircle(true);
			portraitHorizontalSeekbar.setEnabled(true);
			portraitHorizontalSeekbar.setEnableForCircle(true);
			portraitRegisterButton.setEnabled(true);
			landscapeRegisterButton.setEnabled(true);
			portraitHorizontalAutoImage.setEnabled(true);
			portraitVerticalAutoImage.setEnabled(true);
			landscapeHorizontalAutoImage.setEnabled(true);
			landscapeVerticalAutoImage.setEnabled(true);
			portraitCenterPanImage.setEnabled(true);
			portraitCenterTiltImage.setEnabled(true);
			landscapeCenterPanImage.setEnabled(true);
			landscapeCenterTiltImage.setEnabled(true);
			portraitPanSliderBar.setEnabled(true);
			portraitTiltSliderBar.setEnabled(true);
			landscapePanSliderBar.setEnabled(true);
			landscapeTiltSliderBar.setEnabled(true);
			portraitVideoFrame.setVisibility(View.VISIBLE);
		} else {
			
			portraitVerticalSeekbar.setEnabled(false);
			portraitVerticalSeekbar.setEnableForCircle(false);
			portraitHorizontalSeekbar.setEnabled(false);
			portraitHorizontalSeekbar.setEnableForCircle(false);
			portraitRegisterButton.setEnabled(false);
			landscapeRegisterButton.setEnabled(false);
			portraitHorizontalAutoImage.setEnabled(false);
			portraitVerticalAutoImage.setEnabled(false);
			landscapeHorizontalAutoImage.setEnabled(false);
			landscapeVerticalAutoImage.setEnabled(false);
			portraitCenterPanImage.setEnabled(false);
			portraitCenterTiltImage.setEnabled(false);
			landscapeCenterPanImage.setEnabled(false);
			landscapeCenterTiltImage.setEnabled(false);
			portraitPanSliderBar.setEnabled(false);
			portraitTiltSliderBar.setEnabled(false);
			landscapePanSliderBar.setEnabled(false);
			landscapeTiltSliderBar.setEnabled(false);
			portraitVideoFrame.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Locks the screen to portrait, stops the camera list's live view and shows the
	 * RelayRestartDialog.
	 */
	@Override
	public void onSettingShow() {
		getActivity()
				.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
		showDialog(new RelayRestartDialog());
	}

	/**
	 * Sets LimitTimerReStart to true and restarts the camera list's live view. It then shows the
	 * overlay again and disables every control, so they stay off until the next onRefresh.
	 */
	@Override
	public void onSettingHide() {
		
		settingsStore.setValue("LimitTimerReStart",
				Boolean.valueOf(true));
		viewController.sendEvent(UiEvent.CAMERA_LIST_START_LIVE);
		
		videoOverlay.showPleaseWait(ThumbnailManager.getInstance()
				.loadAlternateThumbnail());
		portraitVerticalSeekbar.setEnabled(false);
		portraitVerticalSeekbar.setEnableForCircle(false);
		portraitHorizontalSeekbar.setEnabled(false);
		portraitHorizontalSeekbar.setEnableForCircle(false);
		portraitRegisterButton.setEnabled(false);
		landscapeRegisterButton.setEnabled(false);
		portraitHorizontalAutoImage.setEnabled(false);
		portraitVerticalAutoImage.setEnabled(false);
		landscapeHorizontalAutoImage.setEnabled(false);
		landscapeVerticalAutoImage.setEnabled(false);
		portraitCenterPanImage.setEnabled(false);
		portraitCenterTiltImage.setEnabled(false);
		landscapeCenterPanImage.setEnabled(false);
		landscapeCenterTiltImage.setEnabled(false);
		portraitPanSliderBar.setEnabled(false);
		portraitTiltSliderBar.setEnabled(false);
		landscapePanSliderBar.setEnabled(false);
		landscapeTiltSliderBar.setEnabled(false);
		
	}

	/**
	 * Loading this setting switches to the camera angle item, the same item returned by
	 * getSettingItem.
	 */
	@Override
	public void onSettingLoad() {
		changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_ANGLE);
	}
}
