/*
 * Drives the outdoor camera screen: it binds paired portrait and landscape controls, creates a
 * network client on the preview surface, and turns button, menu, key and touch input into
 * viewManager events such as voice start or end, movie start or stop and alert stop. onCreate
 * binds views with createLocationCallback, applies the orientation layout with requestGpsUpdates,
 * creates the client and opens dialog 1, and onStart then starts that client. State coming back is
 * drawn by startOutsideHouseConnect and onCaptureFinished from deviceState.deviceInfo and
 * cameraData. The shared operationLocked flag is set when updateDeviceStatus reports true and is
 * cleared in onResume. While it is set, clicks and menu items show a cannot-operate message
 * instead of acting.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屋外カメラ操作画面
 */
public class OutdoorCameraActivity extends CameraBaseActivity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener,
                   View.OnClickListener, View.OnTouchListener {

    /**
     * Display controls come in pairs: the V field is bound in the portrait layout and the H field
     * in the landscape one, and both are held at once, so every visibility or text update below
     * writes both members of a pair to keep whichever layout is shown in step.
     */
    private TextView deviceTextV;
    private TextView deviceTextH;
    private TextView chronometerText;
    private TextView recordingTextV;
    private TextView recordingTextH;

    private TextView stateText;
    private LinearLayout recordingLayoutH;

    /**
     * Null until createLocationCallback binds them; updateRecordingUi and onCaptureFinished
     * dereference them without checks, so both require that binding to have run first.
     */
    private TextView photoButtonV = null;
    private TextView photoButtonH = null;
    private TextView movieButtonV = null;
    private TextView movieButtonH = null;
    private TextView voiceButtonV = null;
    private TextView voiceButtonH = null;
    private TextView stopButtonV = null;
    private TextView stopButtonH = null;
    private ImageView voiceStateImgV = null;
    private ImageView voiceStateImgH = null;

    /**
     * Opens a popup built by createActionMenu, with three items forced visible in onClick.
     */
    private ImageButton moreButton = null;

    /**
     * 録画中のアイコンのMap
     */
    protected SparseIntArray recordIconMap = new SparseIntArray();

    /**
     * 画面レイアウトのセットアップ
     */
    private void createLocationCallback() {
        // 画面部品の取得
        // カメラ用画面の場合
        // カメラ用画面の表示枠
        previewSurface = (SurfaceView) findViewById(R.id.outdoor_camera_video);
        // アラートを出す状態の場合に表示する枠
        stateText = (TextView) findViewById(R.id.outdoor_camera_state_text);

        // 機器の名称(縦レイアウト)
        deviceTextV = (TextView) findViewById(R.id.outdoor_camera_device_text_v);
        // 機器の名称(横レイアウト)
        deviceTextH = (TextView) findViewById(R.id.outdoor_camera_device_text_h);

        // 写真保存(縦レイアウト)
        photoButtonV = (TextView) findViewById(R.id.camera_photo_v);
        // 写真保存(横レイアウト)
        photoButtonH = (TextView) findViewById(R.id.camera_photo_h);
        // 動画録画開始(縦レイアウト)
        movieButtonV = (TextView) findViewById(R.id.camera_movie_v);
        // 動画録画開始(横レイアウト)
        movieButtonH = (TextView) findViewById(R.id.camera_movie_h);
        // 音声送信(縦レイアウト)
        voiceButtonV = (TextView) findViewById(R.id.camera_voice_v);
        // 音声送信(横レイアウト)
        voiceButtonH = (TextView) findViewById(R.id.camera_voice_h);
        // 動画録画停止(縦レイアウト)
        stopButtonV = (TextView) findViewById(R.id.camera_stop_v);
        // 動画録画停止(横レイアウト)
        stopButtonH = (TextView) findViewById(R.id.camera_stop_h);
        // In landscape the whole recordingLayoutH container is shown or hidden, while
        // recordingTextH only receives the status icon.
        recordingTextV = (TextView) findViewById(R.id.outdoor_camera_recording_text_v);
        recordingTextH = (TextView) findViewById(R.id.outdoor_camera_recording_text_h);
        recordingLayoutH = (LinearLayout) findViewById(R.id.outdoor_camera_recording_layout_h);
        // 音声送信中のアイコン(縦レイアウト)
        voiceStateImgV = (ImageView) findViewById(R.id.voice_state_img_v);
        // 音声送信中のアイコン(横レイアウト)
        voiceStateImgH = (ImageView) findViewById(R.id.voice_state_img_h);
        // スライダーの有効化に使用するフレーム
        alertFrame = (FrameLayout) findViewById(R.id.outdoor_camera_video_layout);

        // その他の設定を行う画面を表示するボタンの取得
        moreButton = (ImageButton) this.findViewById(R.id.menu_moreoverflow);

        // 通話中メッセージ
        overlayView = findViewById(R.id.talking_message);

        // イベントリスナの設定
        photoButtonV.setOnClickListener(this);
        photoButtonH.setOnClickListener(this);
        movieButtonV.setOnClickListener(this);
        movieButtonH.setOnClickListener(this);
        voiceButtonV.setOnTouchListener(this);
        voiceButtonH.setOnTouchListener(this);
        stopButtonV.setOnClickListener(this);
        stopButtonH.setOnClickListener(this);

        // プレビュー画面へのイベントリスナ(スライダーに使用する)
        previewSurface.setOnTouchListener(this);
        // 設定ボタンのイベントリスナを設定
        moreButton.setOnClickListener(this);

        // Reads deviceState.deviceInfo, which must already be populated when onCreate calls this;
        // portrait uses buildDeviceTitle with false, landscape uses getDeviceTitle, and
        // onCaptureFinished repeats both calls to refresh the titles.
        deviceTextV.setText(buildDeviceTitle(deviceState.deviceInfo, false));
        deviceTextH.setText(getDeviceTitle(deviceState.deviceInfo));
    }

    /**
     * 画面方向を設定
     */
    private void requestGpsUpdates() {
        // Unlike the paired V/H fields, chronometerText, alertText and muteIcon hold only the
        // current orientation's view, so this method must run again on each configuration change,
        // as onConfigurationChanged does, before anything writes to them.
        if (isLandscape()) {
            // 画面部品の取得
            chronometerText = (TextView) findViewById(R.id.outdoor_chronometer_h);
            alertText = (TextView) findViewById(R.id.alertImage_h);
            muteIcon = (ImageView) findViewById(R.id.mute_image_h);
            // 縦画面の場合のヘッダ・フッタは非表示にする。
            findViewById(R.id.main_header_v).setVisibility(View.GONE);
            findViewById(R.id.main_footer_v).setVisibility(View.GONE);
            // 横画面の場合のヘッダ・フッタは表示にする。
            findViewById(R.id.main_header_h).setVisibility(View.VISIBLE);
            findViewById(R.id.main_footer_h).setVisibility(View.VISIBLE);

            FrameLayout layoutTop = (FrameLayout) findViewById(R.id.outdoormovelayouttop);
            LinearLayout layoutUnder = (LinearLayout) findViewById(R.id.outdoormovelayoutubnder);
            // The landscape panels start hidden and appear only through slidePanel.toggle.
            layoutTop.setVisibility(View.INVISIBLE);
            layoutUnder.setVisibility(View.INVISIBLE);

            // Only the landscape branch calls setupMenuButton and hides the action bar; portrait
            // shows the action bar instead.
            setupMenuButton();

            // A new SlidePanel replaces any panel built by an earlier call; onCreate and
            // onConfigurationChanged toggle it afterwards in landscape.
            slidePanel = new SlidePanel(layoutTop, layoutUnder);
            hideActionBar();
        } else {
            // 画面部品の取得
            chronometerText = (TextView) findViewById(R.id.outdoor_chronometer_v);
            alertText = (TextView) findViewById(R.id.alertImage_v);
            muteIcon = (ImageView) findViewById(R.id.mute_image_v);
            // 縦画面の場合のヘッダ・フッタは表示にする。
            findViewById(R.id.main_header_v).setVisibility(View.VISIBLE);
            findViewById(R.id.main_footer_v).setVisibility(View.VISIBLE);

            // 横画面の場合のヘッダ・フッタは非表示にする。
            findViewById(R.id.main_header_h).setVisibility(View.GONE);
            findViewById(R.id.main_footer_h).setVisibility(View.GONE);

            // GONE rather than INVISIBLE, so in portrait the panels take no layout space.
            findViewById(R.id.outdoormovelayouttop).setVisibility(View.GONE);
            findViewById(R.id.outdoormovelayoutubnder).setVisibility(View.GONE);
            // Portrait builds the panel with no views. createAnimations is still called below in both cases.
            slidePanel = new SlidePanel(null, null);
            showActionBar();
        }

        slidePanel.createAnimations();

        // アラート・ミュートアイコンのイベントリスナを設定
        alertText.setOnClickListener(this);
        // The alert and mute views are rebound above, so their listeners are attached here on
        // every call rather than once in createLocationCallback; alert clicks become ALERT_STOP in
        // onClick while mute clicks fall through to super.onClick.
        muteIcon.setOnClickListener(this);

    }

    /**
     * 録画中の見た目を更新します。
     */
    private void updateRecordingUi() {

        // 録画状態を取得
        int recordStatus = deviceState.deviceInfo.optInt("recordStatus");

        // 未録画の場合
        if (recordStatus == 0) {
            // optInt yields 0 when recordStatus is absent, so a device without the key is drawn as
            // not recording: the record timer is cancelled, the capture buttons return, and the
            // stop button and recording indicators hide.
            cancelRecordTimer();
            photoButtonV.setVisibility(View.VISIBLE);
            photoButtonH.setVisibility(View.VISIBLE);
            movieButtonV.setVisibility(View.VISIBLE);
            movieButtonH.setVisibility(View.VISIBLE);
            stopButtonV.setVisibility(View.GONE);
            stopButtonH.setVisibility(View.GONE);
            chronometerText.setVisibility(View.GONE);
            recordingTextV.setVisibility(View.GONE);
            recordingLayoutH.setVisibility(View.GONE);
        }
        // 録画中の場合
        else {
            // Any nonzero status counts as recording; the timer is given the current orientation's
            // chronometerText, which onConfigurationChanged later retargets through
            // recordTimer.setTimeText.
            startRecordTimer(chronometerText);
            chronometerText.setVisibility(View.VISIBLE);
            recordingTextV.setVisibility(View.VISIBLE);
            recordingLayoutH.setVisibility(View.VISIBLE);
            // 録画状態に対して、以下のように表示する
            // 写真保存   ：表示しない
            // 動画録画開始：表示しない
            // 録画停止   ：表示する
            photoButtonV.setVisibility(View.INVISIBLE);
            photoButtonH.setVisibility(View.INVISIBLE);
            movieButtonV.setVisibility(View.GONE);
            movieButtonH.setVisibility(View.GONE);
            stopButtonV.setVisibility(View.VISIBLE);
            stopButtonH.setVisibility(View.VISIBLE);
            // recordIconMap maps status 1, 2 and 3 to the manual, schedule and sensor drawables
            // filled in onCreate; an unmapped status such as 4 returns SparseIntArray's default 0,
            // and passing 0 to setCompoundDrawablesWithIntrinsicBounds leaves the text with no
            // left icon.
            int resourceId = recordIconMap.get(recordStatus);
            recordingTextV.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
            recordingTextH.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);

            // Portrait keeps the photo buttons INVISIBLE so the row keeps its spacing; landscape
            // removes them with GONE.
            if (isLandscape()) {
                photoButtonV.setVisibility(View.GONE);
                photoButtonH.setVisibility(View.GONE);
            }
        }
    }

    /*------------------------------------------------------------------*/
    /* イベント関連                                                       */
    /*------------------------------------------------------------------*/

    /**
     * デバイスの状態を表示します。
     */
    @Override
    public void startOutsideHouseConnect() {
        try {
            // While locked, state updates are ignored and the screen is not redrawn until the flag
            // is cleared.
            if (operationLocked) {
                return;
            }

            // The recording UI is refreshed before the JSON reads below, so it still updates even
            // if the micForceStop lookup throws.
            updateRecordingUi();

            // getJSONObject and getBoolean throw JSONException when data or micForceStop is
            // missing; the catch then skips the alert and status updates below and only prints the
            // trace.
            boolean micForceFlg = cameraData.stateResponse.getJSONObject("data").getBoolean("micForceStop");

            // The voice session is dropped before onCaptureFinished, so that call skips its
            // voice-stop early return and takes the no-session path: voice icons revert and
            // overlay hiding and auto-hide are rescheduled.
            if (micForceFlg) {
                cameraData.voiceSession = null;
                onCaptureFinished();
            }

            // アラートアイコンを更新
            updateAlertIcon();

            // ステータスを更新
            if (updateDeviceStatus(deviceState.deviceInfo, stateText)) {
                // When updateDeviceStatus returns true, the screen is locked and recordStatus is
                // forced to 0 before redrawing, so onCaptureFinished runs updateRecordingUi in its
                // not-recording branch, cancelling the record timer and hiding the stop button.
                operationLocked = true;
                deviceState.deviceInfo.put("recordStatus", 0);
                resetCamera2();
                onCaptureFinished();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * リトライが発生した場合に呼び出される関数
     */
    @Override
    public void setRange(int resultCode, int actionRequestCode) {
        CameraLogger.logTrace("connect is " + actionRequestCode);
        // Only actionRequestCode 1 and 4 are handled; any other code is logged and ignored.
        switch (actionRequestCode) {
            case 1:
            case 4:
                try {
                    resetCamera2();

                    // The periodic CAMERA_STATE_UPDATE timer is stopped and deviceStatus set to -1
                    // before startOutsideHouseConnect, so that redraw runs updateDeviceStatus
                    // against -1 rather than the last server value; the redraw still returns early
                    // if operationLocked is set.
                    ModelInterface.getInstance().stopTimer(
                            TIMER_TYPE.CAMERA_STATE_UPDATE);
                    deviceState.deviceInfo.put("deviceStatus", -1);
                    startOutsideHouseConnect();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*------------------------------------------------------------------*/
    /* カメラ操作系処理                                                  */
    /*------------------------------------------------------------------*/

    /**
     * カメラの操作が完了した場合に呼び出される
     */

    @Override
    public void onCaptureFinished() {

        // 停止待ち中に音声送信中であれば音声送信を終了する
        if (voiceState == VoiceState.START_IN_STOP && cameraData.voiceSession != null) {
            // 音声処理を停止
            viewManager.selectTab(UiEvent.CAMERA_VOICE_END);
            // While waiting for a stop with voice still active, only CAMERA_VOICE_END is sent and
            // the state reset; the return skips every redraw below.
            voiceState = VoiceState.IDLE;
            return;
        }

        voiceState = VoiceState.IDLE;

        // The visibility block that follows sets an idle baseline, which updateRecordingUi then
        // overrides when recordStatus is nonzero.
        updateSession();
        try {
            // 写真保存   ：表示する
            // 動画録画開始：表示する
            // 録画停止   ：表示しない
            // 音声送信   ：表示する
            photoButtonV.setVisibility(View.VISIBLE);
            photoButtonH.setVisibility(View.VISIBLE);
            movieButtonV.setVisibility(View.VISIBLE);
            movieButtonH.setVisibility(View.VISIBLE);
            voiceButtonV.setVisibility(View.VISIBLE);
            voiceButtonH.setVisibility(View.VISIBLE);
            stopButtonV.setVisibility(View.GONE);
            stopButtonH.setVisibility(View.GONE);
            chronometerText.setVisibility(View.GONE);
            recordingTextV.setVisibility(View.GONE);
            recordingLayoutH.setVisibility(View.GONE);
            deviceTextV.setText(buildDeviceTitle(deviceState.deviceInfo, false));
            deviceTextH.setText(getDeviceTitle(deviceState.deviceInfo));

            // Runs after the baseline so that, while recording, the stop button and chronometer
            // come back and the movie buttons hide again.
            updateRecordingUi();
            // 撮影状態をクリア
            if (!cameraData.photoResponse.isNull("data") &&
                !cameraData.photoResponse.optJSONObject("data").isNull("filename") &&
                !cameraData.photoResponse.optJSONObject("data").optString("filename").equals("")) {

                // A non-empty photo filename marks a finished capture: the toast is shown and
                // filename is overwritten with an empty string, so the next onCaptureFinished
                // finds "" and does not repeat the toast.
                showToast(getString(R.string.saved));

                cameraData.photoResponse.getJSONObject("data").put("filename", "");

                photoButtonV.setVisibility(View.VISIBLE);
                photoButtonH.setVisibility(View.VISIBLE);
                movieButtonV.setVisibility(View.VISIBLE);
                movieButtonH.setVisibility(View.VISIBLE);
                voiceButtonV.setVisibility(View.VISIBLE);
                voiceButtonH.setVisibility(View.VISIBLE);
            }
            // 音声送信中の場合
            if (cameraData.voiceSession != null) {

                // An open voice session shows the active voice drawable and the sending indicator
                // in both layouts.
                voiceButtonV.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.bt_voice_blue_act, 0, 0);
                voiceButtonH.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.bt_voice_blue_act, 0, 0);

                voiceStateImgV.setVisibility(View.VISIBLE);
                voiceStateImgH.setVisibility(View.VISIBLE);
            }
            else {

                // Without a session the selector drawable returns, and overlay hiding and
                // auto-hide are scheduled; neither is scheduled here while a voice session is
                // open.
                voiceButtonV.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.selector_bt_voice_blue, 0, 0);
                voiceButtonH.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.selector_bt_voice_blue, 0, 0);

                voiceStateImgV.setVisibility(View.GONE);
                voiceStateImgH.setVisibility(View.GONE);

                scheduleHideOverlay();

                startAutoHide();
            }


            // ミュートアイコン・デバイスの状態を更新
            updateMuteIcon();
            // The boolean result is not used here, so unlike startOutsideHouseConnect this call
            // never locks the screen.
            updateDeviceStatus(deviceState.deviceInfo, stateText);
            stateText.setEnabled(true);
            refreshCamera();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*------------------------------------------------------------------*/
    /* イベントリスナ関連実装                                              */
    /*------------------------------------------------------------------*/

    @Override
    public void onClick(View v) {
        // The lock check comes first, so even the overflow, positive and volume buttons are
        // refused while operationLocked is set.
        if (operationLocked) {
            viewManager.showMessage(R.string.cant_operate);
            return;
        }

        // Checked before allowQuickAction, so the overflow popup opens even when quick actions are
        // refused; it shows the same three items as onPrepareOptionsMenu.
        if (v.getId() == R.id.menu_moreoverflow) {
            final PopupMenu popup = createActionMenu(v);
            popup.getMenu().findItem(
                    R.id.action_camera_speaker_volume).setVisible(true);
            popup.getMenu().findItem(
                    R.id.action_outdoor_camera_settings).setVisible(true);
            popup.getMenu().findItem(R.id.action_setting_device_setting)
                    .setVisible(true);

            // ポップアップメニューを表示
            popup.show();
            return;
        }

        // カメラ制御の機能に関しては、Wiホン通話中は制御しない
        switch (v.getId()) {
            // Dialog and volume buttons go straight to the base class without the allowQuickAction
            // gate; every other id must pass it.
            case R.id.positive_button:
            case R.id.volume_minus:
            case R.id.volume_plus:
                super.onClick(v);
                return;
            default:
                if (!allowQuickAction()) {
                    return;
                }
                break;
        }
        
        // Each accepted action restarts the auto-hide countdown before dispatch.
        startAutoHide();
        switch (v.getId()) {
            case R.id.camera_voice_v:
            case R.id.camera_voice_h:
                // 音声送信中の場合
                if (cameraData.voiceSession != null) {
                    // Both voice branches open dialog 1 before sending their event; ending also
                    // clears voiceSession at once instead of waiting for a state update.
                    showDialogId(1);
                    viewManager.selectTab(UiEvent.CAMERA_VOICE_END);
                    cameraData.voiceSession = null;
                }
                else {
                    showDialogId(1);
                    viewManager.selectTab(UiEvent.CAMERA_VOICE_START);
                }
                return;
            case R.id.camera_photo_v:
            case R.id.camera_photo_h:
                // Photo capture opens no dialog, passes this activity to requestCapture, and is
                // skipped without a message when networkClient is null.
                if (networkClient != null) {
                    networkClient.requestCapture(this);
                }
                return;
            case R.id.camera_movie_v:
            case R.id.camera_movie_h:
                showDialogId(1);
                viewManager.selectTab(UiEvent.CAMERA_MOVIE_START);
                return;
            case R.id.camera_stop_v:
            case R.id.camera_stop_h:
                showDialogId(1);
                viewManager.selectTab(UiEvent.CAMERA_MOVIE_END);
                return;
            case R.id.alertImage_v:
            case R.id.alertImage_h:
               showDialogId(1);
               viewManager.selectTab(UiEvent.ALERT_STOP);
               return;
            // Unmatched ids, such as the mute icon, reach super.onClick after the auto-hide
            // restart.
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds the orientation views and rebuilds slidePanel before chronometerText is used, so
        // the running record timer is pointed at the new layout's chronometer.
        requestGpsUpdates();
        if (recordTimer != null) {
            recordTimer.setTimeText(chronometerText);
        }

        // The redraw and state refresh are skipped while a dialog fragment is present.
        if (dialogFragment == null) {
            // 画面表示を更新
            onCaptureFinished();
            // デバイスの状態を更新
            startOutsideHouseConnect();
        }

        // Landscape repeats onCreate's toggle and auto-hide start for the newly built panel.
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCameraTitle();
        setContentView(R.layout.outdoor_camera);
        // Order matters: setContentView must precede these lookups, and createLocationCallback
        // binds previewSurface and alertFrame, which the network client and layout listener below
        // use.
        createLocationCallback();
        requestGpsUpdates();

        // An activity already finishing stops here, before the network client, layout listener,
        // dialog, keep-screen-on flag and icon map are set up.
        if (isFinishing()) {
            return;
        }
        networkClient = networkManager.createNetworkClient(previewSurface);
        initNetwork();

        // The listener is never removed, so calcPreviewLayout reruns on every global layout pass
        // of the frame, including after rotation.
        alertFrame.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        calcPreviewLayout();
                    }
                });

        showDialogId(1);

        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 横画面の場合はスライドパネルを表示
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
        }

        // optInt gives 0 when deviceNo is missing, so the device number then becomes 0.
        deviceState.setDeviceNo(deviceState.deviceInfo.optInt("deviceNo"));

        // Keys are the recordStatus values that updateRecordingUi looks up for the recording icon.
        recordIconMap.append(1, R.drawable.camera_manualrec);
        recordIconMap.append(2, R.drawable.camera_schedulerec);
        recordIconMap.append(3, R.drawable.camera_sensorrec);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When quick actions are refused, false is returned without calling super, so back and
        // volume keys do nothing on key down; onKeyUp has no such gate and still leaves the
        // screen.
        if (!allowQuickAction()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back resets the camera and sends CAMERA_FINISH; super still receives the key
                // afterwards.
                resetCamera2();
                viewManager.selectTab(UiEvent.CAMERA_FINISH);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys clear mute before the key is passed to super.
                unmuteIfMuted();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logVerbose("[CAMERA_LOG] keyCode = " + keyCode + " vm.getView() = "
                + viewManager.getView());
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returns to CAMERA_SELECT when viewManager.hasView reports it, otherwise to
                // CAMERA_LIST, then finishes and consumes the key.
                if (viewManager.hasView(ScreenId.CAMERA_SELECT)) {
                    viewManager.setView(ScreenId.CAMERA_SELECT);
                } else {
                    viewManager.setView(ScreenId.CAMERA_LIST);
                }
                finish();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Menu selections made while locked are consumed after showing the message.
        if (operationLocked) {
            viewManager.showMessage(R.string.cant_operate);
            return true;
        }
        try {
            int i = item.getItemId();
            if (i == R.id.action_camera_speaker_volume) {
                showDialogId(1);
                viewManager.selectTab(UiEvent.CAMERA_VOLUME_DISP);
                return true;
            } else if (i == R.id.action_outdoor_camera_settings) {
                showDialogId(1);
                viewManager.selectTab(UiEvent.OUTDOOR_CAMERA_SETTING_DISP);
                return true;
            } else if (i == R.id.action_setting_device_setting) {
                // Device settings opens no dialog: it resets view state, requests resource control
                // with 5 and DEVICE_PROFILES_DISP, and saves settings with a null object.
                viewManager.resetState();
                sessionManager.requestResourceControl(5, UiEvent.DEVICE_PROFILES_DISP);
                appSettings.saveSettings((JSONObject) null);

                return true;
            }
        } catch (JSONException e) {
            // A JSONException is only printed; execution then falls through to
            // super.onOptionsItemSelected.
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // operationLocked is cleared here only in the branch where a pending countdownTimer is
        // cancelled; otherwise onResume clears it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            operationLocked = false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The same three items that onClick makes visible in the overflow popup.
        menu.findItem(R.id.action_camera_speaker_volume).setVisible(true);
        menu.findItem(R.id.action_outdoor_camera_settings).setVisible(true);

        menu.findItem(R.id.action_setting_device_setting).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // Resuming always clears the lock and returns voice to IDLE, discarding any lock set by
        // updateDeviceStatus before the pause.
        super.onResume();
        // フラグをオフに
        operationLocked = false;
        voiceState = VoiceState.IDLE;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the client that onCreate created on the preview surface.
        networkManager.startNetworkClient(networkClient);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on a registered view restarts auto-hide, including each move event.
        CameraLogger.logVerbose("[CAMERA_LOG] MotionEvent:0x" + Integer.toHexString(event.getAction()));
        int id = v.getId();

        startAutoHide();
        switch (id) {
            case R.id.camera_voice_v:
            case R.id.camera_voice_h:
                // Voice button touches are consumed, so press and release both go to onVoiceTouch.
                onVoiceTouch(v, event);
                return true;
            case R.id.outdoor_camera_video:
                // Preview touches feed the slide handler but return false, leaving the event
                // unconsumed so it can reach the view itself and, if nothing handles it, this
                // activity's onTouchEvent.
                onSlideTouch(v, event);
                return false;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no view consumed toggles the slide panel and restarts auto-hide, in
        // either orientation.
        slidePanel.toggle();
        startAutoHide();
        return true;
    }
}
