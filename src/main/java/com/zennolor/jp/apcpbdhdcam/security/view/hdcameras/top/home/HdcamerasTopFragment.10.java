package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaActionSound;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.PirDetectionWarningDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RatingTracker;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.TutorialDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import java.util.HashSet;

import org.json.JSONArray;

public class HdcamerasTopFragment extends HdcamerasBaseFragment {

	/** Photo/RecStart/RecStop/Voice */
	private LinearLayout bottomButtonBar = null;

	/** 録画リスト View */
	private HdcamerasTopRecordingListView recordingListView = null;
	/** PET コンテンツ */
	private PETCameraView petCameraView = null;

	private ImageView bottomImage = null;

	private AppBarLayout appBarLayout;
	private CoordinatorLayout coordinatorLayout;
	private LinearLayout bottomBarLayout;

	private boolean isTalking;

	RecordingListAdapter2 petRecordAdapter;

    private int pendingState;
    public int cameraIndex = 0;
	private RatingTracker audioState = new RatingTracker();
	private long lastEventTime;
	private long lastUpdateTime;
	private float touchDownX = 0;
	private boolean isSplitView = false;

	public enum SubRequest {
		SUB_REQ_LOCK_PLAY_BACK,
		SUB_REQ_LOCK_PIR_DETECTION,
	}
	private SubRequest subRequest;
	
	private boolean isRecording = false;

	private boolean isPhotoPending = false;
	private boolean isCameraReady = false;
	
	private boolean isLiveEnabled = true ;
	private boolean isAutoTrack = false ;
	private Handler handler = new Handler();
	public int retryCount = 0;

	// 遅延実行される処理
	private Runnable hideBarTask = new Runnable() {

		@Override
		public void run() {
			handleRequestResult(30307);
		}
	};
	private boolean isRecordStopPending = false;
	private boolean fullScreenPending = false;
	private boolean isZoomOpen = false;
	
	public boolean hasAutoOpenedCamera = false;

	private HdcamerasAnimationManager barController = null;
	private UiEvent reservedAction = UiEvent.START_HOMESECURITY_TOP;

	/** 現在表示している画面 */
	private ViewMode viewMode = ViewMode.REC_LIST;

	/** 録画リスト、ライブカメラ表示モード */
	private enum ViewMode {
		/* RECORDING LIST */
		REC_LIST,
		/* CAMERA VIEW */
		CAMERA,
	}
	
	/** タイマータイプ */
	private enum TimerType {
		/** 短めの Toast 表示 */
		TIMER_SHORT_TOAST,
		/** 長めの Toast 表示 */
		TIMER_LONG_TOAST,
		/** バーの消去 */
		TIMER_ERASE_BAR,
	}
	
	private HdcamerasTopCameraView cameraView = null;
	private HashSet<String> keptCameraKeys = new HashSet<>() ;
	private TopToolbarFragment mTopDelegate = null;
	private ImageView changeViewButton = null;
	private LinearLayout loadingLayout = null;
	private ImageView mVoiceIcon = null;
	
	private RecordingListAdapter animationHelper;
	private boolean autoStartLivePermission = false;
    private MediaActionSound shutterSound;
    private JSONArray cloudRecordList;
    private CameraToolbarFragment cameraToolbar = null;
	private HomeViewState viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY).build();
	com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager appState = com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager.getInstance();
	private int deviceInUseCount = 0;
	private View overlayView;
	private TutorialDialog tutorialDialog;

	/**
	 * タイマーをリセットして再度セットする
	 */
	public void restartEraseBarTimer(HdcamerasHomeActivity activity) {
		if (!settings.isPetCamera()) {
			barController.setLayoutVisible(true);
		}else {
			barController.setSidePanelVisible(true);
		}
		startTimer(activity, TimerType.TIMER_ERASE_BAR);
	}

	public void enableBottomButtons() {
		if (bottomButtonBar.getChildAt(0).isEnabled()) {
			getPlayIcon().setEnabled(true);
		}
	}

	public void showCameraSettings(HdcamerasHomeActivity activity) {
		setTopState(HomeViewState.TransitionalState.SETTING);
		setTopMode(activity, UiEvent.CAMERA_COMMON_SETTING_DISP);
	}
	
	public void notifyStartStream() {
		CameraLogger.logTrace("notifyStartStream.");

		if (!settings.isPetCamera()) {
			cameraView.clearErrorState();
		}else {
			petCameraView.clearErrorState();
		}
		// PIR Detection Warning
		PirDetectionWarningDialog warningDialog = new PirDetectionWarningDialog(settings.getBaseVianaId(), settings.getCameraNo());
		if (warningDialog.canDisplay() && !settings.isPetCamera()) {
			CameraLogger.logTrace("show HdcamerasPirDetectionWarningFactory.");
			new DialogPresenter(getActivity(), warningDialog).show();
		}
		
		if (!settings.isPetCamera()) {
			cameraView.showLiveDisplay(coordinatorLayout.getVisibility() == View.VISIBLE);
			setToolbarVisible(true);
		}else {
			if (!petCameraView.isShowActionLogDetectArea2()) {
				petCameraView.showLiveDisplay(viewMode == ViewMode.REC_LIST);
				CameraLogger.logTrace("notifyStartStream onTouchVoice start");
				endTalk((HdcamerasHomeActivity) getActivity());
				int defaultPreset = settings.getDefaultPreset();
				if (defaultPreset >= 0) {
					sendPositionMove(30326, 3, settings.getDefaultPreset());
					petCameraView.handleDisplayPresetName();
				}
			}else {
				petCameraView.updateDetectArea();
			}
		}
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioState.setActiveStreamVideo(getActivity().getApplicationContext(), false);
	}

	public void returnToTop(HdcamerasHomeActivity activity) {
		setTopMode(activity, UiEvent.START_HOMESECURITY_TOP);
	}

	public void dismissDialogsAndReset() {
		reservedAction = UiEvent.START_HOMESECURITY_TOP;
	}

	public void showLiveView(HdcamerasHomeActivity activity) {
		CameraLogger.logInfo("Preview Stop in Relay connection.");
		switch (viewMode) {
		case REC_LIST:
			break;
		case CAMERA:
			if (isCameraMode(activity)) {
				showRecordingList(activity);
			} else {
				if (settings.isDirectCameraLaunch()) {
					settings.setDirectCameraLaunch(false);
				}
				if(activity.isLoadingShown()){
					activity.hideLoading();
				}
				applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
				return;
			}
			break;
		default:
			return;
		}
		
		resetView();
	}
	
	public void updateRecordStatus(){
		if (!settings.isPetCamera()) {
			if (cameraView != null) {
				cameraView.updateRecordStatus();
			}
		}else {
			if (petCameraView != null){
				petCameraView.updateRecordStatus();
			}
		}
	}

	public void showPlayback(HdcamerasHomeActivity activity) {
		connectCurrentCamera(activity, true);
	}

	public void resetReservedAction() {
		reservedAction = UiEvent.START_HOMESECURITY_TOP;
	}

	public void showTop(HdcamerasHomeActivity activity) {
		setTopMode(activity, UiEvent.START_HOMESECURITY_TOP);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		CameraLogger.logInfo("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		final boolean isLandscape = activity.isLandscape(); 
		if (isLandscape) {
			settings.setLandscape(activity, true);
		} else {
			settings.setLandscape(activity, false);
		}
		if (viewMode == ViewMode.REC_LIST && viewState.isLiveState(HomeViewState.LiveState.LIVE) && activity.isLandscape()) {
			restoreLiveView(activity);
		}
		if (!settings.isPetCamera()) {
			if (cameraView.hasTutorialLayout()) {
				cameraView.hideTalkTutorial();
			}
		}else {
			if (petCameraView.isShowingTutorial2()) {
				petCameraView.hideVoiceTutorial2();
			}
		}
		showTutorial(activity);
		if (!settings.isPetCamera()) {
			int visibility = cameraView.isRecIconVisible() ? View.VISIBLE : View.GONE;
			cameraView.setRecIconState(visibility, activity.isLandscape());
		}else {
			int visibility = petCameraView.isRecIconVisible() ? View.VISIBLE : View.INVISIBLE;
			petCameraView.setRecIconVisibility2(visibility, activity.isLandscape());
		}

		if (activity.isLandscape()) {
			if (reservedAction != UiEvent.CAMERA_COMMON_SETTING_DISP) {
				restartEraseBarTimer(activity);
				if (!settings.isPetCamera()) {
					cameraView.toggleTopBar();
				}else {
					petCameraView.toggleToolbar();
				}
			}
			
			if (settings.isPetCamera()) {
				petCameraView.btmVideoText.setVisibility(petCameraView.centerIcon.getVisibility());
				petCameraView.centerIcon.setVisibility(View.GONE);
		    }
		} else {
			if (settings.isPetCamera()) {
				petCameraView.centerIcon.setVisibility(petCameraView.btmVideoText.getVisibility());
				petCameraView.btmVideoText.setVisibility(View.GONE);
		    }
		}
		
		if (viewMode == ViewMode.REC_LIST && !viewState.isLiveState(HomeViewState.LiveState.LIVE)) {
			if (!settings.isPetCamera()) {
				cameraView.setTopIconVisibility(View.GONE);
			}else {
				petCameraView.setTopIconVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shutterSound = new MediaActionSound();
		shutterSound.load(MediaActionSound.SHUTTER_CLICK);
		
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				appState.cleanOldThumbnails();
				return null;
			}
		}.execute();
		subRequest = null;
		pendingState = 0;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        
		overlayView = inflater.inflate(R.layout.hdcameras_top_fragment_new_ui, container, false);
		
		mTopDelegate = new TopToolbarFragment();
		mTopDelegate.setBarVisibility(isCameraMode(activity) ? View.VISIBLE : View.GONE);
		activity.setRecordListMode(!isCameraMode(activity));
		activity.setToolbar(settings.isDirectCameraLaunch()? (cameraToolbar = new CameraToolbarFragment()) : mTopDelegate);

		bottomButtonBar = (LinearLayout) overlayView.findViewById(R.id.hdcameras_bar_bottom_layout_in_top);
		bottomButtonBar.findViewById(R.id.hdcameras_photo_in_top).setOnClickListener(mainClickListener);
		bottomButtonBar.findViewById(R.id.hdcameras_rec_start_in_top).setOnClickListener(mainClickListener);
		bottomButtonBar.findViewById(R.id.hdcameras_rec_stop_in_top).setOnClickListener(mainClickListener);
		bottomButtonBar.findViewById(R.id.hdcameras_voice_in_top).setOnTouchListener(mVoiceTouchListener);
		changeViewButton = (ImageView) bottomButtonBar.findViewById(R.id.hdcameras_mute_icon_in_top);
		changeViewButton.setOnClickListener(mainClickListener);
		
		bottomImage = (ImageView) overlayView.findViewById(R.id.hdcameras_bt_full);
		bottomImage.setOnClickListener(mainClickListener);
		
		loadingLayout = (LinearLayout) overlayView.findViewById(R.id.hdcameras_recording_icon);
		mVoiceIcon  = (ImageView) overlayView.findViewById(R.id.hdcameras_record_type);
		appBarLayout = (AppBarLayout) overlayView.findViewById(R.id.app_bar_layout);
		coordinatorLayout = (CoordinatorLayout) overlayView.findViewById(R.id.layout_record_list);
		bottomBarLayout = (LinearLayout) overlayView.findViewById(R.id.bottom_button_record_list);
		refreshRecordingList();
		
		animationHelper = new RecordingListAdapter(getActivity(), R.layout.hdcameras_top_recording_list_item);
		petRecordAdapter = new RecordingListAdapter2(getActivity(), R.layout.hdcameras_top_recording_list_item);
		
		cameraView = (HdcamerasTopCameraView) overlayView.findViewById(R.id.image_container);
		petCameraView = (PETCameraView) overlayView.findViewById(R.id.image_pet_container);
		if (!settings.isPetCamera()) {
			cameraView.setVisibility(View.VISIBLE);
			if (petCameraView != null) {
				if (!settings.isPetCameraAvailable()) {
					petCameraView.setVisibility(View.GONE);
				}
			}
		}else {
			petCameraView.setVisibility(View.VISIBLE);
			CameraLogger.logTrace("oncreateView = "+petCameraView);
			if (cameraView != null) {
				cameraView.setVisibility(View.GONE);
			}
		}
		cameraView.setHdcamerasTopFragment(this);
		setToolbarVisible(false);
		recordingListView = (HdcamerasTopRecordingListView) overlayView.findViewById(R.id.bottom_container);
		recordingListView.setHdcamerasTopFragment(this);
		if (!settings.isPetCamera()) {
			recordingListView.hidePetBar();
		}
		else {
			recordingListView.showPetBar();
		}
		recordingListView.setClickButtonAllListener(new HdcamerasTopRecordingListView.OnAllClickListener() {

			@Override
			public void onAllClick() {
				reservedAction = UiEvent.START_HOMESECURITY_TOP;
				openSettings(activity);
				viewState = viewState.isTransitionalFrom(HomeViewState.TransitionalState.REC);
            	viewManager.showScreen(ScreenId.HDCAMERAS_RECORDING_LIST_FROM_TOP);
				settings.setRecordingListFromTop(true, settings.getBaseVianaId());
			}
		});
		
		boolean needToStallOnStartup = false;
		String baseVianaId = settings.getBaseVianaId();
		settings.setCurrentBaseInfo(settings.findBaseInfo(baseVianaId));
		int cameraNo = settings.getCameraNo();
		needToStallOnStartup = isCameraKept(baseVianaId, cameraNo);
		CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo + " loading:" + needToStallOnStartup);
		if(needToStallOnStartup) {
			recordingListView.showLoadingState();
		}

		boolean isMutted = (settings.getAudioMuteSetting() == 1);
		if (!settings.isPetCamera())
			cameraView.setAudioStreamMuted(isMutted);	
		else
			petCameraView.setAudioStreamMuted(isMutted);
		isSplitView = true;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cameraIndex = settings.getCameraIndex(baseVianaId, cameraNo);
		
		if (settings.isPetCamera()) {
			petCameraView.setShutterDisplay(cameraIndex);
			CameraInfo cameraInfo = settings.getCameraInfo(baseVianaId);
			if (cameraInfo != null) {
				if (settings.isLightSupported()) {
					retryCount = cameraInfo.getLightStatus();
				}
				if (settings.isFilterSupported(baseVianaId)) {
					recordingListView.applyFilterLayout(cameraInfo);
				}
				cloudRecordList = cameraInfo.getPresetPositionArray();
			}
		}
		return overlayView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(hideBarTask);
		reservedAction = UiEvent.START_HOMESECURITY_TOP;
		stopStream2((HdcamerasHomeActivity) getActivity(), false);
		shutterSound.release();
		settings.putValue("HdcamerasRecordingFilePath", null);
		if (getActivity() instanceof HdcamerasHomeActivity) {
			((HdcamerasHomeActivity)getActivity()).setFragmentState(0);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (!settings.isPetCamera()) {
			if (cameraView != null) {
				cameraView.clearVideoImage();
			}
			if (petCameraView !=null) {
				petCameraView.setVisibility(View.GONE);
			}
		}else {
			if (petCameraView != null) {
				updateCameraView();
				petCameraView.release();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
    	if (isZoomOpen && deviceInUseCount != 1) {
    		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            isZoomOpen = false;
            deviceInUseCount = 0;
            endTalk(activity);
    	}
    	if (settings.isPetCamera()) {
    		setTalkEnabled(false);
    		setStreamEnabled(false);
    	}
		if (!settings.isPetCamera()) {
			cameraView.enableVideoDisplay();
		} else if(!isPhotoPending){
			petCameraView.pauseStreams();
		}
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (!isPhotoPending){
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
    }

	@SuppressLint("NeedOnRequestPermissionsResult")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		PermissionHelper.onPermissionResult(this, requestCode, grantResults);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (petCameraView.isShowActionLogDetectArea2()) {
			petCameraView.showActionLogDetectArea(true);
		}
		
		CameraLogger.logTrace("onResume at Top.");
		fullScreenPending = false;
		isRecordStopPending = false;
		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		String baseVianaId = settings.getBaseVianaId();
		logEvent(baseVianaId);
		if (isPhotoPending && !isLiveEnabled) {
			isPhotoPending = false;
			if(hasAutoOpenedCamera){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			openSettings((HdcamerasHomeActivity) getActivity());
			resumeLiveView();
			return;
		}

		final CameraInfo info = settings.getCameraInfo(baseVianaId, settings.getCameraNo());
		if(info != null)
			onTitleChanged(info.getCameraName());
		
		if (activity.getContainerType() != HdcamerasHomeActivity.ContainerType.TOP) {
			CameraLogger.logTrace("Container mode mismatch.");
			return;
		}
		if (networkStatusManager.isProcessingStream()) {
			CameraLogger.logTrace("Hmlog isProcessingStream on onResume in.");
			if (!settings.isPetCamera()) {
				if (cameraView == null) {
					stopStream2((HdcamerasHomeActivity) getActivity(), false);
					resumeLiveView();
				} else {
					cameraView.restartVideos();
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} else {
				if (petCameraView== null) {
					stopStream2((HdcamerasHomeActivity) getActivity(), false);
					resumeLiveView();
				} else {
					CameraLogger.logTrace("Hmlog mPetCameraView != null on onResume in.");
					petCameraView.notifyOnResume();
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		} else {
			CameraLogger.logTrace("Hmlog !isProcessingStream on onResume in.");
			resumeLiveView();
		}
		
		if (settings.isEvaluationPromotionPending()) {
			activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION));
			settings.setEvaluationPromotionPending(false);
		}

	}
	
	@Override
	public void onStop() {
		super.onStop();
		isRecordStopPending = true;
		settings.setTopScreenActive(false);
		if (modelInterface.getBaseInfoCount(true) < 1) {
			return;
		}
		if(!settings.isPetCamera()) {
			if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_NON) {
				cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_NON);
			updateTalkUi((HdcamerasHomeActivity) getActivity());
				cameraView.enableTalk();
			}
		}
		else {
			if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
				petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
				updateTalkUi((HdcamerasHomeActivity) getActivity());
				petCameraView.updatePushTalkEnabled();
			}
		}
		settings.putValue("HdcamerasRecordingFilePath", null);
		recordingListView.removeLayoutListener();
		if (!settings.isPetCamera()) {
			cameraView.dismissTutorial();
		}else{
			petCameraView.clearVoiceTutorial();
			petCameraView.clearPanTiltTutorial();
			petCameraView.requestClearPresetList2(false);
			petCameraView.applyDisplayState(mTopDelegate.getDisplayState(), !((HdcamerasHomeActivity) getActivity()).isLoadingShown());
			petCameraView.dismissDialog();
			petCameraView.refreshZoomRatio();
			petCameraView.requestClearLullabyList();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		CameraLogger.logTrace("PET017");
		if (activity!=null && activity.isLoadingShown()) {
			new Handler().postDelayed(new Runnable() {		
				@Override
				public void run() {
					activity.hideLoading();
				}
			}, 50);
        }
	}
	
	public View.OnClickListener getFilterClickListener() {
		return mFilterClickListener;
	}

	/**
	 * called when Home hardware key is depressed on the camera screen.
	 * 
	 * @param activity
	 */
	public boolean handleHomeKeyUpInCameraScreen(HdcamerasHomeActivity activity) {
		CameraLogger.logTrace("onHomeKeyUpInCameraScreen.");
		if (ViewMode.CAMERA != viewMode) {
			CameraLogger.logTrace("mCurrentViewMode not CAMERA.");
			return false;
		}
		reservedAction = UiEvent.START_HOMESECURITY_TOP;
		
		if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_PRESS_TALK) {
			if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
				deviceInUseCount = 0;
			}
			showRecordingList(activity);
			petCameraView.setShutterDisplay(cameraIndex);
		}
		
		return true;
	}
	
	public View.OnTouchListener getControlTouchListener() {
			return mTalkTouchListener;
		
	}
	
	public void sendPresetRegistFirst() {
		sendPositionRegist(30327, 0, -1, null, 1, null);
	}
	
	public void sendPresetRegistSecond() {
		sendPositionRegist(30327, 0, 0, null, 2, null);
	}


}
