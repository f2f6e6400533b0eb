/*
 * Lets the user take a still image from an HD camera's live view and save it. onCreate starts the
 * live view and shows progress. Tapping the photo view asks networkClient for a capture; the
 * response to request 10100 arrives in setSettings and the bitmap in onCapture. viewMode switches
 * the layout between the capture view (1) and a preview with save and cancel (2). Saving goes
 * through ThumbnailManager and then returns to the camera display, and onPause stops the live
 * view.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONObject;

public class HdcamThumbnailActivity extends HdcamActivity {

	/**
	 * Own copy of the most recent capture, shown in mode 2 and passed to saveThumbnail.
	 */
	private Bitmap capturedBitmap;
	private int viewMode = 1;
	private View photoView;
	private View layoutView;
	private ImageView imageView;

	/*****************************************************************************/
	/* 写真保存処理                                                        */
	/*****************************************************************************/
	private void saveThumbnail(Bitmap image) {

		CameraLogger.logInfo("saveThumbnail");
		// Despite its name, this also holds the success message: result 0 shows the saved text, 1
		// shows dialog 38 with no toast, and any other result shows the failure text.
		int failedMsgResId = -1;
		switch (ThumbnailManager.getInstance().saveThumbnail(image)) {
			case 0:
				failedMsgResId = R.string.saved;
				break;
			case 1:
				showDialogId(38);
				break;
			default:
				failedMsgResId = R.string.camera_failed;
				break;
		}
		if (failedMsgResId != -1) {
			showToast(getString(failedMsgResId));
		}
		// Whatever the result, the screen returns to the camera display and is marked to finish
		// when paused.
		appController.selectTab(UiEvent.HD_CAMERA_DISP);
		// 個別の終了処理
        setFinishOnPause(true);

	}

	/*****************************************************************************/
	/* 初期化処理                                                            */
	/*****************************************************************************/
	private void initThumbnailViews() {
		photoView = findViewById(R.id.thumbnail_photo);
		layoutView = findViewById(R.id.thumbnail_layout);
		imageView = (ImageView) findViewById(R.id.thumbnail_image);
		findViewById(R.id.thumbnail_cancel).setOnClickListener(this);
		findViewById(R.id.thumbnail_save).setOnClickListener(this);
		photoView.setOnClickListener(this);

		muteIcon.setVisibility(View.INVISIBLE);
		temperatureTextV.setVisibility(View.INVISIBLE);
		footerLayout.setVisibility(View.GONE);
		photoTextV.setVisibility(View.GONE);
		voiceButton.setVisibility(View.GONE);
		recordingListTextV.setVisibility(View.GONE);
		movieTextV.setVisibility(View.GONE);
	}

	/*****************************************************************************/
	/* 表示モード切替処理                                                    */
	/*****************************************************************************/
	public void onStatusChanged2(int viewMode) {

		// The header texts are refreshed on every switch, and the separator is appended only when
		// the string from requestGpsUpdates() is not empty. Values other than 1 and 2 update only
		// the texts.
		this.viewMode = viewMode;

		deviceTextV.setText(getTemperatureText(false));

		areaText.setText(requestGpsUpdates());

		if (!requestGpsUpdates().isEmpty()) {
			areaText.append(" : ");
		}

		if (viewMode == 1) {

			photoView.setVisibility(View.VISIBLE);
			layoutView.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);

		} else if (viewMode == 2) {

			photoView.setVisibility(View.GONE);
			layoutView.setVisibility(View.VISIBLE);
			// With no captured image, mode 2 shows the preview layout but leaves the image hidden.
			if (capturedBitmap != null) {
				imageView.setImageBitmap(capturedBitmap);
				imageView.setVisibility(View.VISIBLE);
			}

		}
	}

	/*****************************************************************************/
	/* （オーバーライド）通信応答処理                                         */
	/*****************************************************************************/
	@Override
	public void setSettings(HttpRequest request) {
		// Only the response to request 10100 is handled; a missing result or a non-zero result
		// code leaves the screen after 2000 ms.
		if (request.getRequestCode() != 10100) {
			return;
		}
		JSONObject result = request.parseResponseJson();
		if (result == null || result.optInt("result") != 0) {
			// Finish this activity if camera returns error when capturing.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 個別の終了処理
                    setFinishOnPause(true);
					appController.selectTab(UiEvent.BACK);
				}
			}, 2000);
		}
		updateSession();
	}

	/*****************************************************************************/
	/* (オーバーライド）キャプチャ処理                                        */
	/*****************************************************************************/
	@Override
	public void onCapture(Bitmap image) {
		// Bitmap.copy makes a new, mutable bitmap with the same config, so the preview does not
		// share the bitmap the caller holds.
		capturedBitmap = image.copy(image.getConfig(), true);
		onStatusChanged2(2);
	}

	@Override
	public void onClick(View view) {

		CameraLogger.logInfo("onClick viewId=" + view.getId());

		switch (view.getId()) {
			case R.id.thumbnail_cancel:

				onStatusChanged2(1);
				break;
			case R.id.thumbnail_save:

				saveThumbnail(capturedBitmap);
				break;
			case R.id.thumbnail_photo:

				if (networkClient != null) {
					// The progress dialog (1) is shown before the request; the picture arrives later through
					// onCapture.
					showDialogId(1);
					networkClient.requestCapture(this);
					CameraLogger.logTrace("Request Capture.");
				} else {
					CameraLogger.logErrorTrace("networkClient is null.");
				}
				break;
			default:

				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setThumbnailTitle();

		// -------------------
		// Init Liveview
		// -------------------
		networkManager.initLiveview(3);
		initThumbnailViews();
		showDialogId(1);
		appController.selectTab(UiEvent.CAMERA_LIST_START_LIVE);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back from the preview returns to the capture view, and back from the capture
				// view leaves the screen; either way the key is consumed.
				if (viewMode == 2) {
					onStatusChanged2(1);
				} else {
					// 個別の終了処理
                    setFinishOnPause(true);
					appController.selectTab(UiEvent.BACK);
				}
				return true;
			default:
				return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		// The live view is stopped on every pause, including when saving hands over to the camera
		// display.
		networkManager.stopLiveview();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Hides the debug entries and returns true without calling the base class.
		menu.findItem(R.id.action_debug).setVisible(false);
		menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume returns to the capture view, while the previous capture stays in
		// capturedBitmap.
		onStatusChanged2(1);
	}

}
